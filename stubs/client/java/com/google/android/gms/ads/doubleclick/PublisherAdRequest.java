/*
 * Stand-in for Google Play services' com.google.android.gms.ads.doubleclick.PublisherAdRequest and its Builder:
 * one ad request with its targeting extras.
 */
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public final class PublisherAdRequest {

	/** The ad server answered but had no ad for the request. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private final AdMobExtras extras;

	private PublisherAdRequest(AdMobExtras extras) {
		this.extras = extras;
	}

	public static final class Builder {

		private AdMobExtras extras;

		public Builder addNetworkExtras(AdMobExtras extras) {
			this.extras = extras;
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest(extras);
		}
	}
}
