/*
 * Shows the ad carousel on its view pager, built from the base carousel fragment. It inflates the
 * layout in onCreateView and loads the carousel on every resume. When recipe details for an ad
 * fail to load, it opens the recipe categories screen.
 */
package com.altario.CircularLibrary.s2g.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.common.activities.Main;
import com.altario.CircularLibrary.common.fragments.BaseAdCarouselFragment;
import com.altario.CircularLibrary.p2g.activities.RecipesCategories;
import com.altario.CircularLibrary.util.ActivityUtil;

/**
 * S2GAdCarouselFragment
 * Shows the Ad Carousel.
 */
public class S2GAdCarouselFragment extends BaseAdCarouselFragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// This cast throws ClassCastException if the hosting activity is not a Main.
		parentActivity = (Main)getActivity();
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.p2g_ad_carousel, container, false);
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// This runs on every resume, so the carousel is reloaded each time the fragment comes
		// back. It relies on rootView from onCreateView.
		loadAdCarousel((ViewPager)rootView.findViewById(R.id.ad_view_pager), R.drawable.brandable_s2g_welcome_image);
	}

	@Override
	protected void onRecipeDetailsErrorResponse()
	{
		Bundle bundle = new Bundle();
		// The true "ad.recipe" flag tells RecipesCategories it was opened from a failed ad recipe.
		bundle.putBoolean("ad.recipe", true);
		ActivityUtil.navigate(getActivity(), RecipesCategories.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
}
