/*
 * Base for menu fragments that build rows from configured items and act on a pending sign-in
 * action when resumed. Subclasses turn configuration strings into GenericMenuItem objects with
 * mapMenuEntry, order them with the sort helpers and inflate rows whose tag is the item. They put
 * the rows in tileViewsList, and onResume finds them there by the item's MenuEnum tag. Clicks
 * clear the activity each manager would otherwise resume.
 */
package com.altario.CircularLibrary.common.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.common.activities.Main;
import com.altario.CircularLibrary.p2g.activities.Featured;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

public class BaseMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in the constructor, so it is available before the fragment is attached.
     */
    protected ConfigurationManager configurationManager;
    protected Main baseActivity;
    protected Resources res;
    protected LayoutInflater inflater;
    protected View tile;
    protected View fragmentRootView;
    protected List<GenericMenuItem> menuItemsList;
    /**
     * Created in onCreate and filled by subclasses; onResume searches it for the tile matching a
     * pending sign-in action.
     */
    protected List<View> tileViewsList;

    public BaseMenuFragment() {
        configurationManager = ConfigurationManager.getInstance();
    }

    /**
     * Prefixes that end in "id=", so a package name is appended to form the store link.
     */
    public static final String MARKET_URL = "market://details?id=";
    public static final String GOOGLE_PLAY_URL = "http://play.google.com/store/apps/details?id=";
    public static final String FOUR_SQUARE_PACKAGE_NAME = "com.joelapenna.foursquared";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        tileViewsList = new ArrayList<>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means the fragment can only be attached to a Main activity; any other activity
        // throws ClassCastException here.
        baseActivity = (Main) activity;
        res = getResources();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Acts only when the state value for OnShop2Grow is the string "false" and a user is
        // signed in, which is when a sign-in has just completed outside that section.
        if (ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow").equals(Boolean.toString(false)) && SignInManager.getInstance().isUserSignedIn()) { // Not on Shop2Grow
            if (SignInManager.getInstance().getActionWithSignIn() != null) {
                SignInManager.getInstance().setFromSignIn(false);
                switch (SignInManager.getInstance().getActionWithSignIn()) {
                    // Replays the click on the S2G tile, but only when the host activity is
                    // Featured; the pending action is cleared only if that click happens.
                    case S2G_ITEM:
                        // Click on S2G section again
                        for (View view : tileViewsList) {
                            if (((GenericMenuItem) view.getTag()).getTag() == MenuEnum.S2G_ITEM
                                    && baseActivity instanceof Featured) {
                                view.performClick();
                                SignInManager.getInstance().setActionWithSignIn(null);
                            }
                        }
                        break;
                    // Once signed in, the sign-in tile is hidden. Unlike the S2G case, this checks
                    // that the tag is a GenericMenuItem before casting.
                    case SIGN_IN_ITEM:
                        for (View view : tileViewsList) {
                            if (view.getTag() instanceof GenericMenuItem
                                    && ((GenericMenuItem) view.getTag()).getTag() == MenuEnum.SIGN_IN_ITEM) {
                                view.setVisibility(View.GONE);
                                SignInManager.getInstance().setActionWithSignIn(null);
                            }
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Any menu click cancels the return-to-activity targets held by both managers.
        SignInManager.getInstance().setActivityToBeResumed(null);
        StoreManager.getInstance().setActivityToBeResumed(null);
    }

    /**
     * Parses fromConfig as "section;position;disclosure". For example, "2;5;1" gives section 2,
     * position 5 and a disclosure indicator. Missing trailing fields are left unset, and a field
     * that is not a number throws NumberFormatException.
     */
    protected GenericMenuItem mapMenuEntry(String fromConfig, String text,
                                           int image, MenuEnum tag) {
        GenericMenuItem menuItem = new GenericMenuItem();
        menuItem.setText(text);
        menuItem.setImage(image);
        menuItem.setTag(tag);

        StringTokenizer t = new StringTokenizer(fromConfig, ";");
        if (t.hasMoreTokens()) {
            menuItem.setSection(Integer.parseInt(t.nextToken()));
        }

        if (t.hasMoreTokens()) {
            menuItem.setPosition(Integer.parseInt(t.nextToken()));
        }

        if (t.hasMoreTokens()) {
            String temp = t.nextToken();
            int disclosureIndicator = Integer.parseInt(temp);
            // Only the value 1 turns the indicator on; any other number leaves it off.
            if (disclosureIndicator == 1) {
                menuItem.setHasDisclosureIndicator(true);
            }
        }

        return menuItem;
    }

    protected TextView createMenuHeadedViewFromString(String text) {
        // Uses the inflater field, which a subclass must set before calling this.
        TextView view = (TextView) inflater.inflate(R.layout.common_menu_header_seaction, null);
        view.setText(text);
        return view;
    }

    protected View createMenuRowViewFromItem(GenericMenuItem item,
                                             LayoutInflater inflater, int textColor) {
        View v = inflater.inflate(R.layout.common_sliding_menu_entry, null);

        ImageView icon = (ImageView) v.findViewById(R.id.slide_menu_entry_image);
        icon.setImageResource(item.getImage());

        TextView label = (TextView) v.findViewById(R.id.slide_menu_entry_text);
        label.setText(item.getText());
        label.setTextColor(textColor);

        // The disclosure arrow in the layout is hidden unless the item asks for it.
        if (!item.hasDisclosureIndicator()) {
            ImageView disclosureIndicator = (ImageView) v.findViewById(R.id.slide_menu_entry_disclosure_indicator);
            disclosureIndicator.setVisibility(View.GONE);
        }

        // The item is stored as the tag so onResume can find this row by its MenuEnum.
        v.setTag(item);

        return v;
    }

    /**
     * Ascending by position. Collections.sort is stable, so items with equal positions keep their
     * existing order.
     */
    protected void sortMenuItemsByPosition(List<GenericMenuItem> items) {
        Collections.sort(items, new Comparator<GenericMenuItem>() {
            @Override
            public int compare(GenericMenuItem lhs,
                               GenericMenuItem rhs) {
                return lhs.getPosition() < rhs.getPosition() ? -1
                        : (lhs.getPosition() == rhs.getPosition() ? 0 : 1);
            }
        });
    }

    /**
     * Ascending by section. Items in the same section keep their existing relative order because
     * the sort is stable.
     */
    protected void sortMenuItemsBySection(List<GenericMenuItem> items) {
        Collections.sort(items, new Comparator<GenericMenuItem>() {
            @Override
            public int compare(GenericMenuItem lhs,
                               GenericMenuItem rhs) {
                return lhs.getSection() < rhs.getSection() ? -1
                        : (lhs.getSection() == rhs.getSection() ? 0 : 1);
            }
        });
    }

}
