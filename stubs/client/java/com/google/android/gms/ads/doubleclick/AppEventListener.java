/*
 * Stand-in for Google Play services' com.google.android.gms.ads.doubleclick.AppEventListener: app events that a
 * served ad sends. No ad is served here, so none arrive.
 */
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {

	void onAppEvent(String name, String info);
}
