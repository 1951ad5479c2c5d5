/*
 * A horizontally scrolling AdapterView that places every adapter item side by side, each at its
 * measured width and the full height, shifted left by a scroll offset. A drag seen by the gesture
 * detector moves the offset and requests a layout. setSelection instead pins the offset to an
 * item's start. Each layout rebuilds all children from the adapter, so child index i is always
 * adapter position i, and the tap handler relies on that. A data change reported by the adapter
 * also triggers a full relayout.
 */
package tw.dorlenor.com.a259.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A one-row list that scrolls sideways. Its rows keep their own touch handling: the list watches
 * every touch that passes through it, scrolls on a drag and reports a tap on a row to its
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private int mSelection = 0;
	private int mOffset = 0;
	private final GestureDetector mGesture;

	/**
	 * Any data change just requests a layout, and onLayout then asks the adapter for every item
	 * again.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event keeps the detector following the gesture, so the later
				// scroll and tap callbacks fire.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the finger's movement since the last callback and is positive when
				// dragging left, so the offset grows and the content moves left.
				mOffset += (int) distanceX;
				// Clearing the selection stops onLayout from snapping the offset back to the
				// selected item's start.
				mSelection = -1;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect hit = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(hit);
					if (hit.contains((int) e.getX(), (int) e.getY())) {
						// The child index serves as the adapter position because onLayout adds one
						// child per item, in order. A tap that hits no child returns false.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return mSelection < 0 ? null : getChildAt(mSelection);
	}

	/** Scrolls the row so that the item at this position is the first one shown. */
	@Override
	public void setSelection(int position) {
		mSelection = position;
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first so rows keep their own touch handling. The detector then
		// sees every event either way, and the event counts as handled if either side used it.
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++)
			old[i] = getChildAt(i);
		// Old children are kept only to hand back to the adapter as convertView for the same
		// position.
		removeAllViewsInLayout();
		if (mAdapter == null)
			return;
		int height = bottom - top;
		int x = 0;
		int[] starts = new int[mAdapter.getCount()];
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null)
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			addViewInLayout(child, -1, params, true);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			starts[i] = x;
			x += child.getMeasuredWidth();
		}
		if (mSelection >= 0 && mSelection < starts.length)
			mOffset = starts[mSelection];
		// Example: widths 100, 150 and 200 in a 300-wide view give starts 0, 100 and 250 and a
		// total of 450. Selecting position 2 asks for 250, which is clamped to 450 - 300 = 150.
		// Content narrower than the view clamps to 0.
		mOffset = Math.max(0, Math.min(mOffset, x - (right - left)));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(starts[i] - mOffset, 0, starts[i] - mOffset + child.getMeasuredWidth(), height);
		}
	}
}
