/*
 * Stand-in for the Baidu map SDK's MKWalkingRouteResult (the SDK is not served by any registry).
 * The stand-in's MKSearch answers driving searches only, so no such result is ever made.
 */
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
	public MKPlanNode getStart() {
		return null;
	}

	public MKRoutePlan getPlan(int index) {
		return null;
	}
}
