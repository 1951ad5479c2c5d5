/*
 * Stand-in for the Baidu map SDK's MKTransitRouteResult (the SDK is not served by any registry).
 */
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
	private final MKPlanNode mStart;
	private final MKTransitRoutePlan mPlan;

	MKTransitRouteResult(MKPlanNode start, MKTransitRoutePlan plan) {
		mStart = start;
		mPlan = plan;
	}

	public MKPlanNode getStart() {
		return mStart;
	}

	public MKTransitRoutePlan getPlan(int index) {
		return mPlan;
	}
}
