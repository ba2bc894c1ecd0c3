/*
 * Builds a carousel of up to three ads that swipes itself, shows a generic image when no ad loads,
 * and opens recipe details when an ad asks for a recipe. loadAdCarousel starts three ad loads, and
 * each load result, or a 5-second timeout, leads to setAdCarousel, which is guarded by the
 * adLoadingDone flag. setAdCarousel sorts the loaded ads back into request order, fills the pager,
 * adds page indicators and starts swipeTimer, which onPause cancels and onResume restarts. The
 * recipe receivers are built in onCreate, registered by getRecipeDetailsFromAd and unregistered in
 * onPause.
 */
package com.altario.CircularLibrary.common.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.activities.P2GSlideMain;
import com.altario.CircularLibrary.p2g.activities.RecipeDetails;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.RecipesManager;
import com.altario.CircularLibrary.p2g.gui.adapters.HomeScreenViewPagerAdapter;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.DisplayUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseAdCarouselActivity extends P2GSlideMain {
    private BroadcastReceiver carouselRecipeErrorReceiver;
    private IntentFilter carouselRecipeErrorFilter;
    private BroadcastReceiver carouselRecipeReadyReceiver;
    private IntentFilter carouselRecipeReadyFilter;

    /**
     * Number of ad requests made and the completion count that triggers setAdCarousel.
     */
    private final int NUM_PAGES = 3;
    private ViewPager pager;
    private Timer swipeTimer;
    private Timer adsTimeoutTimer;
    private int currentPage;
    /**
     * Holds only the ads that loaded, in the order their callbacks arrived, until setAdCarousel
     * sorts them.
     */
    private LinkedList<PublisherAdView> adViewArray;
    /**
     * Counts finished requests, successful or failed, so the carousel is built once all three have
     * answered.
     */
    private int adCounter;
    /**
     * Set at the end of setAdCarousel; from then on late ad callbacks and the timeout do nothing.
     */
    private boolean adLoadingDone;
    private int genericImageResourceId;
    private LinearLayout indicatorLayout;
    /**
     * The indicator currently drawn as selected, so setIndicator can reset it when the page
     * changes.
     */
    private ImageView selectedIndicator;
    public BaseAdCarouselActivity() {
        currentPage = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRecipeReceivers();
    }

    @Override
    protected void onPause() {
        if (swipeTimer != null) {
            swipeTimer.cancel();
            swipeTimer.purge();
        }

        // Releases the receivers registered by getRecipeDetailsFromAd so they don't keep firing
        // while the activity is paused.
        ActivityUtil.unregisterBroadcastReceiver(this, carouselRecipeReadyReceiver);
        ActivityUtil.unregisterBroadcastReceiver(this, carouselRecipeErrorReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // swipeTimer is only created when more than one ad is shown, so auto-swipe is restarted
        // only for such a carousel.
        if (swipeTimer != null) {
            startTimer();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        // The base class supplies no layout of its own.
        return 0;
    }

    /**
     * Requests for recipe details. If successful, goes to the RecipeDetails page, otherwise handles recipe details error response.
     *
     * @param recipeID The recipe ID of the recipe displayed in the ad.
     */
    public void getRecipeDetailsFromAd(final String recipeID) {
        super.getRecipeDetailsFromAd(recipeID);
        // register receivers
        registerCarouselRecipeReceivers();
        ActivityUtil.showProgressDialog(this);
        RecipesManager.getInstance().retrieveRecipeDetails(Long.parseLong(recipeID));
    }

    /**
     * Initiates load of multiple ads for the ad carousel.
     *
     * @param pager                     The ViewPager ad carousel is set to.
     * @param genericImageResourceId    If Ads Load fails, this image will be shown in place of an Ad.
     */
    public void loadAdCarousel(ViewPager pager, int genericImageResourceId) {
        this.pager = pager;
        this.genericImageResourceId = genericImageResourceId;
        adViewArray = new LinkedList<>();
        // i runs from 1 to 3; the tag i-1 (0 to 2) is used later to restore request order, and i
        // itself is passed to the ad request.
        for (int i = 1; i <= NUM_PAGES; i++) {
            AdSize adSize = new AdSize(getResources().getInteger(R.integer.google_ads_width_carousel), getResources().getInteger(R.integer.google_ads_height_carousel));
            PublisherAdView adView = new PublisherAdView(this);
            adView.setAdSizes(adSize);
            adView.setTag(i-1);
            adView.setAdUnitId(
                    ConfigurationManager.getInstance().getAppConfigValueForKey("CarouselP2GAdUnitID"));
            adView.setAppEventListener(this);
            adView.setAdListener(new CustomAdListener(adView) {
                                     @Override
                                     public void onAdLoaded() {
                                         // Once the carousel has been built, late results are
                                         // ignored so the adapter's list is not changed.
                                         if (!adLoadingDone) {
                                             adViewArray.add(getAdView());
                                             adCounter++;
                                             if(adCounter == NUM_PAGES){
                                                 setAdCarousel();
                                             }
                                         }
                                     }

                                     @Override
                                     public void onAdFailedToLoad(int errorCode) {
                                         if (!adLoadingDone) {
                                             adCounter++;
                                             if(adCounter == NUM_PAGES){
                                                 setAdCarousel();
                                             }
                                         }
                                     }
                                 }

            );

            // The timeout timer is replaced on each pass, so only one stays pending, counted from
            // the last ad request.
            if (adsTimeoutTimer != null) {
                adsTimeoutTimer.cancel();
                adsTimeoutTimer.purge();
            }
            adsTimeoutTimer = new Timer();
            int timeoutTime = 5000;
            adsTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the view work is moved to the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!adLoadingDone) {
                                setAdCarousel();
                            }
                        }
                    });
                }
            }, timeoutTime);
            // adPage comes from the superclass.
            adView.loadAd(ActivityUtil.getAdRequest(0, false, adPage, i,  1));
        }
    }

    private void setAdCarousel() {
        // Stops a pending timeout so it can't try to build the carousel a second time.
        if(adsTimeoutTimer != null) {
            adsTimeoutTimer.cancel();
            adsTimeoutTimer.purge();
        }

        if (adViewArray != null && !adViewArray.isEmpty()) {
            // Callbacks can arrive in any order; tags 2, 0, 1 are sorted back to 0, 1, 2 so ads
            // keep their request position. Tags are unique, so the comparator never needs to
            // return 0.
            Collections.sort(adViewArray, new Comparator<PublisherAdView>() {
                @Override
                public int compare(PublisherAdView lhs, PublisherAdView rhs) {
                    return (Integer) lhs.getTag() < (Integer) rhs.getTag() ? -1 : 1;
                }
            });
            HomeScreenViewPagerAdapter pagerAdapter = new HomeScreenViewPagerAdapter(getSupportFragmentManager(), adViewArray);
            pager.setAdapter(pagerAdapter);
            // With three pages, a limit of 2 keeps every page alive from any position, so loaded
            // ad views are not torn down.
            pager.setOffscreenPageLimit(2);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageSelected(int position) {
                    // Keeps currentPage in step with manual swipes, so auto-swipe continues from
                    // the page the user chose.
                    currentPage = position;
                    setIndicator(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) { }
            });

            pager.setOnTouchListener
                    (new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            // Any touch stops auto-swipe until onResume starts it again; returning
                            // false still lets the pager handle the gesture.
                            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                                    || action == MotionEvent.ACTION_UP) {

                                // Disallow the touch request for parent scroll on touch of child view
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                if (swipeTimer != null) {
                                    swipeTimer.cancel();
                                    swipeTimer.purge();
                                }
                            }
                            return false;
                        }
                    });

            LayoutInflater inflater = getLayoutInflater();
            // A single ad is shown alone, with no indicators and no auto-swipe; indicatorLayout is
            // only set here.
            if (adViewArray.size() > 1) {
                indicatorLayout = (LinearLayout) findViewById(R.id.ad_page_indicator_layout);
                for (int i = 0; i < adViewArray.size(); i++) {
                    indicatorLayout.addView(inflater.inflate(R.layout.common_pager_indicator,
                            indicatorLayout, false));
                }
                setIndicator(0);
                startTimer();
            }
        }
        else {
            // Fallback when no ad loaded: the generic image is scaled to screen width, e.g. 1080
            // px display and 540 px bitmap give a factor of 2.0.
            pager.setVisibility(View.GONE);
            ImageView noAdsImage = (ImageView) findViewById(R.id.no_ads_image);
            Bitmap noAdsImageBitmap = BitmapFactory
                    .decodeResource(getResources(), genericImageResourceId);
            float scalingFactor = (float) DisplayUtils.getDisplayWidth(this) / noAdsImageBitmap.getWidth();
            noAdsImage.setImageBitmap(DisplayUtils.resizeBitmap(noAdsImageBitmap, scalingFactor));
            noAdsImage.setVisibility(View.VISIBLE);
        }
        // Set after either branch, so every later callback or timeout skips setAdCarousel.
        adLoadingDone = true;
    }

    /**
     * Resets the previously selected dot, then highlights the child at position; getChildAt
     * returns null when position is out of range, which the second check covers.
     */
    private void setIndicator(int position) {
        if (selectedIndicator != null) {
            selectedIndicator.setImageResource(R.drawable.indicator_shape);
        }
        selectedIndicator = (ImageView) indicatorLayout.getChildAt(position);
        if (selectedIndicator != null) {
            selectedIndicator.setImageResource(R.drawable.indicator_shape_selected);
        }
    }

    /**
     * Processes recipe details error response.
     */
    protected abstract void onRecipeDetailsErrorResponse();

    /**
     * Initializes variables for recipe carousel error/ready receivers.
     */
    private void initRecipeReceivers() {
        // initialize recipe details ready broadcast receiver
        if (carouselRecipeReadyReceiver == null) {
            // On success the progress dialog is closed and the recipe details screen is opened.
            carouselRecipeReadyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ActivityUtil.hideProgressDialog(BaseAdCarouselActivity.this);
                    ActivityUtil.navigate(BaseAdCarouselActivity.this, RecipeDetails.class,
                            false, R.anim.slide_in_right, R.anim.slide_out_left);
                }
            };
        }

        // initialize recipe details ready broadcast intent filter
        if (carouselRecipeReadyFilter == null) {
            carouselRecipeReadyFilter = new IntentFilter(BusinessConstants.NTF_RECIPE_DETAILS_READY);
        }

        // initialize recipe details error broadcast receiver
        if (carouselRecipeErrorReceiver == null) {
            // On error the dialog is closed and the subclass decides what to show.
            carouselRecipeErrorReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    ActivityUtil.hideProgressDialog(BaseAdCarouselActivity.this);
                    onRecipeDetailsErrorResponse();
                }
            };
        }

        // initialize recipe details error broadcast intent filter
        if (carouselRecipeErrorFilter == null) {
            carouselRecipeErrorFilter = new IntentFilter(BusinessConstants.NTF_RECIPE_DETAILS_ERROR);
        }
    }

    private void registerCarouselRecipeReceivers() {
        registerReceiver(carouselRecipeReadyReceiver, carouselRecipeReadyFilter);
        registerReceiver(carouselRecipeErrorReceiver, carouselRecipeErrorFilter);
    }

    /**
     * Any running timer is cancelled first so two timers never advance the pager at once.
     */
    private void startTimer() {

        if (swipeTimer != null) {
            swipeTimer.cancel();
            swipeTimer.purge();
        }

        if (adViewArray != null && adViewArray.size() > 1) {
            // The Handler is created on the UI thread here, so Update runs there even though the
            // timer fires on its own thread.
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {
                    // Wraps around: with 3 ads, page 2 advances to 3, which equals the size, so
                    // the pager jumps to 0 without animation rather than scrolling back through
                    // every page.
                    currentPage++;
                    if (currentPage == adViewArray.size()) {
                        currentPage = 0;
                        pager.setCurrentItem(currentPage, false);
                    } else {
                        pager.setCurrentItem(currentPage, true);
                    }
                }
            };

            // This will create a new Thread
            swipeTimer = new Timer();

            // This enables auto slide.
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Fires first after 5 seconds, then every 5 seconds.
                    handler.post(Update);
                }
            }, 5000, 5000);
        }
    }

    /**
     * Keeps a reference to its ad view so the load callbacks can add that exact view to
     * adViewArray.
     */
    class CustomAdListener extends AdListener {
        private PublisherAdView adView;
        CustomAdListener(PublisherAdView adView) {
            this.adView = adView;
        }

        public PublisherAdView getAdView() {
            return adView;
        }
    }
}
