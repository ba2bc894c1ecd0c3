/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationRequest: the accuracy and number of
 * location updates asked for.
 */
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	int priority = PRIORITY_BALANCED_POWER_ACCURACY;
	int numUpdates = Integer.MAX_VALUE;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setNumUpdates(int numUpdates) {
		this.numUpdates = numUpdates;
		return this;
	}
}
