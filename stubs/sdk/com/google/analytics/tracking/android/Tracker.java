/*
 * Stand-in for Google Analytics v2's Tracker (not served by any registry). It keeps the views
 * tracked, within the sample rate, and sends nothing.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
	private double mSampleRate = 100.0;
	private final List<String> mViews = new ArrayList<String>();

	public void setSampleRate(double sampleRate) {
		mSampleRate = sampleRate;
	}

	/** Keeps the view name; a sample rate of 0 keeps nothing. */
	public void trackView(String appScreen) {
		if (mSampleRate > 0)
			mViews.add(appScreen);
	}
}
