/*
 * Stand-in for the Baidu map SDK's RouteOverlay (the SDK is not served by any registry): a route
 * shown by its start and end marks and its length.
 */
package com.baidu.mapapi.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.search.MKRoute;

import java.util.List;

public class RouteOverlay extends Overlay {
	private MKRoute mRoute;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		mRoute = route;
	}

	@Override
	void addViews(Context context, MapView mapView, List<View> out) {
		if (mRoute == null)
			return;
		TextView start = new TextView(context);
		start.setText("起");
		start.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
		start.setTextColor(Color.WHITE);
		start.setTag(mRoute.getStart());
		out.add(start);
		TextView end = new TextView(context);
		end.setText("終 " + mRoute.getDistance() + "m");
		end.setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
		end.setTextColor(Color.WHITE);
		end.setTag(mRoute.getEnd());
		out.add(end);
	}
}
