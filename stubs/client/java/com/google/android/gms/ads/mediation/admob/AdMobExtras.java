/*
 * Stand-in for Google Play services' com.google.android.gms.ads.mediation.admob.AdMobExtras: the key/value
 * targeting that goes with an ad request.
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

	private final Bundle extras;

	public AdMobExtras(Bundle extras) {
		this.extras = extras;
	}
}
