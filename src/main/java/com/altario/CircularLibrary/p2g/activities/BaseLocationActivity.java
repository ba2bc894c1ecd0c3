/*
 * Base screen that gets one current location through the client in GoogleServicesLocationManager
 * and reports it to subclasses through handleGetCurrentLocationSuccessResponse or
 * handleGetCurrentLocationErrorResponse. A subclass calls startLocationRetrievalProcess, which
 * checks that Google Play services is available and then connects the client. onConnected uses the
 * last known location, or requests updates under a 30-second timeout. The attempt ends in
 * onLocationChanged, in the timeout or in a connection failure, and onStop stops updates and
 * cancels the timer. When Play services is unavailable an error dialog is shown, and a successful
 * resolution comes back through onActivityResult to retry.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationListener;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.business.GoogleServicesLocationManager;
import com.altario.CircularLibrary.s2g.activities.S2GSlideMain;
import com.altario.CircularLibrary.util.ActivityUtil;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseLocationActivity extends S2GSlideMain implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener
{
	/**
	 * Set in onConnected from the last known location; locations delivered to onLocationChanged
	 * are passed to the subclass without being stored here.
	 */
	protected Location location;
	/**
	 * Shared by onConnected, onLocationChanged and onStop, each of which cancels the pending
	 * timeout through destroyTimer.
	 */
	private Timer timeoutTimer;
	/**
	 * Request code passed to the Play services error dialog and matched again in onActivityResult.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GoogleServicesLocationManager.getInstance().initializeLocationClient(this, this, this);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		// Stops updates and the timeout so that neither reaches the subclass after the screen is
		// no longer visible.
		GoogleServicesLocationManager.getInstance().stopLocationUpdate(this);
		destroyTimer(timeoutTimer);
		super.onStop();
	}
	
	@Override
	protected int getLayoutResourceId()
	{
		return 0;
	}
	
	// General Methods
	public void onConnected(Bundle arg0)
	{
		Log.d("Location Updates", getString(R.string.locationClient_connected));
		destroyTimer(timeoutTimer);
		// A cancelled Timer cannot be scheduled again, so a new one is created for each
		// connection.
		timeoutTimer = new Timer();
		// Stop this call after timeout duration
		timeoutTimer.schedule(new TimerTask()
		{
			public void run()
			{
				// Runs on the timer's own thread, so hiding the dialog and calling the subclass
				// error handler are posted to the UI thread.
				GoogleServicesLocationManager.getInstance().stopLocationUpdate(BaseLocationActivity.this);
				runOnUiThread(new Runnable()
				{
				    public void run()
				    {
				    	Log.d("Location Updates", getString(R.string.locationClient_requestTimeout));
						ActivityUtil.hideCancelableProgressDialog(BaseLocationActivity.this);
						handleGetCurrentLocationErrorResponse();
				    }
				});
			}
		}, 30000L);
		
		location = GoogleServicesLocationManager.getInstance().getLastKnownLocation();
		
		if (location != null)
		{
			// A cached location is available at once, so the timeout is no longer needed.
			destroyTimer(timeoutTimer);
			handleGetCurrentLocationSuccessResponse(location);
		}
		else
		{
			// Leaves the timer running; the attempt then ends in onLocationChanged or in the
			// timeout.
			GoogleServicesLocationManager.getInstance().requestLocationUpdate(this);
		}
	}
	
	public void onDisconnected()
	{
		ActivityUtil.hideCancelableProgressDialog(this);
		Log.d("Location Updates", getString(R.string.locationClient_disconnected));
	}
	
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		ActivityUtil.hideCancelableProgressDialog(this);
		Log.d("Location Updates", getString(R.string.locationClient_requestFailed));
		handleGetCurrentLocationErrorResponse();
	}
	
	protected abstract void handleGetCurrentLocationErrorResponse();
	
	protected abstract void handleGetCurrentLocationSuccessResponse(Location location);
	
	
	public void onLocationChanged(Location location)
	{	
		Log.d("Location Updates", getString(R.string.locationClient_locationChanged));
		// Cancels the pending timeout before reporting, so it does not also report an error for
		// this attempt.
		destroyTimer(timeoutTimer);
		if (location != null)
		{
			handleGetCurrentLocationSuccessResponse(location);
		}
		else
		{
			handleGetCurrentLocationErrorResponse();
		}
	}
	
	protected void startLocationRetrievalProcess()
	{
		// Get the error code
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (errorCode == ConnectionResult.SUCCESS)
		{
			// The client reports to the screen that starts the search; the result arrives later
			// through onConnected or onConnectionFailed.
			GoogleServicesLocationManager.getInstance().initializeLocationClient(this, this, this);
			GoogleServicesLocationManager.getInstance().connectLocationClient();
		}
		else
		{
			// Get the error dialog from Google Play services
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
			// Create a new DialogFragment in which to show the error dialog
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();
			// Set the dialog in the DialogFragment
			if (errorDialog != null)
			{
				errorFragment.setDialog(errorDialog);
			}
			else
			{
				// Used when Play services offers no dialog for this error code, so the fragment
				// always has a dialog to show.
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(getString(R.string.locationClient_genericGooglePlayServices_error)).setPositiveButton(getString(R.string.alert_ok), null);
				errorFragment.setDialog(builder.create());
			}
			// Show the error dialog in the DialogFragment
			errorFragment.show(getSupportFragmentManager(), "Location Updates");
			// Hides the progress dialog because no connection will be attempted.
			ActivityUtil.hideCancelableProgressDialog(this);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch(requestCode)
		{
			case CONNECTION_FAILURE_RESOLUTION_REQUEST:
				/*
				* If the result code is Activity.RESULT_OK, try
				* to connect again
				*/
				switch (resultCode)
				{
	
					// Only a successful resolution restarts the process; any other result code is
					// ignored.
					case RESULT_OK:
						startLocationRetrievalProcess();
				}
			break;
		}
	}
	
	public static class ErrorDialogFragment extends DialogFragment
	{
		// Global field to contain the error dialog
		private Dialog dialog = null;
		// Default constructor. Sets the dialog field to null
		public ErrorDialogFragment()
		{
			super();
		}
		// Set the dialog to display
		public void setDialog(Dialog dialog)
		{
			this.dialog = dialog;
		}
		// Return a Dialog to the DialogFragment.
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// Returns whatever was given to setDialog before show was called.
			return this.dialog;
		}
	}
	
	private void destroyTimer(Timer timer)
	{
		if (timer != null)
		{
			timer.cancel();
			// purge removes the cancelled tasks from the timer's queue.
			timer.purge();
		}
	}
	
	@Override
	protected void registerBroadcastReceivers()
	{
	
	}
}
