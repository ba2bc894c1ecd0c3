package com.altario.CircularLibrary.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altario.CircularLibrary.R;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * One page of the ad carousel: shows an ad view that has already loaded.
 */
public class HomeScreenSlidePageFragment extends Fragment {

	private PublisherAdView adView;

	public HomeScreenSlidePageFragment(PublisherAdView adView) {
		this.adView = adView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup pageView = (ViewGroup) inflater.inflate(R.layout.p2g_home_screen_ad_fragment, container, false);
		// A page whose view is created again takes the ad view back from its old page view.
		if (adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		pageView.addView(adView);
		return pageView;
	}
}
