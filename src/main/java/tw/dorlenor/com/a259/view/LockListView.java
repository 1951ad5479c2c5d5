package tw.dorlenor.com.a259.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that can be locked: while locked it takes no touch from its rows, so a pager in its
 * header keeps the whole gesture.
 */
public class LockListView extends ListView {
	private boolean mLock = false;

	public LockListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLock(boolean lock) {
		mLock = lock;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !mLock && super.onInterceptTouchEvent(ev);
	}
}
