/*
 * Lets the user e-mail either a recipe or the shopping list to an address that is typed in or
 * picked from contacts. The "EmailRecipe" intent extra chooses the mode: when it is present,
 * onCreate sets screenID to 1 and shows the recipe name; otherwise the screen sends the shopping
 * list. Pressing send validates the address, shows a progress dialog, registers a success and an
 * error broadcast receiver, and then calls RecipesManager or ShoppingListManager. Whichever
 * broadcast arrives first unregisters both receivers and shows an alert. On success, OK goes back;
 * on failure, a retry clicks send again, which registers the receivers anew.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.RecipeDetails;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.RecipesManager;
import com.altario.CircularLibrary.p2g.business.ShoppingListManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.DisplayUtils;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;
import java.util.List;

public class EmailList extends P2GSlideMain implements View.OnClickListener {

	private EditText toEmailField;
	private Button sendButton;
    private String recipeName;
    private Long recipeId;
	/**
	 * This field is never assigned, so it keeps Java's default of 0. The same value is used as the
	 * contact picker request code and is what onActivityResult compares against.
	 */
	private int CONTACT_PICKER_RESULT;
	/**
	 * 1 means recipe mode; the default 0 means shopping list mode, which is also the only mode
	 * tracked as a GA page in onResume.
	 */
	private int screenID;
	
	/**
	 * These receivers and filters are created lazily on the first send and reused for every later
	 * send.
	 */
	private BroadcastReceiver emailRecipeSuccessReceiver = null;
    private BroadcastReceiver emailRecipeErrorReceiver = null;
	private IntentFilter emailRecipeSuccessFilter = null;
    private IntentFilter emailRecipeErrorFilter = null;
    private BroadcastReceiver emailShoppingListDoneReceiver = null;
    private IntentFilter emailShoppingListDoneFilter = null;
    private BroadcastReceiver emailShoppingListErrorReceiver = null;
    private IntentFilter emailShoppingListErrorFilter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitleBar();
        // The extra is cast to RecipeDetails, and its name and id are kept for the call to
        // RecipesManager.emailRecipe.
        if (getIntent().hasExtra("EmailRecipe")) {
        	screenID = 1;
        	TextView recipeNameText = (TextView) findViewById(R.id.email_recipe_name);
        	TextView recipeTitleLabel = (TextView) findViewById(R.id.email_recipe_label);
        	recipeNameText.setVisibility(View.VISIBLE);
        	RecipeDetails recipeDetails = (RecipeDetails) getIntent().getExtras().get("EmailRecipe");
        	recipeName = recipeDetails.getName();
        	recipeId = recipeDetails.getId();
        	recipeNameText.setText(recipeName);
        	recipeTitleLabel.setVisibility(View.VISIBLE);
        }
		toEmailField = (EditText) findViewById(R.id.email_list_to);
		sendButton = (Button) findViewById(R.id.email_list_send_button);
		ImageView chooseContact = (ImageView) findViewById(R.id.email_list_choose_contact);

		sendButton.setOnClickListener(this);
		chooseContact.setOnClickListener(this);
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.email_list_ad_linear_layout);
        adLayout.addView(adView);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Track GA
		if (screenID != 1) {
			GAUtils.trackPage("/planning/shoppinglist/manage/email/");
		}
		
		// The page-load log is skipped when the activity is already closing.
		if (!isFinishing()) {
			StringBuffer params = new StringBuffer();
			params.append("<Name>").append(EmailList.class.getSimpleName()).append("</Name>");
			// The new Exception is never thrown; its stack trace supplies this method's name and
			// current line number to the logger.
			Exception ex = new Exception();
			LogManager.getInstance().logInfo(getString(R.string.logMessage_270006), BusinessConstants.LGM_EVENT_PAGE_LOAD, params,
					ex.getStackTrace()[0].getLineNumber(), new StringBuffer(EmailList.class.getName()).append(" ")
							.append(ex.getStackTrace()[0].getMethodName()),
					ConfigurationManager.getInstance().getAppConfigValueForKey("GeneralLoggingEnabled"));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.email_list_send_button) {

			GAUtils.trackEvent("Shopping List", "Manage List", "Email Shopping List", -1L);
			// An invalid address only shows an alert; no receivers are registered and nothing is
			// sent.
			if (!DisplayUtils.isEmailAddressValid(toEmailField.getText().toString())) {
				// Invalid e-mail address
				AlertDialog.Builder builder = new AlertDialog.Builder(EmailList.this).setMessage(
						R.string.message_emailInvalid).setPositiveButton(R.string.alert_ok, null);
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				// The progress dialog stays up until a result broadcast reaches showAlertMessage,
				// which hides it.
				ActivityUtil.showProgressDialog(EmailList.this);
				if (screenID == 1) {
					registerEmailRecipe();
					RecipesManager.getInstance().emailRecipe(toEmailField.getText().toString(), recipeName, recipeId);
				} else {
					// Each receiver and filter is built only on the first send, while the
					// registration below runs on every send. Because each result unregisters both
					// receivers, a retry has to register them again.
					if (emailShoppingListDoneReceiver == null) {
						emailShoppingListDoneReceiver = new BroadcastReceiver() {

							@Override
							public void onReceive(Context context, Intent intent) {
								ActivityUtil.unregisterBroadcastReceiver(EmailList.this, emailShoppingListDoneReceiver);
								ActivityUtil.unregisterBroadcastReceiver(EmailList.this, emailShoppingListErrorReceiver);
								showAlertMessage(R.string.message_emailSent, R.string.alert_ok, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										onBackPressed();
									}
								}, 0, null);
							}
						};
					}
					if (emailShoppingListDoneFilter == null) {
						emailShoppingListDoneFilter = new IntentFilter(BusinessConstants.NTF_SLM_EMAIL_SL_DONE);
					}
					if (emailShoppingListErrorReceiver == null) {
						emailShoppingListErrorReceiver = new BroadcastReceiver() {
	
							@Override
							public void onReceive(Context context, Intent intent) {
								ActivityUtil.unregisterBroadcastReceiver(EmailList.this, emailShoppingListErrorReceiver);
								ActivityUtil.unregisterBroadcastReceiver(EmailList.this, emailShoppingListDoneReceiver);
								DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Retry replays the send button, which re-validates the
										// address and registers both shopping list receivers again
										// before resending.
										sendButton.performClick();
									}
								};
								showAlertMessage(R.string.message_emailFailed, R.string.retry, onClickListener,
										R.string.alert_cancel, null);
							}
						};
					}
					if (emailShoppingListErrorFilter == null) {
						emailShoppingListErrorFilter = new IntentFilter(BusinessConstants.NTF_SLM_EMAIL_SL_ERROR);
					}
					
					registerReceiver(emailShoppingListDoneReceiver, emailShoppingListDoneFilter);
					registerReceiver(emailShoppingListErrorReceiver, emailShoppingListErrorFilter);
					ShoppingListManager.getInstance().emailShoppingList(toEmailField.getText().toString());
				}
			}
		} else if (v.getId() == R.id.email_list_choose_contact) {
			// The picker asks for a contact from the contacts directory; the chosen contact's URI
			// comes back in onActivityResult.
			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
			contactPickerIntent.setType("vnd.android.cursor.dir/contact");
			startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.p2g_email_list_screen;
	}
	
	private void showAlertMessage(int message, int posButtonText, DialogInterface.OnClickListener posButtonClickListener, int negButtonText, DialogInterface.OnClickListener negButtonClickListener) {
		ActivityUtil.hideProgressDialog(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(posButtonText, posButtonClickListener);
        // A value of 0 means no negative button; the success alerts pass 0, so they show only OK.
        if (negButtonText != 0)
            builder.setNegativeButton(negButtonText, negButtonClickListener);

        // The alert is not cancelable, so the user must press a button; a success alert leaves the
        // screen only through OK.
        builder.setCancelable(false);
        builder.create().hide();
        builder.create().show();
	}
	
	private void registerEmailRecipe() {
        // Filters and receivers are created once and registered again on every recipe send; each
        // result unregisters both.
        if (emailRecipeErrorFilter == null)
            emailRecipeErrorFilter = new IntentFilter(BusinessConstants.NTF_RECIPES_EMAIL_ERROR);
        if (emailRecipeSuccessFilter == null)
            emailRecipeSuccessFilter = new IntentFilter(BusinessConstants.NTF_RECIPES_EMAIL_SUCCESS);
        if (emailRecipeErrorReceiver == null)
            emailRecipeErrorReceiver = new RecipeErrorReceiver();
        if (emailRecipeSuccessReceiver == null)
            emailRecipeSuccessReceiver = new RecipeSuccessReceiver();

        registerReceiver(emailRecipeErrorReceiver, emailRecipeErrorFilter);
        registerReceiver(emailRecipeSuccessReceiver, emailRecipeSuccessFilter);
    }
	
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (reqCode == CONTACT_PICKER_RESULT) {
				// email keeps the last address read. It stays empty when the contact has no
				// address or when the query fails.
				String email = "";
				Cursor cursor = null;
				List<String> emailList = new ArrayList<String>();
				try {
					Uri result = data.getData();

					// The contact id is the last segment of the returned contact URI, and it
					// selects that contact's rows in the e-mail data table.
					String id = result.getLastPathSegment();

					cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[] { id }, null);

					int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
					// collect every e-mail address of the contact
					if (cursor.moveToFirst()) {
						// Walks every row, adding each address to emailList in cursor order.
						while (!cursor.isAfterLast()) {
							email = cursor.getString(emailIdx);
							emailList.add(email);
							cursor.moveToNext();
						}
					}

				} catch (Exception e) {
					// Any failure, such as the picker returning no data, is printed, and handling
					// continues in finally with whatever addresses were collected.
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					// The chooser is built in finally so it runs even after a failure.
					final CharSequence[] items = emailList.toArray(new String[emailList.size()]);

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							String selectedMail = items[item].toString();
							toEmailField.setText(selectedMail);
						}
					});
					AlertDialog alert = builder.create();
					// Two or more addresses show the chooser, and the field is set by the pick.
					// One address is written straight into the field. None writes the empty string
					// and triggers the alert below.
					if (emailList.size() > 1)
						alert.show();
					else
						toEmailField.setText(email);
					// Since email holds the last address read, it is empty only when no address
					// was read, so the chooser and this alert never show together.
					if (email.length() == 0) {
						AlertDialog.Builder builderEmail = new AlertDialog.Builder(EmailList.this).setMessage(
								"There are no e-mail addresses associated to this contact.").setPositiveButton(
								R.string.alert_ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).setCancelable(false);
						AlertDialog alertDialog = builderEmail.create();
						alertDialog.show();
					}
				}
			}
		}
	}
	
	private void setTitleBar() {
        TextView titleTextView = (TextView) findViewById(R.id.title_bar_title_text);
        if (getIntent().hasExtra("EmailRecipe"))
            titleTextView.setText(getResources().getString(R.string.emailRecipeScreen_title));
        else
            titleTextView.setText(getResources().getString(R.string.emailShoppingListScreen_title));
    }
	
	/**
	 * Handles the recipe success broadcast. It unregisters both recipe receivers so that only one
	 * result is handled, logs the send, and shows a success alert whose OK goes back.
	 */
	private class RecipeSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	ActivityUtil.unregisterBroadcastReceiver(EmailList.this, emailRecipeSuccessReceiver);
        	ActivityUtil.unregisterBroadcastReceiver(EmailList.this, emailRecipeErrorReceiver);
        	Exception e = new Exception();
		    LogManager.getInstance().logInfo(EmailList.this.getString(R.string.logMessage_270038), BusinessConstants.LGM_EVENT_RECIPE_EMAIL, new StringBuffer(), 
		    		e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()), 
		    		ConfigurationManager.getInstance().getAppConfigValueForKey("RecipesLoggingEnabled"));
            showAlertMessage(R.string.message_emailSent, R.string.alert_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onBackPressed();
				}
			}, 0, null);
            ActivityUtil.hideProgressDialog(EmailList.this);
        }

    }
    
    /**
     * Handles the recipe failure broadcast by unregistering both receivers and showing a
     * retry-or-cancel alert; cancel only closes the alert.
     */
    private class RecipeErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	ActivityUtil.unregisterBroadcastReceiver(EmailList.this, emailRecipeErrorReceiver);
        	ActivityUtil.unregisterBroadcastReceiver(EmailList.this, emailRecipeSuccessReceiver);
        	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Retry clicks send again, so registerEmailRecipe adds both receivers back
					// before the recipe request is repeated.
					sendButton.performClick();
				}
			};
            showAlertMessage(R.string.message_emailFailed, R.string.retry, onClickListener, R.string.alert_cancel, null);
        }
    }

}
