package com.altario.CircularLibrary.p2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularData.p2g.data.Recipe;
import com.altario.CircularData.p2g.data.RecipeCategory;
import com.altario.CircularData.p2g.data.RecipeDetails;
import com.altario.CircularLibrary.access.persistence.ApplicationDatabaseAdapter;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.access.webservice.p2g.apis.WSManagerRecipeApi;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi;
import com.altario.access.webservice.p2g.callback.RecipeDelegate;

import java.util.ArrayList;

/**
 * Singleton that sends recipe web-service requests with itself as the RecipeDelegate, keeps the
 * last results, and reports each outcome by broadcasting an Intent through the application
 * context.
 */
public final class RecipesManager implements RecipeDelegate
{
    /**
     * Created on the first getInstance call. The constructor sets the web-service defaults at that
     * point.
     */
    private static RecipesManager         instance                   = null;

    // urls and keys
    private static final String           RECIPE_SERVICE_URL         = ConfigurationManager.getInstance().getAppConfigValueForKey( "RecipesServiceURL" );
    /**
     * Like the other static final config values, this is read once when the class loads. Later
     * changes in ConfigurationManager are not seen here.
     */
    private static final String           SHOPPING_LIST_SERVICE_URL  = ConfigurationManager.getInstance().getRetailerConfigValueForKey( "ShoppingListsServiceURL" );
    private static final String           KEY_SHOPPING_LIST_API      = ConfigurationManager.getInstance().getWSConfigValueForKey( "ShoppingListApiKey" );
    private static final String           KEY_RECIPES_API            = ConfigurationManager.getInstance().getWSConfigValueForKey( "RecipesApiKey" );
    
    // context
    private final Context                 context                    = DataUtils.getApplicationContext();

    // notifications parameters
    private ArrayList<RecipeCategory>     categoryList;                                                                                                   // categories list
    private ArrayList<Recipe>             recipesList;                                                                                                    // recipes list
    private RecipeDetails                 recipeDetails;                                                                                                  // recipe details
    private String                        searchTerm;                                                                                                     // recipe category search term

    private static final String           CHAIN_ID                   = ConfigurationManager.getInstance().getRetailerConfigValueForKey( "ChainID" );

    /**
     * Read once at class load. emailRecipe re-reads the user name for each request, like the user
     * e-mail.
     */
    private static final String           USER_NAME                  = ConfigurationManager.getInstance().getStateConfigValueForKey( "UserFirstName" );
    private static final String           CHAIN_SDN                  = ConfigurationManager.getInstance().getAppConfigValueForKey( "ChainSDN" );

    private ArrayList<RecipeCategory>     searchedCategoryList;
    private RecipeCategory                backedUpCategory;

    private RecipeCategory                currentCategory;
    private RecipeCategory                searchCurrentCategory;

    private String                        recipeCategoryGAPath;

    /**
     * Get instance.
     * 
     * @return the singleton instance
     */
    static public RecipesManager getInstance()
    {
        if ( instance == null )
        {
            // Building the instance sets the default URL and key on both shared web-service API
            // singletons.
            instance = new RecipesManager();
        }

        return instance;
    }

    /**
     * Constructor.
     */
    private RecipesManager()
    {
        // set web service call defaults parameters - retailer shopping list and chain recipes
        WSManagerRecipeApi.getInstance().setWebServiceCallsParameters( RECIPE_SERVICE_URL, KEY_RECIPES_API );
        // This call takes the key first and the URL second, the reverse of the recipe call above.
        WSManagerShoppingListApi.getInstance().setWebServiceCallParameters( KEY_SHOPPING_LIST_API, SHOPPING_LIST_SERVICE_URL );
    }

    /**
     * Retrieve categories for this chain.
     */
    public void retrieveRecipesCategories()
    {
        // The result arrives in getRecipeCategoriesCallback.
        WSManagerRecipeApi.getInstance().requestRecipesCategories( this, CHAIN_ID );
    }

    /*
     * WS callback
     */
    @Override
    public void getRecipeCategoriesCallback( final ArrayList<RecipeCategory> recipeCategoryList, final int responseCode, final LogData logData, final boolean connectionFailed )
    {
        // Success needs both a 200 and no connection failure. On failure categoryList is left
        // unchanged, so the previous list stays readable.
        if ( responseCode == 200 && !connectionFailed )
        {
            categoryList = recipeCategoryList;
            context.sendBroadcast( new Intent( BusinessConstants.NTF_RECIPES_CATEGORIES_VALID ) );

        }
        else
        {

            // A connection failure takes precedence over the response code in the logged message.
            String errorMessage = connectionFailed ? "No Internet connection" : String.format( "%d Unexpected response code", responseCode );
            LogManager.getInstance().logError( errorMessage, logData.getLine(), logData.getMethod() );
            context.sendBroadcast( new Intent( BusinessConstants.NTF_RECIPES_CATEGORIES_INVALID ) );
        }
    }

    /**
     * Retrieve recipes for the given category.
     * 
     * @param categoryID
     *            the category ID to retrieve recipes for
     */
    public void retrieveRecipes( final long categoryID )
    {
        WSManagerRecipeApi.getInstance().requestRecipesList( this, categoryID, CHAIN_ID );
    }

    /**
     * Retrieve recipes of the given category matching the current search term.
     * 
     * @param categoryID
     *            the category ID
     * @param maxCount
     *            the maximum number of results search returns
     */
    public void retrieveSearchedRecipes( final long categoryID, final int maxCount )
    {
        // Uses the stored searchTerm, set by searchForSearchedCategories or setSearchTerm. It
        // stays null if neither has been called.
        WSManagerRecipeApi.getInstance().requestSearchRecipesList( this, categoryID, maxCount, searchTerm, CHAIN_ID );
    }

    /*
     * WS callback
     */
    @Override
    public void getRecipesCallback( final ArrayList<Recipe> recipeList, final int responseCode, final LogData logData, final boolean connectionFailed )
    {
        // Only the response code decides success here. connectionFailed only chooses the error
        // message.
        if ( responseCode == 200 )
        {
            // Replaced even when the new list is null or empty, so getRecipesList can return null
            // or empty after a 200.
            recipesList = recipeList;

            // A 200 with no recipes broadcasts the same FAILED intent as an HTTP error, but
            // nothing is logged.
            if (recipeList != null && !recipesList.isEmpty())
                context.sendBroadcast( new Intent( BusinessConstants.NTF_RECIPES_LIST_READY ) );
            else
                context.sendBroadcast( new Intent( BusinessConstants.NTF_RECIPES_LIST_FAILED ) );
        }
        else
        {

            String errorMessage = connectionFailed ? "No Internet connection" : String.format( "%d Unexpected response code", responseCode );
            LogManager.getInstance().logError( errorMessage, logData.getLine(), logData.getMethod() );
            context.sendBroadcast( new Intent( BusinessConstants.NTF_RECIPES_LIST_FAILED ) );
        }
    }

    /**
     * Retrieve recipe details
     * 
     * @param recipeID
     *            the recipe ID
     */
    public void retrieveRecipeDetails( final long recipeID )
    {
        WSManagerRecipeApi.getInstance().requestRecipeDetails( this, recipeID, CHAIN_ID );
    }

    /*
     * WS callback
     */
    @Override
    public void getRecipeDetailsCallback( final RecipeDetails recipeDetailsFetch, final int responseCode, final LogData logData, final boolean connectionFailed )
    {
        // Replaced on any 200, even with a null result. On error the previous details are kept.
        if ( responseCode == 200 )
        {
            this.recipeDetails = recipeDetailsFetch;
            context.sendBroadcast( new Intent( BusinessConstants.NTF_RECIPE_DETAILS_READY ) );

        }
        else
        {

            String errorMessage;

            // A 404 gets this message whatever connectionFailed says.
            if ( responseCode == 404 )
            {
                errorMessage = String.format( "%d Bad request", responseCode );
            }
            else
            {
                errorMessage = connectionFailed ? "No Internet connection" : String.format( "%d Unexpected response code", responseCode );
            }

            LogManager.getInstance().logError( errorMessage, logData.getLine(), logData.getMethod() );

            context.sendBroadcast( new Intent( BusinessConstants.NTF_RECIPE_DETAILS_ERROR ) );
        }
    }

    /***********************************************************************************
     * searchForSearchedCategories() -- RecipesManager Method to start recipe categories search for specific search term.
     * The method accepts the following parameter:
     * String searchTerms - the term to be searched.
     */
    public void searchForSearchedCategories( final String searchTerms )
    {
        // Stored before the request so retrieveSearchedRecipes can reuse the term later.
        searchTerm = searchTerms;
        WSManagerRecipeApi.getInstance().searchRecipesCategory( this, searchTerms, CHAIN_ID );
    }

    /*
     * getSearchRecipeCategoriesCallback() -- RecipesManager implementation of the search recipe categories callback.
     * The method receives the following arguments:
     * ArrayList<RecipeCategory> recipeCategoryList - the list of recipe categories related to the search term
     * int responseCode - the HTTP response code
     * LogData logData - the log data used for error logging
     * boolean connectionFailed - flag indicating if connection failed
     */
    @Override
    public void getSearchRecipeCategoriesCallback( final ArrayList<RecipeCategory> recipeCategoryList, final int responseCode, final LogData logData, final boolean connectionFailed )
    {

        // A 200 with a null or empty list is broadcast as an error without logging. On success the
        // extra "Recipes search count" carries the list size.
        if ( responseCode == 200 )
        {
            // Stored before the emptiness check, so a null result is kept as-is until
            // getSearchedCategoryList replaces it with an empty list.
            setSearchedCategoryList( recipeCategoryList );
            if ( searchedCategoryList == null || searchedCategoryList.size() == 0 )
            {
                context.sendBroadcast( new Intent( BusinessConstants.NTF_SEARCH_CATEGORY_LIST_ERROR ) );

            }
            else
            {
                final Intent searchSuccessIntent = new Intent( BusinessConstants.NTF_SEARCH_CATEGORY_LIST_RECEIVED );
                searchSuccessIntent.putExtra( "Recipes search count", searchedCategoryList.size() );
                context.sendBroadcast( searchSuccessIntent );
            }
        }
        else
        {
            // error notification
            String errorMessage;

            // Clears the stored list in place, so any list reference already handed out by
            // getSearchedCategoryList is emptied too.
            getSearchedCategoryList().clear();

            // connection failed
            if ( connectionFailed )
            {
                errorMessage = "No Internet connection";
            }
            else
            {
                errorMessage = String.format( "%d Unexpected response code", responseCode );
            }

            LogManager.getInstance().logError( errorMessage, logData.getLine(), logData.getMethod() );

            context.sendBroadcast( new Intent( BusinessConstants.NTF_SEARCH_CATEGORY_LIST_ERROR ) );
        }
    }

    /**
     * Send a recipe by e-mail.
     * 
     * @param recipientEmail
     *            the recipient e-mail address
     * @param emailSubject
     *            the e-mail subject
     * @param recipeId
     *            the recipe ID
     */
    public void emailRecipe( final String recipientEmail, final String emailSubject, final long recipeId )
    {
        // Read on every call, so the sender is whichever user e-mail is stored at send time.
        final String USER_EMAIL = ConfigurationManager.getInstance().getStateConfigValueForKey( "UserEmail" );
        final String userName = ConfigurationManager.getInstance().getStateConfigValueForKey( "UserFirstName" );

        // Applies the same URL and key as the constructor again, so this send uses them whatever
        // the shared API instance holds at this point.
        WSManagerRecipeApi.getInstance().setWebServiceCallsParameters( RECIPE_SERVICE_URL, KEY_RECIPES_API );

        WSManagerRecipeApi.getInstance().sendRecipeEmail( this, USER_EMAIL, recipientEmail, userName, emailSubject, CHAIN_SDN, recipeId, CHAIN_ID );
    }

    /*
     * WS callback
     */
    @Override
    public void emailRecipeCallback( final int responseCode, final LogData logData, final boolean connectionFailed )
    {
        // 200, 202 and 204 all count as success. Any other code is logged and broadcast as an
        // error.
        if ( responseCode != 200 && responseCode != 202 && responseCode != 204 )
        {

            String errorMessage;

            // 400 and 404 get fixed messages whatever connectionFailed says.
            if ( responseCode == 400 )
            {
                errorMessage = String.format( "%d Bad request", responseCode );
            }
            else if ( responseCode == 404 )
            {
                errorMessage = "Resource not found";
            }
            else
            { 
                errorMessage = connectionFailed ? "No Internet connection" : String.format( "%d Unexpected response code", responseCode );
              
            }

            LogManager.getInstance().logError( errorMessage, logData.getLine(), logData.getMethod() );

            // error notification
            context.sendBroadcast( new Intent( BusinessConstants.NTF_RECIPES_EMAIL_ERROR ) );
        }
        else
        {
            // success notification
            context.sendBroadcast( new Intent( BusinessConstants.NTF_RECIPES_EMAIL_SUCCESS ) );
        }
    }

    /***********************************************************************************
     * addRecipeIngredient() -- Add provided ingredient to shopping list.
     * The method accepts the following parameters:
     * String ingredient - the ingredient
     * long idMwg - the MWG id stored on a newly created item
     */
    public void addRecipeIngredient( final String ingredient, final long idMwg )
    {
        // True when a matching row exists and is updated; false when a new row is inserted.
        boolean updateItem;

        // check if this ingredient is already in the shopping list
        final Product currentIngredient = ApplicationDatabaseAdapter.getInstance().fetchRecipeIngredient( ingredient.trim() );

        if ( currentIngredient != null )
        {
            // Dirty bit 1 resets the quantity to 1 instead of adding 1. Either branch leaves dirty
            // bit 2.
            if ( currentIngredient.getDirtyBit() == 1 )
            {
                currentIngredient.setQuantity( 1 );
                currentIngredient.setDirtyBit( 2 );
            }

            else
            {
                currentIngredient.setQuantity( currentIngredient.getQuantity() + 1 );
                currentIngredient.setDirtyBit( 2 );
            }
            updateItem = true;

            // Quantity is capped at 999, e.g. 999 + 1 = 1000 is stored as 999.
            if ( currentIngredient.getQuantity() > BusinessConstants.MAX_PRODUCT_QUANTITY )
            {
                currentIngredient.setQuantity( BusinessConstants.MAX_PRODUCT_QUANTITY );

            }

        }
        // item does not exist; create new
        else
        {
            updateItem = false;
        }

        if ( updateItem )
        {
            currentIngredient.setDirtyBit( 2 );

            // The dirty bit and the quantity are written in two separate database calls.
            ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit( currentIngredient );
            ApplicationDatabaseAdapter.getInstance().updateProductAmount( currentIngredient );
        }
        else
        {
            // New row: quantity 1, category 0, source "Recipe", dirty bit 3, item type 2, plus the
            // given idMwg.
            final Product ingredientItem = new Product();
            ingredientItem.setName( ingredient.trim() );
            ingredientItem.setCategoryId( 0 );
            ingredientItem.setQuantity( 1 );
            ingredientItem.setSource( "Recipe" );
            ingredientItem.setDirtyBit( 3 );
            ingredientItem.setIdMwg( idMwg );
            ingredientItem.setItemType( 2 );

            // The id returned by the insert is set on the local Product only.
            ingredientItem.setId( ApplicationDatabaseAdapter.getInstance().insertShoppingListItem( ingredientItem ) );
        }
    }

    /**
     * @param isReset
     *            whether the backed up category is cleared after being returned
     * @return the backed up category
     */
    public RecipeCategory getBackedUpCategory( final boolean isReset )
    {
        // With isReset true the value is returned once and cleared. Later calls return null until
        // setBackedUpCategory runs again.
        RecipeCategory tempCategory = null;
        if ( isReset )
        {
            tempCategory = backedUpCategory;
            backedUpCategory = null;
        }
        else
        {
            tempCategory = backedUpCategory;
        }
        return tempCategory;
    }

    /**
     * @param category
     *            the category to back up
     */
    public void setBackedUpCategory( final RecipeCategory category )
    {
        backedUpCategory = category;
    }

    /**
     * Returns the category list for this chain.
     * 
     * @return the categoryList
     */
    public ArrayList<RecipeCategory> getCategoryList()
    {
        // Null until the first successful categories callback.
        return categoryList;
    }

    /**
     * Returns the list of recipes for the user selected category.
     * 
     * @return the recipesList
     */
    public ArrayList<Recipe> getRecipesList()
    {
        // Null until the first 200 recipes callback. May also be null or empty after one.
        return recipesList;
    }

    /**
     * Returns the details for the user selected recipe.
     * 
     * @return the recipeDetails
     */
    public RecipeDetails getRecipeDetails()
    {
        // Null until the first 200 details callback.
        return recipeDetails;
    }

    /**
     * Get searched Term
     * 
     * @return the searchTerm
     */
    public String getSearchTerm()
    {
        return searchTerm;
    }

    /**
     * Set searched Term
     * 
     * @param searchTerm
     *            the searchTerm to set
     */
    public void setSearchTerm( final String searchTerm )
    {
        this.searchTerm = searchTerm;
    }

    /**
     * Get Searched category list
     * 
     * @return the searchedCategoryList
     */
    public ArrayList<RecipeCategory> getSearchedCategoryList()
    {
        // Never returns null. After setSearchedCategoryList(null) the next call returns a fresh
        // empty list.
        if ( searchedCategoryList == null )
        {
            searchedCategoryList = new ArrayList<RecipeCategory>();
        }
        return searchedCategoryList;
    }

    /**
     * set searched category list
     * 
     * @param searchedCategoryList
     *            the searchedCategoryList to set
     */
    public void setSearchedCategoryList( final ArrayList<RecipeCategory> searchedCategoryList )
    {
        this.searchedCategoryList = searchedCategoryList;
    }

    /**
     * @param searchCurrentCategory
     *            the searchCurrentCategory to set
     */
    public void setSearchCurrentCategory( final RecipeCategory searchCurrentCategory )
    {
        this.searchCurrentCategory = searchCurrentCategory;
    }

    /**
     * This method returns the current Recipe category.
     * 
     * @return the currentCategory
     */
    public RecipeCategory getCurrentCategory()
    {
        return currentCategory;
    }

    /**
     * sets the current RecipeCategory.
     * 
     * @param currentCategory
     *            the currentCategory
     */
    public void setCurrentCategory( final RecipeCategory currentCategory )
    {
        this.currentCategory = currentCategory;
    }

    /**
     * This method returns the Recipe Category GA path.
     * 
     * @return the recipeCategoryGAPath
     */
    public String getRecipeCategoryGAPath()
    {
        return recipeCategoryGAPath;
    }

    /**
     * sets the RecipeCategory GA path.
     * 
     * @param recipeCategoryGAPath
     *            the recipeCategoryGAPath
     */
    public void setRecipeCategoryGAPath( final String recipeCategoryGAPath )
    {
        this.recipeCategoryGAPath = recipeCategoryGAPath;
    }

}
