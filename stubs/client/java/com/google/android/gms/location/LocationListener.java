/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationListener: receives the locations that
 * LocationClient.requestLocationUpdates asks for.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

	void onLocationChanged(Location location);
}
