/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationClient (fused location). Connecting
 * always succeeds and is reported to the callbacks on the main looper, on every connect() (a connected client
 * drops its connection and connects again); the last location and the updates come
 * from the platform's LocationManager (the network provider when enabled and high accuracy is not asked for,
 * else GPS).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

	private final LocationManager locationManager;
	private final ConnectionCallbacks connectionCallbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> updates =
			new HashMap<LocationListener, android.location.LocationListener>();
	private boolean connected;

	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener onConnectionFailedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.connectionCallbacks = connectionCallbacks;
	}

	@Override
	public void connect() {
		disconnect();
		handler.post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				connectionCallbacks.onConnected(null);
			}
		});
	}

	@Override
	public void disconnect() {
		handler.removeCallbacksAndMessages(null);
		for (android.location.LocationListener platformListener : updates.values()) {
			locationManager.removeUpdates(platformListener);
		}
		updates.clear();
		connected = false;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	/** The newest fix that any provider has, or null. */
	public Location getLastLocation() {
		Location newest = null;
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	public void requestLocationUpdates(final LocationRequest request, final LocationListener listener) {
		removeLocationUpdates(listener);
		android.location.LocationListener platformListener = new android.location.LocationListener() {
			private int count;

			@Override
			public void onLocationChanged(Location location) {
				if (++count >= request.numUpdates) {
					removeLocationUpdates(listener);
				}
				listener.onLocationChanged(location);
			}
		};
		updates.put(listener, platformListener);
		String provider = request.priority != LocationRequest.PRIORITY_HIGH_ACCURACY
				&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		locationManager.requestLocationUpdates(provider, 0, 0, platformListener, Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener platformListener = updates.remove(listener);
		if (platformListener != null) {
			locationManager.removeUpdates(platformListener);
		}
	}
}
