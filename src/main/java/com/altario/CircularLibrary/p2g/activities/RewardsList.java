/*
 * Shows the user's rewards as a sectioned list and opens a detail screen when a row is tapped. On
 * every resume it logs a page-load event, then builds a new RewardListSeparatedAdapter from the
 * map that ShoppingListManager.getRewardsMap(true) returns. It adds one section for each category
 * that getCategoryList finds in that map, in a fixed order. The map is kept in the merged field,
 * so updateRewardsAdapter must fill it before getCategoryList reads it. As the RewardRowDelegate
 * for those rows, the activity gets row taps in rowClicked, records the reward as the manager's
 * selected reward and picks the next activity from the reward type; button and context-menu
 * callbacks do nothing.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.ShoppingListManager;
import com.altario.CircularLibrary.p2g.gui.adapters.RewardListArrayAdapter;
import com.altario.CircularLibrary.p2g.gui.adapters.RewardListSeparatedAdapter;
import com.altario.CircularLibrary.p2g.gui.delegates.RewardRowDelegate;
import com.altario.CircularLibrary.util.ActivityUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Rewards Activity for displaying rewards
 */
public class RewardsList extends P2GSlideMain  implements RewardRowDelegate, AdapterView.OnItemSelectedListener {

    /**
     * Rebuilt by updateRewardsAdapter on every resume and then attached to listView, so each
     * resume shows the rewards map as it is at that moment.
     */
    private RewardListSeparatedAdapter adapter;

    private ListView listView;

    /**
     * Row aspect handed to the row adapters through getRowAspect; setNextRowAspect only ever
     * writes 0, so every row gets aspect 0.
     */
    private int currentRowAspect;

    /**
     * Category name mapped to its rewards, as returned by getRewardsMap(true); getCategoryList
     * reads its keys and updateRewardsAdapter passes each category's list to its own row adapter.
     */
    private LinkedHashMap<String,ArrayList<Reward>> merged;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Set before super.onCreate, so it already holds false while the base class's onCreate
        // runs.
        scrollable = false;
        super.onCreate(savedInstanceState);

        sendBroadcast(new Intent(BusinessConstants.NTF_NAVIGATION_COMPLETE));
        // Android accepts window feature requests only before the content view is set, so this
        // call must stay ahead of setContentView, and setFeatureInt must stay after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.p2g_rewards_screen);
        listView = (ListView) findViewById(R.id.rewards_list);
        // set the activity title
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.p2g_custom_title);
        final TextView customTitle = (TextView) findViewById(R.id.custom_title_text);
        customTitle.setText(R.string.rewardsList_title_text);
        // Adds the ad view at the bottom of rewardsList screen
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.rewards_list_ad_linear_layout);
        // adView is a field of the base class; it is placed in this screen's bottom ad container.
        adLayout.addView(adView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isFinishing()) {
            // Writing Log
            // Creates messageBuilder
            StringBuffer messageBuilder = new StringBuffer();
            messageBuilder.append("<Name>")
            .append(RewardsList.class.getSimpleName())
            .append("</Name>");
            // The first frame of a freshly created exception is this method, so the log entry gets
            // onResume's own line number and method name without writing them out.
            Exception tempException = new Exception();
            LogManager.getInstance()
            .logInfo(
                    getString(R.string.logMessage_270006),
                    BusinessConstants.LGM_EVENT_PAGE_LOAD,
                    messageBuilder,
                    tempException.getStackTrace()[0].getLineNumber(),
                    new StringBuffer(RewardsList.class.getSimpleName())
                    .append(" ")
                    .append(tempException
                            .getStackTrace()[0]
                                    .getMethodName()),
                            ConfigurationManager
                            .getInstance()
                            .getAppConfigValueForKey(
                                    "GeneralLoggingEnabled"));
        }
        // Retrieve the full list of rewards and place into the listView
        ActivityUtil.showProgressDialog(this);
        // Runs synchronously between showing and hiding the progress dialog; the adapter must
        // exist before setAdapter on the next line.
        updateRewardsAdapter();
        listView.setAdapter(adapter);

        // Keeps focus on the list when one of its items is selected
        listView.setOnItemSelectedListener(this);
        ActivityUtil.hideProgressDialog(this);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        final boolean handled;
        handled = super.onKeyDown(keyCode, event);

        // A long press of the menu key is reported as handled even if the base class did not
        // handle it; every other key returns the base class's result.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            return true;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {
            // After the default back handling, Featured is opened; if that activity cannot be
            // found, the exception is only printed.
            ActivityUtil.navigate(this, Featured.class, true);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        // Returns 0; this activity sets its own layout with setContentView in onCreate.
        return 0;
    }

    @Override
    public void buttonClicked(Button checkButton, Reward theProduct,
            String listType) {
        // does nothing -- no actions for rewards
    }

    @Override
    public void rowClicked(View rowClicked, Reward theReward, String listType) {
        Intent rewardsDetailsIntent = null;
        // Rewards shows the selected reward of the shopping list manager.
        ShoppingListManager.getInstance().setSelectedReward(theReward);

        // Types 0, 3 and 4 open Rewards with the reward under "RewardItem"; type 1 opens
        // RewardsPoints; any other type, such as 2, starts nothing.
        if (theReward.getRewardType() == 0
                || theReward.getRewardType() == 3) {
            rewardsDetailsIntent = new Intent(this, Rewards.class);
            rewardsDetailsIntent.putExtra("RewardItem", theReward);
            startActivity(rewardsDetailsIntent);
        } else if (theReward.getRewardType() == 4) {
            rewardsDetailsIntent = new Intent(this, Rewards.class);
            rewardsDetailsIntent.putExtra("RewardItem", theReward);
            startActivity(rewardsDetailsIntent);
        } else if (theReward.getRewardType() == 1) {
            // Reward has valid point values
            if (theReward.getPoints() != null && !theReward.getPoints().isEmpty()) {
                // Neither RewardsPoints intent sets the ShoppingList extra, so RewardsPoints
                // starts with fromShoppingList false and loads the rewards itself in onResume;
                // "RewardItem" is attached only when the point list is non-empty.
                rewardsDetailsIntent = new Intent(this, RewardsPoints.class);
                rewardsDetailsIntent.putExtra("RewardItem", theReward);
                startActivity(rewardsDetailsIntent);
            } else {
            // Reward has no point values
                rewardsDetailsIntent = new Intent(this, RewardsPoints.class);
                startActivity(rewardsDetailsIntent);
            }
        }
    }

    @Override
    public void setNextRowAspect(String productGroup, int totalRows) {
        // productGroup and totalRows are ignored; the aspect is always reset to 0.
        currentRowAspect = 0;
    }

    @Override
    public int getRowAspect() {
        return currentRowAspect;
    }

    @Override
    public void contextMenuNeeded(ShoppingListItem theProduct, String productGroup,
            ContextMenu contextMenu, View rowClicked,
            ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    public boolean contextMenuOptionPressed(int optionId, View rowClicked,
            ShoppingListItem theProduct, String productGroup) {
        // contextMenuNeeded adds no items, and no option is reported as handled.
        return false;
    }

    // Keeps focus on the list when an item is selected
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Moving focus back to the list keeps key navigation on it whenever a row is selected.
        parent.requestFocus();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // do nothing
    }

    /**
     * Update rewards according to the rewards returned from the shopping list manager.
     * Groups the returned rewards into sections by category.
     */
    private void updateRewardsAdapter() {

        // The activity serves as both context and row delegate, so taps in any section come back
        // to rowClicked.
        adapter = new RewardListSeparatedAdapter(this, (RewardRowDelegate) this);
        merged = ShoppingListManager.getInstance().getRewardsMap(true);

        // A separate RewardListArrayAdapter, built with only the context, listens to scrolling of
        // the whole list.
        listView.setOnScrollListener(new RewardListArrayAdapter(this));

        // Add a header for each category, if the category exists
        ArrayList<String> orderedCategories = getCategoryList();
        // Sections are added in getCategoryList order; a key in merged that is not one of the four
        // known category names gets no section.
        for (String category : orderedCategories) {
            // merged.get cannot return null here, because getCategoryList lists only keys present
            // in merged.
            adapter.addSection(category,
                    new RewardListArrayAdapter(this, merged.get(category), this, category));
        }
    }

    /**
     * Sets the order of the reward categories present in the rewards list.
     *
     * @return an ArrayList containing all of the reward categories
     */
    public ArrayList<String> getCategoryList() {
        // Fixed order is points, benefits, balances, fuel, each added only if merged has that key;
        // for example, a map holding fuel and points gives [points, fuel], and an empty map gives
        // an empty list. merged must already be filled by updateRewardsAdapter.
        ArrayList<String> catNames = new ArrayList<String>();

        // Add points category to the list
        if (merged.containsKey(DataUtils.getApplicationContext().getString(R.string.points_category_name))) {
            catNames.add(DataUtils.getApplicationContext().getString(R.string.points_category_name));
        }
        // Add benefits category to the list
        if (merged.containsKey(DataUtils.getApplicationContext().getString(R.string.shoppingList_benefitsSection))) {
            catNames.add(DataUtils.getApplicationContext().getString(R.string.shoppingList_benefitsSection));
        }
        // Add balance category to the list
        if (merged.containsKey(DataUtils.getApplicationContext().getString(R.string.rewardsList_balances_sectionTitle))) {
            catNames.add(DataUtils.getApplicationContext().getString(R.string.rewardsList_balances_sectionTitle));
        }
        // Add fuel category to the list
        if (merged.containsKey(DataUtils.getApplicationContext().getString(R.string.rewardsList_fuel_sectionTitle))) {
            catNames.add(DataUtils.getApplicationContext().getString(R.string.rewardsList_fuel_sectionTitle));
        }
        return catNames;
    }
}
