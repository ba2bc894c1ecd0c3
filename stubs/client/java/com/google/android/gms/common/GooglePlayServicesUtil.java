/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil: the stand-ins are
 * always present, so Play services count as available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** No error can be resolved here, so there is no dialog for it. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return null;
	}
}
