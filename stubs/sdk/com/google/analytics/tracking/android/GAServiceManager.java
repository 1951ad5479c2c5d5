/*
 * Stand-in for Google Analytics v2's GAServiceManager (not served by any registry): there is
 * nothing to dispatch.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static GAServiceManager sInstance;

	public static synchronized GAServiceManager getInstance() {
		if (sInstance == null)
			sInstance = new GAServiceManager();
		return sInstance;
	}

	public void setDispatchPeriod(int seconds) {
	}
}
