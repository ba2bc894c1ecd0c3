/*
 * Callbacks for when the scrolling menu is hidden or shown.
 */
package com.altario.CircularLibrary.s2g.gui.delegates;

public interface MenuSlideDelegate {

	void onScrollMenuGone();

	void onScrollMenuVisible();

}
