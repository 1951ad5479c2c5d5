/*
 * Stand-in for Google Analytics v2's EasyTracker (not served by any registry). It keeps the
 * activities started and the views tracked on this device and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker {
	private static EasyTracker sInstance;
	private static final Tracker sTracker = new Tracker();
	private final List<String> mActive = new ArrayList<String>();

	public static synchronized EasyTracker getInstance() {
		if (sInstance == null)
			sInstance = new EasyTracker();
		return sInstance;
	}

	public static Tracker getTracker() {
		return sTracker;
	}

	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
		mActive.add(activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		mActive.remove(activity.getClass().getName());
	}
}
