/*
 * Builds the home screen on top of the ad carousel base class. onCreate first records in the
 * persisted state config that the user is no longer on Shop2Grow. It then hides the title bar,
 * loads the home-screen ad carousel and adds the quick menu fragment. On a visit where
 * SignInAlertShown reads "false" and no user is signed in, it shows a benefit dialog whose buttons
 * lead to sign-in or just close it, and it stores a random user GUID if none exists. onResume
 * tracks the page and, while the side slider is open, schedules one slider scroll two seconds
 * later.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.altario.CircularData.DataUtils;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.common.activities.BaseAdCarouselActivity;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.fragments.QuickMenuFragment;
import com.altario.CircularLibrary.s2g.activities.SignIn;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.AdConstants;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class Featured extends BaseAdCarouselActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		//indicate that we are no longer on Shop2Grow
		ConfigurationManager.getInstance().setStateConfigValue("OnShop2Grow", Boolean.toString(false));
		ConfigurationManager.getInstance().saveStateConfig();
		super.onCreate(savedInstanceState);
		
				
		// The side menu starts open, without animation, only when the launching intent carries
		// menuVisible set to true; a missing or false extra leaves it closed.
		if(getIntent().hasExtra("menuVisible") && getIntent().getBooleanExtra("menuVisible", false))//keep the side menu open if requested
		{	
			sideSlideLayout.scrollWithoutAnimation();
		}	
		RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.title_bar);
		titleLayout.setVisibility(View.GONE);
		
		// The ad page number is assigned before loadAdCarousel is called.
		adPage = AdConstants.HOME_SCREEN_AD_PAGE_NUMBER;
		loadAdCarousel((ViewPager)findViewById(R.id.ad_view_pager), R.drawable.brandable_welcome_image);
			
		//load the quick menu
		openFragment(R.id.quick_menu_container, new QuickMenuFragment(), true, null);
		
		// The flag is compared as a string, so the alert appears only while the stored value is
		// exactly "false". showBenefitStatementAlert sets it to "true" before the GUID step below
		// runs.
		if(ConfigurationManager.getInstance().getStateConfigValueForKey("SignInAlertShown").equals(Boolean.toString(false)) && !SignInManager.getInstance().isUserSignedIn())
		{
			showBenefitStatementAlert();
			if(DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid")))
			{
				// A GUID is generated only when none is stored, so an existing one is kept across
				// visits.
				String guid = UUID.randomUUID().toString();
				ConfigurationManager.getInstance().setStateConfigValue("UserGuid", guid);
				// This save runs after the alert has set SignInAlertShown, so both state changes
				// are written together here.
				ConfigurationManager.getInstance().saveStateConfig();
			}	
		}
	}
	
	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.p2g_featured;
	}

	/**
	 * When recipe details fail to load, the user is sent to the recipe categories screen with the
	 * ad.recipe flag set to true in the extras.
	 */
	@Override
	protected void onRecipeDetailsErrorResponse()
	{
		Bundle b = new Bundle();
		b.putBoolean("ad.recipe", true);
		//Navigate to recipe categories
		ActivityUtil.navigate(this, RecipesCategories.class, false, b, R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back simply finishes this screen rather than navigating anywhere.
		finish();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		GAUtils.trackPage("/planning/");
		
		// TimerTask runs on a background thread, so the slider scroll is posted back with
		// runOnUiThread, because views may only be changed on the UI thread. The task fires once,
		// 2000 ms after resume, and a new Timer is created on each resume.
		if(isSliderOpened)
		{
			scrollTimer = new Timer();  
			scrollTimer.schedule(new TimerTask() 
			{          
			  @Override
			  public void run()
			  {
				  runOnUiThread(new Runnable()
					{
						public void run()
						{	
							sideSlideLayout.scroll();
						}
					});
			  }
			}, 2000);
		}
	}
	
	/**
	 * Shows a titleless custom dialog and marks the alert as shown in memory as soon as it
	 * appears, whichever button is later pressed. The sign-in button dismisses the dialog, flags
	 * that sign-in was launched from the menu, opens SignIn and tracks the event. Cancel only
	 * dismisses and tracks.
	 */
	private void showBenefitStatementAlert()
	{
		GAUtils.trackPage("/general/new user popup/");
				
		final Dialog dialog = new Dialog(this, R.style.BenefitDialogTheme);
	    // The no-title feature has to be requested before setContentView, or Android rejects the
	    // request.
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Removing the title bar for custom layout.        
	    dialog.setContentView(R.layout.p2g_custom_benefit_alert); //Your custom layout.
	    dialog.show();
	    
	    // The buttons belong to the dialog's layout, so they are looked up on the dialog and not
	    // on the activity.
	    Button signInOrRegisterBtn = (Button) dialog.findViewById(R.id.benefit_sign_in_btn);
	    signInOrRegisterBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				SignInManager.getInstance().setLaunchedFromMenu(true);
				ActivityUtil.navigate(Featured.this, SignIn.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
				GAUtils.trackEvent("Sign In", "Sign In / Register", "", -1);
			}
		});
	    
	    Button cancelBtn = (Button) dialog.findViewById(R.id.benefit_cancel);
	    cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				GAUtils.trackEvent("Sign In", "Just Browse", "", -1);
			}
		});
	    
	    ConfigurationManager.getInstance().setStateConfigValue("SignInAlertShown", "true");
	}
}
