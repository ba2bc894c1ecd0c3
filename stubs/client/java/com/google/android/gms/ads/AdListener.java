/*
 * Stand-in for Google Play services' com.google.android.gms.ads.AdListener: the callbacks a
 * PublisherAdView makes about its ad. There is no ad service here, so only onAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
