package tw.dorlenor.com.a259.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The module list of the list home screens (view_type1_main, view_type3_main).
 */
public class Type1ListView extends ListView {

	public Type1ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
