package tw.dorlenor.com.a259.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The cart drawers' SlidingDrawer, which can be locked shut (setLocked) until the cart can open.
 */
@SuppressWarnings("deprecation")
public class CustomSlidingDrawer extends SlidingDrawer {

	public CustomSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLocked(boolean locked) {
		if (locked)
			lock();
		else
			unlock();
	}
}
