package com.altario.CircularLibrary.util;

import android.app.Activity;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;

/**
 * Common helper methods for Google Analytics.
 */
public class GAUtils
{
  private static final int DEFAULT_DISPATCH_VALUE = 30; // 30 seconds
  /** Internal tracker instance. */
  private static Tracker tracker;

  /**
   * Start Google Analytics session.
   * 
   * @param activity The activity where the session should be synchronized with.
   */
  public static void startTracker( Activity activity )
  {
    GoogleAnalytics gaInstance = GoogleAnalytics.getInstance( activity );
    // Get the tracker. The Google account ID is needed to do so.
    String accountId = ConfigurationManager.getInstance().getAppConfigValueForKey( "GoogleAnalyticsAccountID" );
    // Without an account ID nothing is configured and tracker keeps its earlier value, null on a
    // first call, which makes the send methods do nothing.
    if ( accountId != null )
    {
      // tracker is static, so one tracker serves the whole app and each successful call replaces
      // it.
      tracker = gaInstance.getTracker( accountId );
      // Start the session.
      tracker.setStartSession( true );
      tracker.setAppName( ConfigurationManager.getInstance().getAppConfigValueForKey( "GoogleAnalyticsAppName" ) );
      // Manually set dispatch interval.
      String s = ConfigurationManager.getInstance().getAppConfigValueForKey( "GoogleAnalyticsDispatchPeriod" );
      int dispatchValue = DEFAULT_DISPATCH_VALUE;
      if ( s != null )
      {
        try
        {
          // Any integer is accepted, zero and negatives included; no range check is applied.
          dispatchValue = Integer.parseInt( s );
        }
        catch( NumberFormatException e )
        {
          e.printStackTrace();
          dispatchValue = DEFAULT_DISPATCH_VALUE;
        }
      }
      // Set on the shared GAServiceManager rather than on this tracker.
      GAServiceManager.getInstance().setDispatchPeriod( dispatchValue );
    }
  }

  /**
   * Closes the session.
   */
  public static void stopTracker()
  {
    // tracker is not cleared here, so trackEvent and trackPage keep sending after this call.
    if ( tracker != null )
    {
      // Close the session.
      tracker.setStartSession( false );
    }
  }

  /**
   * Sends event hit to GA service. Note: This method does nothing if the session isn't started.
   * 
   * @param category The category string.
   * @param action The action string
   * @param label The label string.
   * @param value The value integer.
   */
  public static void trackEvent( String category, String action, String label, long value )
  {
    if ( tracker != null )
    {
      tracker.sendEvent( category, action, label, value );
    }
  }

  /**
   * Sends a screen/view hit to GA service. This is used to gather what screens are used by the application. Note: This method does nothing if the
   * session isn't started.
   * 
   * @param page The screen/page URI.
   */
  public static void trackPage( String page )
  {
    if ( tracker != null )
    {
      tracker.sendView( page );
    }
  }
}
