/*
 * Stand-in for Google Analytics v2's com.google.analytics.tracking.android.Tracker: accepts the session settings
 * and hits. There is no analytics service here, so hits go nowhere.
 */
package com.google.analytics.tracking.android;

public final class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setStartSession(boolean startSession) {
	}

	public void setAppName(String appName) {
	}

	public void sendEvent(String category, String action, String label, Long value) {
	}

	public void sendView(String appScreen) {
	}
}
