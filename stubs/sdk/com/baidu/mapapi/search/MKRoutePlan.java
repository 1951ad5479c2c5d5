/*
 * Stand-in for the Baidu map SDK's MKRoutePlan (the SDK is not served by any registry).
 */
package com.baidu.mapapi.search;

public class MKRoutePlan {
	private final MKRoute mRoute;

	MKRoutePlan(MKRoute route) {
		mRoute = route;
	}

	public MKRoute getRoute(int index) {
		return mRoute;
	}
}
