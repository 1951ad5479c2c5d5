/*
 * Stand-in for the Baidu map SDK's TransitOverlay (the SDK is not served by any registry): a
 * transit plan shown as its first route.
 */
package com.baidu.mapapi.map;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.baidu.mapapi.search.MKTransitRoutePlan;

import java.util.List;

public class TransitOverlay extends Overlay {
	private final RouteOverlay mRoute;

	public TransitOverlay(Activity activity, MapView mapView) {
		mRoute = new RouteOverlay(activity, mapView);
	}

	public void setData(MKTransitRoutePlan plan) {
		mRoute.setData(plan.getRoute(0));
	}

	@Override
	void addViews(Context context, MapView mapView, List<View> out) {
		mRoute.addViews(context, mapView, out);
	}
}
