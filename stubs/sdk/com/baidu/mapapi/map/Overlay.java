/*
 * Stand-in for the Baidu map SDK's Overlay (the SDK is not served by any registry): something a
 * MapView shows over the map. Each kind gives the plain views that stand for it.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class Overlay {
	/** Adds the views that stand for this overlay on mapView. */
	abstract void addViews(Context context, MapView mapView, List<View> out);
}
