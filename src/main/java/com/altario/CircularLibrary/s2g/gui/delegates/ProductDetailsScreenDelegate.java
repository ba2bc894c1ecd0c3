package com.altario.CircularLibrary.s2g.gui.delegates;

import android.widget.Button;
import android.widget.EditText;

/**
 * Delegate to handle touches on the members of the ProductDetails screen
 */
public interface ProductDetailsScreenDelegate {

	/**
	 * Handles what to do after a user focuses on quantity edittext
	 * @param e The edittext that was focused
	 */
	public void editTextClicked(EditText e);

	/**
	 * Handles what to do after a user presses a button
	 * @param view The button that was pressed
	 * @param mode The screen we are on
	 * @param id Identifier of the button that was pressed
	 */
	public void buttonClicked(Button view, int mode, int id);
}
