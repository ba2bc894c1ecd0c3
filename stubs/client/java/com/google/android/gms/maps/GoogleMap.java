/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (Maps v2). Nothing is rendered: the map
 * keeps the markers and camera the code gives it and calls its listeners as a map would. A tap on the map's view
 * (see SupportMapFragment) is a tap on the info window of the marker at the camera's centre.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget = new LatLng(0, 0);
	private OnInfoWindowClickListener onInfoWindowClickListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void animateCamera(CameraUpdate update) {
		cameraTarget = update.target;
	}

	public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
		cameraTarget = update.target;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					callback.onFinish();
				}
			}, durationMs);
		}
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	/** A tap on the info window of the marker nearest the camera's centre. */
	void tapInfoWindow() {
		Marker nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (Marker marker : markers) {
			double dLat = marker.getPosition().latitude - cameraTarget.latitude;
			double dLng = marker.getPosition().longitude - cameraTarget.longitude;
			if (dLat * dLat + dLng * dLng < nearestDistance) {
				nearestDistance = dLat * dLat + dLng * dLng;
				nearest = marker;
			}
		}
		if (nearest != null && onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(nearest);
		}
	}
}
