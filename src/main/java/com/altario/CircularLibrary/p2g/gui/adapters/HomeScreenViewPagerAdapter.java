/*
 * Supplies one page fragment per ad view in a list, so a view pager shows each ad as a slide; the
 * page count is taken from the list size at construction.
 */
package com.altario.CircularLibrary.p2g.gui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.CircularLibrary.p2g.fragments.HomeScreenSlidePageFragment;

import java.util.LinkedList;

/*
* Adapter that initializes the ad view pager
 */
public class HomeScreenViewPagerAdapter extends FragmentPagerAdapter {
    public final static int DELAY=5000;
    private int pagesCount;
    private LinkedList<PublisherAdView> adViews;

    public HomeScreenViewPagerAdapter(FragmentManager mgr, LinkedList<PublisherAdView> views) {
        super(mgr);
        // The count is captured once here, so later changes to the list's size are not reflected
        // by getCount.
        this.pagesCount = views.size();
        this.adViews = views;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call; FragmentPagerAdapter only asks for a position it
        // holds no fragment for.
        return (new HomeScreenSlidePageFragment(this.adViews.get(position)));
    }

    @Override
    public int getCount() {
        return (pagesCount);
    }
}
