/*
 * Stand-in for the Baidu map SDK's MKTransitRouteResult (the SDK is not served by any registry).
 * The stand-in's MKSearch answers driving searches only, so no such result is ever made.
 */
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
	public MKPlanNode getStart() {
		return null;
	}

	public MKTransitRoutePlan getPlan(int index) {
		return null;
	}
}
