package com.altario.CircularLibrary.p2g.activities;

import android.os.Bundle;

import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.common.activities.Main;
import com.altario.CircularLibrary.p2g.fragments.PlanningMenuFragment;
import com.altario.CircularLibrary.util.ActivityUtil;

/**
 * The planning menu on a whole screen, shown after a registration that was started from the menu.
 */
public class P2GMenuFullscreen extends Main {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_slide_menu);
	}

	/**
	 * A new PlanningMenuFragment is opened on every resume, so the menu shows the signed-in rows.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		openFragment(R.id.menu_container, new PlanningMenuFragment(), true, null);
	}

	@Override
	public void onBackPressed() {
		// Back goes to Featured instead of simply finishing this screen.
		ActivityUtil.navigate(this, Featured.class, true, R.anim.slide_out_right, R.anim.slide_in_left, true);
	}
}
