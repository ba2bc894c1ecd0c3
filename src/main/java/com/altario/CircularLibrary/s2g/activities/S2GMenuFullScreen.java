/*
 * Full-screen shopping menu: onCreate sets the s2g_home_menu layout, and each onResume loads a
 * fresh ShoppingMenuFragment into its menu container. Back goes to the Featured screen with the
 * slide-out-right animations instead of finishing.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.os.Bundle;

import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.common.activities.Main;
import com.altario.CircularLibrary.p2g.activities.Featured;
import com.altario.CircularLibrary.s2g.fragments.ShoppingMenuFragment;
import com.altario.CircularLibrary.util.ActivityUtil;

public class S2GMenuFullScreen extends Main {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s2g_home_menu);
	}


	@Override
	protected void onResume() {
		// A new fragment instance is created every time the activity resumes, not only on
		// creation.
		super.onResume();

		// Load the right fragment into the container.
		openFragment(R.id.menu_container, new ShoppingMenuFragment(), true, null);
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		ActivityUtil.navigate(this, Featured.class, true, R.anim.slide_out_right, R.anim.slide_in_left, true);
	}
}
