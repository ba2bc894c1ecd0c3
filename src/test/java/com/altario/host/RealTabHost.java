package com.altario.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the platform's own TabHost and TabSpec run (tab indicators go into the TabWidget, as on a device) instead
 * of Robolectric's stand-ins, which keep the tabs aside. Name both in @Config(shadows = ...) of a test that
 * shows tabs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
