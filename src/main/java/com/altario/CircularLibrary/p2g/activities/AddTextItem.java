/*
 * Lets the user add a free-text item to the shopping list, either typed or picked from speech
 * recognition results. The item goes under a category chosen in a single-choice dialog, or under a
 * default category read from retailer config. onCreate wires the buttons and the category adapter,
 * onClick routes the add, speak and category buttons, and onActivityResult fills the name field
 * from a chosen speech match. The add button also recognizes typed commands that clear app data
 * and set or report the app config name, but only while the category button still shows its
 * default label. A successful add goes through addProduct, which shows the new count and finishes
 * the screen.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.ShoppingListManager;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;
import java.util.List;

public class AddTextItem extends P2GSlideMain implements View.OnClickListener {
	
	private EditText name_field;
	/**
	 * Holds the speech matches shown in the results dialog; that dialog's click listener reads the
	 * chosen match back from it.
	 */
	private ArrayAdapter<String> voice_match_adapter;
	private ArrayAdapter<Category> category_adapter;
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	/**
	 * A Button used in place of a spinner: its label shows the chosen category name, and onClick
	 * compares that label with the default text to tell whether a category was picked.
	 */
	private Button spinner;
	/**
	 * Set only by the category dialog, so it stays null until the user picks a category.
	 */
	private Category selected_category;
	
	// Hidden commands that can be typed into the item name field
	private static final String RESET_CONFIG_TO_DEFAULT = "reset my config";
	/**
	 * Compared case-insensitively with the text up to and including the first "to", so whatever
	 * follows becomes the new app config name.
	 */
	private static final String BASE_STRING = "reset my config to";
	private static final String WHAT_IS_MY_CONFIG = "what is my config";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView titleTextView = (TextView) findViewById(R.id.title_bar_title_text);
		titleTextView.setText(getResources().getString(R.string.enterAdditionalItemsScreen_title));
		
		LinearLayout ad_linear_layout = (LinearLayout)findViewById(R.id.add_free_text_item_screen_ad_linear_layout);
		// adView comes from the superclass and is placed in this screen's ad container.
		ad_linear_layout.addView(adView);
		
		ArrayList<Category> categories = ShoppingListManager.getInstance().getShoppingListCategories();
		
		spinner = (Button) findViewById(R.id.add_free_text_item_spinner);
		spinner.setOnClickListener(this);
		// Uses the platform single-choice row layout because the adapter feeds an AlertDialog list
		// rather than a Spinner.
		category_adapter = new ArrayAdapter<Category>(this, android.R.layout.select_dialog_singlechoice, categories);
		category_adapter.setDropDownViewResource(R.layout.p2g_spinner_dropdown_item);
		
		name_field = (EditText) findViewById(R.id.add_free_text_item_name_field);
		
		Button add_button = (Button) findViewById(R.id.add_free_text_item_addButton);
		add_button.setOnClickListener(this);
		
		Button speak_button = (Button) findViewById(R.id.add_free_text_item_speak);
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		
		// The speak button stays active only when at least one installed activity handles the
		// speech recognition intent; otherwise it is disabled, so a tap cannot start an intent
		// nothing can resolve.
		if (activities.size() != 0)
			speak_button.setOnClickListener(this);
		else
			speak_button.setEnabled(false);
	}
	
	@Override
    protected void onResume()
    {
        super.onResume();
        
        GAUtils.trackPage("/planning/shoppinglist/additem/");
        
    	// Skips the page-load log if the activity is already finishing.
    	if (!isFinishing())
    	{
            StringBuffer messageParameters = new StringBuffer();
            messageParameters.append("<Name>").append(AddTextItem.class.getSimpleName()).append("</Name>");
            // The top stack frame of a freshly created Exception is this method, which supplies
            // the line number and method name passed to the logger.
            Exception ex = new Exception();
            LogManager.getInstance().logInfo(getString(R.string.logMessage_270006), BusinessConstants.LGM_EVENT_PAGE_LOAD, messageParameters, ex.getStackTrace()[0].getLineNumber(), new StringBuffer(AddTextItem.class.getSimpleName()).append(" ").append(ex.getStackTrace()[0].getMethodName()), ConfigurationManager.getInstance().getAppConfigValueForKey("GeneralLoggingEnabled"));
    	}
    }

	public void onClick(View v) {
		super.onClick(v);
		
		if (v.getId() == (R.id.add_free_text_item_addButton)) {
			
			// Trimmed, so input made only of spaces counts as empty and shows the missing-name
			// alert.
			String content = name_field.getText().toString().trim();
			
			if (content.length() > 0){
				
				//GOOGLE ANALYTICS 
                GAUtils.trackEvent("Shopping List", "Add Item",content, -1L);
				// Set before branching, so the list is marked modified even when the text turns
				// out to be a command.
				ShoppingListManager.getInstance().setModified(true);
				
				// A changed label means the user picked a category, so the item is added there and
				// the command checks below are skipped.
				if(!spinner.getText().equals(getResources().getString(R.string.enterAdditionalItemsScreen_categoryPickerDefault_text))){
					addProduct(content,selected_category.getId());
				}
				else if(this.name_field.getText().toString().substring(0,this.name_field.getText().toString().indexOf("to ") + 2).equalsIgnoreCase(BASE_STRING)){
					FileManager.getInstance().clearApplicationData();
					SharedPreferences sharedPreferences = getSharedPreferences("app.config.name.shared.preferences", MODE_PRIVATE);
					SharedPreferences.Editor edit = sharedPreferences.edit();
					// Keeps everything after "to", trimmed; in the example above this is "abc".
					edit.putString("app.config.name", this.name_field.getText().toString().substring(this.name_field.getText().toString().indexOf("to ") + 2,this.name_field.getText().toString().length()).trim());
					edit.commit();
					// Data has been cleared and the new config name stored, so the app is told to
					// close.
					sendBroadcast(new Intent(BusinessConstants.NTF_CLOSE_APPLICATION));
				}
				else if(this.name_field.getText().toString().trim().equalsIgnoreCase(RESET_CONFIG_TO_DEFAULT)){
					FileManager.getInstance().clearApplicationData();
					sendBroadcast(new Intent(BusinessConstants.NTF_CLOSE_APPLICATION));
				}
				else if(this.name_field.getText().toString().trim().equalsIgnoreCase(WHAT_IS_MY_CONFIG)){
					// Prefers the last successfully applied config name and falls back to the
					// retailer config value when that is null or empty.
					String appConfigName = ConfigurationManager.getInstance().getStateConfigValueForKey("LastSuccessfulAppConfigName");
					if(DataUtils.isNullOrEmpty(appConfigName)){
						appConfigName = ConfigurationManager.getInstance().getRetailerConfigValueForKey("AppConfigName");
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Your app config is set to: "+ appConfigName.toUpperCase());
					builder.setPositiveButton(R.string.alert_ok, null);
					builder.create().show();
				}
				else {
					// A typed item with no picked category goes to the category id read from
					// retailer config, parsed from its string form as an integer.
					int default_store_id = Integer.parseInt(ConfigurationManager.getInstance().getRetailerConfigValueForKey("AddItemDefaultCategoryID"));
					addProduct(content,default_store_id);
				}

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
	    			.setMessage(R.string.message_itemNameMissing)
	    			.setPositiveButton(R.string.alert_ok, null);
	    			builder.create().show();
			}
			
		} else if (v.getId() == (R.id.add_free_text_item_speak)) {
			
			startVoiceRecognitionActivity();
			
		} else if (v.getId() == (R.id.add_free_text_item_spinner)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			// getPosition returns -1 while selected_category is null, so no row starts checked.
			builder.setSingleChoiceItems(category_adapter, category_adapter.getPosition(selected_category), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int position) {
					
					// Both the label and selected_category come from the list's checked position,
					// which keeps the label check in onClick in step with the stored category.
					spinner.setText(category_adapter.getItem(((AlertDialog)dialog).getListView().getCheckedItemPosition()).getName());
					selected_category = category_adapter.getItem(((AlertDialog)dialog).getListView().getCheckedItemPosition()); //Set category selected by user
					dialog.dismiss();
				}
			});
			
			builder.create().show();
		}
	}
	
	protected int getLayoutResourceId() {
		return R.layout.p2g_add_free_text_items;
	}
	
	/**
	 * Adds the item, shows its name with the new list count, and closes the screen with
	 * RESULT_CANCELED as its result.
	 */
	private void addProduct(String content, long id) {
		ShoppingListManager.getInstance().addTextProduct(content, id);
		
		// Builds a message such as "Milk added to list (5)".
		Toast.makeText(this, new StringBuffer(content).append(" added to list (").append(ShoppingListManager.getInstance().getShoppingListCount()).append(")"), Toast.LENGTH_SHORT).show();
		
		AddTextItem.this.setResult(RESULT_CANCELED);
		finish();
	}
	
	private void startVoiceRecognitionActivity() {
	    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.add_free_text_item_speech_extra_prompt));

	    startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	    
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Handles only a RESULT_OK reply to the speech request; every other result goes straight
		// to the superclass.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			
			ArrayList<String> results = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			
			this.voice_match_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results);
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.add_free_text_item_speech_results_dialog_title)
				.setSingleChoiceItems(this.voice_match_adapter, 0, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						name_field.setText(voice_match_adapter.getItem(which));
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.alert_cancel, null);
			
			dialog.create().show();
			
			// For a handled speech result, the superclass receives RESULT_CANCELED instead of
			// RESULT_OK.
			resultCode = RESULT_CANCELED;
		}
		
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
