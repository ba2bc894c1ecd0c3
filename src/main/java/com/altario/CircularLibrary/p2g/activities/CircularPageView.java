/*
 * Hosts the circular browsing screen. On create it turns on hardware acceleration for the window,
 * opens a cover browse fragment in the main container, sets the ad page and caches the GL
 * renderer's maximum texture size. Fragments can push further fragments through requestFragment,
 * set the title bar text through setTitle and read the cached size. Back pops the fragment stack
 * while it holds more than two entries; otherwise it navigates to Featured or scrolls the slider.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.widget.TextView;

import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.fragments.CircularCoverBrowseFragment;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.AdConstants;
import com.altario.CircularLibrary.util.DisplayUtils;
import com.altario.CircularLibrary.util.GAUtils;

public class CircularPageView extends P2GSlideMain {

    /**
     * Read once in onCreate from DisplayUtils; getMaxGLTextureSize returns this cached value
     * instead of querying again.
     */
    private int maxGLTextureSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enable hardware acceleration for this window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);    
        openFragment(R.id.circular_page_view_main_container, new CircularCoverBrowseFragment(), false, null);
        adPage = AdConstants.CIRCULAR_AD_PAGE_NUMBER;
        maxGLTextureSize = DisplayUtils.getGLRendererMaxSize();
    }
    
    @Override
    public void onResume() {
        
        super.onResume();
        GAUtils.trackPage("/planning/circular/");
        setTitle(getResources().getString(R.string.mainWindow_tabBar_specialsText));
    }

    @Override
    public void onBackPressed() {
        // For example, three entries pop to two and the title is reset to the specials text; at
        // two or fewer, back leaves the fragments alone.
        if(getSupportFragmentManager().getBackStackEntryCount() > 2)
        {
            getSupportFragmentManager().popBackStack();
            setTitle(getResources().getString(R.string.mainWindow_tabBar_specialsText));
        }
        else{
            if(isSliderOpened)
            {
                ActivityUtil.navigate(this, Featured.class, true, R.anim.slide_out_right, R.anim.slide_in_left, true);
            }
            else
            {
                sideSlideLayout.scroll();
            }
        }
    }
    
    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.p2g_circular_page_layout;
    }

    @Override
    public String getMessage()
    {
        return getResources().getString(R.string.signInAlert_shoppingListItem);
    }
    
    public void requestFragment(int layoutId, Fragment nextFragment) {
        openFragment(layoutId, nextFragment, false, null);
    }

    /**
     * A String argument selects this overload, which writes into the custom title bar view looked
     * up on each call.
     */
    public void setTitle(String title) {
        TextView titleText = (TextView) findViewById(R.id.title_bar_title_text);
        titleText.setText(title);
    }
    
    public int getMaxGLTextureSize() {
        return maxGLTextureSize;
    }
}
