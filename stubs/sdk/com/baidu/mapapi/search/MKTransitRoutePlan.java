/*
 * Stand-in for the Baidu map SDK's MKTransitRoutePlan (the SDK is not served by any registry).
 */
package com.baidu.mapapi.search;

public class MKTransitRoutePlan {
	private final MKRoute mRoute;

	MKTransitRoutePlan(MKRoute route) {
		mRoute = route;
	}

	public MKRoute getRoute(int index) {
		return mRoute;
	}
}
