/*
 * Stand-in for the Baidu map SDK's PopupOverlay (the SDK is not served by any registry): a popup
 * picture shown on the map at a point; a tap on it reaches the PopupClickListener.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {
	private final MapView mMapView;
	private final PopupClickListener mListener;
	private ImageView mPopup;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		mMapView = mapView;
		mListener = listener;
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		hidePop();
		mPopup = new ImageView(mMapView.getContext());
		mPopup.setImageBitmap(bitmap);
		mPopup.setTag(point);
		mPopup.setTranslationY(-yOffset);
		mPopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onClickedPopup();
			}
		});
		mMapView.addPopup(mPopup);
	}

	public void hidePop() {
		if (mPopup != null)
			mMapView.removeView(mPopup);
		mPopup = null;
	}
}
