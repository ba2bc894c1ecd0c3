/*
 * Displays one store, received as a serialized intent extra, on a Google map, with its name,
 * address, a call link and a directions link. onCreate fills the text views, wires the buttons and
 * takes the map from the support fragment. onResume then shows a cancelable progress dialog and
 * starts location retrieval from the base location activity. The success or error handler later
 * hides that dialog, adds markers and moves the camera. The store and mapView fields are shared by
 * all these steps, so onCreate must set them before onResume or any handler uses them.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.GoogleServicesLocationManager;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.util.ActivityUtil;

/**
 * Map Screen.
 */
@SuppressWarnings("javadoc")
public class Map extends BaseLocationActivity implements AppEventListener {
	public static final String AD_ORIGIN = "ad_origin";
	/** This is the google maps path add. */
	private static final String MAPS_URI = "http://maps.google.com/maps?saddr=";

	/** The map view. */
	private GoogleMap mapView;

	/* the store to be displayed in the map */
	private Store store;

	/**
	 * Platform line separator, used to put the street address and the city line on two lines.
	 */
	private String newLine = System.getProperty("line.separator");

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get store
		store = (Store) getIntent().getSerializableExtra(Store.class.getCanonicalName());

		// set store information
		TextView storeName = (TextView) findViewById(R.id.map_screen_store_name);
		storeName.setText(store.getName());

		TextView storeAddress = (TextView) findViewById(R.id.map_screen_store_address);
		// For example, "1 Main St", "Springfield", "IL", "62701" shows as "1 Main St" then
		// "Springfield, IL 62701".
		storeAddress.setText(store.getAddress() + newLine + store.getCity() + ", " + store.getState() + " " + store.getZipCode());

		final Button callStoreButton = (Button) findViewById(R.id.map_screen_store_phone);
		if (!DataUtils.isNullOrEmpty(store.getPhone())) {
			// Only a nine-digit number starting with 0 gets an area-code style format: "012345678"
			// becomes "(01) 234 5678". Any other number is shown as stored.
			if (store.getPhone().charAt(0) == '0' && store.getPhone().length() == 9) {
				String formattedPhone = "(" + store.getPhone().substring(0, 2) + ") "
						+ store.getPhone().substring(2, 5) + " " + store.getPhone().substring(5);
				callStoreButton.setText(ActivityUtil.underline(formattedPhone));
			} else {
				// An empty or null phone leaves the button text from the layout unchanged, but the
				// click listener below is still attached.
				callStoreButton.setText(ActivityUtil.underline(store.getPhone()));
			}
		}
		callStoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				showDialAlert();
			}
		});
		callStoreButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The call link switches to the focused link color while it has focus and goes
				// back to the normal link color otherwise.
				if (callStoreButton.hasFocus()) {
					callStoreButton.setTextColor(getResources().getColor(R.color.mapScreen_links_focusedTextColor));
				} else {
					callStoreButton.setTextColor(getResources().getColor(R.color.mapScreen_links_textColor));
				}
			}

		});

		final Button getDirectionsButton = (Button) findViewById(R.id.map_screen_get_direction);
		getDirectionsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Builds a directions request with the current position as the start (saddr) and
				// the store coordinates as the destination (daddr). For example, location
				// 40.1,-74.2 and store 40.5,-74.0 give "saddr=40.1,-74.2&daddr=40.5,-74.0"
				// appended to MAPS_URI. This uses the inherited location field, so it works only
				// after a location has been obtained.
				if (location != null) {
					final StringBuffer uriString = new StringBuffer(MAPS_URI).append(location.getLatitude()).append(",")
							.append(location.getLongitude()).append("&daddr=").append(store.getLatitude())
							.append(",").append(store.getLongitude());
					final Uri uri = Uri.parse(uriString.toString());
					final Intent googleMaps = new Intent(Intent.ACTION_VIEW, uri);

					startActivity(googleMaps);
				} else {
					// If the location object reference is null, display the could not retrieve your location message.
					new AlertDialog.Builder(Map.this).setMessage(R.string.message_28).setPositiveButton(R.string.alert_ok, null).setCancelable(false)
							.create().show();
				}
			}
		});
		getDirectionsButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (getDirectionsButton.hasFocus()) {
					// The directions link uses the normal link color while focused and the title
					// gradient color when not focused.
					getDirectionsButton.setTextColor(getResources().getColor(R.color.mapScreen_links_textColor));
				} else {
					getDirectionsButton.setTextColor(getResources().getColor(R.color.customTitle_start_gradient));
				}
			}
		});

		final SupportMapFragment supportMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview));
		// mapView may be null, for example when the map is unavailable. onResume checks this
		// before starting location work.
		mapView = supportMapFragment.getMap();
		
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.map_screen_ad_linear_layout);
		// Adds the inherited adView below the map. Its height is subtracted again when fitting the
		// camera in the success handler.
		adLayout.addView(adView);
	}

	public void onResume() {
		super.onResume();

		// If the user cancels the progress dialog, location updates stop and only the store marker
		// is shown, zoomed to level 15.
		DialogInterface.OnClickListener dialogCancelListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stop the location update.
				GoogleServicesLocationManager.getInstance().stopLocationUpdate(Map.this);
				// Display the store location on the map.
				if (mapView != null) {
					MarkerOptions storeMarker = new MarkerOptions();
					storeMarker.position(new LatLng(store.getLatitude(), store.getLongitude()));
					storeMarker.title(store.getName());
					storeMarker.snippet(store.getAddress());
					mapView.addMarker(storeMarker);
					mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(storeMarker.getPosition().latitude, storeMarker.getPosition().longitude),
							15));
				}
			}
		};

		// only start the location retrieval when the map is available
		if (mapView != null) {
			// The dialog stays up until one of the location handlers hides it or the user cancels
			// it.
			ActivityUtil.showCancelableProgressDialog(this, getResources().getString(R.string.message_30), dialogCancelListener);

			startLocationRetrievalProcess();
		}

		// Logs the page load only when the activity is not finishing. The new Exception's first
		// stack frame supplies this method's name and line number for the log entry.
		if (!isFinishing()) {
			StringBuffer params = new StringBuffer();
			params.append("<Name>").append(Map.class.getSimpleName()).append("</Name>");
			Exception ex = new Exception();

			// log message
			LogManager.getInstance().logInfo(getString(R.string.logMessage_270006), BusinessConstants.LGM_EVENT_PAGE_LOAD, params,
					ex.getStackTrace()[0].getLineNumber(),
					new StringBuffer(Map.class.getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()),
					ConfigurationManager.getInstance().getAppConfigValueForKey("GeneralLoggingEnabled"));
		}
	}

	@Override
	protected void registerBroadcastReceivers() {
		// No need to register any broadcast receiver in this activity
	}

    protected int getLayoutResourceId() {
        return R.layout.common_map_screen;
    }

	public void finish() {
		super.finish();
		// Notifies ActivityUtil after the activity has finished, alongside its resetActivityCount
		// bookkeeping used at launch.
		ActivityUtil.activityFinished(this);
	}

	/**
	 * Show dial alert.
	 */
	private void showDialAlert() {
		String formattedPhone;

		// Applies the same nine-digit formatting as onCreate, for display in the confirmation
		// message only.
		if (!DataUtils.isNullOrEmpty(store.getPhone()) && store.getPhone().charAt(0) == '0' && store.getPhone().length() == 9) {
			formattedPhone = "(" + store.getPhone().substring(0, 2) + ") "
					+ store.getPhone().substring(2, 5) + " " + store.getPhone().substring(5);
		} else {
			formattedPhone = store.getPhone();
		}

		final String newLine = System.getProperty("line.separator");
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dials the raw stored number, not the formatted text shown in the message.
				ActivityUtil.callNumber(Map.this, store.getPhone());
			}
		});
		builder.setNegativeButton(R.string.alert_cancel, null);
		builder.setMessage(getString(R.string.message_callConfirmation) + newLine + formattedPhone + "?");
		builder.setCancelable(false);
		builder.create().show();
	}

	/*
	 * (non-Javadoc)
	 * @see com.altario.CircularLibrary.p2g.activities.BaseLocationActivity#handleGetCurrentLocationErrorResponse()
	 */
	@Override
	protected void handleGetCurrentLocationErrorResponse() {
		// Without a current location, only the store marker is placed and the camera zooms to it
		// at level 15. Unlike the cancel path, this does not check mapView for null.
		ActivityUtil.hideCancelableProgressDialog(this);
		MarkerOptions storeMarker = new MarkerOptions();
		storeMarker.position(new LatLng(store.getLatitude(), store.getLongitude()));
		storeMarker.title(store.getName());
		storeMarker.snippet(store.getAddress());
		mapView.addMarker(storeMarker);
		mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(storeMarker.getPosition().latitude, storeMarker.getPosition().longitude), 15));
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.altario.CircularLibrary.p2g.activities.BaseLocationActivity#handleGetCurrentLocationSuccessResponse(android.location.Location)
	 */
	@Override
	protected void handleGetCurrentLocationSuccessResponse(Location location) {
		ActivityUtil.hideCancelableProgressDialog(this);
		
		MarkerOptions currentPositionMarker = new MarkerOptions();
		currentPositionMarker.position(new LatLng(location.getLatitude(), location.getLongitude()));
		// Azure hue sets the current-position marker apart from the default-colored store marker.
		currentPositionMarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
		currentPositionMarker.title(getString(R.string.map_screen_current_location_overlay_title));
		mapView.addMarker(currentPositionMarker);

		final MarkerOptions storeMarker = new MarkerOptions();
		storeMarker.position(new LatLng(store.getLatitude(), store.getLongitude()));
		storeMarker.title(store.getName());
		storeMarker.snippet(store.getAddress());
		mapView.addMarker(storeMarker);

		View view = findViewById(R.id.mapview);
		// A height of 0 means the map view has not been laid out yet. In that case the camera is
		// not moved, and both markers stay at the map's existing position.
		if (view.getHeight() != 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(currentPositionMarker.getPosition());
			builder.include(storeMarker.getPosition());

			LatLngBounds bounds = builder.build();
			// Fits both markers into the visible map area: the full width, and the height minus
			// the ad banner height, with the configured padding. The animation then runs over 3000
			// milliseconds.
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, view.getWidth(), view.getHeight()
					- getResources().getInteger(R.integer.google_ads_height), getResources().getInteger(R.integer.map_zoom_padding));

			mapView.animateCamera(cameraUpdate, 3000, null);
		}
	}
}
