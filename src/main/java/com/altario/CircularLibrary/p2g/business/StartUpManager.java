/*
 * Drives the app's startup sequence from fetching remote app config to telling the UI which first
 * screen to show. The lazily created singleton sets web-service parameters and ensures a persisted
 * device GUID, then startCommunicationProcess commits log files and requests the app config with
 * this object as delegate. The callback stores the result, and control passes through
 * checkAppDisabled, checkAppVersion, checkUserGuid and, when needed, getUser to checkStore. Each
 * stage either shows a blocking dialog on the caller's activity or sends a broadcast that the UI
 * listens for. State shared across stages lives in ConfigurationManager, shared preferences and
 * ApplicationDatabaseAdapter.
 */
package com.altario.CircularLibrary.p2g.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ApplicationDatabaseAdapter;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.access.webservice.p2g.apis.WSManagerAdApi;
import com.altario.access.webservice.p2g.apis.WSManagerAppConfigApi;
import com.altario.access.webservice.p2g.callback.ApplicationConfigDelegate;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Acts as the delegate for the app config web call, so the whole chain after the request runs from
 * getAppConfigCallBack.
 */
public final class StartUpManager implements ApplicationConfigDelegate {
    /**
     * Created once in getUser and reused on later runs; it unregisters itself on its first
     * notification.
     */
    private BroadcastReceiver mUserReadyReceiver = null;
    /**
     * Set by startCommunicationProcess and used for every dialog and runOnUiThread call, so that
     * method must run before any callback reaches the dialog stages.
     */
    private Activity mUserActivity;
    /**
     * Built lazily in getUser, one filter per outcome of the user fetch or store lookup, all
     * routed to the same receiver.
     */
    private IntentFilter mUserReadyFilter, mUserNoConnectionFilter,
            mUserNoContentFilter, mUserBadRequestFilter,
            storeDetailsReadyFilter,storeDetailsErrorFilter;
    private BroadcastReceiver mCommitedLogFilesReceiver = null;
    private IntentFilter mCommitedLogFilesFilter = null;
    /**
     * Application context rather than the activity, so receivers and broadcasts are not tied to
     * one activity's lifetime.
     */
    private final Context mContext;
    private static StartUpManager mInstance = null;

    /**
     * These static values are read from ConfigurationManager once, when the class is first
     * initialised, so later config changes do not affect them.
     */
    private static final String KEY_AD_API = ConfigurationManager
            .getInstance().getWSConfigValueForKey("AdApiKey");
    private static final String AD_SERVICE_URL = ConfigurationManager
            .getInstance().getAppConfigValueForKey("AdsServiceURL");
    
    private static final String KEY_APP_CONFIG_API = ConfigurationManager
            .getInstance().getWSConfigValueForKey("AppConfigApiKey");
    private static final String APP_CONFIG_SERVICE_URL = ConfigurationManager
            .getInstance().getRetailerConfigValueForKey("AppConfigServiceURL");
            
    /**
     * Multiplied together these give milliseconds per day: 60 * 60 * 24 * 1000 = 86,400,000.
     */
    private static final long ADD_SECONDS = 60L;
    private static final long ADD_MINUTES = 60L;
    private static final long ADD_HOURS = 24L;
    private static final long ADD_MILLISECONDS = 1000L;

    private StartUpManager() {
        // The context comes from DataUtils, so construction needs no caller-supplied context.
        mContext = DataUtils.getApplicationContext();

        // Init the Ads Web Service parameters
        WSManagerAdApi.getInstance().setWebServiceCallParameters(KEY_AD_API,
                AD_SERVICE_URL);

        // Both web-service managers must be configured before startCommunicationProcess issues its
        // request.
        WSManagerAppConfigApi.getInstance().setWebServiceCallParameters(
                KEY_APP_CONFIG_API, APP_CONFIG_SERVICE_URL);

        /**
         * if GUID not persisted then do it
         */
        String deviceGUID = ConfigurationManager.getInstance()
                .getStateConfigValueForKey("DeviceGuid");

        // The GUID is generated only when none is stored, then saved at once, so it stays the same
        // across launches.
        if (DataUtils.isNullOrEmpty(deviceGUID)) {
            // generate a new GUID
            deviceGUID = UUID.randomUUID().toString();

            // set value in state config
            ConfigurationManager.getInstance().setStateConfigValue(
                    "DeviceGuid", deviceGUID);

            // save state config
            ConfigurationManager.getInstance().saveStateConfig();
        }
    }

    /**
     * Created on first call and kept for the life of the process.
     */
    public static StartUpManager getInstance() {
        if (mInstance == null) {
            mInstance = new StartUpManager();
        }

        return mInstance;
    }

    /**
     * Commits the log files and starts loading the app config.
     * 
     * @param activity
     *            a callback activity provided for other managers who need UI for
     *            their dialogs
     */
    public void startCommunicationProcess(final Activity activity) {
        mUserActivity = activity;

        // The receiver is built only once and reused on repeated calls.
        if (mCommitedLogFilesReceiver == null) {
            mCommitedLogFilesReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // It only unregisters itself; nothing in the startup chain waits on the log
                    // commit.
                    ActivityUtil.unregisterBroadcastReceiver(mContext,
                            mCommitedLogFilesReceiver);
                }
            };
        }

        if (mCommitedLogFilesFilter == null) {
            mCommitedLogFilesFilter = new IntentFilter(
                    BusinessConstants.NTF_ERROREVENT_COMMITTED_FILES_DONE);
        }

        // Registration happens before commitLogFiles so the completion notification cannot arrive
        // before anyone is listening.
        mContext.registerReceiver(mCommitedLogFilesReceiver,
                mCommitedLogFilesFilter);

        LogManager.getInstance().commitLogFiles(0);

        // The config request starts right away, in parallel with the log commit, not after its
        // broadcast.
        getAppConfig();
    }

    /**
     * gets app config with the name persisted in the shared preferences
     */
    private void getAppConfig() {
        // A name saved in shared preferences takes precedence; the retailer config name is the
        // fallback when it is missing or empty.
        String appConfigName = mContext
                .getSharedPreferences(
                        "app.config.name.shared.preferences",
                        Context.MODE_PRIVATE).getString(
                        "app.config.name", null);

        // no stored app config name
        if (DataUtils.isNullOrEmpty(appConfigName)) {
            // get the base app config name from the retailer config
            appConfigName = ConfigurationManager.getInstance()
                    .getRetailerConfigValueForKey("AppConfigName");
        }

        // The result arrives later through getAppConfigCallBack, which continues the startup
        // chain.
        WSManagerAppConfigApi.getInstance().getAppConfig(this, appConfigName);
    }

    @Override
    public void getAppConfigCallBack(
            final HashMap<String, String> appCfgParserHashTable,
            final int responseCode, final LogData logData,
            final boolean connectionFailed) {
        // Only 200 counts as success; any other code, including other 2xx codes, goes to the error
        // branch.
        if (responseCode == 200) {
            // the last successful app key config save it to config settings
            ConfigurationManager
                    .getInstance()
                    .setStateConfigValue(
                            "LastSuccessfulAppConfigName",
                            mContext.getSharedPreferences(
                                    "app.config.name.shared.preferences",
                                    Context.MODE_PRIVATE).getString(
                                    "app.config.name",
                                    null));
            // Records the name held in shared preferences, which can be null when the request used
            // the retailer fallback name.
            ConfigurationManager.getInstance().saveStateConfig();

            // A 200 with a null map still saves the state and continues to checkAppDisabled.
            if (appCfgParserHashTable != null) {
                for (String keyName : appCfgParserHashTable.keySet()) {
                    String elementValue = appCfgParserHashTable.get(keyName);

                    // Only ContentServiceURL is normalised through DataUtils.getValidUrl; every
                    // other key is stored as received.
                    if (keyName.equals("ContentServiceURL")) {
                        elementValue = DataUtils.getValidUrl(appCfgParserHashTable.get(keyName));                      
                    }

                    ConfigurationManager.getInstance().setAppConfigValue(
                            keyName, elementValue);
                }

                // Saved once after the loop, so all received keys are persisted together.
                ConfigurationManager.getInstance().saveAppConfig();
            }
            
            // Both branches end here, so the disable and version checks always run against
            // whatever app config is saved.
            checkAppDisabled();
            
        } else {
            // WS returned with 404 so no valid app config name, so reset it
            if (responseCode == 404) {
                // On 404 the stored name is removed, so the next launch falls back to the retailer
                // config name.
                SharedPreferences settings = mContext
                        .getSharedPreferences(
                                "app.config.name.shared.preferences",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                editor.remove("app.config.name");

                editor.commit();
            }
            
            String errorMessage = null;
            
            // Connection failure takes precedence over the response code for the logged message.
            if (connectionFailed) {
                errorMessage = "No Internet connection";                
            } else {
                // For example, code 500 yields "500 Unexpected response code".
                errorMessage = String
                        .format("%d Unexpected response code", responseCode);                
            }
            
            // add entry to error log
            if (logData != null) {
                // The error is logged only when the web layer supplied LogData with its line and
                // method.
                LogManager.getInstance().logError(
                        errorMessage,
                        logData.getLine(),
                        logData.getMethod());
            }
            // Startup still goes on after a failed fetch, using app config values saved by an
            // earlier run.
            checkAppDisabled();
        }
    }

    private void checkAppVersion() {
        
        // The installed version comes from retailer config and the newest version from the fetched
        // app config.
        String versionNumber = ConfigurationManager.getInstance().getRetailerConfigValueForKey("VersionNumber");
        String latestVersion = ConfigurationManager.getInstance().getAppConfigValueForKey("LatestVersion");
        
        // Both config values must be non-null, or the comparison throws. The dot-separated parts
        // are compared as numbers.
        if (ConfigurationManager.compareVersions(versionNumber, latestVersion) < 0) {

            // The alert shows when either the display count is below the maximum or the repeat
            // period has passed since the last display.
            boolean display = false;
            
            int newVersionDisplayNumber = ApplicationDatabaseAdapter.getInstance().fetchNewVersionDisplayNumber();
            
            // While the count is below the maximum, the alert shows on each launch whatever the
            // date.
            if (newVersionDisplayNumber < BusinessConstants.NEW_VERSION_ALERT_MAX_CONSECUTIVE_DISPLAYS) {
                display = true;
            }
            
            // check last display date
            Date newVersionLastDisplayDate = new Date();
            Date lastDisplayDate = ApplicationDatabaseAdapter.getInstance().fetchNewVersionDisplayDate();
            
            // the alert is due again 30 days after the last display
            if (lastDisplayDate != null) {
                
                // All factors are long, so the product cannot overflow int; for example, a one-day
                // period adds 86,400,000 ms to the stored time.
                Date dueDate = new Date(lastDisplayDate.getTime() + (ADD_SECONDS * ADD_MINUTES * ADD_HOURS * BusinessConstants.NEW_VERSION_ALERT_REPEAT_NUMBER_OF_DAYS * ADD_MILLISECONDS));
    
                // True only once the due moment lies strictly before now.
                if (dueDate.before(newVersionLastDisplayDate)) {
                    display = true;
                }
            }
            
            if (display) {
                
                // The date and count are updated before the dialog appears, so a display counts
                // even if the app is killed while the dialog is open.
                ApplicationDatabaseAdapter.getInstance().updateVersionDisplayDate(newVersionLastDisplayDate);
                ApplicationDatabaseAdapter.getInstance().increaseNewVersionDisplayNumber();
                
                // Dialogs must be built on the UI thread, while this code runs in the web
                // callback.
                mUserActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        
                        AlertDialog.Builder builder = new AlertDialog.Builder(mUserActivity)
                        .setMessage(R.string.message_appUpdate)
                        .setPositiveButton(R.string.alert_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                    	
                                    	// Dismissing the update prompt resumes the chain at the
                                    	// user check.
                                    	checkUserGuid();
                                    	
                                    }
                                })
                        .setNegativeButton(mContext.getResources().getString(R.string.update_app),
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int id) {
                                // The market search string resource is parsed as the URI to view.
                                String query = mUserActivity.getResources().getString(
                                        R.string.market_search_string);
                                Uri uri = Uri.parse(query);
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW, uri);
                                intent.setData(uri);
                                mUserActivity
                                        .startActivity(intent);
                                // The process ends right after launching the store, so startup
                                // does not continue.
                                System.exit(0);
                            }
                        }).setCancelable(false);
                        
                        builder.create().show();
                        
                    }
                });
            } else {
            	// Skipping the alert moves straight to the user check.
            	checkUserGuid();
            }
            
        } else {
            // Once up to date, the counter and date are cleared so a later newer version starts
            // the alert cycle afresh.
            ApplicationDatabaseAdapter.getInstance().resetNewVersionDisplayNumber();
            ApplicationDatabaseAdapter.getInstance().updateVersionDisplayDate(null);
            
        	checkUserGuid();
        }
    }
    
    /**
     * A delete message blocks all use, a download message offers the store, and only when both are
     * empty does startup go on to the version check.
     */
    private void checkAppDisabled() {
        
        /** CHECK DELETE */
        String mMessage = ConfigurationManager.getInstance().getAppConfigValueForKey("DisableAppDelete");
        
        // Any non-empty DisableAppDelete value is shown verbatim as the dialog text.
        if (!DataUtils.isNullOrEmpty(mMessage)) {
            
            mUserActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    
                    // The value is read again inside the runnable instead of capturing the outer
                    // variable.
                    String message = ConfigurationManager.getInstance().getAppConfigValueForKey("DisableAppDelete");
                    
                    AlertDialog.Builder builder = new AlertDialog.Builder(mUserActivity)
                    .setMessage(message)
                    .setPositiveButton(R.string.alert_ok,
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int id) {

                            // The dialog cannot be cancelled, so OK is the only way out and it
                            // ends the process.
                            System.exit(0);
                            
                        }
                    }).setCancelable(false);
                    
                    builder.create().show();
                    
                }
            });
            
        } else {
            
            /** CHECK DOWNLOAD */
            mMessage = ConfigurationManager.getInstance().getAppConfigValueForKey("DisableAppDownload");
            
        
            // Checked only when DisableAppDelete is empty, so a delete message always wins.
            if (!DataUtils.isNullOrEmpty(mMessage)) {
            
                mUserActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    
                    String message = ConfigurationManager.getInstance().getAppConfigValueForKey("DisableAppDownload");
                    
                    AlertDialog.Builder builder = new AlertDialog.Builder(mUserActivity)
                    .setMessage(message)
                    .setPositiveButton(R.string.alert_ok,
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int id) {
                                // OK opens the store page and exits; Cancel exits too, so both
                                // paths end the app.
                                String query = mUserActivity.getResources().getString(
                                        R.string.market_search_string);
                                Uri uri = Uri.parse(query);
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW, uri);
                                intent.setData(uri);
                                mUserActivity
                                        .startActivity(intent);
                                System.exit(0);
                        }
                    })
                    .setNegativeButton(mContext.getResources().getString(R.string.alert_cancel),
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int id) {

                            System.exit(0);
                            
                        }
                    }).setCancelable(false);
                    
                    builder.create().show();
                    
                }
            });
                
            } else {
                // Only an app with neither disable message set reaches the version check.
                checkAppVersion();
            }
        
        }

    }
    
    /**
     * Sends the welcome broadcast when no UserGuid is stored; otherwise a signed-in user is
     * refreshed first and a signed-out one goes straight to the store check.
     */
    private void checkUserGuid() {
        // check already exists
        final String userGuid = ConfigurationManager.getInstance()
                .getStateConfigValueForKey("UserGuid");

        if (userGuid == null || userGuid.equals("")) {
            // => welcome screen
            mContext.sendBroadcast(new Intent(
                    BusinessConstants.NTF_STARTUP_DISPLAY_WELCOME));
        } else {
            // Signed-in users are fetched before the store check; others skip the fetch.
            if (SignInManager.getInstance().isUserSignedIn()) {
                getUser();
            } else {
                checkStore();
            }        
        }
    }

    private void getUser() {
        // The same receiver serves all six filters, so success and each failure of the user fetch
        // or store lookup lead to checkStore.
        if (mUserReadyReceiver == null) {
            mUserReadyReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    ActivityUtil.unregisterBroadcastReceiver(mContext,
                            mUserReadyReceiver);

                    checkStore();
                }
            };
        }

        if (mUserReadyFilter == null) {
            mUserReadyFilter = new IntentFilter(
                    BusinessConstants.NTF_USM_GET_DONE);
        }

        if (mUserNoConnectionFilter == null) {
            mUserNoConnectionFilter = new IntentFilter(
                    BusinessConstants.NTF_USM_NO_CONNECTION);
        }

        if (mUserNoContentFilter == null) {
            mUserNoContentFilter = new IntentFilter(
                    BusinessConstants.NTF_USM_NO_CONTENT);
        }

        if (mUserBadRequestFilter == null) {
            mUserBadRequestFilter = new IntentFilter(
                    BusinessConstants.NTF_USM_BAD_REQUEST);
        }

        if (storeDetailsReadyFilter == null) {
            storeDetailsReadyFilter = new IntentFilter(
                    BusinessConstants.NTF_STM_STORE_DETAILS_READY);
        }

        if (storeDetailsErrorFilter == null) {
            storeDetailsErrorFilter = new IntentFilter(
                    BusinessConstants.NTF_STM_STORE_DETAILS_ERROR);
        }

        // Registration precedes UserManager.getUser so no outcome notification is missed.
        mContext.registerReceiver(mUserReadyReceiver, mUserReadyFilter);
        mContext.registerReceiver(mUserReadyReceiver, mUserNoConnectionFilter);
        mContext.registerReceiver(mUserReadyReceiver, mUserNoContentFilter);
        mContext.registerReceiver(mUserReadyReceiver, mUserBadRequestFilter);
        mContext.registerReceiver(mUserReadyReceiver, storeDetailsReadyFilter);
        mContext.registerReceiver(mUserReadyReceiver, storeDetailsErrorFilter);

        // The reply is delivered as one of the registered broadcasts, not as a return value.
        UserManager.getInstance().getUser();
    }

    /**
     * The outcome depends only on whether StoreManager already holds a current store: home when it
     * does, store selection when it does not.
     */
    private void checkStore() {
        // check already exists
        if (StoreManager.getInstance().getmCurrentStore() != null) {
            // => home screen
            mContext.sendBroadcast(new Intent(
                    BusinessConstants.NTF_STARTUP_DISPLAY_HOME));
        } else {
            // => select store screen
            mContext.sendBroadcast(new Intent(
                    BusinessConstants.NTF_STARTUP_DISPLAY_SELECT_STORE));
        }
    }
}
