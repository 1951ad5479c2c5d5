/*
 * Stand-in for the Baidu map SDK's MapController (the SDK is not served by any registry): the
 * map's centre and zoom.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mMapView;
	GeoPoint center = new GeoPoint(0, 0);
	float zoom = 12;
	boolean clickable = true;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void enableClick(boolean enable) {
		clickable = enable;
	}

	public void setZoom(float level) {
		zoom = level;
		mMapView.requestLayout();
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mMapView.requestLayout();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
