/*
 * Builds the About screen: it shows the app name and a configured version number, and wires up the
 * website and privacy-policy buttons, hiding each one whose feature flag is off. A tap on an
 * enabled link is tracked through GAUtils, some links are also logged through LogManager, and then
 * a URL read from configuration opens in a browser. Two hidden buttons and the title text form a
 * tap sequence held in two boolean flags. A Timer clears the flags three seconds after the first
 * button is tapped, and completing the sequence in order opens the EasterEgg screen.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.s2g.activities.EasterEgg;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.AdConstants;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Represents the “About” screen.  Allows access to the retailer’s websites as well as links to privacy
 * policies.
 */
public class About extends P2GSlideMain implements View.OnClickListener, View.OnFocusChangeListener
{
	/**
	 * Set by the first hidden button and required before the second button counts; cleared by the
	 * timer task or when the sequence completes.
	 */
	private boolean easterEggBtn1Pressed = false;
	/**
	 * Set only when the second hidden button is tapped while the first flag is already true.
	 */
	private boolean easterEggBtn2Pressed = false;
	/**
	 * Replaced on every tap of the first hidden button, because a cancelled Timer cannot schedule
	 * new tasks.
	 */
	public Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitleBar();

		TextView aboutScreenAppDisplayName = (TextView) findViewById(R.id.about_screen_app_display_name);
		TextView aboutScreenVersionText = (TextView) findViewById(R.id.about_screen_version);
		
		RelativeLayout chainWebsiteLayout = (RelativeLayout) findViewById(R.id.about_screen_chain_website_button);
		RelativeLayout mwgWebsiteLayout = (RelativeLayout) findViewById(R.id.about_screen_MWG_website_button);
		Button aboutRetailerPrivacyPolicy = (Button) findViewById(R.id.aboutRetailerPrivacyPolicy);
		
		aboutScreenAppDisplayName.setText(R.string.retailerConfig_appDisplayName);
		String versionNumber = ConfigurationManager.getInstance().getRetailerConfigValueForKey("VersionNumber");
		// Appends a space and the configured version to the text the layout already holds, e.g. a
		// label "Version" and a value "3.2" give "Version 3.2".
		aboutScreenVersionText.setText(new StringBuffer(aboutScreenVersionText.getText()).append(" ").append(versionNumber));
		
		chainWebsiteLayout.setOnClickListener(this);
		
		// A link whose flag is off is set to GONE and gets no click listener, so its id never
		// reaches onClick.
		if (ConfigurationManager.getInstance().isFeatureEnabled("FeatureShowMwgLink"))
			mwgWebsiteLayout.setOnClickListener(this);
		else
			mwgWebsiteLayout.setVisibility(View.GONE);
		
		if (ConfigurationManager.getInstance().isFeatureEnabled("FeatureShowRetailerPrivacyLink"))
		{
			aboutRetailerPrivacyPolicy.setOnClickListener(this);
			// Only the privacy-policy Buttons get the focus listener, because onFocusChange casts
			// its view to Button; the website links are RelativeLayouts and would fail that cast.
			aboutRetailerPrivacyPolicy.setOnFocusChangeListener(this);
		}			
		else
			aboutRetailerPrivacyPolicy.setVisibility(View.GONE);		
		
		Button aboutPrivacyPolicy = (Button) findViewById(R.id.aboutPrivacyPolicy);
		if (ConfigurationManager.getInstance().isFeatureEnabled("FeatureShowMwgPrivacyLink"))
		{
			aboutPrivacyPolicy.setOnClickListener(this);
			aboutPrivacyPolicy.setOnFocusChangeListener(this);
		}			
		else
			aboutPrivacyPolicy.setVisibility(View.GONE);		
		
		Button couponsPrivacyPolicy = (Button) findViewById(R.id.aboutCouponsPrivacyPolicy);
		if (ConfigurationManager.getInstance().isFeatureEnabled("FeatureShowCouponsLink"))
		{
			couponsPrivacyPolicy.setOnClickListener(this);
			couponsPrivacyPolicy.setOnFocusChangeListener(this);
		}			
		else
			couponsPrivacyPolicy.setVisibility(View.GONE);		

		
		/*
		* Easter Egg related buttons
		 */
		Button easterEggBtn1 = (Button) findViewById(R.id.about_screen_easter_egg_btn1);
		Button easterEggBtn2 = (Button) findViewById(R.id.about_screen_easter_egg_btn2);
		// The title text also serves as the third step of the hidden sequence; setTitleBar sets
		// its text.
		TextView easterEggBtn3 = (TextView) findViewById(R.id.title_bar_title_text);

		easterEggBtn1.setOnClickListener(this);
		easterEggBtn2.setOnClickListener(this);
		easterEggBtn3.setOnClickListener(this);
		// Created here so that the first hidden-button tap always has a timer to cancel.
		timer = new Timer();
		
		// Add ads code
		LinearLayout adLinearLayout = (LinearLayout) findViewById(R.id.about_screen_ad_linear_layout);
		// adView and adPage are inherited; this places the ad view in this screen's container and
		// records the About ad page number.
		adLinearLayout.addView(adView);
		
		adPage = AdConstants.ABOUT_AD_PAGE_NUMBER;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Runs on every resume, so each return to this screen counts as a page view.
		GAUtils.trackPage("/general/about/");
        
        // log page view
		if (false == this.isFinishing())
		{
        	StringBuffer params = new StringBuffer();
        	params.append("<Name>").append(About.class.getSimpleName()).append("</Name>");

        	// The Exception is never thrown; element 0 of its stack trace is this method, which
        	// supplies the line number and the method name "onResume" to the log call.
        	Exception e = new Exception();
        	LogManager.getInstance().logInfo(this.getString(R.string.logMessage_270006), BusinessConstants.LGM_EVENT_PAGE_LOAD, params, e.getStackTrace()[0].getLineNumber(),
        	new StringBuffer(About.class.getSimpleName()).append(" ").append(e.getStackTrace()[0].getMethodName()),
        	ConfigurationManager.getInstance().getAppConfigValueForKey("GeneralLoggingEnabled"));
		}
	}

	/*
	 * Overrides the Return button: when the slider is open, plays a slide-out transition and returns the user to the
	 * Featured screen; otherwise scrolls the side slider.
	 */
	@Override
	public void onBackPressed()
	{
		// The inherited default back behaviour is never invoked; one branch navigates and the
		// other only scrolls the slider.
		if (isSliderOpened)
		{
			ActivityUtil.navigate(this, Featured.class, true, R.anim.slide_out_right, R.anim.slide_in_left, true);
		}
		else
		{
			sideSlideLayout.scroll();
		}
	}

	/**
	 * Responds to a user tapping on a button by launching the corresponding retailer/MWG website in a browser,
	 * or by advancing toward enabling a hidden feature (“Easter Egg”).
	 * @param view the button tapped by the user.
	 */
	@Override
	public void onClick(final View view)
	{
		// The superclass handler runs first for every view, and the id checks below still run
		// afterwards.
		super.onClick(view);
		if (view.getId() == R.id.about_screen_chain_website_button)
		{
			
			GAUtils.trackEvent("More", "About",
                    "Retailer Link", -1L);
        	

        	// Same stack-trace use as in onResume; here the logged method name is "onClick".
        	Exception e = new Exception();
        	LogManager.getInstance().logInfo(this.getString(R.string.logMessage_270021), BusinessConstants.LGM_EVENT_MORE_PAGE_RETAILER_SITE_LINK_CLICKED, new StringBuffer(), e.getStackTrace()[0].getLineNumber(),
        	new StringBuffer(About.class.getSimpleName()).append(" ").append(e.getStackTrace()[0].getMethodName()),
        	ConfigurationManager.getInstance().getAppConfigValueForKey("OptionsLoggingEnabled"));
        	
        	String url = ConfigurationManager.getInstance().getAppConfigValueForKey("ChainWebSiteLink");
			ActivityUtil.openBrowser(this, url);
		}
		else if (view.getId() == R.id.about_screen_MWG_website_button)
		{
			GAUtils.trackEvent("More", "About",
                    "Mwg Link", -1L);
        	

        	Exception e = new Exception();
        	LogManager.getInstance().logInfo(this.getString(R.string.logMessage_270022), BusinessConstants.LGM_EVENT_MORE_PAGE_MY_WEB_GROCER_LINK_CLICKED, new StringBuffer(), e.getStackTrace()[0].getLineNumber(),
        	new StringBuffer(About.class.getSimpleName()).append(" ").append(e.getStackTrace()[0].getMethodName()),
        	ConfigurationManager.getInstance().getAppConfigValueForKey("OptionsLoggingEnabled"));
        	
			String url = ConfigurationManager.getInstance().getAppConfigValueForKey("MWGWebSiteLink");
			ActivityUtil.openBrowser(this, url);
		}
		else if (view.getId() == R.id.aboutPrivacyPolicy)
		{
			GAUtils.trackEvent("More", "About",
                    "Mwg Privacy Policy", -1L);
        	

        	Exception e = new Exception();
        	LogManager.getInstance().logInfo(this.getString(R.string.logMessage_270023), BusinessConstants.LGM_EVENT_MORE_PAGE_PRIVACY_POLICY_LINK_CLICKED, new StringBuffer(), e.getStackTrace()[0].getLineNumber(),
        	new StringBuffer(About.class.getSimpleName()).append(" ").append(e.getStackTrace()[0].getMethodName()),
        	ConfigurationManager.getInstance().getAppConfigValueForKey("OptionsLoggingEnabled"));
        	
			String url = ConfigurationManager.getInstance().getAppConfigValueForKey("PrivacyPolicyLink");
			ActivityUtil.openBrowser(this, url);
		}
		else if (view.getId() == R.id.aboutRetailerPrivacyPolicy)
		{
			// Unlike the website links and the MWG privacy link, this branch and the coupon branch
			// only track the event and make no LogManager call.
			GAUtils.trackEvent("More", "About",
                    "Retailer Privacy Policy", -1L);
        	
			String url = ConfigurationManager.getInstance().getAppConfigValueForKey("RetailerPolicyLink");
			ActivityUtil.openBrowser(this, url);
		}
		else if (view.getId() == R.id.aboutCouponsPrivacyPolicy)
		{
			GAUtils.trackEvent("More", "About",
                    "Coupon Policy", -1L);
        	
			String url = ConfigurationManager.getInstance().getAppConfigValueForKey("CouponPolicyLink");
			ActivityUtil.openBrowser(this, url);
		}
		else if (view.getId() == R.id.about_screen_easter_egg_btn1)
		{
			this.easterEggBtn1Pressed = true;
			// Cancelling and purging drops any pending reset, so each tap of the first button
			// restarts the three-second window instead of stacking resets.
			timer.cancel();
			timer.purge();
			timer = new Timer();
			// Reset the easter egg sequence after three seconds
			timer.schedule(new TimerTask()
			{
				
				// Runs on the Timer's own thread, not the UI thread; it only clears the two flags.
				@Override
				public void run()
				{
					About.this.easterEggBtn1Pressed = false;
					About.this.easterEggBtn2Pressed = false;
					
				}
			}, 3000);
		}
		else if (view.getId() == R.id.about_screen_easter_egg_btn2)
		{
			// Tapping the second button before the first does nothing, so the order must be first
			// button, second button, then title, all within three seconds of the latest
			// first-button tap.
			if (this.easterEggBtn1Pressed)
				this.easterEggBtn2Pressed = true;
		}
		else if (view.getId() == R.id.title_bar_title_text)
		{
			if (easterEggBtn1Pressed && easterEggBtn2Pressed)
			{
				// The flags are cleared before navigating, so returning here requires the full
				// sequence again; the scheduled reset still fires later and clears flags that are
				// already false.
				this.easterEggBtn1Pressed = false;
				this.easterEggBtn2Pressed = false;
				ActivityUtil.navigate(this, EasterEgg.class, false);
			}
		}
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.p2g_about_screen;
	}	
	
	/**
	 * This event will be raised when the focus of a button for a privacy policy link changes; it switches the
	 * button's text color between the focused and normal link colors.
	 * @param view This parameter specifies View on which the focus change occured
	 * @param hasFocus This parameter specifies whether View has a focus
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
		// The test reads view.hasFocus() rather than the hasFocus argument.
		if (view.hasFocus())
		{
			((Button) view).setTextColor(getResources().getColor(R.color.aboutScreen_privacyLink_focusedLinkColor));
		}
		else
		{
			((Button) view).setTextColor(getResources().getColor(R.color.aboutScreen_privacyLink_textColor));
		}

	}
	
	/**
	 * Set title bar of the screen
	 */
	private void setTitleBar()
	{
		// Set the title of the screen

		TextView titleTextView = (TextView) findViewById(R.id.title_bar_title_text);

		// The title view set here is the same view registered as the third step of the hidden
		// sequence.
		titleTextView.setText(this.getResources().getString(R.string.aboutScreen_title));
	}
}
