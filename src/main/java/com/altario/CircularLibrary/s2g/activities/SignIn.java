/*
 * Runs a chain of broadcast-driven steps to sign a user in. Submitting the form validates the
 * input, signs the user in, updates the stored profile, creates a shopping list, downloads its
 * items and then gets a services token. Each step registers one or more BroadcastReceivers on the
 * activity, starts a call on a manager singleton, and continues from whichever receiver fires
 * first. The activity keeps the receivers and filters as fields. Each is created lazily once,
 * reused on later attempts, and released in onDestroy. The last step, resumeFromSignIn, picks the
 * next screen from configuration values and from the pending activities that StoreManager and
 * SignInManager hold.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.activities.Featured;
import com.altario.CircularLibrary.p2g.activities.P2GSlideMain;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.ShoppingListManager;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.p2g.business.UserManager;
import com.altario.CircularLibrary.s2g.business.ServicesApiEntryManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.DisplayUtils;
import com.altario.CircularLibrary.util.GAUtils;

/**
 * S2G variation of sign in activity. 
 */
public class SignIn extends P2GSlideMain implements View.OnFocusChangeListener {

	/**
	 * Request code for the Register screen; onActivityResult finishes this activity only when a
	 * result with this code comes back as RESULT_OK.
	 */
	private static final int REGISTER_REQUEST_CODE = 1825;
	/**
	 * Error code from the create-list error broadcast that still lets the flow go on to download
	 * the list; any other code ends the chain at resumeFromSignIn.
	 */
	private static final int CSL_ERROR_CODE = 409;
	
	private EditText emailField;
	private EditText passwordField;
	/**
	 * Extras of the launching intent, replaced by launchSignIn. The "StoreLocator" flag and
	 * whether it is null steer the register click, showSuccessAlert and resumeFromSignIn.
	 */
	private Bundle bundle;

	/**
	 * The ready/error pair is registered and unregistered together in getAuthentication, so only
	 * the first outcome of a token request is handled.
	 */
	private BroadcastReceiver authenticationReadyReceiver;
	private IntentFilter authenticationReadyFilter;
	private BroadcastReceiver authenticationErrorReceiver;
	private IntentFilter authenticationErrorFilter;
	/**
	 * Handles the successful user lookup and both store-details outcomes; whichever arrives first
	 * moves the chain on to updateUser.
	 */
	private BroadcastReceiver signInDoneReceiver = null;
	private IntentFilter signInDoneFilter = null;
	
	/**
	 * Store-details filters are registered with signInDoneReceiver, so either a ready or an error
	 * store broadcast counts as sign-in done.
	 */
	private IntentFilter storeDetailsReadyFilter;
	private IntentFilter storeDetailsErrorFilter;

	private BroadcastReceiver noConnectionReceiver = null;
	private IntentFilter noConnectionFilter = null;
	/**
	 * Registered under three filters (account missing, no content, bad request); all three show
	 * the same account-not-found alert.
	 */
	private BroadcastReceiver accountDoesNotExistReceiver = null;
	private IntentFilter accountDoesNotExistFilter = null;
	/**
	 * Built only in signInUser, while the account, bad-request and connection filters are built by
	 * checkCommonFilters because updateUser also registers them.
	 */
	private IntentFilter noContentFilter = null;
	private IntentFilter badRequestFilter = null;
	/**
	 * Also registered for the no-connection, account-missing and bad-request filters, so any of
	 * those outcomes after an update also continues to createShoppingList.
	 */
	private BroadcastReceiver updateUserDoneReceiver = null;
	private IntentFilter updateUserDoneFilter = null;
	/**
	 * The create-list done and error receivers each unregister both, so only the first outcome of
	 * createShoppingList is acted on.
	 */
	private BroadcastReceiver createShoppingListDoneReceiver = null;
	private IntentFilter createShoppingListDoneFilter = null;
	private BroadcastReceiver createShoppingListErrorReceiver = null;
	private IntentFilter createShoppingListErrorFilter = null;
	private BroadcastReceiver productsReadyReceiver = null;
	private IntentFilter productsReadyFilter = null;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs first so that the inherited setup is in place before findViewById looks up this
        // screen's views.
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        
        findViewById(R.id.title_bar).setVisibility(View.GONE);

        //Initialize UI elements:
        emailField = (EditText) findViewById(R.id.signin_email_address);
        passwordField = (EditText) findViewById(R.id.signin_password);

        // A state value of exactly "true" selects the Shop2Grow branch. getLayoutResourceId checks
        // the same key, so the views looked up in each branch come from the matching layout.
        if (ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow").equals(Boolean.toString(true))) {
            // Unless Register launched this screen with its own class name as the extra, the email
            // is filled from the stored "UserEmail" and locked, so only the password needs to be
            // entered.
            if(!getIntent().hasExtra(Register.class.getName()) || (!getIntent().getStringExtra(Register.class.getName()).equals(Register.class.getCanonicalName())) ) {
                emailField.setText(ConfigurationManager.getInstance().getStateConfigValueForKey("UserEmail"));
                // 128 of the 255 alpha range draws the disabled field's background at about half
                // opacity.
                emailField.getBackground().setAlpha(128);
                emailField.setEnabled(false);
                GAUtils.trackPage("/mcom/verifyPassword/SignIn");
            }

        } else {
            Button registerButton = (Button) findViewById(R.id.signin_screen_register_button);

            registerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GAUtils.trackEvent("Sign In", "Register", "", -1);
					Intent intent = new Intent(SignIn.this, Register.class);
					// Passes the store-locator flag on to Register, which only happens when this
					// screen was itself opened with it set to true.
					if (null != bundle && bundle.getBoolean("StoreLocator")) {
						intent.putExtra("StoreLocator", true);
					}
					startActivityForResult(intent, REGISTER_REQUEST_CODE);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});

            //MWG Privacy link visible/gone based on the FeatureShowMwgPrivacyLink feature flag.
            Button mwgLink = (Button) findViewById(R.id.signin_screen_mwg_privacy_policy);

            // Each privacy button is wired only when its feature flag is on and is hidden
            // otherwise. The link is read on every click, not once at setup.
            if (ConfigurationManager.getInstance().isFeatureEnabled("FeatureShowMwgPrivacyLink")) {

                mwgLink.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String url = ConfigurationManager.getInstance().getAppConfigValueForKey(
                                "PrivacyPolicyLink");

                        ActivityUtil.openBrowser(SignIn.this, url);
                    }
                });
            } else {
                mwgLink.setVisibility(View.GONE);
            }

            //Retailer Privacy link visible/gone based on the FeatureShowRetailerPrivacyLink feature flag.
            Button retailerLink = (Button) findViewById(R.id.signin_screen_shoprite_privacy_policy);

            if (ConfigurationManager.getInstance().isFeatureEnabled("FeatureShowRetailerPrivacyLink")) {

                retailerLink.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String url = ConfigurationManager.getInstance().getAppConfigValueForKey(
                                "RetailerPolicyLink");

                        ActivityUtil.openBrowser(SignIn.this, url);
                    }
                });
            } else {
                retailerLink.setVisibility(View.GONE);
            }
        }
        emailField.setOnFocusChangeListener(this);
        passwordField.setOnFocusChangeListener(this);

        Button forgotPassword = (Button) findViewById(R.id.signin_screen_forgot_password);

        // This flag hides the button when enabled, the reverse of the privacy-link flags above.
        if (ConfigurationManager.getInstance().isFeatureEnabled("FeatureForgotPasswordDisabled")) {
            forgotPassword.setVisibility(View.GONE);
        } else {
            forgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.navigate(SignIn.this, ResetPassword.class, false,
                            R.anim.slide_in_right,R.anim.slide_out_left);
                }
            });
        }

		// Resets the flag that authenticationReadyReceiver sets to true once an already signed-in
		// user gets a token, so it only reflects a sign-in made on this screen.
		ServicesApiEntryManager.getInstance().setSignIn(false);

        Button signIn = (Button) findViewById(R.id.signin_screen_submit_button);
        signIn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                GAUtils.trackEvent("Sign In", "Sign In", "", -1); 
                
                // Validation stops at the first bad field: an invalid email sets only the email
                // error and an invalid password is not checked until the email passes.
                if (!DisplayUtils.isEmailAddressValid(emailField.getText().toString())) {
                    emailField.setError(getResources().getString(R.string.message_emailInvalid));
                } else if (!DisplayUtils.isPasswordValid(passwordField.getText().toString())){
                    passwordField.setError(SignIn.this.getResources().getString(R.string.message_passwordInvalid));
                } else {        
                	// A launch from Register with its class name forces the full sign-in chain
                	// even when SignInManager reports a signed-in user. Otherwise an already
                	// signed-in user goes straight to token authentication.
                	if ((getIntent().hasExtra(Register.class.getName()) && getIntent().getStringExtra(Register.class.getName()).equals(Register.class.getCanonicalName()))
                        	|| !SignInManager.getInstance().isUserSignedIn()) {
                        
                        ActivityUtil.showProgressDialog(SignIn.this);
                        
                        //Clear token, first:
                        SharedPreferences preferences = getApplicationContext().getSharedPreferences("authorization.token.preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("authorization.token", null);
                        editor.commit();
                                                
                        signInUser(); 
                    } else {
                        getAuthentication(false);
                    }
                }
            }
        });
    }

    @Override
	public void onResume() {
		super.onResume();
		GAUtils.trackPage("/general/sign in/");
	}
    
	/**
	 * Signs in the user.
	 */
    private void signInUser() {
        // Copies the form values into a new User that UserManager signs in; the outcome comes back
        // only as broadcasts to the receivers registered below.
        User user = new User();
        user.setmEmailAddress(emailField.getText().toString());
        user.setmPassword(passwordField.getText().toString());    
        
        if (signInDoneReceiver == null) {
            signInDoneReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregisters the three sign-in receivers, so a later one of the other done or
                    // store broadcasts does not start updateUser a second time.
                    unregisterSignInReceivers();
                    
                    updateUser();
                }
            };
        }
        
        if (storeDetailsReadyFilter == null) {
            storeDetailsReadyFilter = new IntentFilter(
                    BusinessConstants.NTF_STM_STORE_DETAILS_READY);
        }

        if (storeDetailsErrorFilter == null) {
            storeDetailsErrorFilter = new IntentFilter(
                    BusinessConstants.NTF_STM_STORE_DETAILS_ERROR);
        }
        
        if (signInDoneFilter == null) {
            signInDoneFilter = new IntentFilter(BusinessConstants.NTF_USM_GET_DONE);
        }
        
        if (accountDoesNotExistReceiver == null) {
            accountDoesNotExistReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    unregisterSignInReceivers();

                    ActivityUtil.hideProgressDialog(SignIn.this);

                    AlertDialog.Builder builder = new AlertDialog.Builder(SignIn.this).setMessage(
                            R.string.message_accountNotFound).setPositiveButton(R.string.alert_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Only the password is cleared, keeping the email for the next
                                    // attempt.
                                    passwordField.setText("");
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

            };
        }
        
        if (noContentFilter == null) {
            noContentFilter = new IntentFilter(BusinessConstants.NTF_USM_NO_CONTENT);
        }
        
        // Must run before the registerReceiver calls below, which use the account, bad-request and
        // connection filters it creates.
        checkCommonFilters();
        
        if (noConnectionReceiver == null) {
            noConnectionReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    unregisterSignInReceivers();

                    ActivityUtil.hideProgressDialog(SignIn.this);

                    AlertDialog.Builder builder = new AlertDialog.Builder(SignIn.this).setMessage(
                            R.string.message_connectionError).setPositiveButton(R.string.alert_ok,
                            null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }

            };
        }
        
        // One receiver can be registered under several filters, and a single unregister drops
        // every registration. That is how one cleanup call covers all seven lines here.
        registerReceiver(signInDoneReceiver, signInDoneFilter);
        registerReceiver(accountDoesNotExistReceiver, accountDoesNotExistFilter);
        registerReceiver(accountDoesNotExistReceiver, noContentFilter);
        registerReceiver(accountDoesNotExistReceiver, badRequestFilter);
        registerReceiver(noConnectionReceiver, noConnectionFilter);
        registerReceiver(signInDoneReceiver, storeDetailsReadyFilter);
        registerReceiver(signInDoneReceiver, storeDetailsErrorFilter);
                        	
        // Starts the sign-in only after every receiver is registered, so no result broadcast is
        // missed.
        UserManager.getInstance().signInUser(user);    	
    }
    
    
    /**
	 * After signing in, updates the current user.
	 * After updating the user, call second part of sign in logic -- create shopping list.
	 */
    private void updateUser() {
		// Builds the update from the profile values held in state configuration, which the sign-in
		// step is expected to have filled, rather than from the form.
		User user = new User();
		user.setmEmailAddress(ConfigurationManager.getInstance().getStateConfigValueForKey("UserEmail"));
		user.setmFirstName(ConfigurationManager.getInstance().getStateConfigValueForKey("UserFirstName"));
		user.setmLastName(ConfigurationManager.getInstance().getStateConfigValueForKey("UserLastName"));
		user.setmZipCode(ConfigurationManager.getInstance().getStateConfigValueForKey("UserZipcode"));
		user.setFsn(ConfigurationManager.getInstance().getStateConfigValueForKey("UserFSN"));
		// Email opt-in is set to true on every update made from this screen.
		user.setmOptedInForEmail(true);
		
        if (updateUserDoneReceiver == null) {
            updateUserDoneReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
					// Only this receiver is unregistered here, which also removes it from the
					// three extra filters it was registered under.
					ActivityUtil.unregisterBroadcastReceiver(SignIn.this, updateUserDoneReceiver);
                    createShoppingList();
                }
            };
        }
        
        if (updateUserDoneFilter == null) {
            updateUserDoneFilter = new IntentFilter(BusinessConstants.NTF_USM_UPDATE_DONE);
        }
    	
        checkCommonFilters();
        
        registerReceiver(updateUserDoneReceiver, updateUserDoneFilter);
        registerReceiver(updateUserDoneReceiver, noConnectionFilter);
        registerReceiver(updateUserDoneReceiver, accountDoesNotExistFilter);
        registerReceiver(updateUserDoneReceiver, badRequestFilter);
                        	
        // Sends the update after registration. Its result continues the chain in
        // updateUserDoneReceiver.
        UserManager.getInstance().updateUser(user);
    }
    
    /**
	 * Creates a shopping list - if list already exists handle error to allow application a way to continue to function.
	 */
    private void createShoppingList() {
    	if (createShoppingListDoneReceiver == null) {
            createShoppingListDoneReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Both create-list receivers are dropped before downloading, so a late error
                    // broadcast cannot trigger a second download.
                    ActivityUtil.unregisterBroadcastReceiver(SignIn.this, createShoppingListDoneReceiver);
                    ActivityUtil.unregisterBroadcastReceiver(SignIn.this, createShoppingListErrorReceiver);                    
                    downloadShoppingList();
                }
            };	                
        }
        
        if (createShoppingListDoneFilter == null) {
            createShoppingListDoneFilter = new IntentFilter(BusinessConstants.NTF_SLM_CREATE_SL_DONE);
        }
        
        if (createShoppingListErrorReceiver == null) {
            createShoppingListErrorReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    ActivityUtil.unregisterBroadcastReceiver(SignIn.this, createShoppingListErrorReceiver);
                    ActivityUtil.unregisterBroadcastReceiver(SignIn.this, createShoppingListDoneReceiver);

                    // A missing code reads as 0. So 409 leads to downloadShoppingList, while a
                    // missing code or any other value, such as 500, hides the progress dialog and
                    // goes straight to navigation, skipping the download and the token.
                    if (intent.getIntExtra("Error code", 0) == CSL_ERROR_CODE) {
                        downloadShoppingList();
                    } else {
                        ActivityUtil.hideProgressDialog(SignIn.this);
                        resumeFromSignIn();
                    }
                }
            };	                
        }
        
        if (createShoppingListErrorFilter == null) {
        	createShoppingListErrorFilter = new IntentFilter(BusinessConstants.NTF_SLM_CREATE_SL_ERROR);
        }
        
        registerReceiver(createShoppingListDoneReceiver, createShoppingListDoneFilter);
        registerReceiver(createShoppingListErrorReceiver, createShoppingListErrorFilter);
                                		
        // The list is created after both receivers are registered; on success the chain continues
        // in downloadShoppingList.
        ShoppingListManager.getInstance().createShoppingList();
    }

	/**
	 * Downloads items of shopping list.
	 */
	private void downloadShoppingList() {
    	if (productsReadyReceiver == null) {
    		productsReadyReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    ActivityUtil.unregisterBroadcastReceiver(SignIn.this, productsReadyReceiver);
					// The check ignores case, so "TRUE" also skips the services token. In that
					// case the chain ends here with navigation; otherwise it continues with
					// getAuthentication(true).
					if(ConfigurationManager.getInstance().getAppConfigValueForKey("DisableS2G").equalsIgnoreCase
							(Boolean.toString(Boolean.TRUE))) {
						ActivityUtil.hideProgressDialog(SignIn.this);
						resumeFromSignIn();
					} else {
						getAuthentication(true);
					}
                }
            };	                
        }
		
		if (productsReadyFilter == null) {
			productsReadyFilter = new IntentFilter(BusinessConstants.NTF_SLM_PRODUCTS_READY);
		}

		registerReceiver(productsReadyReceiver, productsReadyFilter);

    	// Starts the download after registering; only the products-ready broadcast is listened for
    	// at this step.
    	ShoppingListManager.getInstance().startShoppingListDownload();
	}
	
	
    /**
     * Shows a dialog that cannot be cancelled and whose OK button is the only way on. It opens
     * StoreLocator, returns RESULT_OK and closes this screen.
     */
    private void showSuccessAlert(String zip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(
                R.string.message_signInSuccessful).setPositiveButton(R.string.alert_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent();
                        intent.setClass(SignIn.this, StoreLocator.class);

                        if (null != bundle) {
                            // The "ShoppingList" extra is added whenever this screen had any
                            // extras, whatever they contain.
                            intent.putExtra("ShoppingList", true);
                        }

                        startActivity(intent);
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }).setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    
    /**
     * Unregisters common sign in receivers.
     * 
     */
    private void unregisterSignInReceivers() {
        // Covers only the sign-in step's receivers; the later steps' receivers are unregistered in
        // their own callbacks and in onDestroy.
        ActivityUtil.unregisterBroadcastReceiver(this, signInDoneReceiver);
        ActivityUtil.unregisterBroadcastReceiver(this, accountDoesNotExistReceiver);
        ActivityUtil.unregisterBroadcastReceiver(this, noConnectionReceiver);
    }
    
    
    /**
     * Check common filters and initialize them if necessary.
     * 
     */
    private void checkCommonFilters() {
        // Each filter is built at most once, so signInUser and updateUser can both call this and
        // share the same instances.
        if (accountDoesNotExistFilter == null) {
            accountDoesNotExistFilter = new IntentFilter(
                    BusinessConstants.NTF_USM_ACCOUNT_DOES_NOT_EXIST);
        }

        if (badRequestFilter == null) {
            badRequestFilter = new IntentFilter(BusinessConstants.NTF_USM_BAD_REQUEST);
        }

        if (noConnectionFilter == null) {
            noConnectionFilter = new IntentFilter(BusinessConstants.NTF_USM_NO_CONNECTION);
        }
    }
		
	
	/**
	 * Initiates authenticated user token creation through service manager.
	 * @param isFirstApplicationStart indicates whether application is run for the first time.
	 */
	private void getAuthentication(final boolean isFirstApplicationStart) {
		// The flag is captured when a receiver is first created, and the receivers are reused
		// afterwards. A receiver built by one call therefore keeps that call's flag on later
		// calls.
		if (authenticationReadyReceiver == null) {
			authenticationReadyReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ActivityUtil.unregisterBroadcastReceiver(context, authenticationReadyReceiver);
					ActivityUtil.unregisterBroadcastReceiver(context, authenticationErrorReceiver);
					
					ActivityUtil.hideProgressDialog(SignIn.this);
					
					// true means this call came from the download chain, so success goes to
					// navigation. false is the already signed-in path, which marks the services
					// sign-in and closes the screen.
					if (isFirstApplicationStart) {
						ActivityUtil.hideProgressDialog(SignIn.this);
						resumeFromSignIn();
					} else {
						ServicesApiEntryManager.getInstance().setSignIn(true);
						finish();
						overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
					}
				}
			};
		}

		if (authenticationReadyFilter == null) {
			authenticationReadyFilter = new IntentFilter(com.altario.CircularLibrary.s2g.business.BusinessConstants.NTF_UM_AUTHENTICATION_READY);
		}
		
		if (authenticationErrorReceiver == null) {
			authenticationErrorReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ActivityUtil.unregisterBroadcastReceiver(context, authenticationReadyReceiver);
					ActivityUtil.unregisterBroadcastReceiver(context, authenticationErrorReceiver);
					
					ActivityUtil.hideProgressDialog(SignIn.this);

					ErrorMessage errorMessage = (ErrorMessage)intent.getSerializableExtra("Error Message");
					
					if (!isFirstApplicationStart) {
						// Compares the boxed extra with Integer 404. Only an int extra of 404 gets
						// the account-not-found alert; any other value gets the retry dialog.
						if (intent.getExtras().get("Error code").equals(404)) {
							// A missing server message is replaced by a local string, so the alert
							// always has text.
							if (errorMessage == null) {
								errorMessage = new ErrorMessage();
								errorMessage.setText(getString(R.string.message_accountNotFound));
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(SignIn.this);
							builder.setMessage(errorMessage.getText())
							.setCancelable(false)
							.setPositiveButton(SignIn.this.getResources().getString(R.string.alert_ok), null)
							.create()
							.show();      
						} else{
							if (errorMessage == null) {
								errorMessage = new ErrorMessage();
								errorMessage.setText(getString(R.string.message_genericConnectionError));
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(SignIn.this);
							builder.setMessage(errorMessage.getText())
							.setCancelable(false)
							.setPositiveButton(SignIn.this.getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									// Retry calls getAuthentication again with the same flag. That
									// registers the receivers again, which were unregistered
									// above, and shows a new progress dialog.
									getAuthentication(isFirstApplicationStart);
								}

							})
							.setNegativeButton(SignIn.this.getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}

							})
							.create()
							.show();      
						}
					} else {
						// In the download chain a token error does not stop the sign-in; the user
						// is sent on just as after a success.
						ActivityUtil.hideProgressDialog(SignIn.this);
						resumeFromSignIn();
					}
				}
			};
		}
		
		if (authenticationErrorFilter == null) {
			authenticationErrorFilter = new IntentFilter(com.altario.CircularLibrary.s2g.business.BusinessConstants.NTF_UM_AUTHENTICATION_ERROR);
		}

		// Both receivers are registered before the token request so neither outcome is missed.
		registerReceiver(authenticationReadyReceiver, authenticationReadyFilter);
		registerReceiver(authenticationErrorReceiver, authenticationErrorFilter);
		
		// On the first-start path the dialog shown at submit is still up, so a second one is shown
		// only on the direct path.
		if (!isFirstApplicationStart) {
			ActivityUtil.showProgressDialog(this);
		}
		//If there is no authentication token, then create the first token, otherwise set the authentication header.
		if (DataUtils.isNullOrEmpty(DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"))) {
			ServicesApiEntryManager.getInstance().createAuthenticatedUserToken(emailField.getText().toString(), passwordField.getText().toString(), 
					isFirstApplicationStart, true, false);
		} else {
			ServicesApiEntryManager.getInstance().authenticateUserToken(emailField.getText().toString(), passwordField.getText().toString());
		}
	}


	@Override
	protected void onPause() {
		super.onPause();

		// Only a screen opened from the menu resets the sign-in flag and clears the
		// invoked-methods list when it pauses.
		if (SignInManager.getInstance().isLaunchedFromMenu()) {
			SignInManager.getInstance().setFromSignIn(false);
			ServicesApiEntryManager.getInstance().clearInvokedMethodsList();
		}
	}

    
    @Override
    public void onDestroy() {
        // Receivers that were never created are still null and are skipped by releaseReceiver.
        releaseReceiver(signInDoneReceiver);
        releaseReceiver(accountDoesNotExistReceiver);
        releaseReceiver(noConnectionReceiver);
        releaseReceiver(updateUserDoneReceiver);
        releaseReceiver(createShoppingListDoneReceiver);
        releaseReceiver(createShoppingListErrorReceiver);
        releaseReceiver(productsReadyReceiver);
        releaseReceiver(authenticationReadyReceiver);
        releaseReceiver(authenticationErrorReceiver);
        // Receivers are released before the parent's teardown runs.
        super.onDestroy();
    }

    private void releaseReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            ActivityUtil.unregisterBroadcastReceiver(this, receiver);
        }
    }

    @Override
    public void onBackPressed() {
        GAUtils.trackEvent("Sign In", "Cancel", "", -1); 
        
        // Outside the menu flow, back closes the screen and does the same reset that onPause does
        // for the menu flow.
        if (!SignInManager.getInstance().isLaunchedFromMenu()) {
            finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			SignInManager.getInstance().setFromSignIn(false);
			ServicesApiEntryManager.getInstance().clearInvokedMethodsList();
        } else {
            // isSliderOpened and sideSlideLayout come from P2GSlideMain. Back either leaves for
            // Featured or scrolls the slide layout, depending on that state.
            if (isSliderOpened) {
                ActivityUtil.navigate(this, Featured.class, true, R.anim.slide_out_right,R.anim.slide_in_left, true);
            } else {
                this.sideSlideLayout.scroll();
            }
        }
    }
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// A successful registration closes this screen too, so the user does not come back to the
		// sign-in form.
		if (requestCode == REGISTER_REQUEST_CODE && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public String getMessage() {
		// Returns null for the message that P2GSlideMain asks for.
		return null;
	}


	@Override
	protected int getLayoutResourceId() {
		// Reads the same "OnShop2Grow" key as onCreate to choose between the plain sign-in layout
		// and the sign-in-or-register layout.
		return ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow").equals("true") ? R.layout.common_sign_in
				: R.layout.common_sign_in_or_register;
	}

	/**
	 * Navigate to the appropriate activity based on the used flow.
	 */
    private void resumeFromSignIn() {
		// The checks run in order and the first match wins. A "false" StartFromHomeScreen goes to
		// Featured when StoreManager has stores and to the success alert when it has none, before
		// any bundle or menu check.
		if (ConfigurationManager.getInstance().getRetailerConfigValueForKey(
				"StartFromHomeScreen")
				.equalsIgnoreCase(Boolean.toString(Boolean.FALSE))) {

			/* Check to see if user is signing in via the store search (do not
			 * forward to the store locator)
			 */
			if (StoreManager.getInstance().getmStores() != null
					&& !StoreManager.getInstance().getmStores().isEmpty()) {
				ActivityUtil.navigate(SignIn.this,
						Featured.class, true);
			} else {
				showSuccessAlert(ConfigurationManager.getInstance()
						.getStateConfigValueForKey(
								"UserZipcode"));
			}
		} else if (null != bundle && bundle.getBoolean("StoreLocator") && StoreManager.getInstance().getmCurrentStore() == null) {
			// Only a store-locator launch with no current store gets the success alert, which then
			// opens StoreLocator.
			showSuccessAlert(ConfigurationManager.getInstance().getStateConfigValueForKey("UserZipcode"));
		} else {

			// Menu launches always return to Featured. Otherwise a pending store activity takes
			// priority over SignInManager's pending activity, and with neither the screen just
			// closes.
			if (SignInManager.getInstance().isLaunchedFromMenu()) {
				ActivityUtil.navigate(SignIn.this, Featured.class, true,
						R.anim.slide_in_right, R.anim.slide_out_left, true);
			} else {
			    
			    // The store activity is resumed only when a current store is also set.
			    if(StoreManager.getInstance().getmCurrentStore()!=null && StoreManager.getInstance().getActivityToBeResumed() != null) {
    			    ActivityUtil.navigate(SignIn.this, StoreManager.getInstance().getActivityToBeResumed(), true,
                            R.anim.slide_in_right, R.anim.slide_out_left, true);
			        // Each pending activity is cleared after navigating, so a later sign-in does
			        // not return to it again.
			        StoreManager.getInstance().setActivityToBeResumed(null);
	            } else if (SignInManager.getInstance().getActivityToBeResumed() != null) {
					ActivityUtil.navigate(SignIn.this, SignInManager
							.getInstance().getActivityToBeResumed(), true,
							R.anim.slide_in_right, R.anim.slide_out_left, true);
					SignInManager.getInstance().setActivityToBeResumed(null);
				} else {
					finish();
					overridePendingTransition(R.anim.slide_in_top,
							R.anim.slide_out_top);
				}
			}
		}
    }
	    
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Validates only when a field loses focus. An invalid value sets the field error and sends
        // an analytics event naming the field.
        if (!hasFocus) {
            if (v == emailField) {
                if (!DisplayUtils.isEmailAddressValid(emailField.getText().toString())) {
                    emailField.setError(getResources().getString(R.string.message_emailInvalid));
                    GAUtils.trackEvent("Sign In", "Email", "", -1); 
                }
            } else if (v == passwordField) {
                if (!DisplayUtils.isPasswordValid(passwordField.getText().toString())) {
                    passwordField.setError(getResources().getString(
                            R.string.message_passwordInvalid));
                    GAUtils.trackEvent("Sign In", "Password", "", -1); 
                }
            }
        }
    }

    @Override
    public void launchSignIn(Bundle bundle) {
        // A non-zero scroll means the slide layout is moved, so it is scrolled once before the new
        // extras are taken.
        if (this.sideSlideLayout.getScrollX() != 0) {
            this.sideSlideLayout.scroll();
        }

        // Later store-locator checks in resumeFromSignIn and the register click use these extras
        // instead of the intent's.
        this.bundle = bundle;
    }
    
}
