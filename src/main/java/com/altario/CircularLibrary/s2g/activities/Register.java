/*
 * Builds a registration form whose rows are picked and ordered by retailer configuration, checks
 * each field when it loses focus and again on submit, then runs an asynchronous chain driven by
 * broadcasts. On submit the chain can be FSN validation, then user registration through
 * UserManager, then saving the user to state config, creating a shopping list, optional
 * authentication and finally navigation. Each step registers its BroadcastReceivers just before it
 * calls the matching manager, and the receivers unregister themselves when a result arrives. The
 * receiver and filter fields are created lazily and reused across steps. The progress dialog shown
 * at submit is hidden when a failure alert appears or before the flow navigates away.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.p2g.data.UserError;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.activities.Featured;
import com.altario.CircularLibrary.p2g.activities.P2GMenuFullscreen;
import com.altario.CircularLibrary.p2g.activities.P2GSlideMain;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.FsnManager;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.ShoppingListManager;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.p2g.business.UserManager;
import com.altario.CircularLibrary.s2g.business.ServicesApiEntryManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.DisplayUtils;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The activity is itself the focus listener for every field row built in onCreate. onFocusChange
 * therefore tells the fields apart by comparing the view with the EditText fields held below. It
 * handles both tracking (on focus) and per-field checks (on focus loss).
 */
public class Register extends P2GSlideMain implements android.view.View.OnFocusChangeListener{
    /**
     * Intent filters for the broadcasts this screen waits for. Most are created on first need and
     * then kept. userRegisteredFilter is created in registerOrUpdate rather than in
     * checkRegistrationReceivers. The three FSN filters are set back to null after every
     * validation round and rebuilt on the next one.
     */
    private IntentFilter noConnectionFilter, badRequestFilter, userAlreadyRegisteredFilter,
            authenticationReadyFilter, authenticationErrorFilter,
            resourceNotFoundFilter, userRegisteredFilter, fsnValidFilter, fsnInvalidFilter,
            fsnFailedFilter, createSLDoneFilter, createSLErrorFilter;
    /**
     * Receivers matching the filters above. The registration receivers are built once in
     * checkRegistrationReceivers and reused on later submits. The FSN receivers are nulled after
     * each validation. getUserReadyReceiver is replaced with a new instance on every fetchUser
     * call.
     */
    private BroadcastReceiver noConnectionReceiver, badRequestReceiver, userAlreadyRegisteredReceiver, getUserReadyReceiver,authenticationReadyReceiver,
    fsnValidReceiver, fsnInvalidReceiver, fsnFailedReceiver, userRegisteredReceiver,createSLDoneReceiver;
    /**
     * Each field stays null when its retailer position config is "0", because its row is then
     * never inflated. address, city, state, firstName and mFSN are null-checked before use in
     * checkUserDataFromGui.
     */
    private EditText firstName, lastName, password, rePassword, address, city, state,
            emailAddress, zipCode, mFSN,phoneNumber;
    private RadioGroup phonesRadioGroup;
    private RadioButton mobilePhoneRadioButton,homePhoneRadioButton;
    /**
     * Reset to true at the start of each submit and cleared by any failing check, so the final
     * decision to send data sees the result of every check.
     */
    private boolean allFieldsAreValid;
    /**
     * Rebuilt on every submit from the field values. It is later read by saveUserData and handed
     * to FsnManager and UserManager.
     */
    private User user;
    /**
     * Only read by resumeFromRegistration, where it is passed to StoreManager when non-null.
     */
    private Store store;
    /**
     * Holds the inflated field rows until they are sorted by their tag and appended to the form
     * layout.
     */
    private ArrayList<View> registrationItems;
    /**
     * Index of the last state picked in the states dialog, used as the dialog's checked item. -1
     * opens the dialog with nothing selected.
     */
    private int position;



    @Override
    public void onBackPressed() {
        this.finish();
        this.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.common_registration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any findViewById call, since the views come from the layout set up by
        // the base class's onCreate.
        super.onCreate(savedInstanceState);

        // hide title bar for this activity
        findViewById(R.id.title_bar).setVisibility(View.GONE);

        // find views
        final TextView privacyPolicyLink = (TextView) findViewById(R.id.registration_privacy_policy);
        // Both policy links read their URL from app config at click time, so the value used is
        // whatever the configuration holds when the link is tapped.
        final TextView retailerPrivacyPolicyLink = (TextView) findViewById(R.id.registration_retailer_privacy_policy);

        // handle click on link to retailer policy
        retailerPrivacyPolicyLink.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                String url = ConfigurationManager.getInstance().getAppConfigValueForKey("RetailerPolicyLink");
                ActivityUtil.openBrowser(Register.this,url);
            }
        });

        // handle click on link to privacy policy
        privacyPolicyLink.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String url = ConfigurationManager.getInstance().getAppConfigValueForKey("PrivacyPolicyLink");
                ActivityUtil.openBrowser(Register.this,url);
            }
        });

        // The list has to exist before the first configured row is added below.
        registrationItems = new ArrayList<View>();

        // let the scroll view take the focus when it is touched
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.registration_relative_layout);
        // The form's relative layout is expected to sit directly inside a ScrollView. The cast
        // fails for any other parent type, and a null parent just skips the focus setup.
        final ScrollView scr = (ScrollView) relativeLayout.getParent();

        if (scr != null) {
            // Lets the scroll view take focus ahead of its children. Together with
            // requestFocusFromTouch on touch, tapping blank space moves focus off the current
            // EditText. That fires onFocusChange with focus lost and runs that field's check.
            scr.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            scr.setFocusable(true);
            scr.setFocusableInTouchMode(true);
            scr.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.requestFocusFromTouch();
                    // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
                    // normally after grabbing focus.
                    return false;
                }
            });
        }

        // Container the sorted rows are appended to at the end of onCreate.
        final LinearLayout registrationLayout = (LinearLayout) findViewById(R.id.registration_layout);

        // Every field follows the same rule: a position value of "0" leaves the row out, and any
        // other value becomes the row's tag. The comparator later parses that tag as an integer.
        // For example, with FirstName "2" and LastName "1", the last-name row appears above the
        // first-name row.
        if(!ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterFirstNamePosition").equals("0")) {
            View registrationRow = getLayoutInflater().inflate(
                    R.layout.common_registration_plain_field, null);
            // The tag is the raw config string. It must parse with Integer.parseInt or the sort
            // below throws NumberFormatException.
            registrationRow.setTag(ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterFirstNamePosition"));
            firstName = (EditText) registrationRow.findViewById(R.id.registration_field);
            firstName.setOnFocusChangeListener(this);
            firstName.setHint(R.string.register_firstName_placeholder);
            firstName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            registrationItems.add(registrationRow);
        }

        if(!ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterLastNamePosition").equals("0")) {
            View registrationRow = getLayoutInflater().inflate(
                    R.layout.common_registration_plain_field, null);
            registrationRow.setTag(ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterLastNamePosition"));
            lastName = (EditText) registrationRow.findViewById(R.id.registration_field);
            lastName.setOnFocusChangeListener(this);
            lastName.setHint(R.string.register_lastName_placeholder);
            lastName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            registrationItems.add(registrationRow);
        }

        if(!ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterEmailPosition").equals("0")) {
            View registrationRow = getLayoutInflater().inflate(
                    R.layout.common_registration_plain_field, null);
            registrationRow.setTag(ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterEmailPosition"));
            emailAddress = (EditText) registrationRow.findViewById(R.id.registration_field);
            emailAddress.setOnFocusChangeListener(this);
            emailAddress.setHint(R.string.register_emailAddress_placeholder);
            // The email variation is combined with the text class so the keyboard offers an email
            // layout.
            emailAddress.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    | InputType.TYPE_CLASS_TEXT);
            registrationItems.add(registrationRow);
        }

        if(!ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterAddressPosition").equals("0")) {
            View registrationRow = getLayoutInflater().inflate(
                    R.layout.common_registration_plain_field, null);
            registrationRow.setTag(ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterAddressPosition"));
            address = (EditText) registrationRow.findViewById(R.id.registration_field);
            address.setOnFocusChangeListener(this);
            address.setHint(R.string.register_screen_address_hint);
            address.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            registrationItems.add(registrationRow);
        }

        if(!ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterCityPosition").equals("0")) {
            View registrationRow = getLayoutInflater().inflate(
                    R.layout.common_registration_plain_field, null);
            registrationRow.setTag(ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterCityPosition"));
            city = (EditText) registrationRow.findViewById(R.id.registration_field);
            city.setOnFocusChangeListener(this);
            city.setHint(R.string.register_screen_city_hint);
            city.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            registrationItems.add(registrationRow);
        }

        // The state field is filled from a single-choice dialog instead of free typing.
        if(!ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterStatePosition").equals("0")) {
            View registrationRow = getLayoutInflater().inflate(
                    R.layout.common_registration_plain_field, null);
            registrationRow.setTag(ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterStatePosition"));
            state = (EditText) registrationRow.findViewById(R.id.registration_field);
            state.setHint(R.string.register_screen_state_hint);
            state.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            // IME_ACTION_NEXT makes the keyboard action move on to the next field.
            state.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            // The adapter is built once from UserManager's states list and reused each time the
            // dialog opens.
            final ArrayAdapter<CharSequence> statesAdapter = new ArrayAdapter<CharSequence>(this,
                    android.R.layout.select_dialog_singlechoice, UserManager.getInstance().getStatesList());
            statesAdapter.setDropDownViewResource(R.layout.p2g_spinner_dropdown_item);

            state.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // Passing position pre-selects the last chosen state. On the first open
                    // position is -1, so no item is checked.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Register.this).setSingleChoiceItems(statesAdapter, position,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int which) {
                                    // The choice is remembered so the next open of the dialog
                                    // shows it as checked.
                                    position = which;
                                    // Only the first two characters of the chosen entry are
                                    // written into the field. For example, an entry "AB Abcd"
                                    // becomes "AB", and that text is what later goes into
                                    // user.setState.
                                    state.setText(statesAdapter.getItem(which).toString().substring(0,2));
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            });
            // The focus listener calls performClick on this field when it gains focus, which fires
            // the click listener set above and opens the dialog.
            state.setOnFocusChangeListener(this);
            registrationItems.add(registrationRow);
        }

        if(!ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterZipCodePosition").equals("0")) {
            View registrationRow = getLayoutInflater().inflate(
                    R.layout.common_registration_plain_field, null);
            registrationRow.setTag(ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterZipCodePosition"));
            zipCode = (EditText) registrationRow.findViewById(R.id.registration_field);
            zipCode.setOnFocusChangeListener(this);
            zipCode.setHint(R.string.register_zipCode_placeholder);
            // Numeric input only. The actual format check is DisplayUtils.isZipValid, both on
            // focus loss and on submit.
            zipCode.setInputType(InputType.TYPE_CLASS_NUMBER);
            registrationItems.add(registrationRow);
        }

        if(!ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterPhonePosition").equals("0")) {
            // The phone row uses its own layout, holding the number field plus a radio group
            // choosing the number type.
            View registrationRow = getLayoutInflater().inflate(
                    R.layout.common_registration_phone_field, null);
            registrationRow.setTag(ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterPhonePosition"));
            phoneNumber = (EditText) registrationRow.findViewById(R.id.registration_phone_et);
            phoneNumber.setOnFocusChangeListener(this);
            phoneNumber.setHint(R.string.register_phoneNumber_placeholder);
            phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);

            phonesRadioGroup = (RadioGroup)registrationRow.findViewById(R.id.registration_radio_group);
            // The first radio button starts checked, so one of the two types is selected from the
            // start. On submit the number goes to the mobile or home setter depending on which
            // button is checked.
            phonesRadioGroup.check(R.id.registration_radio0);
            mobilePhoneRadioButton = (RadioButton)registrationRow.findViewById(R.id.registration_radio0);
            homePhoneRadioButton = (RadioButton)registrationRow.findViewById(R.id.registration_radio1);
            registrationItems.add(registrationRow);
        }

        if(!ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterFSNPosition").equals("0")) {
            // The FSN row uses its own layout, whose EditText id differs from the plain rows.
            View registrationRow = getLayoutInflater().inflate(
                    R.layout.common_registration_fsn_field, null);
            registrationRow.setTag(ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterFSNPosition"));
            mFSN = (EditText) registrationRow.findViewById(R.id.registration_fields);
            mFSN.setOnFocusChangeListener(this);
            mFSN.setHint(R.string.register_fsn_placeholder);
            mFSN.setInputType(InputType.TYPE_CLASS_NUMBER);

            final RelativeLayout scanFsnButton = (RelativeLayout)registrationRow.findViewById(R.id.registration_btn_scan);
            // Boolean.parseBoolean is true only for "true" in any letter case. Any other value,
            // including null, hides the scan button.
            if(Boolean.parseBoolean(ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterFSNScanButtonAvailable"))){
                scanFsnButton.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // On devices without a camera feature the click does nothing.
                        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
                            final Intent intent = new Intent("ro.dralato.android.SCAN");
                            // The scan result comes back in onActivityResult under this same
                            // request code, which writes it into mFSN.
                            startActivityForResult(intent, 1824);
                            GAUtils.trackEvent("Registration", "FSN", "", -1l);

                        }
                    }
                });
            }else{
                scanFsnButton.setVisibility(View.GONE);
            }
            registrationItems.add(registrationRow);
        }

        if(!ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterPasswordPosition").equals("0")) {
            // The password rows use the text class with the password variation so the typed
            // characters are masked.
            View registrationRow = getLayoutInflater().inflate(
                    R.layout.common_registration_plain_field, null);
            registrationRow.setTag(ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterPasswordPosition"));
            password = (EditText) registrationRow.findViewById(R.id.registration_field);
            password.setOnFocusChangeListener(this);
            password.setHint(R.string.register_firstPassword_placeholder);
            password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
            registrationItems.add(registrationRow);
        }

        if(!ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterRetypePasswordPosition").equals("0")) {
            View registrationRow = getLayoutInflater().inflate(
                    R.layout.common_registration_plain_field, null);
            registrationRow.setTag(ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterRetypePasswordPosition"));
            rePassword = (EditText) registrationRow.findViewById(R.id.registration_field);
            rePassword.setOnFocusChangeListener(this);
            rePassword.setHint(R.string.register_secondPassword_placeholder);
            rePassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
            registrationItems.add(registrationRow);
        }

        // Tags are compared as parsed integers, not as strings, so "10" sorts after "9". For
        // example, tags "3", "10", "9" order as 3, 9, 10.
        Collections.sort(registrationItems, new Comparator<View>() {
            @Override
            public int compare(View lhs, View rhs) {
                if(Integer.parseInt(lhs.getTag().toString())<Integer.parseInt(rhs.getTag().toString()))
                    return -1;
                else
                    return 1;
            }
        });

        // Rows are added in sorted order, which fixes the on-screen order of the form fields.
        for(View v : registrationItems){
            registrationLayout.addView(v);
        }

        Button mSubmitButton = (Button) findViewById(R.id.registration_continue_btn);
        mSubmitButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                GAUtils.trackEvent("Registration", "Submit Registration", "", -1l);
                // All validation and the start of the network chain happen in
                // checkUserDataFromGui.
                checkUserDataFromGui();
            }
        });
        // Set after the rows are built, so the first state dialog opens with no item selected.
        position = -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the page view each time the screen comes to the front, not only on creation.
        GAUtils.trackPage("/general/register/");

        // start logging activity
        final StringBuffer params = new StringBuffer();
        params.append("<Name>").append(Register.class.getSimpleName()).append("</Name>");
        // The Exception is never thrown. It is created only so its first stack frame, which is
        // this onResume call site, can give LogManager the source position and method name of the
        // log entry.
        final Exception ex = new Exception();
        // The last argument passes the GeneralLoggingEnabled app config value to LogManager.
        LogManager.getInstance().logInfo(getString(R.string.logMessage_270006), BusinessConstants.LGM_EVENT_PAGE_LOAD, params, ex
                .getStackTrace()[0].getLineNumber(), new StringBuffer(Register.class
                .getSimpleName()).append(" ").append(ex.getStackTrace()[0].getMethodName()),
                ConfigurationManager.getInstance().getAppConfigValueForKey("GeneralLoggingEnabled"));
    }

    @Override
    public void onDestroy() {
        // userRegisteredReceiver is created together with the other three registration receivers
        // in checkRegistrationReceivers. If it is null, registerOrUpdate never ran and there is
        // nothing to unregister.
        if (userRegisteredReceiver != null) {
            unregisterRegistrationReceivers();
        }
        // Called unconditionally because that method null-checks each FSN receiver itself.
        unregisterFsnValidationReceivers();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a cancelled child activity cancels the registration as well
        if (requestCode == 1) {
            // Results for request code 1 other than RESULT_CANCELED are ignored here.
            if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }else if(requestCode == 1824){
            // scanned FSN barcode
            if(resultCode == 1){
                final String barcodeText = data.getStringExtra("BAR_CODE_TEXT");
                // mFSN is non-null here because the scan button is only wired up when the FSN row
                // exists.
                mFSN.setText(barcodeText);
            }
        }
    }

    @Override
    public String getMessage() {
        // This screen supplies no message.
        return null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The focus listener is attached only to EditTexts in onCreate. The Button branch below
        // covers any other view this listener is given.
        if (v instanceof EditText) {
            // EditText was focused
            if (v.hasFocus()) {
                // Change behavior based which edittext was focused

                // Track the event only on focus because it can be activated
                // many times by navigating from one view through all others
                if (v == emailAddress) {
                    GAUtils.trackEvent("Registration",
                            "Email", "", -1l);

                } else if (v == zipCode) {
                    GAUtils.trackEvent("Registration",
                            "Zip Code", "", -1l);

                } else if (v == password) {
                    GAUtils
                            .trackEvent("Registration",
                                    "Password", "", -1l);
                } else if (v == firstName) {
                    GAUtils.trackEvent("Registration",
                            "First Name", "", -1l);
                } else if (v == rePassword) {
                    GAUtils.trackEvent("Registration",
                            "Confirm Password", "", -1l);

                } else if (v == lastName) {
                    GAUtils.trackEvent("Registration",
                            "Last Name", "", -1l);

                } else if (v == mFSN) {
                    GAUtils.trackEvent("Registration",
                            "FSN", "", -1l);

                }else if (v == phoneNumber) {
                    GAUtils.trackEvent("Registration",
                            "Phone Number", "", -1l);

                }else if(v==state){
                    // open the states dialog
                    v.performClick();
                    // Clears any "state missing" error set by a previous submit now that the user
                    // is choosing a state.
                    state.setError(null);
                }
            } else { // EditText just lost focus

                // Add EditText verification after the EditText looses focus
                if (v == emailAddress) {
                    // Checks on focus loss only set an error. A field that passes does not clear
                    // an earlier error here.
                    if (!DisplayUtils.isEmailAddressValid(emailAddress.getText().toString())) {
                        emailAddress.setError(getResources().getString(
                                R.string.message_emailInvalid));
                    }
                } else if (v == zipCode) {
                    if (!DisplayUtils.isZipValid(zipCode.getText().toString())) {
                        zipCode.setError(getResources().getString(R.string.message_zipCodeInvalid));
                    }
                } else if (v == password) {
                    if (!DisplayUtils.isPasswordValid(password.getText().toString())) {
                        password.setError(getResources().getString(
                                R.string.register_passwordInvalid));
                    }
                } else if (v == firstName) {
                    if (!DisplayUtils.isNameValid(firstName.getText().toString())) {
                        firstName.setError(getResources().getString(
                                R.string.message_firstNameInvalid));
                    }
                } else if (v == rePassword) {
                    // A mismatch is only reported when the first password is valid. For example,
                    // with "abc" failing isPasswordValid, leaving the retype field shows no
                    // mismatch error, because the password field already shows its own.
                    if (DisplayUtils.isPasswordValid(password.getText().toString())
                            && !password.getText().toString().equals(rePassword.getText().toString())) {
                        rePassword.setError(getResources().getString(
                                R.string.message_passwordsMismatch));
                    }
                } else if (v == lastName) {
                    if (!DisplayUtils.isNameValid(lastName.getText().toString())) {
                        lastName.setError(getResources().getString(
                                R.string.message_lastNameInvalid));
                    }
                } else if (v == mFSN) {
                    // The text goes through DataUtils.truncate with FSNDigitsCount, parsed as an
                    // int, before the emptiness test. An empty FSN is flagged only when
                    // FeatureFSNRegisterRequired is enabled.
                    if (DataUtils.isNullOrEmpty(DataUtils.truncate(mFSN.getText().toString(),
                            Integer.parseInt(ConfigurationManager.getInstance().getRetailerConfigValueForKey("FSNDigitsCount"))))) {
                        if(ConfigurationManager.getInstance().isFeatureEnabled("FeatureFSNRegisterRequired")) {
                            mFSN.setError(getResources().getString(R.string.message_missingFSN));
                        }
                    }
                }else if(v==phoneNumber){
                    // Phone, address and city are optional by default. An empty value is flagged
                    // only when the matching Feature…Required flag is enabled.
                    if(DataUtils.isNullOrEmpty(phoneNumber.getText().toString())){
                        if(ConfigurationManager.getInstance().isFeatureEnabled("FeaturePhoneNumberRequired")) {
                            phoneNumber.setError(getResources().getString(R.string.message_phoneNumberBadFormat));
                        }
                    }
                }else if(v==address){
                    if(DataUtils.isNullOrEmpty(address.getText().toString())){
                        if(ConfigurationManager.getInstance().isFeatureEnabled("FeatureAddressRequired")) {
                            address.setError(getResources().getString(R.string.message_addressInvalid));
                        }
                    }
                }else if(v==city){
                    if(DataUtils.isNullOrEmpty(city.getText().toString())){
                        if(ConfigurationManager.getInstance().isFeatureEnabled("FeatureCityRequired")) {
                            city.setError(getResources().getString(R.string.message_cityInvalid));
                        }
                    }
                }
            }
        } else { // It was a button: only update the text color

            if (hasFocus) {
                ((Button) v).setTextColor(getResources().getColor(
                        R.color.registerScreen_privacyPolicyLink_focusedTextColor));
            } else {
                ((Button) v).setTextColor(getResources().getColor(
                        R.color.registerScreen_privacyPolicyLink_textColor));
            }
        }
    }


    /**
     * Runs every check, so all errors show at once, while building a new User. It then picks one
     * of three routes: validate the FSN first, register directly, or stop with errors shown. The
     * last-name check is the gate, because the submit logic lives inside its success branch and
     * runs after all other checks.
     */
    private void checkUserDataFromGui() {
        // check data form UI; verify the user entered correct data
        allFieldsAreValid = true;
        // A fresh User per submit, so values from an earlier failed attempt don't carry over.
        user = new User();

        // email validation
        String text = emailAddress.getText().toString().trim();
        if (DisplayUtils.isEmailAddressValid(text)) {
            user.setmEmailAddress(text);
        } else {
            allFieldsAreValid = false;
            emailAddress.setError(getResources().getString(R.string.message_emailInvalid));
        }

        // zip code validation
        text = zipCode.getText().toString().trim();
        if (DisplayUtils.isZipValid(text)) {
            user.setmZipCode(text);
        } else {
            allFieldsAreValid = false;
            zipCode.setError(getResources().getString(R.string.message_zipCodeInvalid));
        }

        // first password (user choice) validation
        text = password.getText().toString();
        if (DisplayUtils.isPasswordValid(text)) {
            user.setmPassword(text);
        } else {
            allFieldsAreValid = false;
            password.setError(getResources().getString(R.string.register_passwordInvalid));
        }

        // second password (repeat user choice) validation
        text = rePassword.getText().toString();
        // Compares against the value stored in user, not the raw field. If the first password
        // failed its check, getmPassword is null and the retype is flagged too. For example, "abc"
        // and "abc" both get errors when "abc" is not a valid password.
        if (user.getmPassword() == null || !user.getmPassword().equals(text)) {
            allFieldsAreValid = false;
            rePassword.setError(getResources().getString(R.string.message_passwordsMismatch));
        }

        // The phone block is gated by the position config rather than a null check, matching the
        // condition under which onCreate created phoneNumber.
        if(!ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterPhonePosition").equals("0")) {

            // phone number validation
            text = phoneNumber.getText().toString();
            if (!DataUtils.isNullOrEmpty(text)) {
                // The number goes to exactly one setter, chosen by the checked radio button.
                if(mobilePhoneRadioButton.isChecked()){
                    user.setPhoneMobile(text);
                }else if (homePhoneRadioButton.isChecked()){
                    user.setPhoneHome(text);
                }
            } else {
                if (ConfigurationManager.getInstance().isFeatureEnabled("FeaturePhoneNumberRequired")) {
                    allFieldsAreValid = false;
                    phoneNumber.setError(getResources().getString(R.string.message_phoneNumberBadFormat));
                }
            }
        }

        // Verify address
        if (address != null) {
            text = address.getText().toString().trim();
            if(!DataUtils.isNullOrEmpty(text)){
                user.setAddress1(text);
            } else{
                if(ConfigurationManager.getInstance().isFeatureEnabled("FeatureAddressRequired")) {
                    allFieldsAreValid = false;
                    address.setError(getResources().getString(R.string.message_addressInvalid));
                }
            }
        }

        // Verify city
        if (city != null) {
            text = city.getText().toString().trim();
            if(!DataUtils.isNullOrEmpty(text)){
                user.setCity(text);
            } else{
                if(ConfigurationManager.getInstance().isFeatureEnabled("FeatureCityRequired")) {
                    allFieldsAreValid = false;
                    city.setError(getResources().getString(R.string.message_cityInvalid));
                }
            }
        }

        // Verify state
        if (state != null) {
            text = state.getText().toString().trim();
            if(!DataUtils.isNullOrEmpty(text)){
                user.setState(text);
            } else{
                if(ConfigurationManager.getInstance().isFeatureEnabled("FeatureStateRequired")) {
                    allFieldsAreValid = false;
                    state.setError(getResources().getString(R.string.message_stateInvalid));
                }
            }
        }

        // first name validation
        if (firstName != null) {
            text = firstName.getText().toString().trim();
            if (DisplayUtils.isNameValid(text)) {
                user.setmFirstName(text);
            } else {
                allFieldsAreValid = false;
                firstName.setError(getResources().getString(R.string.message_firstNameInvalid));
            }
        }

        // last name validation
        text = lastName.getText().toString().trim();
        if (DisplayUtils.isNameValid(text)) {
            // Submitting depends on this branch: an invalid last name stops the flow even when
            // everything else passed.
            user.setmLastName(text);

            // the user is opted in for email by default
            user.setmOptedInForEmail(true);

            // Same gate as in onCreate: FSN handling runs only when the FSN row was configured.
            if(!ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegisterFSNPosition").equals("0")) {
                // FSN validation
                if (mFSN != null) {
                    text = mFSN.getText().toString().trim();
                    // The FSN is truncated with the configured digit count before it is tested and
                    // stored.
                    text = DataUtils.truncate(text,
                            Integer.parseInt(ConfigurationManager.getInstance().getRetailerConfigValueForKey("FSNDigitsCount")));
                }
                if (DataUtils.isNullOrEmpty(text)) {
                    if(ConfigurationManager.getInstance().isFeatureEnabled("FeatureFSNRegisterRequired")) {
                        allFieldsAreValid = false;
                        mFSN.setError(getResources().getString(R.string.message_missingFSN));
                    }else if(allFieldsAreValid){
                        ActivityUtil.showProgressDialog(this);
                        registerOrUpdate();
                    }
                } else {
                    // validate the FSN before submitting the form
                    if (allFieldsAreValid) {
                        ActivityUtil.showProgressDialog(this);
                        user.setFsn(text);
                        // Receivers are registered before startValidationProcess so a quick result
                        // broadcast is not missed.
                        registerFsnValidationReceivers();
                        FsnManager.getInstance().startValidationProcess(text, user);
                    }
                }
            }else{
                // no FSN field: submit the form
                if (allFieldsAreValid) {
                    // No FSN row configured: register directly when all checks passed.
                    ActivityUtil.showProgressDialog(this);
                    registerOrUpdate();
                }
            }
        } else {
            allFieldsAreValid = false;
            // The earlier checks have already run and set their errors, so this adds the last-name
            // error to those.
            lastName.setError(getResources().getString(R.string.message_lastNameInvalid));
        }
    }



    /**
     * Makes sure the registration receivers and filters exist, registers them, and only then asks
     * UserManager to register the user. The outcome arrives as one of the broadcasts handled in
     * checkRegistrationReceivers.
     */
    private void registerOrUpdate() {
        checkRegistrationReceivers();

        registerReceiver(noConnectionReceiver, noConnectionFilter);
        registerReceiver(badRequestReceiver, badRequestFilter);
        // One receiver handles both the bad-request and the account-does-not-exist broadcasts, so
        // both take the same error-handling path.
        registerReceiver(badRequestReceiver, resourceNotFoundFilter);

        if (userRegisteredFilter == null) {
            userRegisteredFilter = new IntentFilter(BusinessConstants.NTF_USM_REGISTER_DONE);
        }

        registerReceiver(userRegisteredReceiver, userRegisteredFilter);
        registerReceiver(userAlreadyRegisteredReceiver, userAlreadyRegisteredFilter);

        // Returns before the server answers. The result comes back through the receivers
        // registered above.
        UserManager.getInstance().registerUser(user);
    }

    /**
     * Copies the submitted email, zip, names and FSN into state config and persists them with a
     * single saveStateConfig call after all values are set. Phone, address, city and state are not
     * stored here.
     */
    private void saveUserData() {
// save the user config values in user settings shared preferences
        ConfigurationManager.getInstance().setStateConfigValue("UserEmail",user.getmEmailAddress());
        ConfigurationManager.getInstance().setStateConfigValue("UserZipcode", user.getmZipCode());
        ConfigurationManager.getInstance().setStateConfigValue("UserFirstName", user.getmFirstName());
        ConfigurationManager.getInstance().setStateConfigValue("UserLastName", user.getmLastName());
        ConfigurationManager.getInstance().setStateConfigValue("UserFSN", user.getFsn());
        ConfigurationManager.getInstance().saveStateConfig();
    }

    /**
     * Creates each registration receiver and filter only when still null, so one set is built per
     * activity and reused by later submits. Each receiver unregisters the whole group first, so
     * the first broadcast of an attempt ends it.
     */
    private void checkRegistrationReceivers() {
        // If the noConnection exception was received from UserManager signals
        // the
        // activity shows an alert
        if (noConnectionReceiver == null) {
            noConnectionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregistering first means a second broadcast in the same attempt is ignored.
                    unregisterRegistrationReceivers();
                    // dismiss progress dialog
                    ActivityUtil.hideProgressDialog(Register.this);

                    // build and show the alert dialog
                    final AlertDialog.Builder builder = new AlertDialog.Builder(Register.this)
                            .setMessage(R.string.message_connectionError).setPositiveButton(
                                    R.string.alert_ok, null);
                    builder.create().show();
                }
            };
        }

        if (noConnectionFilter == null) {
            noConnectionFilter = new IntentFilter(BusinessConstants.NTF_USM_NO_CONNECTION);
        }

        // If the badRequest exception was received from UserManager signals the
        // activity shows an alert
        if (badRequestReceiver == null) {
            badRequestReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    unregisterRegistrationReceivers();
                    // The branch depends on whether a "UserId" is already in state config. With
                    // one, the error is matched by its code reference. A code equal to the
                    // EmailProgramName app config is treated as success and the chain continues.
                    String userGuid = ConfigurationManager.getInstance().getStateConfigValueForKey(
                            "UserId");
                    if (userGuid != null && !userGuid.equals("")) {
                        boolean shouldDisplayErrorMessage = true;
                        String errorMessage = "";
                        UserError userError = (UserError) intent
                                .getSerializableExtra("register_error");
                        if (userError != null && userError.getmErrorCodeRef() != null) {
                            if (userError.getmErrorCodeRef().equals("Zip")) {
                                errorMessage = getResources().getString(
                                        R.string.message_zipCodeInvalid);
                            } else if (userError.getmErrorCodeRef().equals("FsnNumber")) {
                                errorMessage = getResources().getString(
                                        R.string.message_invalidFSN);
                            } else if (userError.getmErrorCode().equals(
                                    ConfigurationManager.getInstance().getAppConfigValueForKey(
                                            "EmailProgramName"))) {
                                // In this case no alert is shown and the progress dialog stays up,
                                // since the success path continues below.
                                shouldDisplayErrorMessage = false;
                            } else {
                                errorMessage = getResources().getString(
                                        R.string.message_connectionError);
                            }
                        }

                        if (shouldDisplayErrorMessage) {
                            // dismiss progress dialog
                            ActivityUtil.hideProgressDialog(Register.this);

                            // build and show the alert dialog
                            final AlertDialog.Builder builder = new AlertDialog.Builder(
                                    Register.this).setMessage(errorMessage).setPositiveButton(
                                    R.string.alert_ok, null);
                            builder.create().show();
                        }else{
                            // Same continuation as a normal successful registration: save the
                            // user, then create the shopping list.
                            saveUserData();
                            createShoppingList();
                        }
                    } else {
                        // dismiss progress dialog
                        ActivityUtil.hideProgressDialog(Register.this);
                        final UserError userError = (UserError) intent
                                .getSerializableExtra("register_error");
                        // Without a "UserId", a missing UserError falls back to the generic
                        // connection alert.
                        if (userError == null) {
                            // build and show the alert dialog
                            final AlertDialog.Builder builder = new AlertDialog.Builder(
                                    Register.this).setMessage(R.string.message_connectionError)
                                    .setPositiveButton(R.string.alert_ok, null);
                            builder.create().show();
                        } else {
                            // Error codes are matched as exact strings. Any code not listed falls
                            // through to the generic connection-error alert at the end.
                            if (userError.getmErrorCode().equals("10280")) {
                                // invalid zip code
                                final AlertDialog.Builder builder = new AlertDialog.Builder(
                                        Register.this).setMessage(
                                        getResources().getString(
                                                R.string.message_zipCodeInvalid)).setPositiveButton(
                                        R.string.alert_ok, null);
                                builder.create().show();
                            } else if (userError.getmErrorCode().equals("10140")) {
                                // invalid FSN
                                final AlertDialog.Builder builder = new AlertDialog.Builder(
                                        Register.this).setMessage(
                                        getResources().getString(R.string.message_invalidFSN))
                                        .setPositiveButton(R.string.alert_ok, null);
                                builder.create().show();
                            } else if (userError.getmErrorCode().equals("10160")) {
                                // invalid FSN
                                final AlertDialog.Builder builder = new AlertDialog.Builder(
                                        Register.this).setMessage(
                                        getResources().getString(R.string.message_invalidFSN))
                                        .setPositiveButton(R.string.alert_ok, null);
                                builder.create().show();
                            } else if(userError.getmErrorCode().equals("10250")||
                                    userError.getmErrorCode().equals("10260")||
                                    userError.getmErrorCode().equals("10270")) {
                                // bad phone number
                                final AlertDialog.Builder builder = new AlertDialog.Builder(
                                        Register.this).setMessage(
                                        getResources().getString(R.string.message_phoneNumberBadFormat))
                                        .setPositiveButton(R.string.alert_ok, null);
                                builder.create().show();
                            } else if (userError.getmErrorCode().equals("10180")) {
                                // FSN cannot be used for registration
                                final AlertDialog.Builder builder = new AlertDialog.Builder(
                                        Register.this).setMessage(R.string.message_registerFSNInvalid).setPositiveButton(
                                        R.string.alert_ok, null);
                                builder.create().show();
                            } else {
                                // build and show the alert dialog
                                final AlertDialog.Builder builder = new AlertDialog.Builder(
                                        Register.this).setMessage(R.string.message_connectionError)
                                        .setPositiveButton(R.string.alert_ok, null);
                                builder.create().show();
                            }
                        }
                    }
                }
            };
        }

        if (badRequestFilter == null) {
            badRequestFilter = new IntentFilter(BusinessConstants.NTF_USM_BAD_REQUEST);
        }

        if (resourceNotFoundFilter == null) {
            resourceNotFoundFilter = new IntentFilter(
                    BusinessConstants.NTF_USM_ACCOUNT_DOES_NOT_EXIST);
        }

        if (userAlreadyRegisteredReceiver == null) {
            userAlreadyRegisteredReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    unregisterRegistrationReceivers();
                    // dismiss progress dialog
                    ActivityUtil.hideProgressDialog(Register.this);

                    // The alert can't be dismissed by back or an outside tap. OK leaves the screen
                    // through onBackPressed, while Cancel just closes the alert and keeps the
                    // form.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(Register.this)
                            .setMessage(
                                    String.format(getResources().getString(
                                            R.string.message_accountAlreadyExists), getResources()
                                            .getString(R.string.retailerConfig_chainName)))
                            .setPositiveButton(R.string.alert_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            onBackPressed();
                                        }
                                    }).setNegativeButton(R.string.alert_cancel, null)
                            .setCancelable(false);
                    builder.create().show();
                }
            };
        }

        if (userAlreadyRegisteredFilter == null) {
            userAlreadyRegisteredFilter = new IntentFilter(
                    BusinessConstants.NTF_USM_ALREADY_REGISTERED);
        }

        // Registration successfully
        if (userRegisteredReceiver == null) {
            userRegisteredReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Unregisters the group before continuing, so a late error broadcast for the
                    // same attempt is not handled.
                    unregisterRegistrationReceivers();

                    // The user is saved to state config before the shopping-list step starts.
                    saveUserData();
                    createShoppingList();
                }
            };
        }
    }

    /**
     * Unregisters the four registration receivers together. Every registration receiver and
     * onDestroy call this.
     */
    private void unregisterRegistrationReceivers() {
        ActivityUtil.unregisterBroadcastReceiver(this, userRegisteredReceiver);
        ActivityUtil.unregisterBroadcastReceiver(this, noConnectionReceiver);
        ActivityUtil.unregisterBroadcastReceiver(this, badRequestReceiver);
        ActivityUtil.unregisterBroadcastReceiver(this, userAlreadyRegisteredReceiver);
    }

    /**
     * Registers one receiver for both the done and the error broadcast, then asks
     * ShoppingListManager to create the list. Success and failure of list creation therefore
     * continue the same way: resumeFromRegistration when DisableS2G is "true" (any case),
     * otherwise getAuthentication.
     */
    private void createShoppingList() {
        if (createSLDoneReceiver == null) {
            createSLDoneReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregisters itself, so only the first done or error broadcast moves the flow
                    // on.
                    ActivityUtil.unregisterBroadcastReceiver(Register.this, createSLDoneReceiver);
                    if(ConfigurationManager.getInstance().getAppConfigValueForKey("DisableS2G").equalsIgnoreCase(
                            Boolean.toString(true))){
                        resumeFromRegistration();
                    }else {
                        getAuthentication();
                    }

                }
            };
        }

        if (createSLDoneFilter == null) {
            createSLDoneFilter = new IntentFilter(
                    BusinessConstants.NTF_SLM_CREATE_SL_DONE);
        }

        if (createSLErrorFilter == null) {
            createSLErrorFilter = new IntentFilter(
                    BusinessConstants.NTF_SLM_CREATE_SL_ERROR);
        }

        registerReceiver(createSLDoneReceiver, createSLDoneFilter);
        registerReceiver(createSLDoneReceiver, createSLErrorFilter);

        // Called after the receiver is registered so the result broadcast can't arrive unheard.
        ShoppingListManager.getInstance().createShoppingList();
    }

    /**
     * Signs the new user in with the email and password fields as they currently read. With no
     * stored "authorization.token" it creates a token, otherwise it authenticates the existing
     * one. The same receiver handles ready and error, so both outcomes go on to
     * resumeFromRegistration.
     */
    private void getAuthentication() {
        if (authenticationReadyReceiver == null) {
            authenticationReadyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ActivityUtil
                            .unregisterBroadcastReceiver(context, authenticationReadyReceiver);
                    resumeFromRegistration();
                }
            };
        }

        if (authenticationReadyFilter == null) {
            authenticationReadyFilter = new IntentFilter(
                    com.altario.CircularLibrary.s2g.business.BusinessConstants.NTF_UM_AUTHENTICATION_READY);
        }

        if (authenticationErrorFilter == null) {
            authenticationErrorFilter = new IntentFilter(
                    com.altario.CircularLibrary.s2g.business.BusinessConstants.NTF_UM_AUTHENTICATION_ERROR);
        }

        registerReceiver(authenticationReadyReceiver, authenticationReadyFilter);
        registerReceiver(authenticationReadyReceiver, authenticationErrorFilter);

        GAUtils.trackEvent("Verify Password", "Sign In", "", -1l);
        // An empty or missing stored token selects the create-token call, and any other value
        // selects the authenticate call.
        if(DataUtils.isNullOrEmpty(DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"))) {
            ServicesApiEntryManager.getInstance().createAuthenticatedUserToken(emailAddress.getText().toString(),
                    password.getText().toString(), false, false, true);
        }else{
            ServicesApiEntryManager.getInstance().authenticateUserToken(emailAddress.getText().toString(),
                    password.getText().toString());
        }
    }

    /* Register the FSN validation receivers. Just before the validation process starts.*/
    private void registerFsnValidationReceivers() {
        // Create FSN validation receivers
        if (fsnValidReceiver == null) {
            // Because unregisterFsnValidationReceivers nulls these fields, each validation round
            // gets fresh receiver instances.
            fsnValidReceiver = new FsnValidReceiver();
        }
        if (fsnInvalidReceiver == null) {
            fsnInvalidReceiver = new FsnInvalidReceiver();
        }
        if (fsnFailedReceiver == null) {
            fsnFailedReceiver = new FsnFailedReceiver();
        }

        // Create FSN validation intent filters
        if (fsnValidFilter == null) {
            fsnValidFilter = new IntentFilter(BusinessConstants.NTF_FSN_VALID);
        }
        if (fsnInvalidFilter == null) {
            fsnInvalidFilter = new IntentFilter(BusinessConstants.NTF_FSN_INVALID);
        }
        if (fsnFailedFilter == null) {
            fsnFailedFilter = new IntentFilter(BusinessConstants.NTF_FSN_FAILED);
        }

        // Each receiver gets its own filter, so valid, invalid and failed results take separate
        // paths.
        registerReceiver(fsnValidReceiver, fsnValidFilter);
        registerReceiver(fsnInvalidReceiver, fsnInvalidFilter);
        registerReceiver(fsnFailedReceiver, fsnFailedFilter);
    }

    /* Unregister the FSN validation receivers. This should happen after the validation process has finished. */
    private void unregisterFsnValidationReceivers() {
        // Unregister FSN validation receivers
        if (fsnValidReceiver != null) {
            // Each receiver is unregistered only when non-null and then nulled, so calling this
            // again, as onDestroy does, does nothing for receivers already released.
            ActivityUtil.unregisterBroadcastReceiver(this, fsnValidReceiver);
            fsnValidReceiver = null;
        }

        if (fsnInvalidReceiver != null) {
            ActivityUtil.unregisterBroadcastReceiver(this, fsnInvalidReceiver);
            fsnInvalidReceiver = null;
        }

        if (fsnFailedReceiver != null) {
            ActivityUtil.unregisterBroadcastReceiver(this, fsnFailedReceiver);
            fsnFailedReceiver = null;
        }

        // Release FSN validation intent filters
        fsnValidFilter = null;
        fsnInvalidFilter = null;
        fsnFailedFilter = null;
    }

    /**
     * An inner class so it can reach the activity's methods and fields. It releases all three FSN
     * receivers before registering, so a second FSN broadcast can't start registration again.
     */
    class FsnValidReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // FSN is valid; now unregister FSN receivers, create and register
            // the
            // registration receivers and perform registration
            unregisterFsnValidationReceivers();
            // Uses the user built and stored on submit, including the FSN set before validation
            // began.
            registerOrUpdate();
        }
    }

    /**
     * An invalid FSN ends the attempt with the invalid-FSN alert. The form stays as entered so the
     * user can correct the number and submit again.
     */
    class FsnInvalidReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // FSN is not valid; unregister FSN receivers, dismiss the
            // progress dialog and display an alert to the user
            unregisterFsnValidationReceivers();

            // dismiss progress dialog
            ActivityUtil.hideProgressDialog(Register.this);

            // show alert
            AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
            builder.setMessage(R.string.message_invalidFSN);
            builder.setPositiveButton(R.string.alert_ok, null);
            builder.create().show();
        }
    }

    /**
     * A failed validation request shows the connection error instead of the invalid-FSN message.
     */
    class FsnFailedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // FSN validation failed: unregister FSN receivers, dismiss the
            // progress
            // dialog and display a connection error alert
            unregisterFsnValidationReceivers();

            // dismiss progress dialog
            ActivityUtil.hideProgressDialog(Register.this);

            // show alert
            AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
            builder.setMessage(R.string.message_connectionError);
            builder.setPositiveButton(R.string.alert_ok, null);
            builder.create().show();
        }
    }

    /**
     * Asks UserManager for the user and waits with one receiver registered for four actions: done,
     * no connection, bad request and no content. Any of them leads to the same navigation. The
     * filters are local and the receiver field is replaced on each call.
     */
    private void fetchUser() {
        IntentFilter getUserReadyFilter, getUserNoConnectionFilter, getUserBadRequestFilter,
                getUserNoContentFilter;

        getUserReadyFilter = new IntentFilter(BusinessConstants.NTF_USM_GET_DONE);

        getUserReadyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ActivityUtil.unregisterBroadcastReceiver(Register.this, getUserReadyReceiver);
                ActivityUtil.hideProgressDialog(Register.this);
                // With StartFromHomeScreen "false" (any case) the success alert is shown.
                // Otherwise navigation depends on the StoreLocator extra, then on whether the
                // screen was launched from the menu.
                if (ConfigurationManager.getInstance().getRetailerConfigValueForKey("StartFromHomeScreen")
                        .equalsIgnoreCase(Boolean.toString(Boolean.FALSE))) {
                    showSuccessAlert();
                } else {
                    // registration was started from the store locator
                    if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("StoreLocator")) {
                        showSuccessAlert();
                    } else {
                        // registration was launched from menu
                        if (SignInManager.getInstance().isLaunchedFromMenu()) {
                            ActivityUtil.navigate(Register.this, P2GMenuFullscreen.class, true,
                                    R.anim.slide_in_right, R.anim.slide_out_left, true);
                        } else {
                            // default: return to the launching screen
                            Register.this.setResult(RESULT_OK);
                            // RESULT_OK is set before finishing so the launching activity receives
                            // it.
                            finish();
                            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
                        }
                    }
                }
            }
        };

        getUserNoConnectionFilter = new IntentFilter(BusinessConstants.NTF_USM_NO_CONNECTION);
        getUserBadRequestFilter = new IntentFilter(BusinessConstants.NTF_USM_BAD_REQUEST);
        getUserNoContentFilter = new IntentFilter(BusinessConstants.NTF_USM_NO_CONTENT);

        registerReceiver(getUserReadyReceiver, getUserReadyFilter);
        registerReceiver(getUserReadyReceiver, getUserNoConnectionFilter);
        registerReceiver(getUserReadyReceiver, getUserBadRequestFilter);
        registerReceiver(getUserReadyReceiver, getUserNoContentFilter);

        // Get the user from the server
        UserManager.getInstance().getUser();
    }

    // confirms the registration and moves on to the store locator
    private void showSuccessAlert() {
        // The alert can't be dismissed without OK. OK opens StoreLocator, adding ShoppingList=true
        // when this screen was started with any extras at all (not a specific key), and then
        // finishes this screen.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(
                R.string.message_registrationSuccessful).setPositiveButton(R.string.alert_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent navigateIntent = new Intent();
                        navigateIntent.setClass(Register.this, StoreLocator.class);
                        if (getIntent().getExtras() != null) {
                            navigateIntent.putExtra("ShoppingList", true);
                        }
                        startActivity(navigateIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        Register.this.finish();
                    }
                }).setCancelable(false);
        builder.create().show();
    }

    /**
     * Picks where to go after a successful registration. With StartFromHomeScreen "false" and no
     * stores loaded, it fetches the user first and lets fetchUser's receiver decide. With stores,
     * it opens Featured. Otherwise it follows the store-locator, menu, resume-activity or
     * return-with-result routes below.
     */
    private void resumeFromRegistration(){

        // if there is no 'store locator' then the user should be redirected to
        // Featured
        if (ConfigurationManager.getInstance().getRetailerConfigValueForKey("StartFromHomeScreen").equalsIgnoreCase(Boolean.toString(false))) {
            if (StoreManager.getInstance().getmStores() == null || StoreManager.getInstance().getmStores().isEmpty()) {
                // The progress dialog is left up here. fetchUser's receiver hides it when its
                // broadcast arrives.
                fetchUser();
            } else {
                // The store field is not assigned in this class, so it is passed only when set.
                if (store != null) {
                    StoreManager.getInstance().setMyStore(store); // set the store only if there are stores
                }
                ActivityUtil.hideProgressDialog(this);
                // The progress dialog is hidden before navigating so it is not left over the next
                // screen.
                ActivityUtil.navigate(this, Featured.class, true, R.anim.slide_in_right, R.anim.slide_out_left);
            }

        } else {
            ActivityUtil.hideProgressDialog(this);
            // registration was started from the store locator
            if (getIntent().getExtras() != null
                    && getIntent().getExtras().getBoolean("StoreLocator")) {
                showSuccessAlert();
            } else {
                // registration was launched from menu
                if (SignInManager.getInstance().isLaunchedFromMenu()) {
                    ActivityUtil.navigate(this, Featured.class, true,
                            R.anim.slide_in_right, R.anim.slide_out_left, true);
                    // redirect to back the screen that launched register
                } else {

                    // A pending store flow is resumed only when both a current store and an
                    // activity to resume are set.
                    if (StoreManager.getInstance().getmCurrentStore() != null
                            && StoreManager.getInstance().getActivityToBeResumed() != null) {
                        // resume the shopping -> store flow, if any
                        ActivityUtil.navigate(this,
                                StoreManager.getInstance().getActivityToBeResumed(), true,
                                R.anim.slide_in_right, R.anim.slide_out_left, true);
                        // Cleared after navigating so the same activity isn't resumed again by a
                        // later flow.
                        StoreManager.getInstance().setActivityToBeResumed(null);
                    } else if (SignInManager.getInstance().getActivityToBeResumed() != null) {
                        // resume the launching activity, if any
                        ActivityUtil.navigate(this,
                                SignInManager.getInstance().getActivityToBeResumed(), true,
                                R.anim.slide_in_right, R.anim.slide_out_left, true);
                        // Same clearing for the sign-in resume target.
                        SignInManager.getInstance().setActivityToBeResumed(null);
                    } else {
                        // default: return to the launching screen
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
                    }
                }
            }
        }
    }

    @Override
    public void launchSignIn(Bundle bundle) {
        // Instead of opening a sign-in screen, this one is simply closed. The bundle is not used.
        onBackPressed();
    }
}
