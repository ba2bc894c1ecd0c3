/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesClient: a client that
 * connects to Play services and reports through its callbacks.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	void connect();

	void disconnect();

	boolean isConnected();
}
