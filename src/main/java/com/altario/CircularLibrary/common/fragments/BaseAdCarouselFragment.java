/*
 * Shows a carousel of up to three publisher ads in a ViewPager and handles the broadcasts that
 * report recipe details as ready or failed. loadAdCarousel requests every ad at once and counts
 * each success or failure. When all have answered, or the 5000 ms timeout fires first,
 * setAdCarousel builds the pager from whatever loaded. It adds one indicator dot per ad and starts
 * a timer that swipes every 5 seconds; if no ad loaded, it shows a scaled generic image instead.
 * Subclasses must set rootView, inflater and parentActivity before loadAdCarousel runs, because
 * the loading callbacks and setAdCarousel use them.
 */
package com.altario.CircularLibrary.common.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.altario.CircularLibrary.common.activities.Main;
import com.altario.CircularLibrary.p2g.activities.RecipeDetails;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.gui.adapters.HomeScreenViewPagerAdapter;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.DisplayUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseAdCarouselFragment extends Fragment {
    /**
     * Number of ads requested per load; adCounter is compared to it to tell when every request has
     * answered.
     */
    final private int NUM_PAGES = 3;
    /**
     * Only ads that loaded are added, so it can hold fewer than NUM_PAGES views, in whatever order
     * their callbacks arrived.
     */
    private LinkedList<PublisherAdView> adViewArray;
    private Timer swipeTimer, adsTimeoutTimer;
    private LinearLayout indicatorLayout;
    private ImageView selectedIndicator;
    private ViewPager pager;
    private int currentPage = 0, adCounter;
    /**
     * Becomes true once setAdCarousel has run, so late load callbacks or the timeout cannot build
     * the carousel a second time.
     */
    private boolean adLoadingDone;
    private BroadcastReceiver carouselRecipeReadyReceiver;
    private IntentFilter carouselRecipeReadyFilter;
    private BroadcastReceiver carouselRecipeErrorReceiver;
    private IntentFilter carouselRecipeErrorFilter;
    private int genericImageResourceId, adPage;

    protected abstract void onRecipeDetailsErrorResponse();

    protected View rootView;
    protected LayoutInflater inflater;
    protected Main parentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initRecipeReceivers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // swipeTimer is cancelled but never set back to null, so a non-null value here means a
        // carousel with more than one ad was built earlier and auto-swiping should resume.
        if (swipeTimer != null)
            startTimer();
    }

    @Override
    public void onPause() {
        if (swipeTimer != null) {
            swipeTimer.cancel();
            swipeTimer.purge();
        }
        ActivityUtil.unregisterBroadcastReceiver(parentActivity, carouselRecipeReadyReceiver);
        ActivityUtil.unregisterBroadcastReceiver(parentActivity, carouselRecipeErrorReceiver);
        super.onPause();
    }

    /**
     * Resets the counters and the ad list, so calling it again starts a fresh load and does not
     * add to the previous one.
     */
    public void loadAdCarousel(ViewPager pager, int genericImageResourceId) {

        this.pager = pager;
        this.genericImageResourceId = genericImageResourceId;
        adCounter = 0;
        adLoadingDone = false;
        currentPage = 0;
        adViewArray = new LinkedList<>();
        for (int i = 1; i <= NUM_PAGES; i++) {
            AdSize adSize = new AdSize(getResources().getInteger(R.integer.google_ads_width_carousel), getResources().getInteger(R.integer.google_ads_height_carousel));
            PublisherAdView adView = new PublisherAdView(parentActivity);
            adView.setAdSizes(adSize);
            // The tag records the request order 0, 1, 2, which setAdCarousel sorts by, since load
            // callbacks can arrive in any order.
            adView.setTag(i - 1);
            adView.setAdUnitId(ConfigurationManager.getInstance().getAppConfigValueForKey("CarouselS2GAdUnitID"));
            adView.setAppEventListener(parentActivity);
            CustomAdListener adListener = new CustomAdListener(adView) {
                @Override
                public void onAdLoaded() {
                    // Ignores ads that arrive after the timeout has already built the carousel.
                    if (!adLoadingDone) {
                        adViewArray.add(getAdView());
                        adCounter++;
                        // Counting failures as well as successes lets the carousel appear as soon
                        // as all three have answered. For example, with one failure and two loads,
                        // the third callback brings adCounter to 3 and the carousel shows two ads.
                        if (adCounter == NUM_PAGES) {
                            setAdCarousel();
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (!adLoadingDone) {
                        adCounter++;
                        if (adCounter == NUM_PAGES) {
                            setAdCarousel();
                        }
                    }
                }
            };
            // Each pass replaces the timeout timer, so only the one scheduled on the last pass
            // stays live, and the 5000 ms deadline counts from the last request.
            if (adsTimeoutTimer != null) {
                adsTimeoutTimer.cancel();
                adsTimeoutTimer.purge();
            }
            adsTimeoutTimer = new Timer();
            int timeout = 5000;
            adsTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on a background thread, so the carousel is built on the UI
                    // thread.
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!adLoadingDone)
                                setAdCarousel();
                        }
                    });
                }
            }, timeout);
            adView.setAdListener(adListener);
            adView.loadAd(ActivityUtil.getAdRequest(0, false, adPage, i, 1));
        }
    }

    /**
     * Keeps the view it listens to, so the onAdLoaded override can add that exact view to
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

    /**
     * Called from the last load callback or from the timeout, whichever comes first. It stops the
     * pending timeout so the carousel is not built again.
     */
    private void setAdCarousel() {
        if (adsTimeoutTimer != null) {
            adsTimeoutTimer.cancel();
            adsTimeoutTimer.purge();
        }
        // When the fragment is no longer attached, it skips the view work but still sets
        // adLoadingDone below.
        if (isAdded()) {
            if (adViewArray != null && !adViewArray.isEmpty()) {
                Collections.sort(adViewArray, new Comparator<PublisherAdView>() {
                    @Override
                    public int compare(PublisherAdView lhs, PublisherAdView rhs) {
                        // Sorts by the request index set in loadAdCarousel, so the pages follow
                        // request order and not arrival order.
                        return (Integer) lhs.getTag() < (Integer) rhs.getTag() ? -1 : 1;
                    }
                });
                HomeScreenViewPagerAdapter pagerAdapter = new HomeScreenViewPagerAdapter(parentActivity.getSupportFragmentManager(), adViewArray);
                pager.setAdapter(pagerAdapter);
                // Two pages on each side of the current one covers all three possible ads, so none
                // is destroyed and rebuilt while swiping.
                pager.setOffscreenPageLimit(2);
                pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Do nothing
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Do nothing
                    }

                    @Override
                    public void onPageSelected(int position) {
                        currentPage = position;
                        setIndicator(position);
                    }
                });
                pager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // To disable drawer swipe behavior when ads are being touched
                        int act = event.getAction();
                        if (act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE
                                || act == MotionEvent.ACTION_UP) {
                            // Keeps parent views such as the drawer from taking the gesture, and
                            // stops auto-swiping once the user touches an ad. It returns false so
                            // the pager still handles the swipe itself.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            if (swipeTimer != null) {
                                swipeTimer.cancel();
                                swipeTimer.purge();
                            }
                        }
                        return false;
                    }
                });
                // With a single ad there are no dots and no auto-swipe timer.
                if (adViewArray.size() > 1) {
                    indicatorLayout = (LinearLayout) rootView.findViewById(R.id.ad_page_indicator_layout);
                    // A reload builds the carousel again, so the dots of the previous load go first.
                    indicatorLayout.removeAllViews();
                    for (int i = 0; i < adViewArray.size(); i++)
                        indicatorLayout.addView(inflater.inflate(R.layout.common_pager_indicator, indicatorLayout, false));
                    setIndicator(0);
                    startTimer();
                }
            } else {
                pager.setVisibility(View.GONE);
                ImageView imageViewNoAds = (ImageView) rootView.findViewById(R.id.no_ads_image);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), genericImageResourceId);
                // Scales the fallback image to the full display width; for example, a 540 px wide
                // bitmap on a 1080 px display gives a ratio of 2.0.
                float widthRatio = (float) DisplayUtils.getDisplayWidth(parentActivity) / bitmap.getWidth();
                imageViewNoAds.setImageBitmap(DisplayUtils.resizeBitmap(bitmap, widthRatio));
                imageViewNoAds.setVisibility(View.VISIBLE);
            }
        }
        // Setting this flag to true so messages from async tasks still in progress will be ignored
        adLoadingDone = true;
    }

    /**
     * The null checks keep the same receiver objects across calls, so the instances unregistered
     * in onPause are the ones that were registered.
     */
    private void initRecipeReceivers() {

        if (carouselRecipeReadyReceiver == null) {
            carouselRecipeReadyReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // On recipe details ready, it closes the progress dialog and opens
                    // RecipeDetails; on error, it hands off to the subclass through
                    // onRecipeDetailsErrorResponse.
                    ActivityUtil.hideProgressDialog(parentActivity);
                    ActivityUtil.navigate(parentActivity, RecipeDetails.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
                }
            };
        }
        if (carouselRecipeReadyFilter == null) {
            carouselRecipeReadyFilter = new IntentFilter(BusinessConstants.NTF_RECIPE_DETAILS_READY);
        }
        if (carouselRecipeErrorReceiver == null) {
            carouselRecipeErrorReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ActivityUtil.hideProgressDialog(parentActivity);
                    onRecipeDetailsErrorResponse();
                }
            };
        }
        if (carouselRecipeErrorFilter == null) {
            carouselRecipeErrorFilter = new IntentFilter(BusinessConstants.NTF_RECIPE_DETAILS_ERROR);
        }
    }

    /**
     * Registers both receivers on the parent activity; onPause unregisters the same pair.
     */
    private void registerCarouselRecipeReceivers() {

        parentActivity.registerReceiver(carouselRecipeReadyReceiver, carouselRecipeReadyFilter);
        parentActivity.registerReceiver(carouselRecipeErrorReceiver, carouselRecipeErrorFilter);
    }

    /**
     * Cancels any running swipe timer first, so at most one timer advances the pager.
     */
    private void startTimer() {
        if (swipeTimer != null) {
            swipeTimer.cancel();
            swipeTimer.purge();
        }
        if (adViewArray != null && adViewArray.size() > 1) {
            // The Handler is tied to the calling thread's looper (the UI thread in onResume and
            // setAdCarousel), so page changes posted from the timer thread run there.
            final Handler handler = new Handler();
            final Runnable update = new Runnable() {
                public void run() {
                    currentPage++;
                    // With three ads, the page goes 0 to 1 to 2 with animation. The next tick
                    // makes currentPage 3, which equals the size, so it jumps back to 0 without
                    // animation.
                    if (currentPage == adViewArray.size()) { // Do not animate when changing from last page to first page
                        currentPage = 0;
                        pager.setCurrentItem(currentPage, false);
                    } else
                        pager.setCurrentItem(currentPage, true);
                }
            };
            swipeTimer = new Timer();
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(update);
                }
            }, 5000, 5000);
        }
    }

    /**
     * Resets the previously selected dot to the plain shape and highlights the dot at ix.
     * getChildAt returns null for an index out of range, and then no dot is highlighted.
     */
    private void setIndicator(int ix) {
        if (selectedIndicator != null) selectedIndicator.setImageResource(R.drawable.indicator_shape);
        selectedIndicator = (ImageView) indicatorLayout.getChildAt(ix);
        if (selectedIndicator != null) selectedIndicator.setImageResource(R.drawable.indicator_shape_selected);
    }

    public int getAdPage() {
        return adPage;
    }

    /**
     * The ad page is passed into each ad request, so it must be set before loadAdCarousel to take
     * effect.
     */
    public void setAdPage(int adPage) {
        this.adPage = adPage;
    }
}
