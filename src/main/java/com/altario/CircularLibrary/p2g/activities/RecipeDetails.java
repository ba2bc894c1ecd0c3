/*
 * Shows the recipe currently held by RecipesManager: its name, an image downloaded in the
 * background, prep time, cook time, servings, ingredient rows with their own add buttons,
 * nutrition HTML, sorted direction steps and tags. Each click stores its action in recipeActionId
 * and persists ingredients right away only when the user is signed in. If the screen resumes after
 * a sign-in with the user signed in, onResume replays the stored action. Before persisting, a
 * broadcast receiver is registered for the shopping-list products-ready notification. When that
 * notification arrives, the receiver unregisters itself, hides the progress dialog and shows a
 * toast.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Ingredient;
import com.altario.CircularData.p2g.data.RecipeDirectionsStep;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.access.persistence.DownloadImageTask;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.RecipesManager;
import com.altario.CircularLibrary.p2g.business.ShoppingListManager;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This class displays the recipe details(Overview, Nutritional Facts, Ingredients and Directions) to the user 
 *
 */
public class RecipeDetails extends P2GSlideMain
{

	/**
	 * Action codes stored in recipeActionId. They let onResume replay the user's last request
	 * after sign-in and let getMessage pick the sign-in alert text.
	 */
	private final int ADD_INGREDIENT = 1;
	private final int ADD_ALL_INGREDIENTS = 2;
	private final int EMAIL_RECIPE = 3;
	/**
	 * Starts at zero, which matches none of the codes, so onResume replays nothing until a button
	 * has been clicked.
	 */
	private int recipeActionId;
	
	/**
	 * Index into the recipe's full ingredient list, copied from the clicked row button's tag.
	 * persistIngredient reads it later, possibly only after a sign-in round trip.
	 */
	private int ingredientPosition;
	
	/**
	 * Kept as a field so ImageDownloader.onPostExecute can swap the placeholder for the downloaded
	 * bitmap.
	 */
	private ImageView recipeImageView;
	
	private static final String INGREDIENT_ADDED_TEXT = "Ingredient added successfully";
	private static final String INGREDIENTS_ADDED_TEXT = "Ingredients added successfully";
	
	/**
	 * Kept so onResume can call performClick on it and repeat the email action after sign-in.
	 */
	private Button emailRecipe;
	
	/**
	 * Both filters use the same NTF_SLM_PRODUCTS_READY action. Each filter and receiver pair is
	 * created lazily on first use and reused afterwards.
	 */
	private IntentFilter allRecipesSuccessFilter;
	private BroadcastReceiver allRecipesSuccessReceiver;
	
	private IntentFilter submitRecipeSuccessFilter;
	private BroadcastReceiver submitRecipeSuccessReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// build top bar
		setTitleBar();
		
		// get the recipe name text view from xml
		TextView recipeName = (TextView) findViewById(R.id.directions_title);
		
		// The recipe views are filled only when a recipe is selected. The ad view further down is
		// added in either case.
		if (RecipesManager.getInstance().getRecipeDetails() != null)
		{
			// set the recipe name
			recipeName.setText(RecipesManager.getInstance().getRecipeDetails().getName());
			
			// set up the recipe image, set the placeholder to the default image
			recipeImageView = (ImageView) findViewById(R.id.recipe_overview_image);
					
			// The placeholder stays on screen until the download finishes, and for good if the
			// download returns no bitmap.
			recipeImageView.setImageResource(R.drawable.generic_recipe_comming_soon);
					
			// The downloaded bitmap is delivered to ImageDownloader.onPostExecute.
			ImageDownloader imageDownloader = new ImageDownloader();
					
			// execute the task to get the image
			FileManager.getInstance().executeDownLoadImageTask(imageDownloader, RecipesManager.getInstance().getRecipeDetails().getImageUrl());
					
			
			// set the necessary values to display for the recipe 
			TextView prepTimeTextView = (TextView) findViewById(R.id.prep_time);
					
			// A null or whitespace-only value hides the view. Otherwise the value is appended
			// after the text the layout already gives the view. The same rule applies to cook time
			// and servings below.
			if (RecipesManager.getInstance().getRecipeDetails().getPreparationTime() != null)
			{
				if (RecipesManager.getInstance().getRecipeDetails().getPreparationTime().trim().equals(""))
					prepTimeTextView.setVisibility(View.GONE);
				else
					prepTimeTextView.append(RecipesManager.getInstance().getRecipeDetails().getPreparationTime());
			}
			else
			{
				prepTimeTextView.setVisibility(View.GONE);
			}
					
			TextView cookTimeTextView = (TextView) findViewById(R.id.cook_time_textView);
					
			if (RecipesManager.getInstance().getRecipeDetails().getCookTime() != null)
			{
				if (RecipesManager.getInstance().getRecipeDetails().getCookTime().trim().equals(""))
					cookTimeTextView.setVisibility(View.GONE);
				else
					cookTimeTextView.append(RecipesManager.getInstance().getRecipeDetails().getCookTime());
			}
			else
			{
				cookTimeTextView.setVisibility(View.GONE);
			}
					
			TextView servingsTextView = (TextView) findViewById(R.id.servings);
					
			if (RecipesManager.getInstance().getRecipeDetails().getServings() != null)
			{
				if (RecipesManager.getInstance().getRecipeDetails().getServings().trim().equals(""))
					servingsTextView.setVisibility(View.GONE);
				else
					servingsTextView.append(RecipesManager.getInstance().getRecipeDetails().getServings());
			}
			else
			{
				servingsTextView.setVisibility(View.GONE);
			}
					
					
			// find the Add all ingredients to my list button in the xml file
			Button allIngredientsBtn = (Button) findViewById(R.id.directions_all_ingredients_button);
					
			// add the onclick listener to the add all ingredients button
			allIngredientsBtn.setOnClickListener(this);
					
					
			// obtain the layout where to add the ingredients rows
			LinearLayout recipeIngredientsLayout = (LinearLayout) findViewById(R.id.recipe_details_ingredients_layout);
					
					
			// obtain the layout where to add the directions rows
			LinearLayout recipeDirectionsLayout = (LinearLayout) findViewById(R.id.recipe_details_directions_layout);
					
					
			// create a layout inflater
			LayoutInflater inflater = getLayoutInflater();
			
			
			// iterate through the list of ingredients for the recipe
			for (int iterator = 0; iterator < RecipesManager.getInstance().getRecipeDetails().getRecipeIngredients().size(); iterator++)
			{
				// Ingredients with a null or empty name get no row, but the loop index is still
				// used as the button tag. Tags therefore index the full ingredient list, not only
				// the visible rows.
				if (!DataUtils.isNullOrEmpty(RecipesManager.getInstance().getRecipeDetails().getRecipeIngredients().get(iterator).getName()))
				{
					// inflate the view to add a new ingredient
					View ingredientRow = inflater.inflate(R.layout.p2g_recipe_directions_row, null);
						
					// add the new inflated ingredient to the layout
					recipeIngredientsLayout.addView(ingredientRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						
					// Add a margin between rows
					inflater.inflate(R.layout.p2g_row_margin, recipeIngredientsLayout);
						
					// find the add ingredient button
					Button ingredientButton = (Button) ingredientRow.findViewById(R.id.directions_button);
						
					// set the button text
					ingredientButton.setText(getResources().getString(R.string.productButton_addButton_text));
						
					// set the position number as the tag
					ingredientButton.setTag(iterator);
						
					// add the onclick listener to every ingredient button
					ingredientButton.setOnClickListener(this);
						
					// set the value of the text to display the ingredient information
					TextView ingredientName = (TextView) ingredientRow.findViewById(R.id.directions_text);
						
					// Joins measurement, type and name with single spaces. For example, "2",
					// "cups" and "flour" give "2 cups flour".
					StringBuilder stringBuilder = new StringBuilder();
						
					if (!DataUtils.isNullOrEmpty(RecipesManager.getInstance().getRecipeDetails().getRecipeIngredients().get(iterator).getMeasurement()))
						stringBuilder.append(RecipesManager.getInstance().getRecipeDetails().getRecipeIngredients().get(iterator).getMeasurement());
						
					if (!DataUtils.isNullOrEmpty(RecipesManager.getInstance().getRecipeDetails().getRecipeIngredients().get(iterator).getMeasurementType()))
						stringBuilder.append(" ").append(RecipesManager.getInstance().getRecipeDetails().getRecipeIngredients().get(iterator).getMeasurementType());
						
					if (!DataUtils.isNullOrEmpty(RecipesManager.getInstance().getRecipeDetails().getRecipeIngredients().get(iterator).getName()))
						stringBuilder.append(" ").append(RecipesManager.getInstance().getRecipeDetails().getRecipeIngredients().get(iterator).getName());
						
					ingredientName.setText(stringBuilder.toString());
				}
			}
					
			WebView nutritionalWebView = (WebView) findViewById(R.id.nutritional_web_view);
					
			// The font size comes from an integer resource, so it can differ per device
			// configuration.
			nutritionalWebView.getSettings().setDefaultFontSize(getResources().getInteger(R.integer.recipe_nutritional_webView_font_size));
					
					
			String html = RecipesManager.getInstance().getRecipeDetails().getFactsHtml();
					
			// Missing facts hide both the web view and its label, so no empty nutrition section is
			// shown.
			if (!DataUtils.isNullOrEmpty(RecipesManager.getInstance().getRecipeDetails().getFactsHtml()))
				nutritionalWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
			else
			{
				nutritionalWebView.setVisibility(View.GONE);
				
				((TextView) findViewById(R.id.nutritional_label)).setVisibility(View.GONE);
			}
					
			if (RecipesManager.getInstance().getRecipeDetails().getRecipeDirectionsSteps().size() > 0)
			{
				// Collections.sort reorders the very list object the getter returns, rather than a
				// separate copy made here.
				ArrayList<RecipeDirectionsStep> sortedDirectionsSteps = RecipesManager.getInstance().getRecipeDetails().getRecipeDirectionsSteps();
				
				// sort the list to display the steps in the correct order
				Collections.sort(sortedDirectionsSteps, new Comparator<RecipeDirectionsStep>() 
														{

															@Override
															public int compare(RecipeDirectionsStep object1, RecipeDirectionsStep object2) 
															{
																// Orders steps by ascending getNumber, so numbers 3,
																// 1, 2 are shown as 1, 2, 3. Equal numbers compare
																// as 0, and because Collections.sort is stable they
																// keep their original order.
																return object1.getNumber() > object2.getNumber() ? 1 : (object1.getNumber() < object2.getNumber() ? -1 : 0);
															}
															
														});
				
				for (RecipeDirectionsStep sortedDirectionsStep : sortedDirectionsSteps)
				{
					// Steps whose text is empty or only whitespace get no view.
					if (!sortedDirectionsStep.getDirections().trim().equals(""))
					{
						View view = getLayoutInflater().inflate(R.layout.p2g_recipe_directions_steps_text, null);
							
						TextView tagName = (TextView) view.findViewById(R.id.direction_step);
							
						tagName.setText(sortedDirectionsStep.getDirections());
						
						recipeDirectionsLayout.addView(view);
					}
				}
			}
					
			// Each tag becomes a new TextView prefixed with an asterisk, so a tag "Vegetarian" is
			// shown as "*Vegetarian".
			if (RecipesManager.getInstance().getRecipeDetails().getTags().size() > 0)
			{
				for (int iterator = 0; iterator < RecipesManager.getInstance().getRecipeDetails().getTags().size(); iterator++)
				{
					TextView tagText = new TextView(this);
					
					tagText.setTextSize(getResources().getInteger(R.integer.recipe_nutritional_tags_text_size));
						
					LinearLayout tagLayout = (LinearLayout) findViewById(R.id.tags_layout);
					
					tagText.setText("*" + RecipesManager.getInstance().getRecipeDetails().getTags().get(iterator));
						
					tagLayout.addView(tagText);
				}
			}
		}
		
		// adView and adPage are inherited fields, set here after the recipe content is built.
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.recipes_ad_linear_layout);
		adLayout.addView(adView);
		
		adPage = 5;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (RecipesManager.getInstance().getRecipeDetails() != null)
		{
			// The placeholder is replaced by the recipe name, so "Apple Pie" tracks
			// "/planning/recipes/detail/Apple Pie/".
			String page = "/planning/recipes/detail/{Recipe Name}/";
			
			page = page.replace("{Recipe Name}", RecipesManager.getInstance().getRecipeDetails().getName());
			
			GAUtils.trackPage(page);
		}
		
		// The page-load log is skipped if the activity is already finishing. The new Exception is
		// never thrown; its top stack frame supplies the line number and method name for the log
		// entry.
		if(!isFinishing()){
			StringBuffer params = new StringBuffer();
			params.append("<Name>").append(RecipeDetails.class.getSimpleName()).append("</Name>");
			Exception e = new Exception();
			LogManager.getInstance().logInfo(this.getString(R.string.logMessage_270006), BusinessConstants.LGM_EVENT_PAGE_LOAD, params, e.getStackTrace()[0].getLineNumber(), new StringBuffer(RecipeDetails.class.getSimpleName()).append(" ").append(e.getStackTrace()[0].getMethodName()), ConfigurationManager.getInstance().getAppConfigValueForKey("GeneralLoggingEnabled"));
		}
		
		// The flag is cleared first so the stored action is replayed only once per return from
		// sign-in.
		if(SignInManager.getInstance().isFromSignIn()){
			SignInManager.getInstance().setFromSignIn(false);
			
			if(SignInManager.getInstance().isUserSignedIn()){
				if(recipeActionId == EMAIL_RECIPE){
					// Reruns onClick for the email button. With the user now signed in, that
					// navigates to EmailList.
					emailRecipe.performClick();
				}else{
					
					// Uses the recipeActionId and ingredientPosition saved when the user clicked
					// before signing in.
					ActivityUtil.showProgressDialog(this);
					
					if(recipeActionId == ADD_INGREDIENT){
						this.persistIngredient();
					}else if(recipeActionId == ADD_ALL_INGREDIENTS){
						this.persistIngredients();
					}
					
					SignInManager.getInstance().invokeMethodOnHold();
				}
			}
		}
	}
	
	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.p2g_recipe_details;
	}
	
	@Override
	public void onClick(View view){
		
		// The parent class handles its shared views first, and then the ids of this screen are
		// checked.
		super.onClick(view);
		
		// Shows a progress dialog and records the action before checking sign-in, so the action
		// can be replayed after sign-in. updateShoppingList is called whether or not the user is
		// signed in.
		if(view.getId() == R.id.directions_all_ingredients_button)
		{
			GAUtils.trackEvent("Recipes", "Add All Ingredients to List", "", -1);
			
			ActivityUtil.showProgressDialog(this);
			
			recipeActionId = ADD_ALL_INGREDIENTS;
			
			if(SignInManager.getInstance().isUserSignedIn()){
				
				this.persistIngredients();
			}
			
			ShoppingListManager.getInstance().updateShoppingList(new Object[] {Boolean.valueOf(false)});
		}else if(view.getId() == R.id.directions_button)
		{	
			ActivityUtil.showProgressDialog(this);
			
			recipeActionId = ADD_INGREDIENT;
			
			// The tag is the boxed Integer set in onCreate, which is an index into the full
			// ingredient list.
			ingredientPosition = (Integer)view.getTag();
			
			if(SignInManager.getInstance().isUserSignedIn()){
				this.persistIngredient();
			}
			
			ShoppingListManager.getInstance().updateShoppingList(new Object[] {Boolean.valueOf(false)});		
		}else if (view.getId() == R.id.sl_manage_list_button)
		{
			GAUtils.trackEvent("Recipes", "Email Recipe", "", -1);
			
			recipeActionId = EMAIL_RECIPE;
			
			if(SignInManager.getInstance().isUserSignedIn()){
				Bundle extras = new Bundle();
				
				// The whole recipe object is passed under the key "EmailRecipe", so it must be
				// Serializable.
				extras.putSerializable("EmailRecipe", RecipesManager.getInstance().getRecipeDetails());
				
				ActivityUtil.navigate(this, EmailList.class, false, extras, R.anim.slide_in_right, R.anim.slide_out_left);
			}else{
				// recipeActionId is already EMAIL_RECIPE at this point, so getMessage returns the
				// email-specific alert text.
				this.showSignInMessageAlert(true, null, false);
			}
		}
	}
	
	/**
	 * The filter and receiver are created once but registered on every call. Each receiver
	 * unregisters itself in onReceive, so the next persist registers it again.
	 */
	private void initializeSingleIngredientReceivers(){
		if(submitRecipeSuccessFilter == null){
			submitRecipeSuccessFilter = new IntentFilter(BusinessConstants.NTF_SLM_PRODUCTS_READY);
		}
		
		if(submitRecipeSuccessReceiver == null){
			submitRecipeSuccessReceiver = new RecipeSuccessReceiver();
		}
		
		registerReceiver(submitRecipeSuccessReceiver, submitRecipeSuccessFilter);
	}
	
	private void initializeAllIngredientsReceiver(){
		if(allRecipesSuccessFilter == null){
			allRecipesSuccessFilter = new IntentFilter(BusinessConstants.NTF_SLM_PRODUCTS_READY);
		}
		
		if(allRecipesSuccessReceiver == null){
			allRecipesSuccessReceiver = new AllRecipesSuccessReceiver();
		}
		
		registerReceiver(allRecipesSuccessReceiver, allRecipesSuccessFilter);
	}
	
	/**
	 * Called from onDestroy and from the receiver itself once its notification has arrived.
	 */
	private void unregisterSingleIngredientReceivers(){
		ActivityUtil.unregisterBroadcastReceiver(this, submitRecipeSuccessReceiver);
	}
	
	private void unregisterAllIngredientsReceivers(){
		ActivityUtil.unregisterBroadcastReceiver(this, allRecipesSuccessReceiver);
	}
	
	@Override
	public void onDestroy()
	{
		// A null receiver means it was never created, so there is nothing to unregister.
		if(submitRecipeSuccessReceiver != null){
			unregisterSingleIngredientReceivers();
		}
		if(allRecipesSuccessReceiver != null){
			unregisterAllIngredientsReceivers();
		}
		
		super.onDestroy();
	}
	
	
	/**
	 * Requires a selected recipe and a valid ingredientPosition. The label is built with a
	 * trailing space after each part, so "2", "cups" and "flour" give "2 cups flour". The label
	 * and the ingredient id are handed to addRecipeIngredient.
	 */
	private void persistIngredient(){
		initializeSingleIngredientReceivers();
		
		Ingredient ingredientAdded = RecipesManager.getInstance().getRecipeDetails().getRecipeIngredients().get(ingredientPosition);
		
		GAUtils.trackEvent("Recipes", "Add to List", ingredientAdded.getDescription(), -1);
	
		StringBuilder recipeName = new StringBuilder();

		if (!DataUtils.isNullOrEmpty(ingredientAdded.getMeasurement()))
			recipeName.append(ingredientAdded.getMeasurement()).append(" ");
		
		if (!DataUtils.isNullOrEmpty(ingredientAdded.getMeasurementType()))
			recipeName.append(ingredientAdded.getMeasurementType()).append(" ");
		
		if (!DataUtils.isNullOrEmpty(ingredientAdded.getName()))
			recipeName.append(ingredientAdded.getName());
	
		
		RecipesManager.getInstance().addRecipeIngredient(recipeName.toString(), ingredientAdded.getId());
		
		// The log parameters are XML-like elements. The list id is read from the state config key
		// "ShoppingListId" at the moment of logging.
		StringBuffer params = new StringBuffer();
		params.append("<Name>").append(ingredientAdded.getName()).append("</Name>");
		params.append("<Source>").append("Recipe").append("</Source>");
		params.append("<CategoryId>").append(ingredientAdded.getCategoryId())
				.append("</CategoryId>");
		params.append("<ItemId>").append(ingredientAdded.getId()).append("</ItemId>");
		params.append("<ListId>")
				.append(ConfigurationManager.getInstance().getStateConfigValueForKey("ShoppingListId"))
				.append("</ListId>");

		// As in onResume, the unthrown Exception only supplies the method name and line number for
		// the log entry.
		Exception e = new Exception();
		LogManager.getInstance().logInfo(
				this.getString(R.string.logMessage_270009),
				BusinessConstants.LGM_EVENT_ADD_TO_LIST,
				params,
				e.getStackTrace()[0].getLineNumber(),
				new StringBuffer(RecipeDetails.class.getSimpleName()).append(" ").append(e.getStackTrace()[0].getMethodName()),
				ConfigurationManager.getInstance().getAppConfigValueForKey("ShoppingListLoggingEnabled"));
	}
	
	/**
	 * Adds every named ingredient using the same label rule as persistIngredient. Unnamed
	 * ingredients are skipped, matching the rows that were never shown. One log entry covers the
	 * whole batch.
	 */
	private void persistIngredients(){
		
		initializeAllIngredientsReceiver();
		
		// add all ingredients to the list
		for (int iterator = 0; iterator < RecipesManager.getInstance().getRecipeDetails().getRecipeIngredients().size(); iterator++)
		{
			Ingredient ingredientAdded = RecipesManager.getInstance().getRecipeDetails().getRecipeIngredients().get(iterator);
			
			if (!DataUtils.isNullOrEmpty(ingredientAdded.getName()))
			{	
				StringBuilder recipeName = new StringBuilder();
	
				if (!DataUtils.isNullOrEmpty(ingredientAdded.getMeasurement()))
					recipeName.append(ingredientAdded.getMeasurement()).append(" ");
				
				if (!DataUtils.isNullOrEmpty(ingredientAdded.getMeasurementType()))
					recipeName.append(ingredientAdded.getMeasurementType()).append(" ");
				
				if (!DataUtils.isNullOrEmpty(ingredientAdded.getName()))
					recipeName.append(ingredientAdded.getName());
	
				
				RecipesManager.getInstance().addRecipeIngredient(recipeName.toString(), ingredientAdded.getId());
			}
		}
		
		StringBuffer params = new StringBuffer();
		params.append("<Source>").append("Recipe").append("</Source>");
		
		Exception e = new Exception();
		LogManager.getInstance().logInfo(this.getString(R.string.logMessage_270039), BusinessConstants.LGM_EVENT_ADD_ALL_INGREDIENTS_BUTTON_CLICKED, params, e.getStackTrace()[0].getLineNumber(), new StringBuffer(RecipeDetails.class.getSimpleName()).append(" ").append(e.getStackTrace()[0].getMethodName()), ConfigurationManager.getInstance().getAppConfigValueForKey("RecipesLoggingEnabled"));
	}
	
	@Override
	public String getMessage()
	{
		// Email gets its own sign-in prompt text. Every other value, including the initial zero,
		// gets the ingredients prompt.
		return (recipeActionId == EMAIL_RECIPE)? getResources().getString(R.string.signInAlert_emailRecipe) : getResources().getString(R.string.signInAlert_recipeIngredients);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// unless the started activity was cancelled, close this screen as well
		if (resultCode != Activity.RESULT_CANCELED)
		{
			// Result code 1 is passed back to whichever activity started this one.
			this.setResult(1);
			finish();
		}
	}
		
	
	@Override
	public void finish() {
		// Lets ActivityUtil record the finish before the activity actually closes.
		ActivityUtil.activityFinished(this);
		super.finish();
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		
		// Only intents with an explicit component are reported to ActivityUtil as started
		// activities.
		if(intent.getComponent() != null){
			ActivityUtil.activityStarted();
		}
	}
	
	/**
	 * Set up the top navigation bar.
	 */
	private void setTitleBar()
	{
		// set the recipe title bar
		TextView titleTextView = (TextView) findViewById(R.id.title_bar_title_text);
		titleTextView.setText(getResources().getString(R.string.recipeDetails_title_text));
		
		// The shared title-bar button with id sl_manage_list_button is reused as the Email Recipe
		// button. onClick matches on that same id.
		emailRecipe = (Button) findViewById(R.id.sl_manage_list_button);
		emailRecipe.setVisibility(View.VISIBLE);
		emailRecipe.setText(R.string.recipe_overview_email_recipe);
		
		emailRecipe.setOnClickListener(this);
		emailRecipe.setBackgroundResource(R.drawable.brandable_navigation_expand_icon_selector);
		
		// The cast assumes the button sits in a RelativeLayout; the new rule pins it to the
		// parent's right edge.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emailRecipe.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		emailRecipe.setLayoutParams(params);
	}
	
	/**
	 * Downloads the recipe image and shows it once loaded
	 */
	private class ImageDownloader extends DownloadImageTask
	{
		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			super.onPostExecute(bitmap);
					
			// A null bitmap, such as one from a failed download, leaves the placeholder image in
			// place.
			if (bitmap != null)
			{
					recipeImageView.setImageBitmap(bitmap);
			}
		}
	}
	
	
	/**
	 * Handles the products-ready broadcast after "add all". It unregisters first, so a later
	 * broadcast with the same action does not trigger another toast.
	 */
	private class AllRecipesSuccessReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterAllIngredientsReceivers();
			ActivityUtil.hideProgressDialog(RecipeDetails.this);
			
			Toast.makeText(RecipeDetails.this, INGREDIENTS_ADDED_TEXT, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private class RecipeSuccessReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterSingleIngredientReceivers();
			ActivityUtil.hideProgressDialog(RecipeDetails.this);
			
			// The single-ingredient toast is suppressed while SignInManager still reports a return
			// from sign-in.
			if(!SignInManager.getInstance().isFromSignIn()){
				Toast.makeText(RecipeDetails.this, INGREDIENT_ADDED_TEXT, Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
}
