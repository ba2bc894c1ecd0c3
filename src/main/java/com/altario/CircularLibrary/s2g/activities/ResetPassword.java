/*
 * Password-recovery screen: the user types an email, and a valid address is passed to the
 * UserManager singleton's resetPassword while a progress dialog is shown. The outcome comes back
 * as a reset-success or reset-error broadcast, whose receivers are created and registered in
 * onCreate and unregistered in onDestroy. Each outcome shows an alert, and the progress dialog
 * stays up until the user answers it. OK after success also empties the email box, a 404 reports
 * an unknown email, and any other error offers Retry or Cancel.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.activities.P2GSlideMain;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.UserManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.DisplayUtils;

public class ResetPassword extends P2GSlideMain implements View.OnClickListener {

	// UI Elements.
	private EditText forgotPasswordEmail;

	// Broadcast receivers to fire when password requests are completed.
	protected BroadcastReceiver successBroadcastReceiver;
	/**
	 * Created once, registered in onCreate and unregistered in onDestroy, so responses that arrive
	 * while paused are still received.
	 */
	protected BroadcastReceiver errorBroadcastReceiver;
	/**
	 * Created lazily alongside the receivers; each filter matches a single action.
	 */
	private IntentFilter passwordResetSuccessFilter;
	private IntentFilter passwordResetErrorFilter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the page title.
		((TextView) findViewById(R.id.title_bar_title_text)).setText(getResources().getString(R.string.recovery_title_text));

		forgotPasswordEmail = (EditText) findViewById(R.id.forgot_password_screen_email_edit_text);

		// Configure the submit button.
		Button forgotPasswordSubmitButton = (Button) findViewById(R.id.forgot_password_submit_button);
		forgotPasswordSubmitButton.setOnClickListener(this);
		registerBroadcastReceivers();
	}


	@Override
	public void onDestroy() {
		unregisterBroadcastReceivers();
		super.onDestroy();
	}


	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sets the slide-right exit animation after the base class handles back.
		overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
	}


	@Override
	public String getMessage() {
		return null;
	}


	/**
	 * onClick method for buttons in this screen.
	 *
	 * @param v Clicked view.
	 */
	@Override
	public void onClick(View v) {
		// The base class gets the click first; only the submit button is handled here.
		super.onClick(v);
		if (v.getId() == R.id.forgot_password_submit_button) {
			// The email is trimmed both for validation and for the request, so leading and
			// trailing spaces never reach the service. An invalid address shows a plain OK alert,
			// sends nothing and shows no progress dialog.
			if (DisplayUtils.isEmailAddressValid(forgotPasswordEmail.getText().toString().trim())) {
				ActivityUtil.showProgressDialog(this);
				UserManager.getInstance().resetPassword(forgotPasswordEmail.getText().toString().trim());
			} else { // The email is not correct, show an error.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.message_emailInvalid);
				builder.setPositiveButton(R.string.alert_ok, null);
				builder.create().show();
			}
		}
	}


	@Override
	protected int getLayoutResourceId() {
		return R.layout.common_forgot_password_screen;
	}


	private void registerBroadcastReceivers() {
		if (successBroadcastReceiver == null) {
			successBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The progress dialog shown on submit stays up under this alert until OK is
					// tapped, which also clears the email box.
					AlertDialog.Builder builder = new AlertDialog.Builder(ResetPassword.this);
					builder.setMessage(R.string.recovery_successAlert_message);
					builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							forgotPasswordEmail.setText("");
							ActivityUtil.hideProgressDialog(ResetPassword.this);
						}
					});
					builder.create().show();
				}
			};
		}

		if (passwordResetSuccessFilter == null) {
			passwordResetSuccessFilter = new IntentFilter(BusinessConstants.NTF_UM_RESET_PASSWORD_SUCCESS);
		}

		if (errorBroadcastReceiver == null) {
			errorBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A missing error code reads as -1 and falls to the generic branch.
					int errorCode = intent.getIntExtra("ExtraErrorCode", -1);
					// 404 means the service found no account for the email; OK only hides the
					// progress dialog.
					if (errorCode == 404) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ResetPassword.this);
						builder.setMessage(R.string.message_recoverEmailNotFound);
						builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ActivityUtil.hideProgressDialog(ResetPassword.this);
							}
						});
						builder.create().show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(ResetPassword.this);
						builder.setMessage(R.string.message_genericConnectionError);
						builder.setPositiveButton(R.string.alert_retry, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Retry resends the box's current trimmed text and leaves the
								// progress dialog shown; the next broadcast arrives at these same
								// receivers.
								UserManager.getInstance().resetPassword(forgotPasswordEmail.getText().toString().trim());
							}
						});
						builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ActivityUtil.hideProgressDialog(ResetPassword.this);
							}
						});
						builder.create().show();
					}
				}
			};
		}

		if (passwordResetErrorFilter == null) {
			passwordResetErrorFilter = new IntentFilter(BusinessConstants.NTF_UM_RESET_PASSWORD_ERROR);
		}

		// Register the receiver to handle password recovery responses.
		registerReceiver(successBroadcastReceiver, passwordResetSuccessFilter);
		registerReceiver(errorBroadcastReceiver, passwordResetErrorFilter);
	}


	private void unregisterBroadcastReceivers() {
		// Both receivers are removed together, matching the single registration in onCreate.
		ActivityUtil.unregisterBroadcastReceiver(this, successBroadcastReceiver);
		ActivityUtil.unregisterBroadcastReceiver(this, errorBroadcastReceiver);
	}
}
