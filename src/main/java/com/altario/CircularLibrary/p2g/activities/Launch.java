package com.altario.CircularLibrary.p2g.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.common.MWGApp;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.StartUpManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.s2g.activities.SignIn;
import com.altario.CircularLibrary.s2g.activities.StoreLocator;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAConstants;
import com.altario.CircularLibrary.util.GAUtils;

/**
 * This activity represents the first activity to be displayed when the app is started. This class will display the launch screen that is the
 * App startup view. It will display a progress dialog covering the App startup views while the start up procedure runs.
 */
public class Launch extends Activity {

	/** The broadcast receiver for displaying home after application start up events. */
	private BroadcastReceiver displayHomeReceiver;
	/** The broadcast receiver for displaying the welcome screen after application start up events. */
	private BroadcastReceiver displayWelcomeReceiver;
	/** The broadcast receiver for displaying select store screen after application start up events. */
	private BroadcastReceiver displaySelectStoreReceiver;
	/** The spinner. */
	private Dialog progDialog;

	/**
	 * Initializes the views <li>Set the layout</li><li>Register the start up receivers and start the start up procedure</li>
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MWGApp) DataUtils.getApplicationContext()).setFirstApplicationStartUp(false);

		setContentView(R.layout.common_launch_screen);

		// decode the large splash bitmap
		BitmapFactory.Options myOptions = new BitmapFactory.Options();
		myOptions.inDither = true;
		myOptions.inScaled = false;
		myOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		myOptions.inDither = false;
		myOptions.inPurgeable = true;

		// inScaled=false skips density scaling and ARGB_8888 stores 4 bytes per pixel, so a
		// 1080x1920 splash takes about 8.3 MB. inPurgeable lets the system reclaim that pixel
		// memory.
		final Bitmap preparedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.branded_splash_screen, myOptions);

		final ImageView launch = (ImageView) findViewById(R.id.launch);
		launch.setImageBitmap(preparedBitmap);

		progDialog = new Dialog(this, R.style.SplashProgressDialogTheme);
		progDialog.getWindow().getCurrentFocus();
		progDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progDialog.setContentView(R.layout.p2g_spash_spinner);
		// Not cancelable, so the spinner can only be removed by a startup receiver or by onPause.
		progDialog.setCancelable(false);

		WindowManager.LayoutParams params = progDialog.getWindow().getAttributes();
		Display display = getWindowManager().getDefaultDisplay();
		// Offsets the spinner window by a third of the display height, e.g. 640 px on a 1920 px
		// display.
		params.y = display.getHeight() / 3;

		progDialog.show();

		// The Exception is created only to read its stack trace: frame 0 gives this method's name
		// and the line where it was constructed, so moving this line changes the logged line
		// number.
		Exception ex = new Exception();
		// log message
		LogManager.getInstance().logInfo(getString(R.string.logMessage_270005), BusinessConstants.LGM_EVENT_APPLICATION_LOAD,
				new StringBuffer(), ex.getStackTrace()[0].getLineNumber(),
				new StringBuffer(Launch.class.getSimpleName()).append(" ")
						.append(ex.getStackTrace()[0].getMethodName()),
				ConfigurationManager.getInstance().getAppConfigValueForKey("GeneralLoggingEnabled"));

		// /////////////////////////////
		// Google Analytics Start
		// /////////////////////////////
		GAUtils.startTracker(this);
		// -1 is passed as the event value.
		GAUtils.trackEvent("SessionTime", "StartUp", GAConstants.EVENT_APP_START_LABEL, -1L);
		GAUtils.trackPage("/general/splash/");
		// /////////////////////////////
		// Google Analytics End
		// /////////////////////////////

		ActivityUtil.resetActivityCount();
		// The activity count and stored URLs are reset before startup, so later screens begin from
		// an empty state.
		ActivityUtil.removeAllUrlsFromSharedPreferences(this);

		// Each receiver first unregisters all three, so only the first startup outcome is acted on
		// and any later broadcast is ignored.
		displayHomeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// unregister the receiver since it is never used after the start up.
				unregisterReceivers();

				// dismiss the progress indicator
				progDialog.dismiss();

				if (StoreManager.getInstance().getmCurrentStore() == null) {
					// If no store is set, display following:
					// - The store locator screen if it is configured to not bypass the store locator
					// - The store filtered featured screen otherwise

					if (ConfigurationManager.getInstance().getRetailerConfigValueForKey("StartFromHomeScreen")
							.equalsIgnoreCase(Boolean.toString(Boolean.FALSE))) {
						ActivityUtil.navigate(Launch.this, StoreLocator.class, true);
					} else {
						ActivityUtil.navigate(Launch.this, Featured.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
					}

				} else {
					// Display the featured view when the start up procedure is complete and a current store has been set.
					ActivityUtil.navigate(Launch.this, Featured.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
				}

			}
		};
		displayWelcomeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// unregister the receiver since it is never used after the start up.
				unregisterReceivers();

				// dismiss the progress indicator
				progDialog.dismiss();

				// If it is configured to not bypass the store locator, then display the SignIn.
				// Otherwise, display the store filtered featured screen.
				if (ConfigurationManager.getInstance().getRetailerConfigValueForKey("StartFromHomeScreen")
						.equalsIgnoreCase(Boolean.toString(Boolean.FALSE))) {
					ActivityUtil.navigate(Launch.this, SignIn.class, true);
				} else {
					// Display the featured view when the start up procedure is complete.
					ActivityUtil.navigate(Launch.this, Featured.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
				}
			}
		};

		displaySelectStoreReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// unregister the receiver since it is never used after the start up.
				unregisterReceivers();

				// if it is configured to not bypass the store locator, then display the alert dialog
				// Otherwise, dismiss the progress dialog and display the store filtered featured screen.
				if (ConfigurationManager.getInstance().getRetailerConfigValueForKey("StartFromHomeScreen")
						.equalsIgnoreCase(Boolean.toString(Boolean.FALSE))) {

					// Here the progress dialog is not dismissed; it stays under the alert until
					// onPause runs when StoreLocator starts. The alert cannot be cancelled, so OK
					// is the only way forward.
					AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(Launch.this).setMessage(R.string.message_selectStore).setPositiveButton(R.string.alert_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									final Intent intent = new Intent();
									intent.setClass(Launch.this, StoreLocator.class);
									startActivity(intent);
									finish();
								}
							}).setCancelable(false);

					builder.create().show();

				} else {
					// Display the featured view when the start up procedure is complete.

					// dismiss the progress indicator
					progDialog.dismiss();
					ActivityUtil.navigate(Launch.this, Featured.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
				}
			}
		};

		IntentFilter displayHomeFilter = new IntentFilter(BusinessConstants.NTF_STARTUP_DISPLAY_HOME);
		IntentFilter displayWelcomeFilter = new IntentFilter(BusinessConstants.NTF_STARTUP_DISPLAY_WELCOME);
		IntentFilter displaySelectStoreFilter = new IntentFilter(BusinessConstants.NTF_STARTUP_DISPLAY_SELECT_STORE);

		// Receivers are registered before the startup procedure begins so that a result broadcast
		// during startup is not missed.
		registerReceiver(displayHomeReceiver, displayHomeFilter);
		registerReceiver(displayWelcomeReceiver, displayWelcomeFilter);
		registerReceiver(displaySelectStoreReceiver, displaySelectStoreFilter);

		// Start the application start up procedure
		StartUpManager.getInstance().startCommunicationProcess(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is also dismissed here so its window is not left attached when this activity
		// is paused or replaced.
		progDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		unregisterReceivers();
		super.onDestroy();
	}

	/**
	 * Unregister receivers.
	 */
	private void unregisterReceivers() {
		ActivityUtil.unregisterBroadcastReceiver(this, displayHomeReceiver);
		ActivityUtil.unregisterBroadcastReceiver(this, displayWelcomeReceiver);
		ActivityUtil.unregisterBroadcastReceiver(this, displaySelectStoreReceiver);
	}

	/**
	 * This method is called only the first time you do Menu when Menu is needed for this window
	 * @param menu the menu
	 * @return true, if successful
	 */
	@SuppressWarnings("javadoc")
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Return false so menu is not shown.
		return false;
	}

	/**
	 * Called when a key is pressed.
	 * @param keyCode the key code
	 * @param event the event
	 * @return true, if successful
	 */
	@SuppressWarnings("javadoc")
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Disable phone back button and long press of the menu key when this screen is pertinent.
		if (keyCode == KeyEvent.KEYCODE_BACK || (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress())) {
			// Consuming BACK and long-press MENU keeps the user on this screen until startup
			// reports where to go. Every other key gets the default handling.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
