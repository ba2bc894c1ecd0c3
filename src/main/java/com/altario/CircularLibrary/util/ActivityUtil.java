package com.altario.CircularLibrary.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.altario.CircularData.DataUtils;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.business.SignInManager;

import java.util.List;

/**
 * This class provides utility methods to work with Activities.
 */
public final class ActivityUtil {

    /**
     * One shared instance of each dialog for the whole app, whichever activity shows it.
     */
    private static Dialog mProgDialog;
    private static ProgressDialog mCancelableProgressDialog;

    /**
     * Count of running activities, starting at 1 for the first one. activityStarted adds,
     * activityFinished subtracts, and reaching 0 or below records the exit event.
     */
    private static int runningActivitiesCount = 1;


    /**
     * Navigates to the activity provided in {@code cls}.
     *
     * @param activity
     *            current activity
     * @param cls
     *            activity class to navigate to
     * @param isFinish
     *            Whether to finish the current Activity or no
     */
    public static void navigate(final Activity activity, final Class cls, boolean isFinish) {
        final Intent intent = new Intent();
        intent.setClass(activity, cls);

        // With isFinish, the new activity starts and this one returns RESULT_OK and closes.
        // Without it, the new one starts for a result with request code 1.
        if (isFinish) {
            activity.startActivity(intent);
            // setResult has to come before finish for the result to reach the caller.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * Navigates to the activity provided in {@code cls}.
     *
     * @param activity
     *            current activity
     * @param cls
     *            activity class to navigate to
     * @param isFinish
     *            Whether to finish the current Activity or no
     * @param bundle
     *            the bundle to be passed to the next
     *            {@link android.app.Activity}
     */
    public static void navigate(final Activity activity, final Class cls, boolean isFinish, Bundle bundle) {
        final Intent intent = new Intent();
        intent.setClass(activity, cls);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        if (isFinish) {
            activity.startActivity(intent);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * Navigates to the activity provided in {@code cls}.
     *
     * @param activity
     *            current activity
     * @param cls
     *            activity class to navigate to
     * @param shouldFinish
     *            Whether to finish the current Activity or no
     * @param enterAnimation
     *            the enter animation setting
     * @param exitAnimation
     *            the exit animation setting
     *
     */
    public static void navigate(final Activity activity, final Class cls, boolean shouldFinish, int enterAnimation,
            int exitAnimation) {
        final Intent intent = new Intent();
        intent.setClass(activity, cls);
        // Unlike the overloads without animations, this always uses startActivity and sets
        // RESULT_OK even when the current activity stays.
        activity.startActivity(intent);
        activity.setResult(Activity.RESULT_OK);
        if (shouldFinish) {
            activity.finish();
        }
        // Has to follow startActivity and finish to apply to this transition.
        activity.overridePendingTransition(enterAnimation, exitAnimation);
    }

    /**
     * Navigates to the activity provided in {@code cls}.
     *
     * @param activity
     *            initial activity
     * @param cls
     *            final activity where you need to navigate to
     * @param isFinish
     *            Whether to finish the current Activity or no
     * @param bundle
     *            bundle to be passed to the above class
     * @param enterAnimation
     *            the enter animation setting
     * @param exitAnimation
     *            the exit animation setting
     */
    public static void navigate(final Activity activity, final Class cls, boolean isFinish, Bundle bundle,
            int enterAnimation, int exitAnimation) {
        final Intent intent = new Intent();
        intent.setClass(activity, cls);

        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        activity.setResult(Activity.RESULT_OK);
        if (isFinish) {
            activity.finish();
        }

        activity.overridePendingTransition(enterAnimation, exitAnimation);
    }

    /**
     * Navigates to the activity provided in {@code cls}.
     *
     * @param activity
     *            initial activity
     * @param cls
     *            final activity where you need to navigate to
     * @param isFinish
     *            Whether to finish the current Activity or no
     * @param enterAnimation
     *            the enter animation setting
     * @param exitAnimation
     *            the exit animation setting
     * @param clearTop
     *            whether to clear the top or not
     */
    public static void navigate(final Activity activity, final Class cls, boolean isFinish, int enterAnimation,
            int exitAnimation, boolean clearTop) {
        final Intent intent = new Intent();
        intent.setClass(activity, cls);

        if (clearTop) {
            // If cls is already in the task, the activities above it are closed and the intent
            // goes to that instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        activity.startActivity(intent);
        activity.setResult(Activity.RESULT_OK);
        if (isFinish) {
            activity.finish();
        }
        activity.overridePendingTransition(enterAnimation, exitAnimation);
    }

    /**
     * Navigates to the activity provided in {@code cls}.
     *
     * @param activity
     *            initial activity
     * @param cls
     *            final activity where you need to navigate to
     * @param isFinish
     *            Whether to finish the current Activity or no
     * @param bundle
     *            bundle to be passed to the above class
     * @param enterAnimation
     *            the enter animation setting
     * @param exitAnimation
     *            the exit animation setting
     * @param clearTop
     *            whether to clear the top or not
     */
    public static void navigate(Activity activity, Class cls, boolean isFinish, Bundle bundle, int enterAnimation,
            int exitAnimation, boolean clearTop) {
        final Intent intent = new Intent();
        intent.setClass(activity, cls);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        activity.startActivity(intent);
        activity.setResult(Activity.RESULT_OK);
        if (isFinish) {
            activity.finish();
        }
        activity.overridePendingTransition(enterAnimation, exitAnimation);
    }

    public static void openBrowser(Activity activity, String uri) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(uri));
        // Starting only when something resolves the intent avoids ActivityNotFoundException. When
        // nothing does, the call does nothing and tells the caller nothing.
        List<ResolveInfo> listOfActivities = activity.getPackageManager().queryIntentActivities(browserIntent, 0);
        // if not activity can handle this request, listOfActivities will be
        // empty
        boolean isCallable = listOfActivities.size() != 0;
        if (isCallable) {
            activity.startActivity(browserIntent);
        }
    }

    public static void callNumber(Activity caller, String phoneNumber) {

        StringBuffer uri = new StringBuffer("tel:").append(phoneNumber);
        // ACTION_CALL places the call without the dialer asking first and needs the CALL_PHONE
        // permission. The number goes into the URI as given.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri.toString()));
        caller.startActivity(callIntent);
    }

    public static void showToast(Context activity, StringBuffer message) {

        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static CharSequence underline(String messageLabel) {
        SpannableString spanString = new SpannableString(messageLabel);
        // INCLUSIVE_INCLUSIVE also underlines text later inserted at either end; an empty label
        // gets an empty span.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spanString;
    }

    /**
     * this method shows a custom progress dialog .
     *
     * @param activity
     *            , the current context
     */
    public static void showProgressDialog(Activity activity) {
        // When a dialog is already showing, only its owner changes to the new activity. No second
        // dialog appears, and only that newest owner can hide it.
        if (mProgDialog != null && mProgDialog.isShowing()) {
            mProgDialog.setOwnerActivity(activity);
        } else {
            mProgDialog = new Dialog(activity, R.style.ProgressDialogTheme);
            mProgDialog.getWindow().getCurrentFocus();
            // Window features must be requested before setContentView.
            mProgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgDialog.setContentView(R.layout.p2g_prog_dialog);
            // Back can't dismiss it; only hideProgressDialog does.
            mProgDialog.setCancelable(false);
            mProgDialog.setOwnerActivity(activity);
            mProgDialog.show();
        }

    }

    /**
     * This Method shows a progress dialog that shows a button inside to cancel
     * the operation that is being executed.
     *
     * @param activity
     *            the owner activity
     * @param message
     *            the message to show
     * @param clickListener
     *            the listener of the cancel button
     */
    public static void showCancelableProgressDialog(Activity activity, String message,
            final android.content.DialogInterface.OnClickListener clickListener) {

        // Same rule as showProgressDialog: an existing dialog keeps its message and listener and
        // only changes owner.
        if (mCancelableProgressDialog != null && mCancelableProgressDialog.isShowing()) {
            mCancelableProgressDialog.setOwnerActivity(activity);
        } else {
            mCancelableProgressDialog = new ProgressDialog(activity);
            mCancelableProgressDialog.setMessage(message);
            mCancelableProgressDialog.setIndeterminate(true);
            mCancelableProgressDialog.setCancelable(false);
            // Pressing the button runs clickListener and dismisses the dialog. With
            // setCancelable(false), this button and hideCancelableProgressDialog are the only ways
            // to close it.
            mCancelableProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", clickListener);
            mCancelableProgressDialog.setOwnerActivity(activity);
            mCancelableProgressDialog.show();
        }
    }

    /**
     * This method hides a cancelable Progress dialog.
     *
     * @param activity
     *            the activity that owns the dialog
     */
    public static void hideCancelableProgressDialog(Activity activity) {
        if (mCancelableProgressDialog != null && mCancelableProgressDialog.isShowing()
                && activity == mCancelableProgressDialog.getOwnerActivity()) {
            mCancelableProgressDialog.dismiss();
        }
    }

    /**
     * this method hides the custom progress dialog .
     */
    public static void hideProgressDialog(Activity activity) {
        // Only the owner recorded at show time can dismiss; calls from any other activity do
        // nothing.
        if (mProgDialog != null && mProgDialog.isShowing() && activity == mProgDialog.getOwnerActivity()) {
            try {
                mProgDialog.dismiss();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void activityStarted() {
        runningActivitiesCount++;
    }

    public static void activityFinished(Activity activity) {
        // When the activity is actually called using the startActivityForResult
        // method then for some reason the activities asked using this way are
        // not counted.
        if (activity.getCallingActivity() != null && runningActivitiesCount < 2) {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo info = activityManager.getRunningTasks(1).get(0);
            runningActivitiesCount = info.numActivities;
        }

        runningActivitiesCount--;

        // Any finish that leaves the count at or below 0 records the session exit with value -1.
        if (runningActivitiesCount <= 0) {
            GAUtils.trackEvent("SessionTime", "Exit", GAConstants.EVENT_APP_STOP_LABEL, -1L);
        }
    }

    public static void resetActivityCount() {
        runningActivitiesCount = 1;
    }

    public static void unregisterBroadcastReceiver(Activity caller, BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that isn't registered throws IllegalArgumentException. It
            // is only printed, so repeated calls don't throw.
            caller.unregisterReceiver(receiver);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static void unregisterBroadcastReceiver(Context context, BroadcastReceiver receiver)
    {
        try {
            context.unregisterReceiver(receiver);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all service URL entries from the shared preferences file.
     *
     * @param context
     *            the context used to access the preferences
     */
    public static void removeAllUrlsFromSharedPreferences(Context context) {

        // The file and its first key are both named service.urls. commit writes synchronously on
        // the calling thread.
        SharedPreferences sharedpreferences = context.getApplicationContext().getSharedPreferences(
                "service.urls", Context.MODE_PRIVATE);
        SharedPreferences.Editor appThemePref = sharedpreferences.edit();

        appThemePref.remove("service.urls");
        appThemePref.remove("products.suggest");
        appThemePref.remove("product.sku");
        appThemePref.remove("categories");
        appThemePref.remove("categories.special");
        appThemePref.remove("cart");
        appThemePref.remove("cart.merge");
        appThemePref.remove("list.past-purchases");
        appThemePref.remove("list.lists");
        appThemePref.remove("orders");
        appThemePref.remove("payments");
        appThemePref.remove("checkout");
        appThemePref.remove("fulfillments");

        appThemePref.commit();
    }
    /**
     * Return a PublisherAdRequest
     *
     * @param categoryId
     *            id of the current category, added only when greater than 0
     * @param isGeneric
     *            generic ad without extra targeting
     * @param currentPage
     *            adpagenumber
     * @param position
     *            ad position, -1 to omit
     * @param tilePosition
     *            ad tile, -1 to omit
     * @return PublisherAdRequest
     */
    public static PublisherAdRequest getAdRequest(long categoryId, boolean isGeneric, int currentPage, int position,
            int tilePosition) {

        PublisherAdRequest request = null;

        // A generic request carries no targeting extras at all.
        if (!isGeneric) {
            Bundle dfpExtras = new Bundle();
            if (!Boolean.toString(false).equals(ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow"))
                    && !DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow"))) {

                // AdSiteShop is used when the OnShop2Grow state value is set to anything but
                // "false", AdSite otherwise. A missing site value leaves the key out.
                if (ConfigurationManager.getInstance().getRetailerConfigValueForKey("AdSiteShop") != null) {
                    dfpExtras.putString("AdSiteShop",
                            ConfigurationManager.getInstance().getRetailerConfigValueForKey("AdSiteShop"));
                }

            } else {
                if (ConfigurationManager.getInstance().getRetailerConfigValueForKey("AdSite") != null) {
                    dfpExtras.putString("AdSite",
                            ConfigurationManager.getInstance().getRetailerConfigValueForKey("AdSite"));
                }
            }
            String appName = ConfigurationManager.getInstance().getAppConfigValueForKey("AdAppName");
            dfpExtras.putString("app", appName);
            dfpExtras.putString("mobact", "www");

            // Add cat only when there is a relative cat
            if (categoryId > 0) {
                dfpExtras.putString("cat", String.valueOf(categoryId));
            }

            // Add PC either if store is selected or not
            dfpExtras.putString("pc",
                    ConfigurationManager.getInstance().getRetailerConfigValueForKey("PseudoChainID"));

            if (!DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getStateConfigValueForKey("UserZipcode"))) {
                dfpExtras.putString("zc", ConfigurationManager.getInstance().getStateConfigValueForKey("UserZipcode"));
            }
            // Ad size as width x height; for example, 320 and 50 give "320x50".
            dfpExtras.putString(
                    "sz",
                    Integer.toString(DataUtils.getApplicationContext().getResources()
                            .getInteger(R.integer.google_ads_width))
                            + "x"
                            + Integer.toString(DataUtils.getApplicationContext().getResources()
                                    .getInteger(R.integer.google_ads_height)));

            if (!DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"))) {
                dfpExtras.putString("cg", ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"));
            }

            if (!DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getAppConfigValueForKey("ChainSDN"))) {
                dfpExtras.putString("sdn", ConfigurationManager.getInstance().getAppConfigValueForKey("ChainSDN"));
            }

            String userIdVersion = ConfigurationManager.getInstance().getRetailerConfigValueForKey("UserIDVersion");
            String platformID = ConfigurationManager.getInstance().getRetailerConfigValueForKey("PlatformID");
            String userExtGUID = ConfigurationManager.getInstance().getStateConfigValueForKey("UserExternalGuid");

            if (!DataUtils.isNullOrEmpty(userIdVersion) || !DataUtils.isNullOrEmpty(platformID)
                    || !DataUtils.isNullOrEmpty(userExtGUID)) {
                // Written as userIdVersion|userExtGUID|platformID, in that order, and only when at
                // least one part is non-empty. A null part appears as the text "null", e.g.
                // "2|null|7".
                StringBuffer paramAString = new StringBuffer();

                paramAString.append(userIdVersion);
                paramAString.append("|");
                paramAString.append(userExtGUID);
                paramAString.append("|");
                paramAString.append(platformID);

                dfpExtras.putString("a", paramAString.toString());
            }

            if (SignInManager.getInstance().isUserSignedIn() && !DataUtils.isNullOrEmpty(userExtGUID)) {
                // Signed-in users with an external GUID send its last character, e.g. "4" for a
                // GUID ending in 4; everyone else sends "g".
                dfpExtras.putString("as", userExtGUID.substring(userExtGUID.length() - 1));
            } else {
                dfpExtras.putString("as", "g");
            }

            // Page 0, position -1 and tile -1 leave their keys out; the category is sent only when
            // above 0.
            if (currentPage != 0) {
                dfpExtras.putString("page", String.valueOf(currentPage));
            }

            if (position != -1) {
                dfpExtras.putString("pos", String.valueOf(position));
            }

            if (tilePosition != -1) {
                dfpExtras.putString("tile", String.valueOf(tilePosition));
            }

            request = new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(dfpExtras)).build();
        } else {
            request = new PublisherAdRequest.Builder().build();
        }

        return request;
    }

    /**
     * Returns true if the application has been brought to the background
     *
     * @param context
     *            the context used to query the running tasks
     * @return true if the top activity belongs to another package
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is checked; with no task returned, the app counts as in the
        // foreground.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

}
