package com.altario.access.webservice.p2g.callback;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.Recipe;
import com.altario.CircularData.p2g.data.RecipeCategory;
import com.altario.CircularData.p2g.data.RecipeDetails;

import java.util.ArrayList;

/**
 * Callbacks for the recipe calls. The data callbacks deliver the parsed result, the HTTP status
 * code, optional log data and a success flag, and the result is null on error.
 * getRecipeCategoriesCallback and getSearchRecipeCategoriesCallback share one signature, so an
 * implementation can tell a plain category fetch from a search only by which method was called.
 * Routing one call's result to the other method would go unnoticed by the compiler.
 * emailRecipeCallback carries no payload, so its outcome depends on the status code and success
 * flag alone.
 */
public interface RecipeDelegate {

	/**
	 * Used to inform the caller of the result for a [GET] request to retrieve a
	 * list of recipe categories from the client API.
	 * 
	 * <pre>
	 * NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param recipeCategories
	 *            The list of recipe categories
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void getRecipeCategoriesCallback(
			ArrayList<RecipeCategory> recipeCategories, int statusCode,
			LogData logData, boolean success);

	/**
	 * Used to inform the caller of the result for a [GET] request to retrieve a
	 * list of recipe categories from the client API.
	 * 
	 * <pre>
	 * NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param recipeCategories
	 *            The list of recipe categories
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void getSearchRecipeCategoriesCallback(
			ArrayList<RecipeCategory> recipeCategories, int statusCode,
			LogData logData, boolean success);

	/**
	 * Used to inform the caller of the result for a [GET] request to retrieve a
	 * list of recipes from the client API.
	 * 
	 * <pre>
	 * NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param rArr
	 *            The list of recipes
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void getRecipesCallback(ArrayList<Recipe> rArr,
			int statusCode, LogData logData, boolean success);

	/**
	 * Used to inform the caller of the result for a [GET] request to retrieve
	 * the details of a specific recipe from the client API.
	 * 
	 * <pre>
	 * NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param recipeDetails
	 *            The details of the specified recipe
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void getRecipeDetailsCallback(RecipeDetails recipeDetails,
			int statusCode, LogData logData, boolean success);

	/**
	 * Used to inform the caller of the result for a [POST] request to email a
	 * recipe using the client API.
	 * 
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void emailRecipeCallback(int statusCode, LogData logData,
			boolean success);
}
