/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate: where a camera move points the
 * map. Nothing is rendered, so only the centre is kept.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;

	CameraUpdate(LatLng target) {
		this.target = target;
	}
}
