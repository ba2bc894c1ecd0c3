package com.altario.CircularLibrary.s2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.s2g.activities.StoreInformation;
import com.altario.CircularLibrary.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * MapFragment
 * Map fragment showing store locations.
 */
public class MapFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener
{

    private List<Store> mapStores;
    private List<Marker> mapMarkers;
    private GoogleMap mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The map is a <fragment> of this fragment's layout, so it belongs to the child fragment manager.
        // getMap() may return null, so later steps check mapView first.
        View rootView = inflater.inflate(R.layout.common_store_locator_map_fragment_layout, container, false);
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.store_locator_mapView);
        mapView = supportMapFragment.getMap();
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The click listener and markers are set only once a map exists, and they are rebuilt on
        // every resume.
        if (mapView != null)
        {
            mapView.setOnInfoWindowClickListener(this);
            addStoreOverlays();
        }
    }

	public void addStoreOverlays()
	{
		// get the latest store list from the manager.
		mapStores = StoreManager.getInstance().getManagerStoresList();
		// Falls back to the manager's full store list when the latest list is empty.
		if (mapStores.isEmpty())
		{
			mapStores = StoreManager.getInstance().getmStores();
		}

		Store preferredStore = StoreManager.getInstance().getmCurrentStore();

		if (preferredStore != null)
		{
			boolean preferredStoreFound = false;
			for (Store store: mapStores)
			{
				if (preferredStore.getStoreId().equals(store.getStoreId()))
				{
					preferredStoreFound = true;
				}
			}
			// The preferred store is appended only to a non-empty list that lacks its id, so an
			// empty list still shows no markers.
			if (!mapStores.isEmpty() && !preferredStoreFound)
				mapStores.add(preferredStore);
		}

		// clear mapview of annotations
		if (mapView != null) mapView.clear();

		// if list doesn't exist make one.
		if (mapMarkers == null)
		{
			mapMarkers = new ArrayList<Marker>();
		}
		else
		{
			// Markers are cleared together with the map so that mapMarkers stays index-aligned
			// with mapStores.
			mapMarkers.clear();
		}

		// for stores create marker.
		if (!mapStores.isEmpty() && mapView != null)
		{
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Store store : mapStores)
			{
				MarkerOptions storeMarker = new MarkerOptions();
				storeMarker.position(new LatLng(store.getLatitude(), store.getLongitude()));
				storeMarker.title(store.getName());
				storeMarker.snippet(store.getAddress());
				Marker marker = mapView.addMarker(storeMarker);

				// mapMarkers.get(i) must belong to mapStores.get(i), because onInfoWindowClick
				// maps a marker back to its store by index.
				mapMarkers.add(marker);
    			builder.include(marker.getPosition());
			}

			// get bounds.
			final LatLngBounds bounds = builder.build();

			// if only one zoom to location.
			if (mapStores.size() == 1)
			{
				// A one-point bounds has no extent to fit, so a single store gets a fixed zoom of
				// 15 instead.
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(mapStores.get(0).getLatitude(), mapStores.get(0).getLongitude()), 15);
				mapView.animateCamera(cameraUpdate, 5000, null);
			}
			else
			{
				// If more than one fit to view.
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager().getDefaultDisplay().getHeight(), 100);
				// Giving the screen width and height lets this bounds update be built before the
				// map is laid out. The 100 is edge padding in pixels, and the animation runs for
				// 5000 ms.
				mapView.animateCamera(cameraUpdate, 5000, null);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener#onInfoWindowClick (com.google.android.gms.maps.model.Marker)
	 */

	@Override
	public void onInfoWindowClick(Marker marker)
	{
		// get store information point to info window was clicked on.
		Bundle bundle = new Bundle();
		// Relies on the marker and store lists sharing order.
		StoreManager.getInstance().setClickedStore(mapStores.get(mapMarkers.indexOf(marker)));
		bundle.putSerializable(Store.class.getCanonicalName(), mapStores.get(mapMarkers.indexOf(marker)));

		// launch store information.
		ActivityUtil.navigate(getActivity(), StoreInformation.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
	}

}
