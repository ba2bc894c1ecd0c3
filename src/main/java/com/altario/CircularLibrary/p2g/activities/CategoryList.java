/*
 * Shows the circular's categories and opens the specials screen for the category that is tapped.
 * Each resume registers two broadcast receivers. It then either starts a category download through
 * the SpecialsListManager singleton behind a progress dialog, or shows the categories the manager
 * already holds. The ready broadcast fills the list, or offers OK/retry when the manager's cursor
 * is empty. The error broadcast opens a reusable retry alert. Receivers are unregistered on pause,
 * so broadcasts reach this screen only between resume and pause. A tap copies the chosen category
 * into the manager before starting Specials.
 */
package com.altario.CircularLibrary.p2g.activities;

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

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.WSError;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.SpecialsListManager;
import com.altario.CircularLibrary.p2g.gui.adapters.CircularCategoriesAdapter;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;

public class CategoryList extends P2GSlideMain implements AdapterView.OnItemClickListener {

    /**
     * Built once by showRetryAlert and kept; later errors only replace its message, so at most one
     * such alert exists.
     */
    private AlertDialog retryAlert;
    private CircularCategoriesAdapter adapter;
    private ListView listView;
    /**
     * Created lazily on the first registration and kept, so the same instances are registered on
     * resume and unregistered on pause.
     */
    private BroadcastReceiver categoriesReadyReceiver,categoriesErrorReceiver;
    private IntentFilter categoriesReadyFilter,categoriesErrorFilter;
    /**
     * The list the adapter holds; showCategories refills it in place so notifyDataSetChanged shows
     * the new contents.
     */
    private ArrayList<Category> categoryItems;
   
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) findViewById(R.id.title_bar_title_text);
        title.setText(getResources().getString(R.string.mainWindow_tabBar_specialsText));
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.category_list_adlayout);
        // adView is not declared here, so it comes from the superclass; it is added to this
        // screen's ad container.
        adLayout.addView(adView);
        listView = (ListView) findViewById(R.id.category_list_categories);
        listView.setOnItemClickListener(this);
        
        // The default category image is requested only while the manager has none.
        if(SpecialsListManager.getInstance().getDefaultCategoryImage() == null)
        {
            SpecialsListManager.getInstance().downloadDefaultCategoryImage();
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // A finishing activity registers no receivers, starts no download and logs no page load.
        if(!isFinishing()) 
        {
            // Receivers go up before the download starts so that a quick ready or error broadcast
            // is not missed.
            registerCategoriesReceivers();
            if(SpecialsListManager.getInstance().isDownloadCategoriesNeeded())
            {
                ActivityUtil.showProgressDialog(this);
                SpecialsListManager.getInstance().startCategoriesDownload();
            }
            else
            {   
                showCategories();
            }
            /* 270006: category screen loaded */
            StringBuffer parameters = new StringBuffer();
            parameters.append("<Name>").append(CategoryList.class.getSimpleName()).append("</Name>");
            // The exception is never thrown; frame 0 of its stack trace is onResume itself, giving
            // the line number and method name for the log entry.
            Exception e = new Exception();
            // Whether this entry is logged depends on the app config value for
            // GeneralLoggingEnabled.
            LogManager.getInstance().logInfo(getString(R.string.logMessage_270006), BusinessConstants.LGM_EVENT_PAGE_LOAD, parameters,e.getStackTrace()[0].getLineNumber(), new StringBuffer(CategoryList.class.getName()).append(" ").append(e.getStackTrace()[0].getMethodName()),ConfigurationManager.getInstance().getAppConfigValueForKey("GeneralLoggingEnabled"));
    } 
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
        unregisterCategoriesReceivers();
        // The progress dialog is hidden only when the retry alert was showing; otherwise the
        // broadcast handlers are left to hide it.
        if(retryAlert!=null && retryAlert.isShowing()){
            retryAlert.dismiss();
            ActivityUtil.hideProgressDialog(this);
        }
    }
    
    private void registerCategoriesReceivers()
    {
        // The null checks keep one receiver and filter instance across pause/resume cycles.
        if(categoriesReadyReceiver == null)
        {
            categoriesReadyReceiver = new BroadcastReceiver() {
                
                @Override
                public void onReceive(Context arg0, Intent arg1) {
                    // A ready broadcast alone does not mean data arrived: a cursor count below 1
                    // is handled as a failed load, with OK leaving the screen and retry
                    // downloading again.
                    if(SpecialsListManager.getInstance().getmCategoryCursor().getCount()<1)
                    {
                        ActivityUtil.hideProgressDialog(CategoryList.this);
                        AlertDialog.Builder dialog = new AlertDialog.Builder(CategoryList.this);
                        dialog.setMessage(R.string.message_getSpecialsError);
                        dialog.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // This calls the class's own onBackPressed, which navigates to
                                // Featured or scrolls the side slider depending on isSliderOpened.
                                onBackPressed();
                                
                            }
                        });
                        // Retry restarts the download behind the progress dialog; its outcome
                        // arrives again through these same receivers.
                        dialog.setNegativeButton(R.string.alert_retry, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                ActivityUtil.showProgressDialog(CategoryList.this);
                                SpecialsListManager.getInstance().startCategoriesDownload();
                                
                            }
                        });
                        // Unlike retryAlert, a new dialog is built for every empty result.
                        dialog.create().show();
                    }
                    else
                    {
                        ActivityUtil.hideProgressDialog(CategoryList.this);
                        showCategories();
                    }
                    
                }
            };
        }
        if(categoriesReadyFilter == null)
        {
            categoriesReadyFilter = new IntentFilter(BusinessConstants.NTF_SPM_CATEGORIES_READY);
        }
        if(categoriesErrorReceiver == null)
        {
            categoriesErrorReceiver = new BroadcastReceiver() {
                
                @Override
                public void onReceive(Context arg0, Intent arg1) 
                {
                    WSError error = (WSError) arg1.getSerializableExtra("Error code");
                    // Codes 204, 400 and 404 get the categories-failed message; any other code,
                    // for example 500, gets the connection-error message.
                    if(error.getmErrorCode()==204 || error.getmErrorCode() == 400 || error.getmErrorCode() == 404)
                    {
                        showRetryAlert(DataUtils.getApplicationContext().getString(R.string.message_getSpecialsCategoriesFailed));
                    }
                    else
                    {
                        showRetryAlert(DataUtils.getApplicationContext().getString(R.string.message_connectionErrorShoppingList));
                    }
                    
                }
            };
        }
        if(categoriesErrorFilter == null)
        {
            categoriesErrorFilter = new IntentFilter(BusinessConstants.NTF_SPM_ERROR);
        }
        // Registration runs on every resume and is paired with the unregister calls in onPause.
        registerReceiver(categoriesReadyReceiver, categoriesReadyFilter);
        registerReceiver(categoriesErrorReceiver, categoriesErrorFilter);
    }
    
    private void unregisterCategoriesReceivers()
    {
        ActivityUtil.unregisterBroadcastReceiver(this, categoriesReadyReceiver);
        ActivityUtil.unregisterBroadcastReceiver(this, categoriesErrorReceiver);
    }

    private void showRetryAlert(String message)
    {
        // The first call builds the dialog; later calls only swap the message on the same instance
        // before showing it.
        if(retryAlert == null)
        {     
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                       ActivityUtil.showProgressDialog(CategoryList.this);
                                       SpecialsListManager.getInstance().startCategoriesDownload();
                                    }
                                }).setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Cancel only hides the progress dialog; no download is
                                        // restarted and the current list stays as it is.
                                        ActivityUtil.hideProgressDialog(CategoryList.this);                                        
                                    }
                                })
                                .setMessage(message).setCancelable(false);
            retryAlert = dialog.create();
        }

        else{
            retryAlert.setMessage(message);
        }
        retryAlert.show();
    }

    private void showCategories()
    {
        // Refilled on every call; the adapter keeps this same list. Categories with a count of
        // zero are dropped, so positions refer to this filtered list.
        if(categoryItems == null)
            categoryItems = new ArrayList<Category>();
        categoryItems.clear();
        for(Category c : SpecialsListManager.getInstance().getCategoryList())
        {
            // For example, counts 5, 0 and 3 give a two-item list, so position 1 is the category
            // with count 3.
            if(c.getCount()!=0)
            {
            categoryItems.add(c);
            }
        }
        // The adapter is created once and also serves as the list's scroll listener; later calls
        // only notify it, because it holds the same list object.
        if(adapter == null)
        {
            adapter = new CircularCategoriesAdapter(this,  R.layout.p2g_category_row, categoryItems);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(adapter);
        }
        else
            adapter.notifyDataSetChanged();
    }

    
    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.p2g_category_list;
    }
        
    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
        // Only clicks coming from the category list are handled.
        if(arg0.getId()==listView.getId())
        {
            GAUtils.trackEvent("Category Listing", "Categories","",-1L);
            Intent specials = new Intent(this, Specials.class);
            // A new Category carrying the tapped entry's id, name and count is handed to the
            // manager, not the list element itself.
            Category selectedCategory = new Category();
                selectedCategory.setId(categoryItems.get(pos).getId());
                selectedCategory.setName(categoryItems.get(pos).getName());
                selectedCategory.setCount(categoryItems.get(pos).getCount());
            // The position is an index into the filtered list, not into the manager's full
            // category list.
            specials.putExtra("category_position", pos);
            SpecialsListManager.getInstance().setSelectedCategory(selectedCategory);
            /* 270028: category selected */
            StringBuffer parameters = new StringBuffer();
            parameters.append("<Name>").append(selectedCategory.getName()).append("</Name>");
            parameters.append("<CategoryId>").append(selectedCategory.getId()).append("</CategoryId>");
            Exception e = new Exception();
            // Whether this entry is logged depends on the app config value for
            // CircularsLoggingEnabled.
            LogManager.getInstance().logInfo(getString(R.string.logMessage_270028), BusinessConstants.LGM_EVENT_CIRCULAR_PAGE_CATEGORY_SELECTED, parameters,e.getStackTrace()[0].getLineNumber(), new StringBuffer(CategoryList.class.getName()).append(" ").append(e.getStackTrace()[0].getMethodName()),ConfigurationManager.getInstance().getAppConfigValueForKey("CircularsLoggingEnabled"));
            // The slide animation is applied right after starting Specials so that it replaces the
            // default transition.
            startActivityForResult(specials, 1); 
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        
    }
    
    @Override
    public void onBackPressed() {
        
        // When isSliderOpened is true, back navigates to Featured; otherwise it scrolls the side
        // slide layout and stays on this screen.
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
