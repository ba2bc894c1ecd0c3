package com.altario.CircularLibrary.s2g.gui.delegates;

import android.widget.EditText;

/**
 * Delegate that handles updates regarding the soft keyboard
 * 
 */
public interface KeyboardDelegate {
	/**
	 * Handles what to do after soft keyboard back key was pressed
	 * @param toFocus The next edit box to focus
	 */
	public void keyboardBackPressed(EditText toFocus);
}
