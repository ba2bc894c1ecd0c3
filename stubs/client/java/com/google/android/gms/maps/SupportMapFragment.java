/*
 * Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment: a support Fragment that a
 * layout can hold, whose getMap() gives its GoogleMap. There is no map renderer: its view is a plain empty view,
 * and a click on it is a tap on the info window of the marker at the map's centre.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.tapInfoWindow();
			}
		});
		return view;
	}
}
