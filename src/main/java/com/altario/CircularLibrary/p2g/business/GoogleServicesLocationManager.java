/*
 * Singleton wrapper around a Play services LocationClient that lets callers create the client with
 * their own connection callbacks, connect and disconnect it, read the last known location and ask
 * for one balanced-power location update. initializeLocationClient must run first; until then the
 * other methods only log, and getLastKnownLocation and getLocationClient return null. Stopping an
 * update also disconnects the client.
 */
package com.altario.CircularLibrary.p2g.business;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.altario.CircularData.DataUtils;
import com.altario.CircularLibrary.R;

public class GoogleServicesLocationManager
{
    private static GoogleServicesLocationManager instance = null;
    private LocationClient locationClient = null;

    /**
     * Each request asks for this many fixes, after which the request ends by itself.
     */
    private static final int NUMBER_OF_LOCATION_UPDATES = 1;
    public static final String LOCATION_MESSAGES_TAG = "Location Updates";
    public static final int LOCATION_UPDATE_TIMEOUT = 30000;

    /**
     * Taken from DataUtils when the singleton is created and used only to load log message
     * strings.
     */
    private Context context = DataUtils.getApplicationContext();

    public static GoogleServicesLocationManager getInstance()
    {
        if (instance == null)
        {
            instance = new GoogleServicesLocationManager();
        }

        return instance;
    }

    public void initializeLocationClient(Context appContext,
                                         GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
                                         GooglePlayServicesClient.OnConnectionFailedListener onConnectionFailedListener)
    {
        // Each call builds a new client; connection success and failure are reported to the
        // callbacks given here.
        locationClient = new LocationClient(appContext, connectionCallbacks, onConnectionFailedListener);
    }

    public void connectLocationClient()
    {
        Log.d(LOCATION_MESSAGES_TAG, context.getString(R.string.locationClient_requestConnect));
        if (locationClient != null)
        {
            locationClient.connect();
        }
    }

    public void disconnectLocationClient()
    {
        Log.d(LOCATION_MESSAGES_TAG, context.getString(R.string.locationClient_requestDisconnect));
        // Disconnects only a client that is currently connected.
        if (locationClient != null && locationClient.isConnected())
        {
            locationClient.disconnect();
        }
    }

    /**
     * Null means either no client has been created or the client has no last location.
     */
    public Location getLastKnownLocation()
    {
        Location location = null;

        if (locationClient != null)
        {
            location = locationClient.getLastLocation();

            if (location != null)
            {
                Log.d(LOCATION_MESSAGES_TAG, String.format(context.getString(R.string.locationClient_validLastLocation)));
            }
        }

        return location;
    }

    public void requestLocationUpdate(LocationListener locationChangedDelegate)
    {
        Log.d(LOCATION_MESSAGES_TAG, context.getString(R.string.locationClient_requestUpdate));

        // The request is built even without a client and is simply dropped in that case.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setNumUpdates(NUMBER_OF_LOCATION_UPDATES);

        if (locationClient != null)
        {
            locationClient.requestLocationUpdates(locationRequest, locationChangedDelegate);
        }
    }

    public void stopLocationUpdate(LocationListener locationChangedDelegate)
    {
        Log.d(LOCATION_MESSAGES_TAG, context.getString(R.string.locationClient_requestStopUpdate));

        // Removing the listener needs a connected client, but the disconnect below is attempted
        // regardless.
        if (locationClient != null && locationClient.isConnected())
        {
            locationClient.removeLocationUpdates(locationChangedDelegate);
        }

        disconnectLocationClient();
    }

    /**
     * Null until initializeLocationClient has run.
     */
    public LocationClient getLocationClient()
    {
        return locationClient;
    }
}
