/*
 * Shows the user's points balance, with one tab of latest transactions and one of points expiring
 * within three months. onCreate marks the screen as not scrollable before base setup, sets its own
 * layout and custom title, and builds the two tabs. It then calls requestUser, which registers
 * receivers for the user-fetch result broadcasts, shows a progress dialog and asks UserManager to
 * fetch the user. On the done broadcast, the rewards listed under the points category name are
 * rendered by displayFlyBuys. On any error broadcast, the receivers are removed and the dialog
 * hidden. Tab title styles are kept in step by hand in onTabChanged, and back goes to Featured.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.PointValue;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.Transaction;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.ShoppingListManager;
import com.altario.CircularLibrary.p2g.business.UserManager;
import com.altario.CircularLibrary.p2g.gui.misc.FlyBuysExpiringPointsView;
import com.altario.CircularLibrary.p2g.gui.misc.FlyBuysLatestTransactionsView;
import com.altario.CircularLibrary.util.ActivityUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class FlyBuys extends P2GSlideMain implements TabHost.OnTabChangeListener
{	
	private TabHost tabHost;
	private TextView currentBalance;
	private LinearLayout latestTransactions, expiringPoints;
	/**
	 * Counts the tabs added in onCreate; the styling loops use it as the bound on tab widget
	 * children.
	 */
	private int numberOfTabs;
	
	private IntentFilter getUserSuccessFilter, getUserNoConnectionFilter, getUserBadRequestFilter, getUserNoContentFilter, getUserNotFoundFilter;
	/**
	 * One error receiver serves all four error filters, so whichever failure arrives first ends
	 * the wait.
	 */
	private BroadcastReceiver getUserSuccessReceiver, getUserErrorReceiver;

    /** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) 
    {
        // Assigned before super.onCreate so the base class already sees the screen as
        // non-scrollable while it sets itself up.
        scrollable = false;
        super.onCreate(savedInstanceState);
        // FEATURE_CUSTOM_TITLE must be requested before setContentView. The base class sets no
        // content here because this screen is not scrollable.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        setContentView(R.layout.p2g_flybuys);
        // The custom title layout can only be applied after setContentView, which is why this
        // follows it.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.p2g_custom_title);
    	
		TextView customTitle = (TextView) findViewById(R.id.custom_title_text);
		customTitle.setText(R.string.homeScreen_flyBuys_text);
		
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.flybuys_ad_linear_layout);
		adLayout.addView(adView);
		
        tabHost = (TabHost)findViewById(R.id.flybuys_tabHost);
        // setup() must be called before adding tabs when a TabHost is looked up by id rather than
        // hosted by a TabActivity.
        tabHost.setup();
        // The listener is registered before the tabs are added, so tab switches made below can
        // already run onTabChanged.
        tabHost.setOnTabChangedListener(this);
        
        TabHost.TabSpec spec1 = tabHost.newTabSpec("Tab 1");
        spec1.setContent(R.id.latest_transactions_tab);
        spec1.setIndicator(createTabView(tabHost.getContext(), getString(R.string.flybuys_latest_transactions_tab_text), 1));
        tabHost.addTab(spec1);
        // Tab indicators are created with 1-based positions (1, 2) to pick their segment
        // background, while TabHost indexes them from 0.
        numberOfTabs++;
        
        TabHost.TabSpec spec2 = tabHost.newTabSpec("Tab 2");
        spec2.setContent(R.id.expiring_points_tab);
        spec2.setIndicator(createTabView(tabHost.getContext(), getString(R.string.flybuys_expiring_points_tab_text), 2));
        tabHost.addTab(spec2);
        numberOfTabs++;
        
        //change all tabs to an unselected state first, we will set the selected one afterwards
        for (int iterator = 0; iterator < numberOfTabs; iterator++)
        {
        	tabHost.setCurrentTab(iterator);
			// The cast relies on each indicator's root being a LinearLayout whose first child is
			// the title TextView, as created by createTabView.
			TextView title = (TextView) ((LinearLayout) tabHost.getTabWidget().getChildAt(iterator)).getChildAt(0);
			title.setTextAppearance(this, R.style.TabUnselectedTextColor);
        }
		
        //set the first tab to being "selected"
        tabHost.setCurrentTab(0);
        TextView title = (TextView) ((LinearLayout) tabHost.getTabWidget().getChildAt(0)).getChildAt(0);
        title.setTextAppearance(this, R.style.TabSelectedTextColor);
		
        latestTransactions = (LinearLayout)findViewById(R.id.latest_transactions);
        expiringPoints = (LinearLayout)findViewById(R.id.expiring_points);
        
        currentBalance = (TextView)findViewById(R.id.current_balance_value);
        
        requestUser();
	}
    
    /**
     * Inflates one tab header with no parent. Position 1 gets the left segmented background and
     * position 2 the right one; any other position keeps the layout's own background.
     */
    private static View createTabView(final Context context, final String text, int position)
    {
    	View view = LayoutInflater.from(context).inflate(R.layout.p2g_tabs_header, null);
    	if(position == 1)
    	{
    		view.setBackgroundResource(R.drawable.generic_segmented_control_left_selector);
    	}
    	else if(position == 2)
    	{
    		view.setBackgroundResource(R.drawable.generic_segmented_control_right_selector);
    	}
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }
    
    /**
     * Receivers and filters are created once and then reused on later calls. Both receivers are
     * registered before the fetch starts, so the result broadcast cannot arrive before anyone is
     * listening.
     */
    private void requestUser()
    {
    	if(getUserSuccessReceiver == null)
		{
			getUserSuccessReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// Both receivers are removed on the first result, so any later broadcast for
					// these actions is ignored by this screen.
					ActivityUtil.unregisterBroadcastReceiver(context, getUserSuccessReceiver);
					ActivityUtil.unregisterBroadcastReceiver(context, getUserErrorReceiver);
					
					ActivityUtil.hideProgressDialog(FlyBuys.this);
					
					// Results are rendered only when the rewards map holds a non-null, non-empty
					// list under the points category name; otherwise the screen keeps its empty
					// views.
					if(ShoppingListManager.getInstance().getRewardsMap(true).get(getResources().getString(R.string.points_category_name)) != null)
					{
						if(!ShoppingListManager.getInstance().getRewardsMap(true).get(getResources().getString(R.string.points_category_name)).isEmpty())
						{
							displayFlyBuys();
						}
					}
				}
			};
		}
		if(getUserSuccessFilter == null)
		{
			getUserSuccessFilter = new IntentFilter(BusinessConstants.NTF_USM_GET_DONE);
		}
		if(getUserErrorReceiver == null)
		{
			getUserErrorReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					ActivityUtil.unregisterBroadcastReceiver(context, getUserSuccessReceiver);
					ActivityUtil.unregisterBroadcastReceiver(context, getUserErrorReceiver);

					ActivityUtil.hideProgressDialog(FlyBuys.this);
				}
			};
		}
		if(getUserNoConnectionFilter == null)
		{
			getUserNoConnectionFilter = new IntentFilter(BusinessConstants.NTF_USM_NO_CONNECTION);
		}
		if(getUserBadRequestFilter == null)
		{
			getUserBadRequestFilter = new IntentFilter(BusinessConstants.NTF_USM_BAD_REQUEST);
		}
		if(getUserNoContentFilter == null)
		{
			getUserNoContentFilter = new IntentFilter(BusinessConstants.NTF_USM_NO_CONTENT);
		}
		if(getUserNotFoundFilter == null)
		{
			getUserNotFoundFilter = new IntentFilter(BusinessConstants.NTF_USM_ACCOUNT_DOES_NOT_EXIST);
		}

    	registerReceiver(getUserSuccessReceiver, getUserSuccessFilter);
    	registerReceiver(getUserErrorReceiver, getUserNoConnectionFilter);
    	registerReceiver(getUserErrorReceiver, getUserBadRequestFilter);
    	registerReceiver(getUserErrorReceiver, getUserNoContentFilter);
    	registerReceiver(getUserErrorReceiver, getUserNotFoundFilter);
    	
    	ActivityUtil.showProgressDialog(this);
		UserManager.getInstance().getUser();
    }

	/**
	 * Handles only the ids "Tab 1" and "Tab 2". Each branch resets every title to the unselected
	 * style and then styles the chosen one, so exactly one title looks selected.
	 */
	@Override
	public void onTabChanged(String tabId)
	{
		if(tabId.equals("Tab 1"))
		{
			//unselect all tabs first
			for (int iterator = 0; iterator < numberOfTabs; iterator++)
			{
				TextView title = (TextView) ((LinearLayout) tabHost.getTabWidget().getChildAt(iterator)).getChildAt(0);
				title.setTextAppearance(this, R.style.TabUnselectedTextColor);
			}
			
			//set first tab as the selected tab
			TextView title = (TextView) ((LinearLayout) tabHost.getTabWidget().getChildAt(0)).getChildAt(0);
			title.setTextAppearance(this, R.style.TabSelectedTextColor);
			tabHost.setCurrentTab(0);
		}
		else if(tabId.equals("Tab 2"))
		{
			//unselect all tabs first
			for (int iterator = 0; iterator < numberOfTabs; iterator++)
			{
				TextView title = (TextView) ((LinearLayout) tabHost.getTabWidget().getChildAt(iterator)).getChildAt(0);
				title.setTextAppearance(this, R.style.TabUnselectedTextColor);
			}
			
			//set second tab as the selected tab
			TextView title = (TextView) ((LinearLayout) tabHost.getTabWidget().getChildAt(1)).getChildAt(0);
			title.setTextAppearance(this, R.style.TabSelectedTextColor);
			tabHost.setCurrentTab(1);
		}
	}
	
	/**
	 * Renders every reward in the points category list into the three views. Rows are appended to
	 * whatever the containers already hold; nothing here clears them first.
	 */
	private void displayFlyBuys()
	{
		Calendar futureDate = Calendar.getInstance();
		// The cutoff is three calendar months from now; for example, run on 15 January, points
		// expiring before 15 April are listed.
		futureDate.add(Calendar.MONTH, 3);
		
		for(Reward reward : ShoppingListManager.getInstance().getRewardsMap(true).get(getResources().getString(R.string.points_category_name)))
		{
			// The balance text is overwritten for each reward, so when there are several, the last
			// reward's message is the one shown.
			currentBalance.setText(reward.getMessage());
			
			for(int i = 0; i < reward.getTransactionList().size(); i++)
			{
				FlyBuysLatestTransactionsView view = new FlyBuysLatestTransactionsView(FlyBuys.this, reward.getTransactionList().get(i).getRetailer(), DataUtils.getDateStringFromDate(reward.getTransactionList().get(i).getDate(), 3), reward.getTransactionList().get(i).getPoints(), null);
				latestTransactions.addView(view);
			}
			
			for(int i = 0; i < reward.getPoints().size(); i++)
			{
				if(reward.getPoints().get(i).getExpiration().before(futureDate.getTime()))
				{
					// The amount is rounded to a whole number before display; for example, 149.5
					// becomes "150" and 149.4 becomes "149".
					FlyBuysExpiringPointsView view = new FlyBuysExpiringPointsView(FlyBuys.this, DataUtils.getDateStringFromDate(reward.getPoints().get(i).getExpiration(), 3), String.valueOf(Math.round(reward.getPoints().get(i).getAmount().doubleValue())), null);
					expiringPoints.addView(view);
				}
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Covers the case where the screen closes before any result broadcast has unregistered the
		// receivers.
		ActivityUtil.unregisterBroadcastReceiver(this, getUserSuccessReceiver);
		ActivityUtil.unregisterBroadcastReceiver(this, getUserErrorReceiver);
		super.onDestroy();
	}
	
	@Override
	protected int getLayoutResourceId()
	{
		// no layout set here, this activity sets its layout in onCreate()
		return 0;
	}
	
	@Override
	public void onBackPressed()
    {
		// Back always opens Featured instead of returning to whatever screen was underneath.
		ActivityUtil.navigate(FlyBuys.this, Featured.class, true);
    }
}
