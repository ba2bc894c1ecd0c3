/*
 * Stand-in for Google Analytics v2's com.google.analytics.tracking.android.GoogleAnalytics: gives the tracker for
 * an account. There is no analytics service here.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public final class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
