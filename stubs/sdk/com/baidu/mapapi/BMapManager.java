/*
 * Stand-in for the Baidu map SDK's BMapManager (the SDK is not served by any registry): the map
 * engine, here only whether it runs.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private boolean mRunning;

	public BMapManager(Context context) {
	}

	public boolean start() {
		mRunning = true;
		return true;
	}

	public boolean stop() {
		mRunning = false;
		return true;
	}
}
