/*
 * Shows the reward selected earlier in ShoppingListManager: onCreate reads it, sets a custom title
 * chosen by reward type, adds the shared ad view, then finds the screen's views and fills them
 * from the reward. Each text view and the link button is hidden when its value is null or empty.
 * The image comes from the reward's bitmap when one is set, or else from an asynchronous download
 * whose result is applied when the task finishes. onResume logs a page-load event, and the link
 * button opens the reward's program link in a browser.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.access.persistence.DownloadImageTask;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.ShoppingListManager;
import com.altario.CircularLibrary.util.ActivityUtil;

/**
 * Shows the benefits and balances of the selected reward.
 */
public class Rewards extends P2GSlideMain
{
	private Reward reward;
	private ImageView image;
	private TextView description;
    private TextView name;
    private TextView pointMessage;
    private TextView textString;
    private Button programLink;
    private StringBuffer params;
    
    private static final String REWARD_BENEFITS = "benefits";
    private static final String REWARD_BALANCES = "balances";
    
    /** (non-Javadoc)
     * @see com.altario.CircularLibrary.p2g.activities.P2GSlideMain#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate runs, so any use of this inherited flag during that call
        // already sees false.
        scrollable = false;
        super.onCreate(savedInstanceState);
        
        // Every later method dereferences this reward without a null check, so the manager must
        // hold a selection before this activity starts.
        reward = ShoppingListManager.getInstance().getSelectedReward();

        // Android requires the window feature to be requested before setContentView, and
        // setFeatureInt to come after it; changing this order breaks the custom title.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.p2g_rewards_screen_benefits_balances);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.p2g_custom_title);

        // Reward types other than 0, 3 and 4 match none of the branches below and leave this
        // view's text unchanged.
        TextView customTitle = (TextView) findViewById(R.id.custom_title_text);
        // Reward types: 0 reward, 3 top shopper, 4 fuel rewards.
        if(reward.getRewardType() == 0){
        	customTitle.setText("Reward");
        } else if(reward.getRewardType() == 3){
        	customTitle.setText("Top Shopper");
        } else if(reward.getRewardType() == 4){
        	customTitle.setText("Fuel Rewards");
        }

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.rewards_screen_benefits_balances_ad_linear_layout);
        adLayout.addView(adView);

        // Must run before setScreenElementsContent, which uses the view fields assigned here.
        inflateScreenElements();
        setScreenElementsContent();
    }

    /** (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!isFinishing()){
            // Type 3 is logged as the benefits view and type 0 as the balances view; for any other
            // type params keeps what an earlier resume stored, or null if none did.
            if(reward.getRewardType() == 3){
    			params = new StringBuffer();
                params.append("<Name>").append(Rewards.class.getSimpleName()).append(" benefits").append("</Name>");
    		} else if(reward.getRewardType() == 0){
    		    params = new StringBuffer();
                params.append("<Name>").append(Rewards.class.getSimpleName()).append(" balances").append("</Name>");
    		}
            // The exception is never thrown; its top stack frame supplies the line number and
            // method name passed to the logger.
            Exception ex = new Exception();
            LogManager.getInstance().logInfo(getString(R.string.logMessage_270006), BusinessConstants.LGM_EVENT_PAGE_LOAD, 
                                            params, ex.getStackTrace()[0].getLineNumber(), 
                                            new StringBuffer(Rewards.class.getSimpleName()).append(" ").append(ex.getStackTrace()[0].getMethodName()), 
                                            ConfigurationManager.getInstance().getAppConfigValueForKey("GeneralLoggingEnabled"));
        }
    }

    /** (non-Javadoc)
     * @see com.altario.CircularLibrary.p2g.activities.P2GSlideMain#getLayoutResourceId()
     */
    @Override
    protected int getLayoutResourceId()
    {
        // No layout id is supplied here because onCreate sets the content view itself.
        return 0;
    }

    /** (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The superclass handles the key first; a long press of the menu key is then reported as
        // handled whatever super returned.
        boolean handled = super.onKeyDown(keyCode, event);

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_MENU:
                if (event.isLongPress()) {
                    handled = true;
                }
                break;
        }

        return handled;
    }

    /**
     * Inflates every component represented on the screen.
     */
    private void inflateScreenElements() 
    {
        image = (ImageView)findViewById(R.id.rewards_screen_benefits_balances_image);
        name = (TextView) findViewById(R.id.rewards_screen_benefits_balances_name);
        description = (TextView) findViewById(R.id.rewards_screen_benefits_balances_description);
        pointMessage = (TextView) findViewById(R.id.rewards_screen_benefits_balances_message);
        textString = (TextView) findViewById(R.id.rewards_screen_benefits_balances_text_string);
        programLink = (Button) findViewById(R.id.rewards_screen_benefits_balances_link);
    }
    
    /**
     * Fills every displayed component with its content.
     */
    private void setScreenElementsContent()
    {
    	// Three cases: with no image URL the image view is hidden and the name loses its padding;
    	// with a URL but no bitmap yet the image is downloaded; otherwise the existing bitmap is
    	// shown at once.
    	if(DataUtils.isNullOrEmpty(reward.getImageUrl())){
            image.setVisibility(View.GONE);
            name.setPadding(0,0,0,0);
        } else if(reward.getImage() == null) {
            DownloadProductImageTask imageDownloader = new DownloadProductImageTask(reward);
            FileManager.getInstance().executeDownLoadImageTask(imageDownloader, reward.getImageUrl()); 
        } else {
            image.setImageBitmap(reward.getImage());
        }
        if(DataUtils.isNullOrEmpty(reward.getName()))
            name.setVisibility(View.GONE);
        else
        	name.setText(reward.getName());
        
        if(DataUtils.isNullOrEmpty(reward.getDescription()))
            description.setVisibility(View.GONE);
        else
        	description.setText(reward.getDescription());
        
        if(DataUtils.isNullOrEmpty(reward.getMessage()))
            pointMessage.setVisibility(View.GONE);
        else
        	pointMessage.setText(reward.getMessage());
        
        if(DataUtils.isNullOrEmpty(reward.getTextString()))
            textString.setVisibility(View.GONE);
        else
        	textString.setText(reward.getTextString());
        
        // The button is shown only when both the link and its label are non-empty; for example, a
        // label with no link hides it.
        if(DataUtils.isNullOrEmpty(reward.getProgramLink()) || DataUtils.isNullOrEmpty(reward.getProgramLinkLabel()))
            programLink.setVisibility(View.GONE);
        else
        {
            SpannableString programLinkUnderlined = new SpannableString(reward.getProgramLinkLabel());
            // The underline spans the whole label, from index 0 to its length.
            programLinkUnderlined.setSpan(new UnderlineSpan(), 0, programLinkUnderlined.length(), 0);
            programLink.setText(programLinkUnderlined);
            programLink.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view)
                {
                    ActivityUtil.openBrowser(Rewards.this, reward.getProgramLink());
                }
            });
            
        }
    }
    
    /**
     * Separate thread to download the item image.
     */
    private class DownloadProductImageTask extends DownloadImageTask
    {
        /**
         * The reward that receives the downloaded bitmap; it shadows the activity's field of the
         * same name.
         */
        private Reward reward;
        
        private DownloadProductImageTask(Reward reward)
        {
            this.reward = reward;
        }
        
        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            super.onPostExecute(bitmap);
            // A null bitmap leaves both the image view and the reward unchanged.
            if(bitmap != null)
            {
                reward.setFullImage(bitmap);
                image.setImageBitmap(bitmap);
            }
        }
    }
}
