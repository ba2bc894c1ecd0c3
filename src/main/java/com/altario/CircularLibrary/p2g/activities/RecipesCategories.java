/*
 * Shows one screen of a recipe category tree, picked by the "SCREEN_ID" extra: top-level browse,
 * subcategory browse, search-result categories or search subcategories. Most state lives in the
 * RecipesManager singleton, which keeps the current and backed-up category, the search term, the
 * category lists and a cached analytics path. Each data load registers a ready and an error
 * broadcast receiver, shows a progress dialog and asks RecipesManager to fetch. The receiver that
 * fires unregisters the pair, then fills the list or opens the next screen, and hides the dialog.
 * Moving between levels relaunches this same activity with a different "SCREEN_ID", and onPause
 * unregisters every receiver.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.RecipeCategory;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.common.activities.BaseAdCarouselActivity;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.RecipesManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.AdConstants;
import com.altario.CircularLibrary.util.DisplayUtils;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;

/**
 * Listens for list row taps, for the search field's editor action and for the title-bar search
 * button; screenId decides how each of these behaves.
 */
public class RecipesCategories extends BaseAdCarouselActivity implements AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Values for the "SCREEN_ID" extra; they are not in level order, and BROWSE_RECIPES_LIST_LEVEL
     * (5) is what this activity sends when it opens RecipesList from the browse path.
     */
    public static final int BROWSE_FIRST_LEVEL = 1;
    public static final int BROWSE_SECOND_LEVEL = 2;
    public static final int BROWSE_RECIPES_LIST_LEVEL = 5;
    public static final int SEARCH_FIRST_LEVEL = 3;
    public static final int SEARCH_SECOND_LEVEL = 4;

    /**
     * Minimum height, in pixels, of the coloured footer view added under the list.
     */
    private static final int HEADER_FOOTER_SIZE = 1;
    /**
     * The category id is appended to this, so id 12 gives "drawable/generic_recipe_icons_12",
     * which getIdentifier resolves as a type-qualified resource name.
     */
    private static final String IMAGE_PATTERN = "drawable/generic_recipe_icons_";

    /**
     * Values for showRetryAlert's flag that choose which request the Retry button repeats: the
     * recipes of one category or the top-level category list.
     */
    public static final int RECIPE_LIST_RETRY = 0;
    public static final int CATEGORY_LIST_RETRY = 2;

    /**
     * Holds the list area alone or the search bar plus the list; a child count of 1 is read as
     * "search bar not shown", and the bar is always inserted at index 0.
     */
    private LinearLayout mainLayout;
    private View header;
    /**
     * Stays null until displaySearchBar inflates the search layout, so it may only be used after
     * that call.
     */
    private EditText searchEditText;
    private ListView categoriesListView;
    /**
     * Built in setTitleBar for the second browse level and both search levels; for the top browse
     * level it is built when the category-list broadcast arrives.
     */
    private BaseAdapter adapter = null;

    /**
     * Chosen once in onCreate from the intent; every branch in this class switches on it.
     */
    private int screenId;

    // Categories broadcast receivers
    private BroadcastReceiver recipesCategoryListReadyReceiver;
    /**
     * Recreated on each getRecipesCategories call and re-registered by the category retry in
     * showRetryAlert.
     */
    private IntentFilter recipesCategoryListReadyFilter;
    private BroadcastReceiver recipesCategoryListErrorReceiver;
    private IntentFilter recipesCategoryListErrorFilter;

    // Recipes broadcast receivers
    private BroadcastReceiver recipesListReadyReceiver;
    /**
     * Created lazily in getRecipesForCategory and reused on later taps and retries.
     */
    private IntentFilter recipesListReadyFilter;
    private BroadcastReceiver recipesListErrorReceiver;
    private IntentFilter recipesListErrorFilter;

    // Recipe search categories broadcast receivers
    private BroadcastReceiver searchedCategoriesReady;
    /**
     * Created lazily in searchCategories and reused for every later search from this screen.
     */
    private IntentFilter searchedCategoriesReadyFilter;
    private BroadcastReceiver searchedCategoriesError;
    private IntentFilter searchedCategoriesErrorFilter;

    // Recipe search  broadcast receivers
    private BroadcastReceiver recipesSearchReadyReceiver;
    /**
     * These share their actions with the recipes-list pair above, so whichever pair is registered
     * at the time receives the same ready or failed broadcast.
     */
    private IntentFilter recipesSearchReadyFilter;
    private BroadcastReceiver recipesSearchFailedReceiver;
    private IntentFilter recipesSearchFailedFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainLayout = (LinearLayout) findViewById(R.id.recipes_search_fixedImage_layout);
        categoriesListView = (ListView) findViewById(R.id.recipes_list_categories);

        // Without extras screenId is 0, which matches no level constant, so no header branch runs
        // and back falls to the default behaviour.
        screenId = (getIntent().getExtras() == null ? 0 : getIntent().getExtras().getInt("SCREEN_ID"));
        // On the recipe-list level, the current category is restored from the one backed up when a
        // top-level category was tapped.
        if (screenId == BROWSE_RECIPES_LIST_LEVEL) {
            RecipesManager.getInstance().setCurrentCategory(RecipesManager.getInstance().getBackedUpCategory(false));
        }
        // Clearing the search term on the top browse level stops onResume from reopening the
        // search bar with an old term.
        if (screenId == BROWSE_FIRST_LEVEL)
            RecipesManager.getInstance().setSearchTerm(null);

        // Must run before the adapter check further down, because setTitleBar is where the adapter
        // is built for levels 2 to 4.
        setTitleBar();

        header = new View(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout replaces the placeholder View made just above and becomes the list
        // header.
        header = inflater.inflate(R.layout.p2g_recipe_browse_list_header, null);

        RelativeLayout pagerLayout = (RelativeLayout) header.findViewById(R.id.recipe_screen_pager_layout);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.recipes_categories_adlayout);

        // Only the top level keeps the ad pager inside the header and runs a carousel there; the
        // other levels hide the pager and put the inherited adView in the separate ad layout.
        if (screenId == BROWSE_FIRST_LEVEL) {
            TextView topInformationText = ((TextView) header.findViewById(R.id.top_information_text));
            topInformationText.setVisibility(View.GONE);
            // The header becomes a ListView header, so it needs AbsListView layout parameters
            // rather than those of its inflated root.
            header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            adPage = AdConstants.RECIPES_HOME_SCREEN_AD_PAGE_NUMBER;
            loadAdCarousel((ViewPager) header.findViewById(R.id.ad_view_pager), R.drawable.generic_recipes_image);

            // Loads asynchronously, so the list has no adapter until the category-ready broadcast
            // sets one.
            getRecipesCategories();
        } else if (screenId == BROWSE_SECOND_LEVEL) {
            adPage = AdConstants.RECIPES_CATEGORIES_AD_PAGE_NUMBER;
            pagerLayout.setVisibility(View.GONE);
            TextView topInformationText = ((TextView) header.findViewById(R.id.top_information_text));
            topInformationText.setVisibility(View.GONE);
            adLayout.addView(adView);
        } else if (screenId == SEARCH_FIRST_LEVEL) {
            adPage = AdConstants.RECIPES_CATEGORIES_AD_PAGE_NUMBER;
            header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            pagerLayout.setVisibility(View.GONE);
            TextView topInformationText = ((TextView) header.findViewById(R.id.top_information_text));
            // The stored term is UTF-8 encoded and is decoded for display, giving text such as
            // message + " \"pasta\"".
            if (RecipesManager.getInstance().getSearchTerm() != null)
                topInformationText.setText(getResources().getString(R.string.recipes_SearchMessage_text) +
                        " \"" + DataUtils.fromUTF8EncodedString(RecipesManager.getInstance().getSearchTerm()) + "\"");
            adLayout.addView(adView);
        } else if (screenId == SEARCH_SECOND_LEVEL) {
            adPage = AdConstants.RECIPES_CATEGORIES_AD_PAGE_NUMBER;
            pagerLayout.setVisibility(View.GONE);
            header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            TextView topInformationText = ((TextView) header.findViewById(R.id.top_information_text));
            // Same text as the first search level, followed by " : " and the current category in
            // string form.
            if (RecipesManager.getInstance().getSearchTerm() != null)
                topInformationText.setText(getResources().getString(R.string.recipes_SearchMessage_text) +
                        " \"" + DataUtils.fromUTF8EncodedString(RecipesManager.getInstance().getSearchTerm()) + "\" : "
                        + RecipesManager.getInstance().getCurrentCategory());
            adLayout.addView(adView);
        }

        // A 1-pixel strip in the row background colour closes the list under its last row.
        View footer = new View(this);
        footer.setMinimumHeight(HEADER_FOOTER_SIZE);
        footer.setBackgroundColor(getResources().getColor(R.color.productCell_rowBackground_color));

        // Header and footer are added before any adapter is set, which older platform versions
        // require; passing false makes them unselectable, so taps on them produce no item clicks.
        categoriesListView.addHeaderView(header, null, false);
        categoriesListView.addFooterView(footer, null, false);

        // Null here on the top browse level, and also on the second levels when RecipesManager has
        // no current category.
        if (adapter != null) {
            categoriesListView.setAdapter(adapter);
        }
        categoriesListView.setOnItemClickListener(this);

        // A true "ad.recipe" extra opens the screen with the "recipe unavailable" alert already
        // showing.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("ad.recipe", false))
            showNoAvailableRecipeAlert();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the same analytics page on every resume, whatever the level.
        GAUtils.trackPage("/planning/recipes/");
        if (!isFinishing()) {
            // Builds the log parameter "<Name>RecipesCategories</Name>"; the new Exception is only
            // used to read the line number and method name of its first stack frame, which is this
            // method.
            StringBuffer params = new StringBuffer();
            params.append("<Name>").append(RecipesCategories.class.getSimpleName()).append("</Name>");

            Exception ex = new Exception();
            LogManager.getInstance().logInfo(getString(R.string.logMessage_270006), BusinessConstants.LGM_EVENT_PAGE_LOAD, params, ex.getStackTrace()[0].getLineNumber(),
                    new StringBuffer(RecipesCategories.class.getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()),
                    ConfigurationManager.getInstance().getAppConfigValueForKey("GeneralLoggingEnabled"));

            // While a search term is stored, the search bar is put back and filled with the
            // decoded term; displaySearchBar adds it only when it is missing, so repeated resumes
            // never add a second bar.
            if (RecipesManager.getInstance().getSearchTerm() != null) {
                displaySearchBar(false);
                searchEditText.setText(DataUtils.fromUTF8EncodedString(RecipesManager.getInstance().getSearchTerm()));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After the list is invalidated, all eight receivers are dropped, so a response that
        // arrives while paused is not handled here; only the retry dialog registers them again.
        categoriesListView.invalidate();
        ActivityUtil.unregisterBroadcastReceiver(this, recipesListErrorReceiver);
        ActivityUtil.unregisterBroadcastReceiver(this, recipesListReadyReceiver);
        ActivityUtil.unregisterBroadcastReceiver(this, recipesSearchFailedReceiver);
        ActivityUtil.unregisterBroadcastReceiver(this, recipesSearchReadyReceiver);
        ActivityUtil.unregisterBroadcastReceiver(this, searchedCategoriesReady);
        ActivityUtil.unregisterBroadcastReceiver(this, searchedCategoriesError);
        ActivityUtil.unregisterBroadcastReceiver(this, recipesCategoryListReadyReceiver);
        ActivityUtil.unregisterBroadcastReceiver(this, recipesCategoryListErrorReceiver);
    }

    @Override
    public void onBackPressed() {
        // The two search levels go back by relaunching an explicit level (search subcategories to
        // search categories, search categories to browse top), not through the back stack; other
        // levels use the default.
        switch (screenId) {
            case BROWSE_FIRST_LEVEL:
                // isSliderOpened and sideSlideLayout are inherited; while the flag is set, back
                // leaves for Featured, otherwise the slide layout is scrolled.
                if (isSliderOpened) {
                    ActivityUtil.navigate(this, Featured.class, true, R.anim.slide_out_right,
                            R.anim.slide_in_left, true);
                } else {
                    sideSlideLayout.scroll();
                }
                break;
            case SEARCH_SECOND_LEVEL:
                Bundle levelOneSearch = new Bundle();
                levelOneSearch.putInt("SCREEN_ID", SEARCH_FIRST_LEVEL);
                ActivityUtil.navigate(this, RecipesCategories.class, false, levelOneSearch, R.anim.slide_out_right,
                        R.anim.slide_in_left);
                break;
            case SEARCH_FIRST_LEVEL:
                Bundle levelOneBrowse = new Bundle();
                levelOneBrowse.putInt("SCREEN_ID", BROWSE_FIRST_LEVEL);
                ActivityUtil.navigate(this, RecipesCategories.class, false, levelOneBrowse, R.anim.slide_out_right,
                        R.anim.slide_in_left);
                break;
            default:
                super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.p2g_recipes_categories;
    }

    @Override
    protected void onRecipeDetailsErrorResponse() {
        // Base-class hook for a failed recipe-details request; it reuses the same "recipe
        // unavailable" alert that the intent extra can trigger.
        showNoAvailableRecipeAlert();
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; here only the title-bar search button is
        // handled, and it toggles the bar using the child count of mainLayout.
        super.onClick(v);
        if (v.getId() == R.id.title_bar_search_button) {
            if (mainLayout.getChildCount() == 1) {
                displaySearchBar(false);
                DisplayUtils.showSoftKeyboard(searchEditText, RecipesCategories.this);
            } else {
                DisplayUtils.hideSoftKeyboard(searchEditText, RecipesCategories.this);
                displaySearchBar(true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition takes the raw list position, header included, so position 1 is the
        // first category.
        RecipeCategory selectedCategory = (RecipeCategory) parent.getItemAtPosition(position);
        StringBuffer params = new StringBuffer();
        params.append("<Name>").append(selectedCategory.getName()).append("</Name>");
        params.append("<CategoryId>").append(selectedCategory.getId()).append("</CategoryId>");
        Exception ex = new Exception();
        // The log parameters hold the tapped category's name and id, and a config key turns recipe
        // logging on or off.
        LogManager.getInstance().logInfo(getString(R.string.logMessage_270032), BusinessConstants.LGM_EVENT_RECIPES_PAGE_CATEGORY_SELECTED, params,
                ex.getStackTrace()[0].getLineNumber(), new StringBuffer(RecipesCategories.class.getName()).append(" ")
                        .append(ex.getStackTrace()[0].getMethodName()),
                ConfigurationManager.getInstance().getAppConfigValueForKey("RecipesLoggingEnabled"));
        // Only a top-level tap is backed up; the recipe-list level and the second-level adapter
        // read this backup later.
        if (screenId == BROWSE_FIRST_LEVEL) {
            RecipesManager.getInstance().setBackedUpCategory(selectedCategory);
        }
        switch (screenId) {
            case BROWSE_FIRST_LEVEL:
                // For a category named "Desserts" the tracked page is
                // "/planning/recipes/Desserts/".
                GAUtils.trackPage("/planning/recipes/{Main Category}/".replace("{Main Category}", selectedCategory.getName()));
                // Clearing the cached path template makes the second level build a new one from
                // this main category.
                RecipesManager.getInstance().setRecipeCategoryGAPath(null);
                RecipesManager.getInstance().setCurrentCategory(selectedCategory);
                Bundle levelTwoBrowse = new Bundle();
                levelTwoBrowse.putInt("SCREEN_ID", BROWSE_SECOND_LEVEL);
                ActivityUtil.navigate(RecipesCategories.this, RecipesCategories.class, false, levelTwoBrowse,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                parent.setEnabled(true);
                break;
            case BROWSE_SECOND_LEVEL:
                String path;
                // The template is built once while the current category is still the main one,
                // because the current category becomes the subcategory below;
                // "/planning/recipes/Desserts/{Sub Category}/" with "Cakes" tracks
                // "/planning/recipes/Desserts/Cakes/".
                if (RecipesManager.getInstance().getRecipeCategoryGAPath() == null) {
                    path = "/planning/recipes/{Main Category}/{Sub Category}/".replace("{Main Category}", RecipesManager.getInstance().getCurrentCategory().getName());
                    RecipesManager.getInstance().setRecipeCategoryGAPath(path);
                }
                path = RecipesManager.getInstance().getRecipeCategoryGAPath().replace("{Sub Category}", selectedCategory.getName());
                GAUtils.trackPage(path);
                RecipesManager.getInstance().setCurrentCategory(selectedCategory);
                // The progress dialog stays up until a recipes-list receiver hides it, or until
                // Cancel in the retry alert.
                ActivityUtil.showProgressDialog(this);
                getRecipesForCategory(selectedCategory.getId());
                parent.setEnabled(true);
                break;
            case SEARCH_FIRST_LEVEL:
                GAUtils.trackPage("/planning/recipes/{Main Category}/".replace("{Main Category}", selectedCategory.getName()));
                // The chosen category becomes current so that the relaunched search subcategory
                // level lists its subcategories and shows its name in the header.
                RecipesManager.getInstance().setCurrentCategory(selectedCategory);
                Bundle levelTwoSearch = new Bundle();
                levelTwoSearch.putInt("SCREEN_ID", SEARCH_SECOND_LEVEL);
                ActivityUtil.navigate(RecipesCategories.this, RecipesCategories.class, true, levelTwoSearch,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                parent.setEnabled(true);
                break;
            case SEARCH_SECOND_LEVEL:
                // Here the current category is still the main one, since this branch saves the tap
                // with setSearchCurrentCategory, so the template is built fresh on each tap.
                String pathSub =
                        "/planning/recipes/{Main Category}/{Sub Category}/".replace("{Main Category}", RecipesManager.getInstance().getCurrentCategory().getName());
                GAUtils.trackPage(pathSub.replace("{Sub Category}", selectedCategory.getName()));
                ActivityUtil.showProgressDialog(this);
                RecipesManager.getInstance().setSearchCurrentCategory(selectedCategory);
                // The count passed along is the same number shown in brackets on the row.
                searchRecipesForCategory(selectedCategory.getId(), selectedCategory.getCount());
                parent.setEnabled(true);
                break;
        }
    }

    /*
     * Method used to retrieve the Main Categories list from Data Access
     */
    private void getRecipesCategories() {

        // Unlike the other loaders, this one builds new receivers and filters on every call,
        // replacing the fields.
        recipesCategoryListReadyFilter = new IntentFilter(BusinessConstants.NTF_RECIPES_CATEGORIES_VALID);
        recipesCategoryListReadyReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Both members of the pair are unregistered, so only the first result of a request
                // is handled.
                ActivityUtil.unregisterBroadcastReceiver(RecipesCategories.this, recipesCategoryListErrorReceiver);
                ActivityUtil.unregisterBroadcastReceiver(RecipesCategories.this, recipesCategoryListReadyReceiver);

                // Set listview
                adapter = new CategoryAdapter(RecipesCategories.this, R.layout.p2g_recipes_category_row,
                        RecipesManager.getInstance().getCategoryList());
                // The adapter is built over the manager's category list only once the broadcast
                // says that list is ready.
                categoriesListView.setAdapter(adapter);

                ActivityUtil.hideProgressDialog(RecipesCategories.this);
            }
        };

        recipesCategoryListErrorFilter = new IntentFilter(BusinessConstants.NTF_RECIPES_CATEGORIES_INVALID);
        recipesCategoryListErrorReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is passed as the category id because the category-list retry does not use it.
                ActivityUtil.unregisterBroadcastReceiver(RecipesCategories.this, recipesCategoryListErrorReceiver);
                ActivityUtil.unregisterBroadcastReceiver(RecipesCategories.this, recipesCategoryListReadyReceiver);

                ActivityUtil.hideProgressDialog(RecipesCategories.this);
                showRetryAlert(getResources().getString(R.string.message_connectionError), -1,
                        CATEGORY_LIST_RETRY);
            }
        };
        // Receivers are registered before the request starts, so a broadcast sent during the
        // request is not missed.
        registerReceiver(recipesCategoryListReadyReceiver, recipesCategoryListReadyFilter);
        registerReceiver(recipesCategoryListErrorReceiver, recipesCategoryListErrorFilter);
        ActivityUtil.showProgressDialog(this);
        RecipesManager.getInstance().retrieveRecipesCategories();
    }

    /*
     * Method used to retrieve the Recipes list from Data Access
     */
    private void getRecipesForCategory(final long categoryId) {
        // These receivers are created once per activity and then reused on later calls. The error
        // receiver reads the id of the current category, and the retry alert re-requests that id.
        if (recipesListReadyReceiver == null) {
            recipesListReadyReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregisters through the receiving context; then the recipe list is opened
                    // with BROWSE_RECIPES_LIST_LEVEL so that it restores the backed-up category.
                    ActivityUtil.unregisterBroadcastReceiver(context, recipesListReadyReceiver);
                    ActivityUtil.unregisterBroadcastReceiver(context, recipesListErrorReceiver);

                    Bundle recipesBrowse = new Bundle();
                    recipesBrowse.putInt("SCREEN_ID", BROWSE_RECIPES_LIST_LEVEL);
                    ActivityUtil.navigate(RecipesCategories.this, RecipesList.class, false, recipesBrowse,
                            R.anim.slide_in_right, R.anim.slide_out_left);
                    ActivityUtil.hideProgressDialog(RecipesCategories.this);
                }
            };
        }

        if (recipesListReadyFilter == null)
            recipesListReadyFilter = new IntentFilter(BusinessConstants.NTF_RECIPES_LIST_READY);

        if (recipesListErrorReceiver == null) {
            recipesListErrorReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the ready receiver is removed here; showRetryAlert registers both
                    // members again before it repeats the request.
                    ActivityUtil.unregisterBroadcastReceiver(RecipesCategories.this, recipesListReadyReceiver);
                    ActivityUtil.hideProgressDialog(RecipesCategories.this);
                    showRetryAlert(getResources().getString(R.string.message_connectionError),
                            RecipesManager.getInstance().getCurrentCategory().getId(), RECIPE_LIST_RETRY);
                }
            };
        }
        if (recipesListErrorFilter == null)
            recipesListErrorFilter = new IntentFilter(BusinessConstants.NTF_RECIPES_LIST_FAILED);

        // Registration comes before retrieveRecipes so that the response broadcast has a listener.
        registerReceiver(recipesListReadyReceiver, recipesListReadyFilter);
        registerReceiver(recipesListErrorReceiver, recipesListErrorFilter);
        RecipesManager.getInstance().retrieveRecipes(categoryId);
    }

    /*
     * Method used to search for categories inside the Recipes module
     */
    private void searchCategories(final String searchText) {
        if (searchedCategoriesReady == null) {
            searchedCategoriesReady = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The search log records the stored term and the "Recipes search count" extra,
                    // so this broadcast is expected to carry extras.
                    StringBuffer params = new StringBuffer();
                    params.append("<SearchTerm>").append(RecipesManager.getInstance().getSearchTerm()).append("</SearchTerm>");
                    params.append("<Count>").append(intent.getExtras().get("Recipes search count")).append("</Count>");
                    Exception ex = new Exception();
                    LogManager.getInstance().logInfo(getString(R.string.logMessage_270033), BusinessConstants.LGM_EVENT_RECIPES_PAGE_SEARCH_PERFORMED, params,
                            ex.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ")
                                    .append(ex.getStackTrace()[0].getMethodName()),
                            ConfigurationManager.getInstance().getAppConfigValueForKey("RecipesLoggingEnabled"));
                    ActivityUtil.unregisterBroadcastReceiver(RecipesCategories.this, searchedCategoriesReady);
                    ActivityUtil.unregisterBroadcastReceiver(RecipesCategories.this, searchedCategoriesError);

                    Bundle recipesBrowse = new Bundle();
                    recipesBrowse.putInt("SCREEN_ID", SEARCH_FIRST_LEVEL);
                    // Results always open on the search category level; the third navigate
                    // argument is false when the search began on the top browse level and true
                    // from any other level.
                    if (screenId != BROWSE_FIRST_LEVEL)
                        ActivityUtil.navigate(RecipesCategories.this, RecipesCategories.class, true, recipesBrowse,
                                R.anim.slide_in_right, R.anim.slide_out_left);
                    else
                        ActivityUtil.navigate(RecipesCategories.this, RecipesCategories.class, false, recipesBrowse,
                                R.anim.slide_in_right, R.anim.slide_out_left);
                    ActivityUtil.hideProgressDialog(RecipesCategories.this);
                }
            };
        }

        if (searchedCategoriesReadyFilter == null)
            searchedCategoriesReadyFilter = new IntentFilter(BusinessConstants.NTF_SEARCH_CATEGORY_LIST_RECEIVED);

        if (searchedCategoriesError == null) {
            searchedCategoriesError = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    ActivityUtil.unregisterBroadcastReceiver(RecipesCategories.this, searchedCategoriesReady);
                    ActivityUtil.unregisterBroadcastReceiver(RecipesCategories.this, searchedCategoriesError);

                    // A failed search still moves to the search category level and adds a short
                    // "not found" toast.
                    Bundle levelOneSearch = new Bundle();
                    levelOneSearch.putInt("SCREEN_ID", SEARCH_FIRST_LEVEL);
                    ActivityUtil.navigate(RecipesCategories.this, RecipesCategories.class, true, levelOneSearch,
                            R.anim.slide_in_right, R.anim.slide_out_left);
                    Toast.makeText(RecipesCategories.this.getBaseContext(), getResources().getString(R.string.recipesSearch1_recipesNotFound_message),
                            Toast.LENGTH_SHORT).show();
                    ActivityUtil.hideProgressDialog(RecipesCategories.this);
                }
            };
        }

        if (searchedCategoriesErrorFilter == null)
            searchedCategoriesErrorFilter = new IntentFilter(BusinessConstants.NTF_SEARCH_CATEGORY_LIST_ERROR);

        // Registered before the search request so the result broadcast is received.
        registerReceiver(searchedCategoriesReady, searchedCategoriesReadyFilter);
        registerReceiver(searchedCategoriesError, searchedCategoriesErrorFilter);
        RecipesManager.getInstance().searchForSearchedCategories(searchText);
    }

    /*
     * Method used to search for recipes inside a specific category
     */
    private void searchRecipesForCategory(final long categoryId, final int numberOfRecipes) {
        if (recipesSearchReadyReceiver == null) {
            recipesSearchReadyReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    ActivityUtil.unregisterBroadcastReceiver(RecipesCategories.this, searchedCategoriesReady);
                    ActivityUtil.unregisterBroadcastReceiver(RecipesCategories.this, searchedCategoriesError);

                    // Search results open RecipesList with SEARCH_FIRST_LEVEL as its screen id,
                    // not with the browse list value.
                    Bundle recipesBrowse = new Bundle();
                    recipesBrowse.putInt("SCREEN_ID", SEARCH_FIRST_LEVEL);
                    ActivityUtil.navigate(RecipesCategories.this, RecipesList.class, true, recipesBrowse,
                            R.anim.slide_in_right, R.anim.slide_out_left);
                    ActivityUtil.hideProgressDialog(RecipesCategories.this);
                }
            };
        }

        if (recipesSearchReadyFilter == null)
            recipesSearchReadyFilter = new IntentFilter(BusinessConstants.NTF_RECIPES_LIST_READY);

        if (recipesSearchFailedReceiver == null) {
            recipesSearchFailedReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    ActivityUtil.unregisterBroadcastReceiver(RecipesCategories.this, searchedCategoriesReady);
                    ActivityUtil.unregisterBroadcastReceiver(RecipesCategories.this, searchedCategoriesError);

                    // Failure leaves the user on this level with a "not found" toast and hides the
                    // progress dialog.
                    Toast.makeText(RecipesCategories.this.getBaseContext(), getResources().getString(R.string.recipesSearch1_recipesNotFound_message),
                            Toast.LENGTH_SHORT).show();
                    ActivityUtil.hideProgressDialog(RecipesCategories.this);
                }
            };
        }

        if (recipesSearchFailedFilter == null)
            recipesSearchFailedFilter = new IntentFilter(BusinessConstants.NTF_RECIPES_LIST_FAILED);

        // Registered before the request, which passes the category id and its recipe count.
        registerReceiver(recipesSearchReadyReceiver, recipesSearchReadyFilter);
        registerReceiver(recipesSearchFailedReceiver, recipesSearchFailedFilter);
        RecipesManager.getInstance().retrieveSearchedRecipes(categoryId, numberOfRecipes);
    }

    /*
     * Method used to show Retry Alert Dialog
     */
    protected void showRetryAlert(String message, final long categoryId, final int flag) {
        // Retry shows the progress dialog again, re-registers the receivers that match the flag
        // and repeats the request; categoryId is used only for RECIPE_LIST_RETRY.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityUtil.showProgressDialog(RecipesCategories.this);
                if (flag == RECIPE_LIST_RETRY) {
                    registerReceiver(recipesListErrorReceiver, recipesListErrorFilter);
                    registerReceiver(recipesListReadyReceiver, recipesListReadyFilter);
                    RecipesManager.getInstance().retrieveRecipes(categoryId);
                }
                if (flag == CATEGORY_LIST_RETRY) {
                    registerReceiver(recipesCategoryListErrorReceiver, recipesCategoryListErrorFilter);
                    registerReceiver(recipesCategoryListReadyReceiver, recipesCategoryListReadyFilter);
                    RecipesManager.getInstance().retrieveRecipesCategories();
                }
            }
        })
                .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only hides the progress dialog, so the list stays as it was, with
                        // no receivers registered.
                        ActivityUtil.hideProgressDialog(RecipesCategories.this);
                    }
                }).setMessage(message).setCancelable(false);
        AlertDialog recipesRetryAlert = builder.create();
        recipesRetryAlert.show();
    }

    /*
     * Method used to manage the search event
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event means an IME action with no key event; otherwise only key-down events go
        // on, so one Enter press starts a single search.
        if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
            // IME_ACTION_GO, a null event or the Enter key starts a search.
            if (actionId == EditorInfo.IME_ACTION_GO || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // A term that is blank after trimming only shows a toast and starts no request.
                if (searchEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.message_recipesSearchTermMissing), Toast.LENGTH_SHORT).show();
                } else {
                    // Stores the current level as a string under "screen_id" in the private
                    // "SCREEN" preferences; commit writes it before the search starts.
                    SharedPreferences preferences = getSharedPreferences("SCREEN", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("screen_id", Integer.toString(screenId));
                    editor.commit();
                    // The term is UTF-8 encoded before the request; every place that shows it
                    // decodes it again.
                    searchCategories(DataUtils.toUTF8EncodedString(searchEditText.getText().toString()));
                    ActivityUtil.showProgressDialog(this);
                }
            }
        }
        // Returns true for every editor action, key-up included, so the default handling never
        // runs for this field.
        return true;
    }

    /*
     * Method used to set correct text according to the selected node
     */
    private void setTitleBar() {
        TextView titleTextView = (TextView) findViewById(R.id.title_bar_title_text);
        ImageButton searchButton = (ImageButton) findViewById(R.id.title_bar_search_button);
        // The search button is shown and wired on every level.
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);

        // Set the proper title and adapter according to the selected node
        switch (screenId) {
            case BROWSE_FIRST_LEVEL:
                // The top level gets no adapter here; it is built once its categories arrive.
                titleTextView.setText(getResources().getString(R.string.recipes_title_text));
                break;
            case BROWSE_SECOND_LEVEL:
                // With no current category, the second browse level keeps the default title and
                // has no adapter.
                if (RecipesManager.getInstance().getCurrentCategory() != null) {
                    titleTextView.setText(RecipesManager.getInstance().getCurrentCategory().getName());
                    adapter = new CategoryAdapter(RecipesCategories.this, R.layout.p2g_recipes_category_row,
                            RecipesManager.getInstance().getCurrentCategory().getSubcategories());
                }
                break;
            case SEARCH_FIRST_LEVEL:
                titleTextView.setText(getResources().getString(R.string.recipesSearch1_title_text));
                // Lists the categories that the last search returned, whatever their count.
                adapter = new CategoryAdapter(RecipesCategories.this, R.layout.p2g_recipes_category_row,
                        RecipesManager.getInstance().getSearchedCategoryList());
                break;
            case SEARCH_SECOND_LEVEL:
                titleTextView.setText(getResources().getString(R.string.recipesSearch1_title_text));
                // The search subcategory level always gets the search title and lists the
                // subcategories of the current category.
                if (RecipesManager.getInstance().getCurrentCategory() != null)
                    adapter = new CategoryAdapter(RecipesCategories.this, R.layout.p2g_recipes_category_row,
                            RecipesManager.getInstance().getCurrentCategory().getSubcategories());
                break;
        }
    }

    /*
     * Method used to show or hide the search bar
     */
    private void displaySearchBar(boolean isShowing) {
        // A false argument adds the bar and a true one removes it; adding happens only when
        // mainLayout holds just the list.
        if (!isShowing) {
            if (mainLayout.getChildCount() == 1) {
                View searchLayout = getLayoutInflater().inflate(R.layout.p2g_recipe_search_layout, null);
                mainLayout.addView(searchLayout, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                // findViewById finds the edit text inside the layout just inserted; then the
                // listener is attached and focus requested for typing.
                searchEditText = (EditText) findViewById(R.id.generic_search_edit_text);
                searchEditText.setOnEditorActionListener(this);
                searchEditText.requestFocus();
            }
        } else {
            // Removes the first child with no check; onClick calls this only when the child count
            // is not 1, which means the bar is present.
            mainLayout.removeViewAt(0);
        }
    }

    /**
     * Public because onCreate and the base-class error hook both use it; OK also hides any
     * progress dialog left open.
     */
    public void showNoAvailableRecipeAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setNegativeButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityUtil.hideProgressDialog(RecipesCategories.this);
                    }
                }).setMessage(getResources().getString(R.string.message_adRecipeUnavailable)).setCancelable(false);
        AlertDialog recipesRetryAlert = builder.create();
        recipesRetryAlert.show();
    }

    /*
     * Category adapter class
     */

    private class CategoryAdapter extends ArrayAdapter<RecipeCategory> {

        /**
         * Row layout, inflated for each new row view.
         */
        int resourceId;

        public CategoryAdapter(Context context, int textViewResourceId, ArrayList<RecipeCategory> items) {
            super(context, textViewResourceId, items);
            resourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView when given, so a row keeps old content until it is filled
            // below.
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(resourceId, null);
            }

            Category categ = null;

            // position is the row index inside the adapter; the ListView has already subtracted
            // the header.
            switch (screenId) {
                case BROWSE_FIRST_LEVEL:
                    if (RecipesManager.getInstance().getCategoryList() != null && RecipesManager.getInstance().getCategoryList().size() > 0)
                        categ = RecipesManager.getInstance().getCategoryList().get(position);
                    break;
                case BROWSE_SECOND_LEVEL:
                    // When the current category has no subcategory list, the backed-up top-level
                    // category's subcategories are used instead.
                    if (RecipesManager.getInstance().getCurrentCategory().getSubcategories() == null) {
                        categ = RecipesManager.getInstance().getBackedUpCategory(false).getSubcategories().get(position);
                    } else {
                        categ = RecipesManager.getInstance().getCurrentCategory().getSubcategories().get(position);
                    }
                    break;
                case SEARCH_FIRST_LEVEL:
                    if (RecipesManager.getInstance().getSearchedCategoryList() != null && RecipesManager.getInstance().getSearchedCategoryList().size() > 0)
                        categ = RecipesManager.getInstance().getSearchedCategoryList().get(position);
                    break;
                case SEARCH_SECOND_LEVEL:
                    if (RecipesManager.getInstance().getCurrentCategory().getSubcategories() != null
                            && RecipesManager.getInstance().getCurrentCategory().getSubcategories().size() > 0)
                        categ = RecipesManager.getInstance().getCurrentCategory().getSubcategories().get(position);
                    break;
            }

            // With no category found, the row is returned unchanged.
            if (categ != null) {
                TextView name = (TextView) rowView.findViewById(R.id.recipesCategoryRow_name);
                if (screenId != SEARCH_FIRST_LEVEL && screenId != SEARCH_SECOND_LEVEL) {
                    name.setText(categ.getName());
                } else {
                    // show number of recipes in brackets next to recipes
                    // category names in search module
                    name.setText(categ.getName() + " (" + categ.getCount() + ")");
                }

                // Set image src
                ImageView imageView = (ImageView) rowView.findViewById(R.id.recipeCategoryRow_image);
                // The icon name comes from the category id; getIdentifier returns 0 when no
                // drawable has that name.
                String imageName = IMAGE_PATTERN + categ.getId();
                int imageResource = getResources().getIdentifier(imageName, null, getPackageName());
                // getDrawable on an unknown id, 0 included, throws Resources.NotFoundException,
                // which falls back to the retailer logo.
                try {
                    imageView.setImageDrawable(getResources().getDrawable(imageResource));
                } catch (Resources.NotFoundException e) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.p2g_retailer_logo));
                }

            }
            return rowView;
        }

    }

}
