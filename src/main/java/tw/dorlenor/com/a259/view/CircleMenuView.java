/*
 * Lays the module icons out on a circle: setModules stores the list, and setupViews rebuilds one
 * child per module, so it must run after setModules. onMeasure lets each icon take its own size,
 * and onLayout centres every icon on a point of the circle. With mRadius left at 0, all the icons
 * stack at the view's centre.
 */
package tw.dorlenor.com.a259.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.object.ModuleObject;
import tw.dorlenor.com.a259.pic.PicImageView;

/**
 * The modules as icons (view_type9_icon) set evenly on a circle of radius mRadius around the
 * view's centre. A tap on an icon reports its position in the module list.
 */
public class CircleMenuView extends ViewGroup {
	public int mRadius = 0;
	private List<ModuleObject> mModules = new ArrayList<ModuleObject>();
	private OnClickIconListener mListener;

	public interface OnClickIconListener {
		void OnSelect(int position);
	}

	public CircleMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnClickListener(OnClickIconListener listener) {
		mListener = listener;
	}

	public void setModules(List<ModuleObject> modules) {
		mModules = modules;
	}

	/** One icon per module, in the list's order. */
	public void setupViews() {
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < mModules.size(); i++) {
			// A final copy of the index, so each listener reports its own position rather than the
			// loop variable.
			final int position = i;
			View icon = inflater.inflate(R.layout.view_type9_icon, this, false);
			((TextView) icon.findViewById(R.id.item_module_name)).setText(mModules.get(i).title);
			// An icon without an address keeps the layout's default image.
			if (mModules.get(i).icon != null && !mModules.get(i).icon.equals(""))
				((PicImageView) icon.findViewById(R.id.item_module_icon)).setPic(mModules.get(i).icon);
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null)
						mListener.OnSelect(position);
				}
			});
			addView(icon);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// UNSPECIFIED lets each icon take its wrap size, however small this view is.
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Child positions are relative to this view, so the centre uses its width and height, not
		// l and t.
		int cx = (r - l) / 2;
		int cy = (b - t) / 2;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The first icon sits at the top; with screen y growing downward, the rest follow
			// clockwise. With four icons the angles are -π/2, 0, π/2 and π: top, right, bottom and
			// left.
			double angle = 2 * Math.PI * i / getChildCount() - Math.PI / 2;
			// Half the icon's size is subtracted to centre it on the point: cx 300, radius 200 and
			// width 80 at angle 0 give x = 300 + 200 - 40 = 460.
			int x = cx + (int) (mRadius * Math.cos(angle)) - child.getMeasuredWidth() / 2;
			int y = cy + (int) (mRadius * Math.sin(angle)) - child.getMeasuredHeight() / 2;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}
}
