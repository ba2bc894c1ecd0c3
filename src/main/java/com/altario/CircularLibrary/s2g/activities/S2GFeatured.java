package com.altario.CircularLibrary.s2g.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.fragments.S2GAdCarouselFragment;
import com.altario.CircularLibrary.s2g.fragments.S2GQuickMenuFragment;
import com.altario.CircularLibrary.util.AdConstants;

import java.util.Timer;
import java.util.TimerTask;

public class S2GFeatured extends S2GSlideMain {

	// Fragments in this screen.
	private S2GAdCarouselFragment adCarouselFragment;
	private S2GQuickMenuFragment quickMenuFragment;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before the carousel fragment is created, because it is passed via setAdPage.
		adPage = AdConstants.S2G_AD_PAGE_NUMBER;

		if (adCarouselFragment == null) {
			adCarouselFragment = new S2GAdCarouselFragment();
			adCarouselFragment.setAdPage(adPage);
		}
		if (quickMenuFragment == null) {
			quickMenuFragment = new S2GQuickMenuFragment();
		}

		// Load new fragment for the full-sized ad carousel.
		openFragment(R.id.home_screen_pager_layout, adCarouselFragment, false, null);

		// Load new fragment for the quick menu.
		openFragment(R.id.quick_menu_container, quickMenuFragment, false, null);

		// Hide the top button bar.
		((RelativeLayout)findViewById(R.id.title_bar)).setVisibility(View.GONE);

		// If necessary, open menu.
		if (getIntent().hasExtra("menuVisible") && getIntent().getBooleanExtra("menuVisible", false)) {
			// Opened without animation here. If the slider is open at resume, it closes after 2000
			// ms.
			sideSlideLayout.scrollWithoutAnimation();
		}
	}


	@Override
	public void onResume() {
		super.onResume();

		// If the slider is opened, close it after a delay.
		if (isSliderOpened) {
			scrollTimer = new Timer();
			scrollTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs off the main thread, so the slider must be moved on the UI
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sideSlideLayout.scroll();
						}
					});
				}
			}, 2000);
		}
	}


	/**
	 * This screen registers no receivers.
	 */
	@Override
	protected void registerBroadcastReceivers() {
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.common_featured;
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// With the slider open, back asks about navigation; otherwise it toggles the slider.
		if (isSliderOpened) {
			showP2GNavigationAlert();
		} else {
			sideSlideLayout.scroll();
		}
	}
}
