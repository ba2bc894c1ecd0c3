/*
 * Shows a reward in one of two layouts chosen by the reward's type. Type 1 fills a points screen
 * with an image, texts, an optional program link, one amount row and one expiry row per point
 * value, and their sum. Type 2 fills a zero-points screen with fixed informational text and a link
 * read from retailer configuration. The reward and a shopping-list flag travel in the fragment
 * arguments, and onCreateView reads them back before choosing a layout, so neither screen is built
 * unless the flag is true. Each screen is set up in two steps that must run in order: look up the
 * views in the inflated root, then fill them. A missing reward bitmap is fetched through
 * FileManager, and the download callback stores it on the reward and shows it.
 */
package com.altario.CircularLibrary.p2g.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.altario.CircularLibrary.util.ActivityUtil;

import java.text.DecimalFormat;

public class RewardsPointsFragment extends Fragment{

    private View mRootView;
    /**
     * Formats amounts and the total with at least one integer digit, exactly two decimals and no
     * grouping, so 5 becomes 5.00 and 1234.5 becomes 1234.50. It is created in onCreateView before
     * either screen is filled.
     */
    private DecimalFormat df;
    /**
     * Running sum of the point amounts. It is reset to zero each time the points screen is filled,
     * so the shown total covers only the current list.
     */
    private double totalPoints;
    /**
     * Gate for onCreateView: unless it is true, no layout is inflated and mRootView is returned
     * unchanged.
     */
    private boolean fromShoppingList;


    //Reward point screen
    private ImageView image;
    private TextView name;
    private TextView description;
    private TextView pointMessage;
    private TextView textString;
    private Button programLink;
    private TextView sum;
    private LinearLayout amountGroup;
    private LinearLayout expireGroup;

    //Reward
    private Reward pointReward;

    //Zero Point Screen
    private Button infoLink;
    private TextView informationalText;



    /**
     * The system makes the fragment through this constructor when it re-creates it (when the
     * phone turns); onCreateView then takes the reward and the flag from the arguments. Without
     * them fromShoppingList stays false and pointReward stays null, so onCreateView inflates
     * nothing.
     */
    public RewardsPointsFragment() {}

    /**
     * Keeps the reward and the flag in fields and also stores them in the arguments bundle under
     * the keys Reward and FromShoppingList. onCreateView reads those same keys back, so the
     * strings must match there.
     */
    public RewardsPointsFragment(Reward reward, boolean fromShoppingList) {
        this.pointReward = reward;
        this.fromShoppingList = fromShoppingList;
        Bundle arguments = new Bundle();
        arguments.putSerializable("Reward", reward);
        arguments.putBoolean("FromShoppingList", fromShoppingList);
        setArguments(arguments);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments take precedence over the fields, so a re-created fragment and a freshly
		// constructed one end up with the same reward and flag.
		if (getArguments() != null) {
			pointReward = (Reward) getArguments().getSerializable("Reward");
			fromShoppingList = getArguments().getBoolean("FromShoppingList");
		}
		df = new DecimalFormat("#########0.00");
        // Reward type 1 selects the points layout and type 2 the zero-points layout. Any other
        // type, like a false flag, leaves mRootView as it was, which is null on a fresh instance,
        // and that value is returned.
        if(fromShoppingList){
            if(pointReward.getRewardType()==1) {
                mRootView = inflater.inflate(R.layout.p2g_rewards_screen_points_fragment, container, false);
                initializePointsScreenContent();
            } else if(pointReward.getRewardType()==2) {
                mRootView = inflater.inflate(R.layout.p2g_rewards_zero_points_fragment, container, false);
                initializeZeroPointsScreenContent();
            }
        }
		return mRootView;
	}

    /**
     * The views must be looked up before they are filled, because setPointsScreenElementsContent
     * dereferences every field that inflatePointsScreenElements assigns.
     */
    private void initializePointsScreenContent(){
        if(fromShoppingList){
        }
        inflatePointsScreenElements();
        setPointsScreenElementsContent();
    }

    private void initializeZeroPointsScreenContent(){
        inflateZeroPointsScreenElements();
        setZeroPointsScreenElementsContent();
    }

    /**
     * Binds the view fields from the points layout. findViewById returns null for an id the
     * inflated layout lacks, and the fill step would then fail on that field.
     */
    private void inflatePointsScreenElements(){
        image = (ImageView) mRootView.findViewById(R.id.rewards_screen_points_image);
        name = (TextView) mRootView.findViewById(R.id.rewards_screen_points_name);
        description = (TextView) mRootView.findViewById(R.id.rewards_screen_points_description);
        pointMessage = (TextView) mRootView.findViewById(R.id.rewards_screen_points_message);
        textString = (TextView) mRootView.findViewById(R.id.rewards_screen_points_text_string);
        programLink = (Button) mRootView.findViewById(R.id.rewards_screen_points_link);
        sum = (TextView) mRootView.findViewById(R.id.rewards_screen_points_total_amount);
        amountGroup = (LinearLayout) mRootView.findViewById(R.id.rewards_screen_points_amount);
        expireGroup = (LinearLayout) mRootView.findViewById(R.id.rewards_screen_points_expiration);
    }

    private void inflateZeroPointsScreenElements(){
        infoLink = (Button) mRootView.findViewById(R.id.rewards_zero_points_program_link);
        informationalText = (TextView) mRootView.findViewById(R.id.rewards_zero_points_informational_text);
    }


    /**
     * Fills each text view from the matching reward field and hides any whose value is null or
     * empty, then builds one pair of rows per point value and the total.
     */
    private void setPointsScreenElementsContent(){

        //IMAGE
        if (DataUtils.isNullOrEmpty(pointReward.getImageUrl())) {
            image.setVisibility(View.GONE);
            name.setPadding(0, 0, 0, 0);
            description.setPadding(0, 0, 0, 0);
        } else {
            // A bitmap already cached on the reward is shown at once. Otherwise a download starts,
            // and its callback both caches and shows the bitmap, so a later showing of the same
            // reward skips the download.
            if (pointReward.getImage() == null) {
                DownloadProductImageTask imageDownloader = new DownloadProductImageTask(pointReward);
                FileManager.getInstance().executeDownLoadImageTask(imageDownloader, pointReward.getImageUrl());
            } else {
                image.setImageBitmap(pointReward.getImage());
            }
        }

        //Name
        if(DataUtils.isNullOrEmpty(pointReward.getName())){
            name.setVisibility(View.GONE);
        } else {
            name.setText(pointReward.getName());
        }

        //Description
        if(DataUtils.isNullOrEmpty(pointReward.getDescription())){
            description.setVisibility(View.GONE);
        } else {
            description.setText(pointReward.getDescription());
        }

        //Message
        if(DataUtils.isNullOrEmpty(pointReward.getMessage())){
            pointMessage.setVisibility(View.GONE);
        } else {
            pointMessage.setText(pointReward.getMessage());
        }

        //TextString
        if(DataUtils.isNullOrEmpty(pointReward.getTextString())){
            textString.setVisibility(View.GONE);
        } else {
            textString.setText(pointReward.getTextString());
        }

        //Link
        if(!DataUtils.isNullOrEmpty(pointReward.getProgramLink()) && !DataUtils.isNullOrEmpty(pointReward.getProgramLinkLabel())){
            SpannableString programLinkUnderlined = new SpannableString(pointReward.getProgramLinkLabel());
            programLinkUnderlined.setSpan(new UnderlineSpan(), 0, programLinkUnderlined.length(), 0);
            programLink.setText(programLinkUnderlined);
            programLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.openBrowser(getActivity(), pointReward.getProgramLink());
                }
            });
        } else {
            programLink.setVisibility(View.GONE);
        }

        // Each PointValue adds one right-aligned amount row to amountGroup and one expiry row to
        // expireGroup at the same index, so the nth amount and the nth expiry belong to the same
        // value. For example, amounts 10 and 2.5 give rows 10.00 and 2.50 and a total of 12.50.
        totalPoints = 0;
        for(int i = 0; i < pointReward.getPoints().size(); i++){

            TextView amount = new TextView(getActivity());
            amount.setText(df.format(((PointValue) pointReward.getPoints().get(i)).getAmount()));
            amount.setTextSize(13);
            amount.setGravity(Gravity.RIGHT);
            amount.setTextColor(getResources().getColor(R.color.black));
            amountGroup.addView(amount);

            TextView expireMessage = new TextView(getActivity());
            // The expiration date is rendered as MM/dd/yyyy and inserted into the
            // rewardsScreen_Points_expire_text format string.
            String expireText = String.format(getString(R.string.rewardsScreen_Points_expire_text), DataUtils.getDateStringFromDate(((PointValue) pointReward.getPoints().get(i)).getExpiration(),"MM/dd/yyyy", null));
            expireMessage.setText(expireText);
            expireMessage.setTextSize(13);
            expireMessage.setTextColor(getResources().getColor(R.color.black));
            expireGroup.addView(expireMessage);

            totalPoints += ((PointValue) pointReward.getPoints().get(i)).getAmount();
        }
        // The total goes through the same formatter as the rows, so it shows two decimals even
        // when every amount is whole.
        sum.setText(df.format(totalPoints));
    }

    /**
     * Both texts come from string resources parsed as HTML, so any markup in them is rendered. The
     * link target is read from retailer configuration under RewardsInfoLink at the moment of the
     * tap, not when the screen is built.
     */
    private void setZeroPointsScreenElementsContent(){

        //INFO LINK
        infoLink.setText(Html.fromHtml(getResources().getText(R.string.rewardsInfoScreen_link_text).toString()));
        infoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.openBrowser(getActivity(), ConfigurationManager.getInstance().getRetailerConfigValueForKey("RewardsInfoLink"));
            }
        });

        //INFORMATIONAL TEXT
        informationalText.setText(Html.fromHtml(getResources().getText(R.string.rewardsInfoScreen_info_text).toString()));
    }

    /**
     * Download task for the reward image. On success it caches the bitmap on the reward captured
     * at creation and sets it on the image field; a null result leaves the view as it was.
     */
    private class DownloadProductImageTask extends DownloadImageTask{
        private Reward reward;

        private DownloadProductImageTask(Reward reward) {
            this.reward = reward;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                reward.setImage(result);
                image.setImageBitmap(result);
            }
        }
    }
}
