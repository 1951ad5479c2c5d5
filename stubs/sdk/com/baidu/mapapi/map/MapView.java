/*
 * Stand-in for the Baidu map SDK's MapView (the SDK is not served by any registry). No map is
 * drawn: refresh() shows each overlay as plain views placed around the centre (markers, a route
 * line's ends), and popups over them. A tap on the map itself reaches each ItemizedOverlay's
 * onTap(point, mapView) when clicks are enabled.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final List<View> mPopups = new ArrayList<View>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setBackgroundColor(Color.rgb(0xF2, 0xEE, 0xE2));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mController.clickable)
					return;
				for (Overlay o : new ArrayList<Overlay>(mOverlays)) {
					if (o instanceof ItemizedOverlay)
						((ItemizedOverlay<?>) o).onTap(mController.center, MapView.this);
				}
			}
		});
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void displayZoomControls(boolean show) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void setDoubleClickZooming(boolean on) {
	}

	/** Shows the overlays as they are now. */
	public void refresh() {
		removeAllViews();
		List<View> views = new ArrayList<View>();
		for (Overlay o : mOverlays)
			o.addViews(getContext(), this, views);
		for (View v : views)
			addView(v, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		for (View p : mPopups)
			addView(p, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void addPopup(View popup) {
		mPopups.add(popup);
		addView(popup, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void removeView(View view) {
		mPopups.remove(view);
		super.removeView(view);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		mOverlays.clear();
		mPopups.clear();
		removeAllViews();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// about 2^zoom pixels for every 1E6 microdegrees times 256/360
		double scale = 256 * Math.pow(2, mController.zoom) / 360.0 / 1E6;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child.getTag() instanceof GeoPoint))
				continue;
			GeoPoint p = (GeoPoint) child.getTag();
			child.setX((float) ((p.getLongitudeE6() - mController.center.getLongitudeE6()) * scale) + (right - left - child.getWidth()) / 2f);
			child.setY((float) ((mController.center.getLatitudeE6() - p.getLatitudeE6()) * scale) + (bottom - top - child.getHeight()) / 2f + child.getTranslationY());
		}
	}
}
