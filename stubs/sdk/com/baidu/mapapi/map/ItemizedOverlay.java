/*
 * Stand-in for the Baidu map SDK's ItemizedOverlay (the SDK is not served by any registry): the
 * items that populate() read from the subclass, each shown as its marker; a tap on one calls
 * onTap(index).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++)
			mItems.add(createItem(i));
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	@Override
	void addViews(Context context, final MapView mapView, List<View> out) {
		for (int i = 0; i < mItems.size(); i++) {
			final int index = i;
			ImageView marker = new ImageView(context);
			marker.setImageDrawable(mMarker);
			marker.setTag(mItems.get(i).getPoint());
			marker.setContentDescription(mItems.get(i).getTitle());
			marker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTap(index);
				}
			});
			out.add(marker);
		}
	}
}
