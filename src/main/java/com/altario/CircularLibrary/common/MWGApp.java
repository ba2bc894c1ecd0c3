package com.altario.CircularLibrary.common;

import android.app.Application;

import com.altario.CircularData.DataUtils;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;

/**
 * Application subclass that hands the context and app version to the data layer and records
 * whether this is the first start-up.
 */
public class MWGApp extends Application {

    /**
     * Set true in onCreate, which runs once per process, and stays true until a caller clears it.
     */
    private boolean isFirstApplicationStartUp;

    @Override
    public void onCreate() {
        super.onCreate();

        // pass the application context and version number to the data layer
        DataUtils.setApplicationContext(this);
        // The version comes from the retailer configuration key "VersionNumber" and is passed on
        // after the context.
        DataUtils.setApplicationVersion(ConfigurationManager.getInstance().getRetailerConfigValueForKey("VersionNumber"));

        // mark this as the first start up of the application
        setFirstApplicationStartUp(true);
    }

    /**
     * Checks if MWGApp() is created first time when APP is started.
     *
     * @return  Returns if MWGApp() is created first time.
     *          True - it is first apps start up
     *          False - otherwise
     */
    public boolean isFirstApplicationStartUp() {
        return isFirstApplicationStartUp;
    }

    /**
     * Sets isFirstApplicationStartUp flag during start up.
     *
     * @param isFirstApplicationStartUp Sets if MWGApp() is created first time.
     */
    public void setFirstApplicationStartUp(boolean isFirstApplicationStartUp) {
        this.isFirstApplicationStartUp = isFirstApplicationStartUp;
    }
}
