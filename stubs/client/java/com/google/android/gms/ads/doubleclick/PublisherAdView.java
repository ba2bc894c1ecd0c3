/*
 * Stand-in for Google Play services' com.google.android.gms.ads.doubleclick.PublisherAdView (DFP banner). A plain
 * view that takes its unit id, sizes, listeners and requests. There is no ad service here, so every loadAd
 * reports to the AdListener, later on the main looper as the real SDK does, that no ad was served; the app's
 * own fallback then shows.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdSize[] adSizes;
	private String adUnitId;
	private AdListener adListener;
	private AppEventListener appEventListener;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setAppEventListener(AppEventListener appEventListener) {
		this.appEventListener = appEventListener;
	}

	public void loadAd(PublisherAdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	/** A destroyed view makes no more callbacks. */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		adListener = null;
	}
}
