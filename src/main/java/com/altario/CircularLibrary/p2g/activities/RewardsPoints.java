/*
 * Shows the point balances of a points reward, or an information page when the user has no points.
 * When the launching intent has the ShoppingList extra set, onCreate builds the screen right away
 * from ShoppingListManager's selected reward: the points layout for type 1, the zero-points layout
 * for type 2. Otherwise onResume calls getRewardsList once, which registers a one-shot receiver
 * and asks the manager to update the shopping list. The broadcast then chooses between the points
 * layout, the zero-points layout and connection-error alerts. Both layouts go through the same
 * set-layout, bind-views, fill-content sequence, and a download task fills in the reward image
 * later if it is not loaded yet.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.PointValue;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.access.persistence.DownloadImageTask;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.ShoppingListManager;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.util.ActivityUtil;

import java.text.DecimalFormat;

/**
 * Rewards Screen Activity displays the details of a "Points" reward item.
 */
public class RewardsPoints extends P2GSlideMain {

    /**
     * The view fields are bound by the inflate methods after setContentView; only the fields
     * belonging to the layout that was chosen get bound.
     */
    private ImageView image;

    private TextView name;

    private TextView description;

    private TextView pointMessage;

    private TextView textString;

    private Button programLink;

    private Button infoLink;

    private TextView sum;

    private TextView informationalText;

    private LinearLayout expireGroup;

    private LinearLayout amountGroup;

    /**
     * Running sum that setPointsScreenElementsContent adds each point amount to; it starts at 0
     * when the activity is created.
     */
    private double totalPoints;

    /**
     * Non-null only while a rewards request is waiting; onReceive and onDestroy both unregister it
     * and set it back to null, so it is unregistered at most once.
     */
    private BroadcastReceiver rewardsListReadyReceiver;

    /**
     * True when the launching intent carried the ShoppingList extra; then the selected reward is
     * shown directly and no request is made.
     */
    private boolean fromShoppingList;

    /**
     * Set once getRewardsList has registered its receiver, so later resumes do not start a second
     * request.
     */
    private boolean rewardsPreviouslyRetrieved;

    /**
     * Reward whose points are shown; set in initializePointsScreenContent and read again by the
     * program link's click listener.
     */
    private Reward pointReward;

    /**
     * The pattern always gives two decimals, at least one integer digit and no grouping: 5 becomes
     * "5.00", 0.5 becomes "0.50", 1234.567 becomes "1234.57".
     */
    private DecimalFormat df;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        scrollable = false;
        super.onCreate(savedInstanceState);
        // Requested before any setContentView, as Android requires; the layout itself is set later
        // by one of the initialize methods.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // Gets intent from ShoppingList
        fromShoppingList = getIntent().getBooleanExtra(ShoppingList.class.getCanonicalName(), false);

        df = new DecimalFormat("#########0.00");

        // A selected reward whose type is neither 1 nor 2 gets no layout here, but the title is
        // still set.
        if (fromShoppingList) {
            // If points, go to points content
            if (ShoppingListManager.getInstance().getSelectedReward().getRewardType() == 1) {
                initializePointsScreenContent();
            // If no points, go to zero points content
            } else if (ShoppingListManager.getInstance().getSelectedReward().getRewardType() == 2) {
                initializeZeroPointsScreenContent();
            }
            // Set custom title regardless
            setCustomTitle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isFinishing()) {
            // Writing Log
            // Creates messageBuilder
            StringBuffer messageBuilder = new StringBuffer();
            messageBuilder.append("<Name>")
            .append(RewardsPoints.class.getSimpleName())
            .append("</Name>");
            // The exception's first stack frame is this method, so the log gets onResume's line
            // number and name.
            Exception tempException = new Exception();
            LogManager.getInstance()
            .logInfo(
                    getString(R.string.logMessage_270006),
                    BusinessConstants.LGM_EVENT_PAGE_LOAD,
                    messageBuilder,
                    tempException.getStackTrace()[0].getLineNumber(),
                    new StringBuffer(RewardsPoints.class.getSimpleName())
                    .append(" ")
                    .append(tempException
                            .getStackTrace()[0]
                                    .getMethodName()),
                            ConfigurationManager
                            .getInstance()
                            .getAppConfigValueForKey(
                                    "GeneralLoggingEnabled"));
        }

        // Check if this activity was called from the ShoppingList and update views accordingly
        if (!fromShoppingList && !rewardsPreviouslyRetrieved) {
            getRewardsList();
        }

        //Check if coming from sign-in activity
        if(SignInManager.getInstance().isFromSignIn() == true){
            //Deactivate the sign in screen flag
            SignInManager.getInstance().setFromSignIn(false);
        }
    }

    @Override
    public void onDestroy() {
        // Still set only if the ready broadcast never arrived; unregistering here keeps the
        // receiver from outliving the activity.
        if (rewardsListReadyReceiver != null) {
            ActivityUtil.unregisterBroadcastReceiver(this, rewardsListReadyReceiver);
            rewardsListReadyReceiver = null;
        }
        super.onDestroy();
    }

    // Allows use of the menu button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = super.onKeyDown(keyCode, event);

        // A long press of the menu key is always reported as handled; other keys return the base
        // class's result.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            return true;
        }

        return handled;
    }

    // Sign-in alert message, depending on whether a store is selected
    @Override
    public String getMessage()
    {
        String storeName;

        // The no-store message is used only when the user is signed out and no current store
        // exists; being signed in or having a store both give the with-store message.
        if((SignInManager.getInstance().isUserSignedIn() == false) && (StoreManager.getInstance().getmCurrentStore() == null))
        {
            storeName = getResources().getString(R.string.signInAlert_rewards_noStore);
        }
        else
        {
            storeName = getResources().getString(R.string.signInAlert_rewards_withStore);
        }
        return storeName;
    }

    @Override
    protected int getLayoutResourceId() {
        // Returns 0; the layout is set by the initialize methods instead.
        return 0;
    }

    @Override
    public void onBackPressed() {
        // Signed-in users go to Featured with slide animations; everyone else gets default back
        // handling. The error alerts' OK buttons also end up here.
        if (SignInManager.getInstance().isUserSignedIn())
            ActivityUtil.navigate(this, Featured.class, true, R.anim.slide_out_right, R.anim.slide_in_left, true);
        else {
            super.onBackPressed();
        }
    }

    // Creates content view and initializes content elements for points screen
    private void initializePointsScreenContent() {
        setContentView(R.layout.p2g_rewards_screen_points);

        // From the shopping list, the selected reward is used; otherwise it is the first reward in
        // the points category of the rewards map, and getRewardsList checks that this category
        // exists before calling here.
        if (fromShoppingList) {
            pointReward = ShoppingListManager.getInstance().getSelectedReward();
        } else {
            pointReward = ShoppingListManager.getInstance()
                    .getRewardsMap(true).get(getResources().getString(R.string.points_category_name)).get(0);
        }

        // Binding must follow setContentView, and filling must follow binding, because the fill
        // step writes into the bound fields.
        inflatePointsScreenElements();
        setPointsScreenElementsContent();
        // Adds the ad view at the bottom of rewardsPoints screen
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.rewards_screen_points_ad_linear_layout);
        adLayout.addView(adView);
    }

    // Creates content view and initializes content elements for zero points screen
    private void initializeZeroPointsScreenContent() {
        // Same layout, bind, fill order as the points screen, but with the zero-points layout and
        // its two views.
        setContentView(R.layout.p2g_rewards_zero_points_fragment);
        inflateZeroPointsScreenElements();
        setZeroPointsScreenElementsContent();
        // Adds the ad view at the bottom of rewardsPoints screen
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.rewards_screen_points_ad_linear_layout);
        adLayout.addView(adView);
    }

    // Sets the activity title
    private void setCustomTitle() {
        // Installs the custom title layout, then styles its text view and fills it from an HTML
        // string resource.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.p2g_custom_title);
        final TextView customTitle = (TextView) findViewById(R.id.custom_title_text);
        customTitle.setTextAppearance(this, R.style.normal);
        customTitle.setText(Html.fromHtml(getResources().getText(
                R.string.homeScreen_rewards_text).toString()));
    }

    // Inflates all of the interactive content elements associated with the points screen
    private void inflatePointsScreenElements() {
        image = (ImageView) findViewById(R.id.rewards_screen_points_image);
        name = (TextView) findViewById(R.id.rewards_screen_points_name);
        description = (TextView) findViewById(R.id.rewards_screen_points_description);
        pointMessage = (TextView) findViewById(R.id.rewards_screen_points_message);
        textString = (TextView) findViewById(R.id.rewards_screen_points_text_string);
        programLink = (Button) findViewById(R.id.rewards_screen_points_link);
        sum = (TextView) findViewById(R.id.rewards_screen_points_total_amount);
        amountGroup = (LinearLayout) findViewById(R.id.rewards_screen_points_amount);
        expireGroup = (LinearLayout) findViewById(R.id.rewards_screen_points_expiration);
    }

    /**
     * Binds only the link and text view that the zero-points layout fills.
     */
    private void inflateZeroPointsScreenElements() {
        infoLink = (Button) findViewById(R.id.rewards_zero_points_program_link);
        informationalText = (TextView) findViewById(R.id.rewards_zero_points_informational_text);
    }

    /**
     * Requests the rewards from the shopping list manager while showing a ProgressDialog, then shows the points or zero points
     * screen when they arrive, and alerts the user in the event of a connection error.
     */
    private void getRewardsList() {

        // With this feature flag off, nothing is requested, no layout is set and
        // rewardsPreviouslyRetrieved stays false, so the next resume checks again.
        if (ConfigurationManager.getInstance().isFeatureEnabled("FeatureRewardsAvailableInSL")) {

            // Retrieve the full list of rewards
            ActivityUtil.showProgressDialog(this);

            // Wires up notification handling method for when the rewardsList is populated
            IntentFilter rewardsListReadyFilter = new IntentFilter(
                    BusinessConstants.NTF_SLM_PRODUCTS_READY);
            // The outcome depends on whether the points category is in the rewards map and whether
            // the broadcast carries a connectionerror extra. Points without an error show the
            // points screen. Points with an error show the points screen plus a last-retrieval
            // alert when a retrieval date is stored, or only an error alert otherwise. No points
            // without an error show the zero-points screen. No points with an error show an error
            // alert.
            rewardsListReadyReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // Hides progress dialog (whose timer will still be running).
                    ActivityUtil.hideProgressDialog(RewardsPoints.this);
                    // Unregisters broadcast receiver due to only wanting to use it once
                    ActivityUtil.unregisterBroadcastReceiver(RewardsPoints.this,
                            rewardsListReadyReceiver);
                    // Setting it to null lets onDestroy skip a second unregister.
                    rewardsListReadyReceiver = null;
                    // Check if points are available
                    if (ShoppingListManager.getInstance().
                            getRewardsMap(true).containsKey(getString(R.string.points_category_name))) {
                        // Handle connectionerror (server error, device is disconnected from the Internet)
                        if (intent.hasExtra("connectionerror")) {
                            // When a shopping list has been previously downloaded
                            if (!DataUtils.isNullOrEmpty(ConfigurationManager
                                    .getInstance()
                                    .getStateConfigValueForKey(
                                            "LastSlRetrievalDate"))) {

                                // The message is the format text followed by the stored date and
                                // time, joined by " at "; the stored value is parsed with the
                                // "yyyy-MM-dd'T'kk:mm:ss" pattern, where kk is the hour from 1 to
                                // 24.
                                StringBuilder message = new StringBuilder(
                                        getString(R.string.shoppingList_lastRetrievalDate_format))
                                .append(DataUtils
                                        .getDateStringFromDate(
                                                DataUtils
                                                .datefromString(
                                                        ConfigurationManager
                                                        .getInstance()
                                                        .getStateConfigValueForKey(
                                                                "LastSlRetrievalDate"),
                                                                "yyyy-MM-dd'T'kk:mm:ss"),
                                                                3))
                                .append(" at ")
                                .append(DataUtils
                                        .getTimeStringFromDate(
                                                DataUtils
                                                .datefromString(
                                                        ConfigurationManager
                                                        .getInstance()
                                                        .getStateConfigValueForKey(
                                                                "LastSlRetrievalDate"),
                                                                "yyyy-MM-dd'T'kk:mm:ss"),
                                                                3));
                                // Show alert to warn user
                                showNoConnectionAlert(null, message);
                                // The map still holds the points category, so the points screen is
                                // built underneath the alert.
                                initializePointsScreenContent();
                                setCustomTitle();
                            } else {
                                // When a shopping list has not been previously downloaded
                                StringBuilder message = new StringBuilder(
                                        getString(R.string.message_connectionError));
                                // The dialog cannot be cancelled, so pressing OK, which runs
                                // onBackPressed, is the only way to close it.
                                AlertDialog alert = new AlertDialog.Builder(
                                        RewardsPoints.this)
                                        .setMessage(message)
                                        .setPositiveButton(
                                                R.string.alert_ok,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        // go back
                                                        onBackPressed();
                                                    }
                                                })
                                                .setCancelable(false).create();
                                alert.show();
                            }
                        } else {
                            // When no connectionerror occurs
                            initializePointsScreenContent();
                            setCustomTitle();
                        }
                    // No points found
                    } else if (
                            !ShoppingListManager.getInstance().getRewardsMap(true).containsKey(getString(R.string.points_category_name))
                            && !intent.hasExtra("connectionerror")) {
                        initializeZeroPointsScreenContent();
                        setCustomTitle();
                    } else {
                        // Default to connection error
                        StringBuilder message = new StringBuilder(
                                getString(R.string.message_connectionError));
                        // Reached only when the points category is absent and the broadcast
                        // reports a connection error.
                        AlertDialog alert = new AlertDialog.Builder(
                                RewardsPoints.this).setMessage(message)
                                .setPositiveButton(R.string.alert_ok,
                                        new DialogInterface.OnClickListener() {

                                    // go back
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        onBackPressed();
                                    }
                                }).setCancelable(false).create();
                        alert.show();
                    }
                }
            };
            // Registered before updateShoppingList is called, so the ready broadcast cannot arrive
            // before the receiver is listening; the flag below is set in the same step.
            registerReceiver(rewardsListReadyReceiver, rewardsListReadyFilter);

            // Set this flag to true to prevent from running again
            rewardsPreviouslyRetrieved = true;

            // Instructs the SLM to update the shopping list
            ShoppingListManager.getInstance().updateShoppingList(new Object[] {true});
        }
    }

    /**
     * Sets the points screen elements with their proper content.
     */
    private void setPointsScreenElementsContent() {
        // Check if there is an image
        if (DataUtils.isNullOrEmpty(pointReward.getImageUrl())) {
            // Remove the item from view if no image exists
            image.setVisibility(View.GONE);
            // With no image URL, the image view is hidden and the name and description lose their
            // padding; with a URL but no bitmap yet, DownloadProductImageTask fills the view when
            // it finishes; otherwise the bitmap already held is shown at once.
            name.setPadding(0, 0, 0, 0);
            description.setPadding(0, 0, 0, 0);
        // Check if the image has not been loaded yet
        } else if (pointReward.getImage() == null) {
            // Downloads the image
            DownloadProductImageTask task = new DownloadProductImageTask(
                    pointReward);
            // Executes and completes the DownloadProductImageTask
            FileManager.getInstance().executeDownLoadImageTask(task,
                    pointReward.getImageUrl());
        } else {
            // Sets the already downloaded image
            image.setImageBitmap(pointReward.getImage());
        }

        // Each optional text field is hidden when its value is null or empty and filled otherwise.
        if (DataUtils.isNullOrEmpty(pointReward.getName())) {
            name.setVisibility(View.GONE);
        } else {
            name.setText(pointReward.getName());
        }

        if (DataUtils.isNullOrEmpty(pointReward.getDescription())) {
            description.setVisibility(View.GONE);
        } else {
            description.setText(pointReward.getDescription());
        }

        if (DataUtils.isNullOrEmpty(pointReward.getMessage())) {
            pointMessage.setVisibility(View.GONE);
        } else {
            pointMessage.setText(pointReward.getMessage());
        }

        if (DataUtils.isNullOrEmpty(pointReward.getTextString())) {
            textString.setVisibility(View.GONE);
        } else {
            textString.setText(pointReward.getTextString());
        }

        // The link appears only when both the URL and the label are present; the whole label is
        // underlined, and a tap opens the URL in a browser.
        if (DataUtils.isNullOrEmpty(pointReward.getProgramLink()) || DataUtils.isNullOrEmpty(pointReward.getProgramLinkLabel())) {
            programLink.setVisibility(View.GONE);
        } else {
            SpannableString pointsProgramLinkUnderlined = new SpannableString(pointReward.getProgramLinkLabel());
            pointsProgramLinkUnderlined.setSpan(new UnderlineSpan(), 0, pointsProgramLinkUnderlined.length(), 0);
            programLink.setText(pointsProgramLinkUnderlined);
            programLink.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // pointReward is read when the link is tapped, not when the listener is
                    // created.
                    ActivityUtil.openBrowser(RewardsPoints.this, pointReward.getProgramLink());
                }
            });
        }

        // Adds all points together and then to the content view
        for (int i = 0; i < pointReward.getPoints().size(); i++) {
            // Each point value adds one right-aligned amount row to amountGroup and one expiration
            // row to expireGroup, so rows pair up by index. For example, amounts 10.5 and 4.25
            // give rows "10.50" and "4.25" and a total of "14.75"; an empty list gives "0.00".
            TextView points = new TextView(this);
            points.setText(df.format(((PointValue) pointReward.getPoints()
                    .get(i)).getAmount()));
            points.setTextSize(13);
            points.setGravity(Gravity.RIGHT);
            points.setTextColor(getResources().getColor(R.color.black));
            amountGroup.addView(points);
            TextView expire = new TextView(this);
            // The expiration date is formatted as MM/dd/yyyy and inserted into the resource's
            // format string.
            expire.setText(String.format(
                    getString(R.string.rewardsScreen_Points_expire_text),
                    DataUtils.getDateStringFromDate(
                            ((PointValue) pointReward.getPoints()
                            .get(i)).getExpiration(),
                            "MM/dd/yyyy", null)));
            expire.setTextSize(13);
            expire.setTextColor(getResources().getColor(R.color.black));
            expireGroup.addView(expire);
            // Added to the field rather than to a local, so the total also includes anything
            // already summed on this activity.
            totalPoints += ((PointValue) pointReward.getPoints().get(i)).getAmount();
        }
        sum.setText(df.format(totalPoints));
    }

    private void setZeroPointsScreenElementsContent() {
        // The link label and the informational text come from HTML string resources; the link
        // target is the retailer setting "RewardsInfoLink", read when the link is tapped.
        infoLink.setText(Html.fromHtml(getResources().getText(R.string.rewardsInfoScreen_link_text).toString()));
        infoLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtil.openBrowser(RewardsPoints.this, ConfigurationManager.getInstance().getRetailerConfigValueForKey("RewardsInfoLink"));
            }
        });
        informationalText.setText(Html.fromHtml(getResources().getText(R.string.rewardsInfoScreen_info_text).toString()));
    }

    /**
     * Private class to handle the downloading of product images.
     */
    private class DownloadProductImageTask extends DownloadImageTask {
        /**
         * The reward whose image is being downloaded, kept so the finished bitmap can be stored on
         * it.
         */
        private Reward reward;

        private DownloadProductImageTask(final Reward theProduct) {
            super();
            reward = theProduct;
        }

        @Override
        protected void onPostExecute(final Bitmap result) {

            super.onPostExecute(result);

            // A null result leaves the view unchanged; otherwise the bitmap is stored on the
            // reward and shown in the image view bound by inflatePointsScreenElements.
            if (result != null) {
                reward.setFullImage(result);
                image.setImageBitmap(result);
            }
        }
    }
}
