/*
 * Screen that lists the user's shopping lists. onCreate sets up the views and registers receivers
 * for the lists-ready and lists-error broadcasts, then starts an async fetch through ListsManager.
 * The result arrives only through those broadcasts: on success the lists cached in ListsManager
 * are bound to the ListView, and on failure either a no-content label or a retry dialog is shown.
 * Tapping a row reads the same cached list by position and opens ProductListing with that list's
 * self link and name.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.MyList;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.CategoryManager;
import com.altario.CircularLibrary.s2g.business.ListsManager;
import com.altario.CircularLibrary.s2g.business.ServicesApiEntryManager;
import com.altario.CircularLibrary.s2g.gui.adapters.MyListsArrayAdapter;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.AdConstants;

import java.util.ArrayList;

public class Lists extends S2GSlideMain implements AdapterView.OnItemClickListener {

    /**
     * Created lazily on the first registration and reused after that, so each filter matches
     * exactly one action.
     */
    private IntentFilter listsReadyFilter;
    private IntentFilter listsErrorFilter;

    private ListView shoppingListsList;
    private TextView noContentLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shoppingListsList = (ListView)findViewById(R.id.lists_screen_category_list);
        shoppingListsList.setOnItemClickListener(this);

        TextView browseBarTitle = (TextView) findViewById(R.id.title_bar_title_text);
        browseBarTitle.setText(getResources().getString(R.string.panelView_myLists_text));

        noContentLabel = (TextView)findViewById(R.id.lists_no_content_label);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.lists_screen_ad_layout);
        // adView is not declared here, so it comes from the base class; this only places it in
        // this screen's ad slot.
        adLayout.addView(adView);

        // Registered before the fetch starts, so the broadcast that reports the fetch result has a
        // listener.
        registerBroadcastReceivers();

        ActivityUtil.showProgressDialog(this);
        getLists();

        adPage = AdConstants.LISTS_AD_PAGE_NUMBER;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBroadcastReceivers();

        // The sign-in flag is cleared right after the dialog is shown, so the dialog appears once
        // per sign-in rather than on every resume.
        if (ServicesApiEntryManager.getInstance().isSignIn()) {
            ActivityUtil.showProgressDialog(this);
            ServicesApiEntryManager.getInstance().setSignIn(false);
        }
    }

    @Override
    public void onBackPressed() {
        // With the slider open, the navigation alert is shown; otherwise the back key scrolls the
        // side layout instead of leaving the screen.
        if(isSliderOpened)
            showP2GNavigationAlert();
        else
            sideSlideLayout.scroll();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.s2g_my_lists_screen;
    }

    @Override
    protected void registerBroadcastReceivers() {
        // The null checks make repeated calls from onCreate and onResume reuse the same receiver
        // objects rather than building new ones.
        if (successBroadcastReceiver == null) {
            successBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context pContext, final Intent pIntent) {
                    // Each receiver still checks the action itself, so an intent with any other
                    // action is ignored.
                    if (pIntent.getAction().equals(BusinessConstants.NTF_LM_LISTS_READY))
                        handleListsReadyResponse();
                }
            };
        }

        if (errorBroadcastReceiver == null) {
            errorBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context pContext, final Intent pIntent) {
                    if (pIntent.getAction().equals(BusinessConstants.NTF_LM_LISTS_ERROR))
                        handleListsErrorResponse(pIntent);
                }
            };
        }

        if (listsReadyFilter == null)
            listsReadyFilter = new IntentFilter(BusinessConstants.NTF_LM_LISTS_READY);

        if (listsErrorFilter == null)
            listsErrorFilter = new IntentFilter(BusinessConstants.NTF_LM_LISTS_ERROR);

        registerReceiver(successBroadcastReceiver, listsReadyFilter);
        registerReceiver(errorBroadcastReceiver, listsErrorFilter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes ListsManager's cached list, which is the same list showLists gave
        // the adapter, so rows and entries line up as long as that cache is unchanged.
        MyList myList = ListsManager.getInstance().getMyLists().get(position);
        Bundle bundle = new Bundle();
        // The list's URL is taken from the "self" entry of its links map; these bundle key strings
        // must match the keys the target screen reads.
        bundle.putString("Url", myList.getLinks().get("self"));
        bundle.putString("MyListName", myList.getName());
        bundle.putString("ActivityContent", "MyLists");

        // The current category is replaced with a blank Category before the product screen opens.
        CategoryManager.getInstance().setCurrentCategory(new Category());
        ActivityUtil.navigate(this, ProductListing.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    //**********************************************************************************************
    // PRIVATE METHODS
    //**********************************************************************************************

    private void getLists() {
        // The dialog stays up until one of the two broadcast handlers hides it.
        ActivityUtil.showProgressDialog(this);
        ListsManager.getInstance().getMyListsFromService();
    }

    private void handleListsReadyResponse() {
        // Sets Lists
        ActivityUtil.hideProgressDialog(this);
        showLists(ListsManager.getInstance().getMyLists());
    }

    private void handleListsErrorResponse(final Intent pIntent) {
        // When the extra is missing the code is -1, which falls through to the error-dialog
        // branch.
        int errorCode = pIntent.getIntExtra("Error code", -1);

        ActivityUtil.hideProgressDialog(this);

        // 204 (no content): the user has no lists
        if (errorCode == 204) {
            noContentLabel.setVisibility(View.VISIBLE);
            noContentLabel.setText(getResources().getString(R.string.message_noList));
            shoppingListsList.setVisibility(View.GONE);
        } else {
            // When the intent carries no ErrorMessage, a generic connection error text is used, so
            // the dialog always has a message.
            ErrorMessage errorMessage = (ErrorMessage)pIntent.getSerializableExtra("Error Message");
            if (errorMessage == null) {
                errorMessage = new ErrorMessage();
                errorMessage.setText(getString(R.string.message_genericConnectionError));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errorMessage.getText())
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Retry runs the whole fetch again, with a new progress dialog, and
                            // the result comes back through the same receivers.
                            getLists();
                        }
                    }).setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    private void showLists(ArrayList<MyList> lists) {
        // An empty result produces the same no-content screen as a 204 error, e.g. zero lists
        // hides the ListView and shows message_noList.
        if (lists.size() != 0) {
            MyListsArrayAdapter adapter = new MyListsArrayAdapter(this, R.layout.s2g_my_lists_row, lists);
            shoppingListsList.setAdapter(adapter);
        } else {
            noContentLabel.setVisibility(View.VISIBLE);
            noContentLabel.setText(getResources().getString(R.string.message_noList));
            shoppingListsList.setVisibility(View.GONE);
        }
    }
}
