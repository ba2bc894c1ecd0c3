/*
 * Stand-in for Google Analytics v2's com.google.analytics.tracking.android.GAServiceManager: accepts the dispatch
 * period. There is no analytics service here, so nothing is dispatched.
 */
package com.google.analytics.tracking.android;

public final class GAServiceManager {

	private static final GAServiceManager INSTANCE = new GAServiceManager();

	private GAServiceManager() {
	}

	public static GAServiceManager getInstance() {
		return INSTANCE;
	}

	public void setDispatchPeriod(int dispatchPeriodInSeconds) {
	}
}
