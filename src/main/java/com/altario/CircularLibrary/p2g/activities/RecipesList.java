package com.altario.CircularLibrary.p2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Recipe;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.RecipesManager;
import com.altario.CircularLibrary.p2g.gui.adapters.RecipeAdapter;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.DisplayUtils;

/**
 * Handles selecting and searching for Recipes.
 */
public class RecipesList extends P2GSlideMain implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener
{
    private BroadcastReceiver recipesSearchReadyReceiver;
    private IntentFilter recipesSearchReadyFilter;
    private BroadcastReceiver recipesSearchFailedReceiver;
    private IntentFilter recipesSearchFailedFilter;
    private BroadcastReceiver recipeDetailsSuccessReceiver;
    private IntentFilter recipeDetailsSuccessFilter;
    private BroadcastReceiver recipeDetailsErrorReceiver;
    private IntentFilter recipeDetailsErrorFilter;
    public static final int SEARCH_RECIPES = 3;
    public static final int BROWSE_RECIPES = 5;
    private RecipeAdapter adapter;
    private EditText searchEditText;
    private int screenId;
    private LinearLayout mainLayout;
    private int lastPosition;
    private static final int HEADER_FOOTER_SIZE = 1;

    /** (non-Javadoc)
     * @see com.altario.CircularLibrary.p2g.activities.P2GSlideMain#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The intent must carry extras, or getExtras() returns null. A missing SCREEN_ID reads as
        // 0, which matches neither case below, so no adapter is set and the title is left as the
        // layout defines it.
        screenId = getIntent().getExtras().getInt("SCREEN_ID");
        mainLayout = (LinearLayout)findViewById(R.id.recipes_search_fixedImage_layout);
        // Set the title.
        setTitleBar();
        //Set search result text if there are previously searched recipes (return case from RecipeDetails)
        if(RecipesManager.getInstance().getSearchTerm()!=null)
        {
            displaySearchBar(false);
            searchEditText.setText(DataUtils.fromUTF8EncodedString(RecipesManager.getInstance().getSearchTerm())); 
        }
        
        // Create the list that will show our data.
        View header = new View(this);
        ListView recipesListView = (ListView)findViewById(R.id.recipes_list_view);
        // Add the recipes to the list.
        switch(screenId)
        {
            case SEARCH_RECIPES:
                // Inflate and add the header.
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                header = inflater.inflate(R.layout.p2g_recipe_browse_list_header, null);
                header.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
                // Hide the images area since it is not needed.
                RelativeLayout pictureArea = (RelativeLayout)header.findViewById(R.id.recipe_screen_pager_layout);
                pictureArea.setVisibility(View.GONE);
                // Set the category name.
                TextView topInformationText = (TextView)header.findViewById(R.id.top_information_text);
                if(RecipesManager.getInstance().getSearchTerm()!=null && RecipesManager.getInstance().getCurrentCategory()!=null){
                	topInformationText.setText(getResources().getString(R.string.recipes_SearchMessage_text) + " \" " +
                			DataUtils.fromUTF8EncodedString(RecipesManager.getInstance().getSearchTerm()) 
                			+" \" : " + RecipesManager.getInstance().getCurrentCategory());
                }
                // With no recipe list in the manager no adapter is created, and the list view
                // stays without one.
                if(RecipesManager.getInstance().getRecipesList() != null)
                {
                	// Get the list of recipes.
                    adapter = new RecipeAdapter(this, R.layout.p2g_recipe_row, RecipesManager.getInstance().getRecipesList());
                }
                break;
            case BROWSE_RECIPES:
            	if(RecipesManager.getInstance().getRecipesList() != null)
                {
                    adapter = new RecipeAdapter(this, R.layout.p2g_recipe_row, RecipesManager.getInstance().getRecipesList());
                }
                break;
            default:
        }
        // Add ads to top of page.
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.recipes_list_adlayout);
		adLayout.addView(adView); 
		//Create a footer to cope with Custom Spacer in  ListView
		View footer =new View(this);
		footer.setMinimumHeight(HEADER_FOOTER_SIZE);
		footer.setBackgroundColor(getResources().getColor(R.color.couponLoaded_backgroundColor));
		//Add header and footer (for Custom Spacer) to ListView
		recipesListView.addHeaderView(header, null, false);
		recipesListView.addFooterView(footer, null, false);
		// Ad item click listener.
		recipesListView.setOnItemClickListener(this);
		// Add the recipes to the list.
		if(adapter!=null){
			recipesListView.setAdapter(adapter);
			// The adapter also receives scroll events, so it must implement the scroll listener as
			// well.
			recipesListView.setOnScrollListener(adapter);
		}
        // Ad page id of the recipe list screen.
        adPage  = 5;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // A details lookup still pending when the screen was left keeps the details receivers
        // registered. Clearing all four here means a stale
        // broadcast cannot navigate away from this screen after returning to it.
        ActivityUtil.unregisterBroadcastReceiver(this, recipeDetailsErrorReceiver);
        ActivityUtil.unregisterBroadcastReceiver(this, recipeDetailsSuccessReceiver);
        ActivityUtil.unregisterBroadcastReceiver(this, recipesSearchFailedReceiver);
        ActivityUtil.unregisterBroadcastReceiver(this, recipesSearchReadyReceiver);
        if(!isFinishing()){
            StringBuffer params = new StringBuffer();
            params.append("<Name>").append(RecipesList.class.getSimpleName()).append("</Name>");
            Exception ex = new Exception();
            LogManager.getInstance().logInfo(getString(R.string.logMessage_270006), BusinessConstants.LGM_EVENT_PAGE_LOAD,
                                            params, ex.getStackTrace()[0].getLineNumber(), 
                                            new StringBuffer(RecipesList.class.getSimpleName()).append(" ").append(ex.getStackTrace()[0].getMethodName()), 
                                            ConfigurationManager.getInstance().getAppConfigValueForKey("GeneralLoggingEnabled"));
            // This keeps the field and the manager's term in step after returning to the screen.
            // If the user blanked the field, the blank text becomes the stored term. Otherwise the
            // field is reset from the stored term, decoded from its UTF-8 encoded form.
            if(RecipesManager.getInstance().getSearchTerm()!=null){
                if(!RecipesManager.getInstance().getSearchTerm().equals(searchEditText.getText().toString())){
                    if(searchEditText.getText().toString().trim().equals("")){
                        RecipesManager.getInstance().setSearchTerm(searchEditText.getText().toString());
                    }else{
                        searchEditText.setText(DataUtils.fromUTF8EncodedString(RecipesManager.getInstance().getSearchTerm())); 
                    }
                }else{
                    searchEditText.setText(DataUtils.fromUTF8EncodedString(RecipesManager.getInstance().getSearchTerm()));
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        ActivityUtil.unregisterBroadcastReceiver(this, recipesSearchFailedReceiver);
        ActivityUtil.unregisterBroadcastReceiver(this, recipesSearchReadyReceiver);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        ActivityUtil.unregisterBroadcastReceiver(this, recipeDetailsErrorReceiver);
        ActivityUtil.unregisterBroadcastReceiver(this, recipeDetailsSuccessReceiver);
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        switch(screenId)
        {
            case SEARCH_RECIPES:
                Bundle levelTwoSearch = new Bundle();
                // preparing the result for Recipes Categories
                levelTwoSearch.putInt("SCREEN_ID", 4);
                // Go back to the recipes results.
                ActivityUtil.navigate(this, RecipesCategories.class, true, levelTwoSearch,
                                      R.anim.slide_out_right, R.anim.slide_in_left);
                break;
            default:
                // Default back behavior.
                super.onBackPressed();
                break;
        }
    }

    /* (non-Javadoc)
     * @see com.altario.CircularLibrary.p2g.activities.P2GSlideMain#getLayoutResourceId()
     */
    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.p2g_recipes_list;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        // Call the super implementation.
        super.onClick(v);
        // Handle the result based on the view that called this method.
        if (v.getId() == R.id.title_bar_search_button)
        {
            // The main layout holds a single child until displaySearchBar inserts the search bar
            // at index 0, so a count of 1 means the bar is hidden. After insertion the count is 2
            // and the next tap removes the bar.
            if(mainLayout.getChildCount()==1){
                displaySearchBar(false);
                DisplayUtils.showSoftKeyboard(searchEditText, this);
            }else{
                DisplayUtils.hideSoftKeyboard(searchEditText, this);
                displaySearchBar(true);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    	// Position 0 is always the header view, because onCreate adds one on every screen: an
    	// empty View when browsing, the inflated header when searching. Subtracting one turns the
    	// list position into an index into the manager's recipe list, so list position 1 maps to
    	// recipe 0. The footer is added as not selectable, so it never reaches this method.
    	position = position - 1;
        // Disable the row.
        view.setEnabled(false);
        // Register the receiver that will listen for the details ready event.
        registerRecipeDetailsReceiver();
        // Show the progress dialog.
        ActivityUtil.showProgressDialog(this);
        // This is stored after the header offset is removed, so a retry from the alert re-requests
        // the same recipe index.
        lastPosition = position;
        // Make the call to retrieve the details for the recipe this has been clicked.
        RecipesManager.getInstance().retrieveRecipeDetails(((Recipe)RecipesManager.getInstance().getRecipesList().get(position)).getId());
        Log.d("Category", String.valueOf(((Recipe)RecipesManager.getInstance().getRecipesList().get(position)).getId()));
    }

    /**
     * Registers the receivers and filters used for retrieving recipe details.
     */
    private void registerRecipeDetailsReceiver()
    {
        if(recipeDetailsSuccessFilter==null)
        {
            recipeDetailsSuccessFilter = new IntentFilter(BusinessConstants.NTF_RECIPE_DETAILS_READY);
        }
        if(recipeDetailsErrorFilter==null)
        {
            recipeDetailsErrorFilter = new IntentFilter(BusinessConstants.NTF_RECIPE_DETAILS_ERROR);
        }
        if(recipeDetailsSuccessReceiver==null)
        {
            recipeDetailsSuccessReceiver = new RecipeDetailsReadyReceiver();
        }
        if(recipeDetailsErrorReceiver==null)
        {
            recipeDetailsErrorReceiver = new RecipeDetailsErrorReceiver();
        }
        // Registration happens on every click. Each result receiver unregisters both receivers
        // before a retry registers them again, and onResume clears any that are left.
        registerReceiver(recipeDetailsErrorReceiver, recipeDetailsErrorFilter);
        registerReceiver(recipeDetailsSuccessReceiver, recipeDetailsSuccessFilter);
    }
    
    /* (non-Javadoc)
     * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Search only if the search term is filled in.
        if(searchEditText.getText().toString().trim().equals("")){
            Toast.makeText(this, getResources().getString(R.string.message_recipesSearchTermMissing), Toast.LENGTH_SHORT).show();
        }else{
            //Set Search Term in Manager
            RecipesManager.getInstance().setSearchTerm(searchEditText.getText().toString());
            // Do the actual search.
            searchRecipes(DataUtils.toUTF8EncodedString(searchEditText.getText().toString()));
            // Show the progress dialog.
            ActivityUtil.showProgressDialog(this);
        }
        return true;
    }

    /**
     * Receives the results for the search done in the RecipesCategories where this was entered.
     */
    private class RecipesSearchReadyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            StringBuffer params = new StringBuffer();
            params.append("<SearchTerm>").append(RecipesManager.getInstance().getSearchTerm()).append("</SearchTerm>");
            params.append("<Count>").append(intent.getExtras().get("Recipes search count")).append("</Count>");
            Exception ex = new Exception();
            LogManager.getInstance().logInfo(RecipesList.this.getString(R.string.logMessage_270033), BusinessConstants.LGM_EVENT_RECIPES_PAGE_SEARCH_PERFORMED, 
                                                      params, ex.getStackTrace()[0].getLineNumber(), 
                                                      new StringBuffer(getClass().getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()), 
                                                      ConfigurationManager.getInstance().getAppConfigValueForKey("RecipesLoggingEnabled"));
            Bundle levelOneSearch = new Bundle();
            // Remove the receivers.
            ActivityUtil.unregisterBroadcastReceiver(RecipesList.this, recipesSearchFailedReceiver);
            ActivityUtil.unregisterBroadcastReceiver(RecipesList.this, recipesSearchReadyReceiver);
            // Success and failure both go to the categories screen with SCREEN_ID 3. Failure adds
            // a not-found toast on top.
            levelOneSearch.putInt("SCREEN_ID", 3);
            // Go back to the categories.
            ActivityUtil.navigate(RecipesList.this, RecipesCategories.class, true, levelOneSearch,
                                      R.anim.slide_in_right, R.anim.slide_out_left);
            ActivityUtil.hideProgressDialog(RecipesList.this);
        }
    }

    /**
     * Receives the results if anything went wrong with the search.
     */
    private class RecipesSearchFailedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ActivityUtil.unregisterBroadcastReceiver(RecipesList.this, recipesSearchFailedReceiver);
            ActivityUtil.unregisterBroadcastReceiver(RecipesList.this, recipesSearchReadyReceiver);
            Bundle levelOneSearch = new Bundle();
            levelOneSearch.putInt("SCREEN_ID", 3);
            // Go back to the categories.
            ActivityUtil.navigate(RecipesList.this, RecipesCategories.class, true, levelOneSearch,
                                      R.anim.slide_in_right, R.anim.slide_out_left);
            ActivityUtil.hideProgressDialog(RecipesList.this);
            Toast.makeText(RecipesList.this, getResources().getString(R.string.recipesSearch1_recipesNotFound_message), 
                           Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Searches for categories that contain the specified search term.
     * 
     * @param searchText The term to search for.
     */
    private void searchRecipes(String searchText)
    {
        // Receivers and filters are created once and reused. Registration still happens on each
        // search, and the result receivers or onPause undo it.
        if(recipesSearchReadyReceiver==null)
        {
            recipesSearchReadyReceiver = new RecipesSearchReadyReceiver();
        }
        if(recipesSearchReadyFilter==null)
        {
            recipesSearchReadyFilter = new IntentFilter(BusinessConstants.NTF_SEARCH_CATEGORY_LIST_RECEIVED);
        }
        if(recipesSearchFailedReceiver==null)
        {
            recipesSearchFailedReceiver = new RecipesSearchFailedReceiver();
        }
        if(recipesSearchFailedFilter==null)
        {
            recipesSearchFailedFilter = new IntentFilter(BusinessConstants.NTF_SEARCH_CATEGORY_LIST_ERROR);
        }
        registerReceiver(recipesSearchReadyReceiver, recipesSearchReadyFilter);
        registerReceiver(recipesSearchFailedReceiver, recipesSearchFailedFilter);
        // Make the actual call to search for the recipes.
        RecipesManager.getInstance().searchForSearchedCategories(searchText);
    }

    /**
     * Receives the results for the details call if there was an error
     */
    private class RecipeDetailsErrorReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ActivityUtil.hideProgressDialog(RecipesList.this);
            // The error receiver unregisters both details receivers before offering a retry. The
            // retry button therefore has to register them again, which it does.
            ActivityUtil.unregisterBroadcastReceiver(RecipesList.this, recipeDetailsErrorReceiver);
            ActivityUtil.unregisterBroadcastReceiver(RecipesList.this, recipeDetailsSuccessReceiver);
            // Show error message.
            showRetryAlert(getResources().getString(R.string.message_connectionError));
        }
    }

    /**
     * Shows the alert for retrying the failed connection.
     * 
     * @param message The message to show in the alert.
     */
    protected void showRetryAlert(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setPositiveButton(R.string.retry,
                                                                          new DialogInterface.OnClickListener()
                                                                          {
                                                                              @Override
                                                                              public void onClick(
                                                                                                  DialogInterface dialog,
                                                                                                  int which)
                                                                              {
                                                                                  ActivityUtil
                                                                                                  .showProgressDialog(RecipesList.this);
                                                                                  // Register the receiver that will
                                                                                  // listen for the details ready event.
                                                                                  registerReceiver(recipeDetailsErrorReceiver,
                                                                                                   recipeDetailsErrorFilter);
                                                                                  registerReceiver(recipeDetailsSuccessReceiver,
                                                                                                   recipeDetailsSuccessFilter);
                                                                                  // Make the call to retrieve the
                                                                                  // details for the recipe this has been
                                                                                  // clicked.
                                                                                  RecipesManager
                                                                                                  .getInstance()
                                                                                                  .retrieveRecipeDetails(((Recipe)RecipesManager
                                                                                                                  .getInstance()
                                                                                                                  .getRecipesList()
                                                                                                                  .get(lastPosition))
                                                                                                                  .getId());
                                                                              }
                                                                          })
                        .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ActivityUtil.hideProgressDialog(RecipesList.this);
                            }
                        }).setMessage(message).setCancelable(false);
        builder.create().show();
    }

    /**
     * Receives the results for the details call.
     */
    private class RecipeDetailsReadyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ActivityUtil.unregisterBroadcastReceiver(RecipesList.this, recipeDetailsErrorReceiver);
            ActivityUtil.unregisterBroadcastReceiver(RecipesList.this, recipeDetailsSuccessReceiver);
            ActivityUtil.navigate(RecipesList.this, RecipeDetails.class, false,
                                  R.anim.slide_in_right, R.anim.slide_out_left);
            ActivityUtil.hideProgressDialog(RecipesList.this);
        }
    }

    /**
     * Sets up the title bar.
     */
    private void setTitleBar()
    {
        // Get the title bar element.
        TextView titleTextView = (TextView)findViewById(R.id.title_bar_title_text);
        // The search button is shown on every screen type, not only the search results.
        ImageButton searchButton = (ImageButton)findViewById(R.id.title_bar_search_button);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);
        // Set the title.
        switch(screenId)
        {
            case SEARCH_RECIPES:
                titleTextView.setText(getResources().getString(R.string.recipesSearchList_title_text));
                break;
            case BROWSE_RECIPES:
            	// The title is only replaced when both the category and its name are non-null.
            	// Otherwise the layout's title text stays.
            	if (RecipesManager.getInstance().getCurrentCategory()!=null  && RecipesManager.getInstance().getCurrentCategory().getName() != null)
                    titleTextView.setText(RecipesManager.getInstance().getCurrentCategory().getName());
                break;
            default:
        }
    }
    
    /**
     * Shows or hides the search bar at the top of the main layout.
     * 
     * @param isShowing Whether the search bar is currently shown; if so it gets removed.
     */
    private void displaySearchBar(boolean isShowing)
    {
        // The parameter says whether the bar is currently shown. False inflates and inserts the
        // bar; true removes it.
        if(!isShowing){
            // Inflate the menu.
            View searchLayout = getLayoutInflater().inflate(R.layout.p2g_recipe_search_layout, null);
            // Add the search layout to the main layout. It will be showed just above the tabs.
            mainLayout.addView(searchLayout, 0, new android.widget.LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Get the search EditText.
            searchEditText = (EditText)findViewById(R.id.generic_search_edit_text);
            searchEditText.setOnEditorActionListener(this);
            if(RecipesManager.getInstance().getSearchTerm()!=null){
                searchEditText.setText(DataUtils.fromUTF8EncodedString(RecipesManager.getInstance().getSearchTerm())); 
            }
            searchEditText.requestFocus();
        }else{
            // This removes whatever sits at index 0, so it must only be called while the search
            // bar is shown. Otherwise it would remove the layout's own first child.
            mainLayout.removeViewAt(0);
        }
    }
}
