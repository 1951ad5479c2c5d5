/*
 * Stand-in for the Baidu map SDK's MKWalkingRouteResult (the SDK is not served by any registry).
 */
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
	private final MKPlanNode mStart;
	private final MKRoutePlan mPlan;

	MKWalkingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		mStart = start;
		mPlan = plan;
	}

	public MKPlanNode getStart() {
		return mStart;
	}

	public MKRoutePlan getPlan(int index) {
		return mPlan;
	}
}
