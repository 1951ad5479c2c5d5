/*
 * Stand-in for the Baidu map SDK's MKPlanNode (the SDK is not served by any registry): a route's
 * start or end.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {
	public String name;
	public GeoPoint pt;
}
