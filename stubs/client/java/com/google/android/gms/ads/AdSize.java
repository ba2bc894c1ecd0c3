/*
 * Stand-in for Google Play services' com.google.android.gms.ads.AdSize: the width and height (dp) of an ad slot.
 */
package com.google.android.gms.ads;

public final class AdSize {

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
