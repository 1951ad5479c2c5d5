/*
 * Stand-in for the Baidu map SDK's MKSearch (the SDK is not served by any registry). A driving
 * search answers from the two points it is given: a straight route between them and its length,
 * told to the listener on the main thread as the SDK does. Without both points it answers
 * RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

public class MKSearch {
	public static final int RESULT_NOT_FOUND = 100;

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return manager != null;
	}

	/** Starts the search; 0 when it started, -1 without a listener. */
	public int drivingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		if (mListener == null)
			return -1;
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (start == null || end == null || start.pt == null || end.pt == null) {
					mListener.onGetDrivingRouteResult(null, RESULT_NOT_FOUND);
					return;
				}
				float[] metres = new float[1];
				Location.distanceBetween(start.pt.getLatitudeE6() / 1E6, start.pt.getLongitudeE6() / 1E6,
						end.pt.getLatitudeE6() / 1E6, end.pt.getLongitudeE6() / 1E6, metres);
				MKRoute route = new MKRoute(start.pt, end.pt, Math.round(metres[0]));
				mListener.onGetDrivingRouteResult(new MKDrivingRouteResult(start, new MKRoutePlan(route)), 0);
			}
		});
		return 0;
	}
}
