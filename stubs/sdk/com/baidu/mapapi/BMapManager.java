/*
 * Stand-in for the Baidu map SDK's BMapManager (the SDK is not served by any registry): the map
 * engine, which has nothing to run here.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}
}
