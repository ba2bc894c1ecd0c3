/*
 * Shows a store's address, phone, hours and service list, and optionally its sister store and
 * whether it delivers to a zip code; it also lets the user make the store the preferred one.
 * onCreate fills the views from a Store passed in the intent extras, or from the current store
 * when there are no extras. Network work is asynchronous: requests go through manager singletons,
 * and results come back as broadcasts to two receivers set up in registerBroadcastReceivers, which
 * dispatch to the handle* methods. The delivery check is a chain: service URLs, then fulfillment
 * options, which give the delivery URL, then fulfillment for the zip. A progress dialog is shown
 * before each request and hidden by its handler.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.MwgService;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ApplicationDatabaseAdapter;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.activities.Featured;
import com.altario.CircularLibrary.p2g.activities.Map;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.p2g.business.ShoppingListManager;
import com.altario.CircularLibrary.p2g.business.SignInManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.CartManager;
import com.altario.CircularLibrary.s2g.business.CheckoutManager;
import com.altario.CircularLibrary.s2g.business.PaymentManager;
import com.altario.CircularLibrary.s2g.business.ServicesApiEntryManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.DisplayUtils;
import com.altario.CircularLibrary.util.GAUtils;

/**
 * Shows the details of a store and lets the user set it as the preferred store.
 */
public class StoreInformation extends S2GSlideMain implements TextView.OnEditorActionListener {

  /**
   * Washed out, made unclickable and relabelled as "my store" once the shown store is the
   * preferred one, either in onCreate or after setPreferredStore or the non-S2G confirmation.
   */
  private Button     preferredStoreBtn;

  /**
   * Taps on addressLayout open the map and taps on phoneLayout offer a call; sisterStoreLayout is
   * made visible only once a sister store's name is known.
   */
  private RelativeLayout addressLayout, phoneLayout, sisterStoreLayout;
  /**
   * Prefilled in onCreate. Its text is appended to the delivery URL both when options arrive and
   * when the user submits from the keyboard.
   */
  private EditText   enterZipCode;
  private TextView   deliveryRangeText, deliveryRangeTitle, sisterStoreTitle;
  private TextView   sisterStoreInformationalText;
  private LinearLayout deliveryRangeLayout;

  /**
   * Stays null until fulfillment options arrive with a "delivery" entry. While it is null the
   * delivery-range section is hidden by handleGetFulfillmentOptionsSuccessResponse.
   */
  private String  fulfillmentDeliveryUrl;
  /**
   * Keeps showRetryAlert to one dialog at a time: set to true when the dialog opens and reset by
   * either of its buttons.
   */
  private boolean isShown;

  /**
   * The store on display. It comes from the intent extras, or from StoreManager's current store
   * when there are no extras, and every later method reads it.
   */
  private Store store;

  /* Broadcast receiver filters */
  private IntentFilter            serviceUrlsReadyFilter;
  private IntentFilter            serviceUrlsErrorFilter;
  private IntentFilter            fulfillmentOptionsReadyFilter;
  private IntentFilter            fulfillmentOptionsErrorFilter;
  private IntentFilter            fulfillmentInformationReadyFilter;
  private IntentFilter            fulfillmentInformationErrorFilter;
  /**
   * The error filter is paired with the success receiver, because the shopping-list handler tells
   * success from failure by the error code.
   */
  private IntentFilter            createSlReadyFilter;
  private IntentFilter            createSlErrorFilter;
  private IntentFilter            storeDetailsReadyFilter;
  private IntentFilter            storeDetailsErrorFilter;

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // Registered before any request below is fired, so a quick response is not missed; onResume
    // registers again.
    registerBroadcastReceivers();

    preferredStoreBtn = (Button) findViewById(R.id.store_details_set_preferred_store_btn);
    preferredStoreBtn.setOnClickListener(this);
    findViewById(R.id.title_bar).setVisibility(View.GONE);

    // Cart, search and scan are hidden on this screen.
    navBarCartBtn.setVisibility(View.GONE);
    navBarSearchBtn.setVisibility(View.GONE);
    navBarScanBtn.setVisibility(View.GONE);

    addressLayout = (RelativeLayout) findViewById(R.id.store_details_address_layout);
    addressLayout.setOnClickListener(this);
    TextView addressText = (TextView) findViewById(R.id.store_details_address_street_tv);

    phoneLayout = (RelativeLayout) findViewById(R.id.store_details_phone_layout);
    phoneLayout.setOnClickListener(this);

    RelativeLayout hoursLayout = (RelativeLayout) findViewById(R.id.store_details_hours_layout);
    TextView phoneText = (TextView) findViewById(R.id.store_details_address_phone_tv);
    TextView phoneTag = (TextView) findViewById(R.id.store_details_phone_tag);
    TextView hoursText = (TextView) findViewById(R.id.store_details_hours_tv);
    TextView hoursTag = (TextView) findViewById(R.id.store_details_hours_tag);

    sisterStoreTitle = (TextView) findViewById(R.id.store_details_sister_store_tag);
    sisterStoreLayout = (RelativeLayout) findViewById(R.id.store_details_sister_store_layout);
    sisterStoreInformationalText = (TextView) findViewById(R.id.store_details_sister_store_tv);
    TextView servicesText = (TextView) findViewById(R.id.store_details_available_services_tv);
    deliveryRangeTitle = (TextView) findViewById(R.id.store_details_delivery_range_text);
    deliveryRangeLayout = (LinearLayout) findViewById(R.id.store_details_delivery_services_range_layout);

    deliveryRangeText = (TextView) findViewById(R.id.store_details_delivery_range_response_tv);
    enterZipCode = (EditText) findViewById(R.id.store_details_delivery_enter_zipcode_et);
    enterZipCode.setOnEditorActionListener(this);

    // A saved "delivery.range.zipcode" search term is used only when it is non-empty and passes
    // isZipValid. Otherwise the state value "UserZipcode" is used.
    if(!DataUtils.isNullOrEmpty(DataUtils.getStoreSearchTermFromSharedPreferences("delivery.range.zipcode"))
        && DisplayUtils.isZipValid(DataUtils.getStoreSearchTermFromSharedPreferences("delivery.range.zipcode"))) {
      enterZipCode.setText(DataUtils.getStoreSearchTermFromSharedPreferences("delivery.range.zipcode"));
    }
    else {
      enterZipCode.setText(ConfigurationManager.getInstance().getStateConfigValueForKey("UserZipcode"));
    }

    // The cart summary timer is stopped while store details are shown.
    CartManager.getInstance().stopGetCartSummaryTimer();

    // Extras mean the screen was opened for a chosen store and the preferred-store button is
    // offered. No extras means the current store is shown, the button is hidden and the back key
    // drives the slider.
    if (getIntent().getExtras() != null) {
      // Retrieve store object from navigation:
      store = (Store) getIntent().getExtras().getSerializable(Store.class.getCanonicalName());

      // Verify if store is already set as preferred store.
      if(StoreManager.getInstance().getmCurrentStore() != null
          && store.getPseudostoreId().equals(StoreManager.getInstance().getmCurrentStore().getPseudostoreId())) {
        // The stores are matched by pseudostore id, so an equal id disables the button even when
        // the objects differ.
        DisplayUtils.washOutView(this, preferredStoreBtn, 0L);
        preferredStoreBtn.setClickable(false);
        preferredStoreBtn.setText(getResources().getString(R.string.storeDetails_myStore));
      }

      // The delivery check starts only when the "DisableS2G" app value equals "false" ignoring
      // case and the store has S2G. The service-URL response then leads on to
      // getFulfillmentOptions. Otherwise the whole delivery-range section and its divider are
      // hidden.
      if (ConfigurationManager.getInstance().getAppConfigValueForKey("DisableS2G").equalsIgnoreCase(Boolean.toString(Boolean.FALSE))
          && store.hasS2G()) {
        ActivityUtil.showProgressDialog(this);
        // Passes the store and false as the request arguments.
        ServicesApiEntryManager.getInstance().getServiceUrls(new Object[] { store , false });
      }
      else {
        deliveryRangeTitle.setVisibility(View.GONE);
        deliveryRangeLayout.setVisibility(View.GONE);
        findViewById(R.id.store_details_sister_range_layout_divider).setVisibility(View.GONE);
      }
    }
    else {
      // Retrieve store object from store manager:
      store = StoreManager.getInstance().getmCurrentStore();
      // With no extras, the service-URL step is skipped and fulfillment options are requested at
      // once.
      getFulfillmentOptions();

      // The current store is already the preferred one, so there is nothing to set.
      preferredStoreBtn.setVisibility(View.GONE);
    }

    //Retrieve sister stores if S2G is enabled.
    if (ConfigurationManager.getInstance().getAppConfigValueForKey("DisableS2G").equalsIgnoreCase(Boolean.toString(Boolean.FALSE))) {
      // Sister stores are looked up only for a store without S2G that has one. The id is the
      // "strid" query parameter of the "S2GSisterStore" service URI, less its prefix. A store already in the local
      // database is shown at once. Otherwise it is fetched, and the result arrives in
      // handleGetStoreDetailsSuccessResponse.
      if(!store.hasS2G() && store.hasSisterStore()) {
        // Each service named "S2GSisterStore" (any case) is handled. Its sister-store id comes
        // from the URI's "strid" parameter through getSisterStoreIdFromUri.
        for(MwgService mwgService : store.getMwgServices()) {
          if(mwgService.getName().equalsIgnoreCase("S2GSisterStore")) {
            String mSisterStoreId = StoreManager.getInstance().getSisterStoreIdFromUri(Uri.parse(mwgService.getUri()).getQueryParameter("strid"));

            // When the local database lacks the sister store, StoreManager is flagged as
            // retrieving a sister store and the details are requested. The store arrives in
            // handleGetStoreDetailsSuccessResponse, and a store-details error only hides the
            // progress dialog.
            if(ApplicationDatabaseAdapter.getInstance().fetchStore(mSisterStoreId) == null) {
              StoreManager.getInstance().setRetrievingSisterStore(true);
              ActivityUtil.showProgressDialog(this);
              StoreManager.getInstance().getStoreDetails(mSisterStoreId);
            }
            else {
              // A cached sister store is handed to StoreManager and its name is shown straight
              // away, with no request.
              StoreManager.getInstance().setSisterStoreInformation(ApplicationDatabaseAdapter.getInstance().fetchStore(mSisterStoreId));
              sisterStoreTitle.setVisibility(View.VISIBLE);
              sisterStoreLayout.setVisibility(View.VISIBLE);
              sisterStoreInformationalText.setText(String.format(
                  getString(R.string.storeDetails_sisterStore_message_format),
                  ApplicationDatabaseAdapter.getInstance().fetchStore(mSisterStoreId).getName()));
            }
          }
        }
      }
      else {
        // The sister section has nothing to show here, so only its divider is hidden.
        findViewById(R.id.store_details_sister_store_layout_divider).setVisibility(View.GONE);
      }
    }
    else {
      // With S2G disabled, the whole sister-store section and its divider are hidden.
      sisterStoreTitle.setVisibility(View.GONE);
      sisterStoreLayout.setVisibility(View.GONE);
      findViewById(R.id.store_details_sister_store_layout_divider).setVisibility(View.GONE);
    }

    //Determine if the store details is being launched from an S2G selection
    if (Boolean.toString(Boolean.FALSE).equalsIgnoreCase(ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow"))
        || DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow"))) {
      // The store name goes in the nav bar only outside Shop2Grow, meaning "OnShop2Grow" is empty
      // or "false".
      navBarStoreLocatorStoreName.setVisibility(View.VISIBLE);
      navBarStoreLocatorStoreName.setText(store.getName());
    }
    else {
      navBarStoreLocatorStoreName.setVisibility(View.GONE);
    }

    // Set address information:
    addressText.setText(store.getName() + "\n"
        + store.getAddress() + "\n"
        + store.getCity() + ", "
        + store.getState() + " "
        + store.getZipCode());

    // Set phone information:
    if (!DataUtils.isNullOrEmpty(store.getPhone())) {
      // When the phone is null or empty, both the row and its tag are hidden. That hidden row is
      // what keeps showDialAlert from reading an empty number.
      phoneText.setText(store.getPhone());
    }
    else {
      phoneLayout.setVisibility(View.GONE);
      phoneTag.setVisibility(View.GONE);
    }

    // Set hours information:

    /**
     * For Hours property of Store we are getting string with pattern
     * "Monday  4am – 11pm | Tuesday  4am – 11pm | Wednesday   4am – 11pm | Thursday  4am – 11pm | Friday  4am – 12am | Saturday  4am – 12am | Sunday 12am" And we need to make a line
     * break after "|" that's why we are using StringBuffer to do it.
     */
    StringBuffer hoursValue = new StringBuffer(store.getHours().replace(" | ", "\n").replace("|", "\n"));

    // Remove the new line character if exists.
    if (!DataUtils.isNullOrEmpty(hoursValue.toString())){
      // Only one trailing newline is removed. Example: "Mon 4am | Tue 4am |" becomes "Mon 4am\nTue
      // 4am \n" after the two replacements, and ends as "Mon 4am\nTue 4am ".
      if (hoursValue.charAt(hoursValue.length() - 1) ==  '\n') {
        hoursValue.deleteCharAt(hoursValue.length() - 1);
      }
      StringBuilder hours = new StringBuilder(hoursValue);
      hoursText.setText(hours.toString());
    }
    else {
      // Hours that are empty after the replacements hide both the hours row and its tag.
      hoursLayout.setVisibility(View.GONE);
      hoursTag.setVisibility(View.GONE);
    }

    // Set services information:
    if (store.getMwgServices() != null && !store.getMwgServices().isEmpty()) {
      StringBuilder services = new StringBuilder();

      // Names are joined with "\n" and no newline follows the last one, so ["A","B","C"] gives
      // "A\nB\nC".
      for (int i = 0; i < store.getMwgServices().size(); i++) {
        if (i == store.getMwgServices().size() - 1) {
          services.append(store.getMwgServices().get(i).getName());
        }
        else {
          services.append(store.getMwgServices().get(i).getName()).append("\n");
        }
      }

      servicesText.setText(services.toString());
    }
    else {
      // A null or empty service list hides the services text.
      servicesText.setVisibility(View.GONE);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onResume(){
    super.onResume();
    // The store name is put into the page path, so a store named "Main" is tracked as
    // "/general/storeinformation/Main/".
    GAUtils.trackPage("/general/storeinformation/{Store Name}/".replace("{Store Name}", store.getName()));
    // Because of the null checks inside, the receivers and filters built on the first call are
    // reused; this call only registers them again.
    registerBroadcastReceivers();

    // A pending sign-in flag on ServicesApiEntryManager is consumed here: the progress dialog is
    // shown and the flag is cleared, so this happens once per sign-in.
    if(ServicesApiEntryManager.getInstance().isSignIn()){
      ActivityUtil.showProgressDialog(this);
      ServicesApiEntryManager.getInstance().setSignIn(false);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onBackPressed() {
    // With no extras the screen sits inside the side slider: back asks the P2G navigation question
    // when the slider is open, and otherwise scrolls the slider. With extras the activity simply
    // closes with a slide-right animation.
    if (getIntent().getExtras() == null) {
      if (isSliderOpened){
        showP2GNavigationAlert();
      }
      else {
        sideSlideLayout.scroll();
      }
    }
    else {
      finish();
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int getLayoutResourceId() {
    return R.layout.common_store_details;
  }

  /**
   * The event is accepted when there is no key event (an IME action), or on key-down when the
   * action is GO or the key is Enter. A null key event passes the first and second tests on its
   * own. Every path returns true, so the editor never handles the event itself.
   */
  public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
    if ((keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)
        && (actionID == EditorInfo.IME_ACTION_GO || keyEvent == null || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
      if (!DataUtils.isNullOrEmpty(enterZipCode.getText().toString())){
        if (DisplayUtils.isZipValid(enterZipCode.getText().toString())){
            // The zip is appended straight after the URL from getValidServiceUrl with no
            // separator; the request's result arrives in the fulfillment handlers.
            StringBuilder url = new StringBuilder(DataUtils.getValidServiceUrl(fulfillmentDeliveryUrl));
            url.append(enterZipCode.getText().toString());
            ActivityUtil.showProgressDialog(this);
            CheckoutManager.getInstance().getFulfillment(new Object[] { url.toString() });
          }
        else {
          // An invalid zip keeps its text so the user can correct it.
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setMessage(getResources().getString(R.string.message_zipCodeInvalid))
                 .setCancelable(false)
                 .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                     dialog.dismiss();
                   }
                });
          AlertDialog alert = builder.create();
          alert.show();
          }
        }
      else{
        // An empty zip shows this alert and sets the field to empty text.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.message_64))
               .setCancelable(false)
               .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                  }
               });
        AlertDialog alert = builder.create();
        alert.show();
        enterZipCode.setText("");
      }
  }
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onClick(View view) {
    // The superclass sees every click first; the branches below act only on this screen's own
    // views.
    super.onClick(view);

    if (view == preferredStoreBtn) {
      // In Shop2Grow mode, a store without S2G needs an extra confirmation before it replaces the
      // preferred store, and a store with S2G goes straight to the usual change-store alert.
      if (ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow").equalsIgnoreCase(Boolean.toString(Boolean.TRUE))) {
        if (!store.hasS2G()) {
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
              // Same steps as setPreferredStore except that the store is not mapped to the user.
              // Since this dialog appears only for a store without S2G, the nested checks end in
              // Featured, with "OnShop2Grow" saved as "false".
              removePreviousStoreInformation();
              StoreManager.getInstance().setMyStore(store);
              DisplayUtils.washOutView(getApplicationContext(), preferredStoreBtn, 0L);
              preferredStoreBtn.setClickable(false);
              preferredStoreBtn.setText(getResources().getString(R.string.storeDetails_myStore));

              Intent intent = new Intent();
              // FLAG_ACTIVITY_CLEAR_TOP closes any activities above the target if the target is
              // already on the back stack.
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

              if (!Boolean.toString(Boolean.FALSE).equalsIgnoreCase(ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow"))
                  && !DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow"))) {
                StoreManager.getInstance().setMyStore(store);

                if (store.hasS2G()){
                  intent.setClass(StoreInformation.this, S2GFeatured.class);
                  startActivity(intent);
                  finish();
                  overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else {
                  // The mode switch is saved so that it lasts beyond this screen.
                  ConfigurationManager.getInstance().setStateConfigValue("OnShop2Grow", Boolean.toString(Boolean.FALSE));
                  ConfigurationManager.getInstance().saveStateConfig();
                  intent.setClass(StoreInformation.this, Featured.class);
                  startActivity(intent);
                  finish();
                  overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
              }
              else {
                StoreManager.getInstance().setMyStore(store);
                ConfigurationManager.getInstance().setStateConfigValue("OnShop2Grow", Boolean.toString(Boolean.FALSE));
                ConfigurationManager.getInstance().saveStateConfig();
                intent.setClass(StoreInformation.this, Featured.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
              }
            }
          });
          builder.setNegativeButton(R.string.alert_no, null);
          builder.setMessage(R.string.message_storeWithoutS2G);
          builder.setCancelable(false);
          builder.create().show();
        }
        else {
          showChangeStoreAlert();
        }
      }
      else {
        // Outside Shop2Grow, a signed-in user first gets a shopping list created. The done or
        // error broadcast reaches handleCreateShoppingListResponse, which then shows the
        // change-store alert or a retry alert.
        if (SignInManager.getInstance().isUserSignedIn()) {
          ActivityUtil.showProgressDialog(this);
          ShoppingListManager.getInstance().createShoppingList();
        } else {
          showChangeStoreAlert();
        }
      }
    }
    else if (view == addressLayout){
      // The store is put under the same key that onCreate reads, so Map receives it the same way
      // this screen does.
      Bundle bundle = new Bundle();
      bundle.putSerializable(Store.class.getCanonicalName(), store);
      ActivityUtil.navigate(this, Map.class, false , bundle, R.anim.slide_in_right, R.anim.slide_out_left);
    }
    else if (view == phoneLayout) {
      // The exception is never thrown; it is made only so that its first stack frame gives the
      // line number and method name for the log entry.
      Exception ex = new Exception();
      LogManager.getInstance().logInfo(getString(R.string.logMessage_270027), com.altario.CircularLibrary.p2g.business.BusinessConstants.LGM_EVENT_STORE_LOCATOR_PAGE_PHONE_LINK_CLICKED, new StringBuffer(), ex.getStackTrace()[0].getLineNumber(), new StringBuffer(StoreInformation.class.getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()), ConfigurationManager.getInstance().getAppConfigValueForKey("StoreLocatorLoggingEnabled"));

      // The call offer appears only on devices with a phone type other than NONE; elsewhere the
      // tap is logged and nothing else happens.
      TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      if(tmgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE){
        showDialAlert();
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void registerBroadcastReceivers() {
    // The receivers are built once and kept across registrations. Each one compares the intent's
    // action against the actions it handles and ignores any other.
    if (successBroadcastReceiver == null) {
      successBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
          if (intent.getAction().equals(BusinessConstants.NTF_SEM_SERVICE_URLS_READY)) {
            handleGetServiceUrlsSuccessResponse();
          }
          else if (intent.getAction().equals(BusinessConstants.NTF_CKM_FULFILLMENT_OPTIONS_READY)) {
            handleGetFulfillmentOptionsSuccessResponse();
          }
          else if (intent.getAction().equals(BusinessConstants.NTF_CKM_FULFILLMENT_INFORMATION_READY)) {
            handleGetFulfillmentSuccessResponse();
          }
          else if (intent.getAction().equals(com.altario.CircularLibrary.p2g.business.BusinessConstants.NTF_SLM_CREATE_SL_DONE)
              || intent.getAction().equals(com.altario.CircularLibrary.p2g.business.BusinessConstants.NTF_SLM_CREATE_SL_ERROR)) {
            // Done and error for shopping-list creation share one handler, which reads the "Error
            // code" extra.
            handleCreateShoppingListResponse(intent);
          }
          else if (intent.getAction().equals(com.altario.CircularLibrary.p2g.business.BusinessConstants.NTF_STM_STORE_DETAILS_READY)) {
            handleGetStoreDetailsSuccessResponse(intent);
          }
        }
      };
    }

    if (errorBroadcastReceiver == null) {
      // Only error actions are dispatched here; the shopping-list error is handled by the success
      // receiver instead.
      errorBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
          if (intent.getAction().equals(BusinessConstants.NTF_SEM_SERVICE_URLS_ERROR)) {
            handleGetServiceUrlsErrorResponse(intent);
          }
          else if (intent.getAction().equals(BusinessConstants.NTF_CKM_FULFILLMENT_OPTIONS_ERROR)) {
            handleGetFulfillmentOptionsErrorResponse(intent);
          }
          else if (intent.getAction().equals(BusinessConstants.NTF_CKM_FULFILLMENT_INFORMATION_ERROR)) {
            handleGetFulfillmentErrorResponse(intent);
          }
          else if (intent.getAction().equals(com.altario.CircularLibrary.p2g.business.BusinessConstants.NTF_STM_STORE_DETAILS_ERROR)) {
            handleGetStoreDetailsErrorResponse();
          }
        }
      };
    }

    // Each filter matches exactly one action and is created only on first use.
    if (serviceUrlsReadyFilter == null) {
      serviceUrlsReadyFilter = new IntentFilter(BusinessConstants.NTF_SEM_SERVICE_URLS_READY);
    }

    if (serviceUrlsErrorFilter == null) {
      serviceUrlsErrorFilter = new IntentFilter(BusinessConstants.NTF_SEM_SERVICE_URLS_ERROR);
    }

    if (fulfillmentOptionsReadyFilter == null) {
      fulfillmentOptionsReadyFilter = new IntentFilter(BusinessConstants.NTF_CKM_FULFILLMENT_OPTIONS_READY);
    }

    if (fulfillmentOptionsErrorFilter == null) {
      fulfillmentOptionsErrorFilter = new IntentFilter(BusinessConstants.NTF_CKM_FULFILLMENT_OPTIONS_ERROR);
    }

    if (fulfillmentInformationReadyFilter == null) {
      fulfillmentInformationReadyFilter = new IntentFilter(BusinessConstants.NTF_CKM_FULFILLMENT_INFORMATION_READY);
    }

    if (fulfillmentInformationErrorFilter == null) {
      fulfillmentInformationErrorFilter = new IntentFilter(BusinessConstants.NTF_CKM_FULFILLMENT_INFORMATION_ERROR);
    }

    if (createSlReadyFilter == null) {
      createSlReadyFilter = new IntentFilter(com.altario.CircularLibrary.p2g.business.BusinessConstants.NTF_SLM_CREATE_SL_DONE);
    }

    if (createSlErrorFilter == null) {
      createSlErrorFilter = new IntentFilter(com.altario.CircularLibrary.p2g.business.BusinessConstants.NTF_SLM_CREATE_SL_ERROR);
    }

    if(storeDetailsReadyFilter == null) {
      storeDetailsReadyFilter = new IntentFilter(com.altario.CircularLibrary.p2g.business.BusinessConstants.NTF_STM_STORE_DETAILS_READY);
    }

    if(storeDetailsErrorFilter == null) {
      storeDetailsErrorFilter = new IntentFilter(com.altario.CircularLibrary.p2g.business.BusinessConstants.NTF_STM_STORE_DETAILS_ERROR);
    }

    // Six actions go to the success receiver, including the shopping-list error, and four go to
    // the error receiver.
    registerReceiver(successBroadcastReceiver, serviceUrlsReadyFilter);
    registerReceiver(successBroadcastReceiver, fulfillmentOptionsReadyFilter);
    registerReceiver(successBroadcastReceiver, fulfillmentInformationReadyFilter);
    registerReceiver(successBroadcastReceiver, createSlReadyFilter);
    registerReceiver(successBroadcastReceiver, createSlErrorFilter);
    registerReceiver(successBroadcastReceiver, storeDetailsReadyFilter);

    registerReceiver(errorBroadcastReceiver, serviceUrlsErrorFilter);
    registerReceiver(errorBroadcastReceiver, fulfillmentOptionsErrorFilter);
    registerReceiver(errorBroadcastReceiver, fulfillmentInformationErrorFilter);
    registerReceiver(errorBroadcastReceiver, storeDetailsErrorFilter);
  }

  /**
   * Service URLs are now ready, which is the second step of the delivery check.
   */
  private void handleGetServiceUrlsSuccessResponse() {
    getFulfillmentOptions();
  }

  private void handleGetServiceUrlsErrorResponse(Intent fulfillmentOptionsErrorIntent) {
    // The error comes from the "Error Message" extra. When the extra is missing, the entry-points
    // message is shown instead.
    ErrorMessage errorMessage = (ErrorMessage) fulfillmentOptionsErrorIntent.getSerializableExtra("Error Message");

    // If we cannot get the error from the intent, we create one dynamically
    if(errorMessage == null) {
      errorMessage = new ErrorMessage();
      errorMessage.setText(getString(R.string.message_entryPoints));
    }

    // The progress dialog is hidden before the alert, so the alert is not covered by it.
    ActivityUtil.hideProgressDialog(this);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(errorMessage.getText())
        .setCancelable(false)
        .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        })
    .create().show();
  }

  private void handleGetFulfillmentOptionsSuccessResponse() {

    // The key must equal "delivery" exactly, case included. If no key matches, the field keeps its
    // earlier value, which is null on the first response.
    for (String key : CheckoutManager.getInstance().getFulfillmentOptionsList().keySet()){
      if (key.equals("delivery")){
        fulfillmentDeliveryUrl = CheckoutManager.getInstance().getFulfillmentOptionsList().get(key);
      }
    }

    // No delivery option, so the section is hidden and the progress shown by getFulfillmentOptions
    // is cleared.
    if (fulfillmentDeliveryUrl == null) {
      deliveryRangeLayout.setVisibility(View.GONE);
      deliveryRangeTitle.setVisibility(View.GONE);
      ActivityUtil.hideProgressDialog(this);
    }
    else {
        // The fulfillment request is sent only for a non-empty prefilled zip. Unlike
        // onEditorAction, this path does not check the zip with isZipValid; with no zip, the
        // progress dialog is shown and then hidden at once.
        StringBuilder url = new StringBuilder(DataUtils.getValidServiceUrl(fulfillmentDeliveryUrl));
        url.append(enterZipCode.getText().toString());
        ActivityUtil.showProgressDialog(this);
        if (!DataUtils.isNullOrEmpty(enterZipCode.getText().toString())) {
        CheckoutManager.getInstance().getFulfillment(new Object[] { url.toString() });
        }
        else {
          ActivityUtil.hideProgressDialog(this);
        }
      }
  }

  /**
   * Hides the delivery section and offers a retry. Retry calls getFulfillmentOptions again, which
   * shows the progress dialog and resends the request.
   */
  private void handleGetFulfillmentOptionsErrorResponse(Intent fulfillmentOptionsErrorIntent) {
    ActivityUtil.hideProgressDialog(this);
    deliveryRangeLayout.setVisibility(View.GONE);
    deliveryRangeTitle.setVisibility(View.GONE);

    ErrorMessage errorMessage = (ErrorMessage) fulfillmentOptionsErrorIntent.getSerializableExtra("Error Message");

    // If we cannot get the error from the intent, we create one dynamically
    if(errorMessage == null) {
      errorMessage = new ErrorMessage();
      errorMessage.setText(getString(R.string.message_genericConnectionError));
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);


    builder.setMessage(errorMessage.getText())
          .setCancelable(false)
          .setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
              getFulfillmentOptions();
            }
          })
          .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
            }
          })
    .create().show();
  }

  /**
   * An empty options list means the store does not deliver to the zip, shown in red; any option
   * means it does, shown in black.
   */
  private void handleGetFulfillmentSuccessResponse() {
    ActivityUtil.hideProgressDialog(this);

    if (CheckoutManager.getInstance().getFulfillment().getOptions().size() == 0) {
      deliveryRangeText.setText(getResources().getString(R.string.storeDetails_notDeliversToZip));
      deliveryRangeText.setTextColor(Color.RED);
    }
    else {
      deliveryRangeText.setText(getResources().getString(R.string.storeDetails_deliversToZip));
      deliveryRangeText.setTextColor(Color.BLACK);
    }

    deliveryRangeText.setVisibility(View.VISIBLE);

  }

  private void handleGetFulfillmentErrorResponse(Intent fulfillmentErrorIntent) {
    // 204 (No Content): the store does not deliver to the zip code
    if(fulfillmentErrorIntent.getIntExtra("Error code", -1) == 204){
      ActivityUtil.hideProgressDialog(this);
      deliveryRangeText.setText(getResources().getString(R.string.storeDetails_notDeliversToZip));
      deliveryRangeText.setTextColor(Color.RED);
      deliveryRangeText.setVisibility(View.VISIBLE);
    }
    else{
      ActivityUtil.hideProgressDialog(this);

      ErrorMessage errorMessage = (ErrorMessage) fulfillmentErrorIntent.getSerializableExtra("Error Message");

      // If we cannot get the error from the intent, we create one dynamically
      if (errorMessage == null) {
        errorMessage = new ErrorMessage();
        errorMessage.setText(getString(R.string.message_connectionAuthorizationError));
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(this);

      builder.setMessage(errorMessage.getText()).setCancelable(false).setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
            }
          }).create().show();
    }
  }

  private void handleCreateShoppingListResponse(Intent intentSL) {

    // A missing code reads as 0, which is the case for the done broadcast. A code of 0 or 409
    // continues to the change-store alert, and any other code offers a retry.
    int errorCode = intentSL.getIntExtra("Error code", 0);
    ActivityUtil.hideProgressDialog(this);

    // 409 (Conflict) is treated as success
    if(errorCode == 0 || errorCode == 409) {
      showChangeStoreAlert();
    }
    else {
      showRetryAlert();
    }
  }

  private void handleGetStoreDetailsSuccessResponse(Intent storeDetailsIntent) {
    // The sister store comes back as a Store under the "Result list" extra, and its name fills the
    // message format.
    Store sisterStore = (Store) storeDetailsIntent.getSerializableExtra("Result list");
    sisterStoreTitle.setVisibility(View.VISIBLE);
    sisterStoreLayout.setVisibility(View.VISIBLE);
    sisterStoreInformationalText.setText(String.format(
        getString(R.string.storeDetails_sisterStore_message_format),
        sisterStore.getName()));
    ActivityUtil.hideProgressDialog(this);
  }

  /**
   * On failure only the progress dialog is hidden, and the sister-store section is left as it was.
   */
  private void handleGetStoreDetailsErrorResponse() {
    ActivityUtil.hideProgressDialog(this);
  }

  /**
   * Picks the fulfillment link. In Shop2Grow mode ("OnShop2Grow" non-empty and not "false"), a
   * screen opened with extras uses StoreManager's fulfillment link and one opened without extras
   * uses the "fulfillments" URL from shared preferences. Outside Shop2Grow, StoreManager's link is
   * used. The response goes to the fulfillment-options handlers, which hide the progress dialog.
   */
  private void getFulfillmentOptions() {
    ActivityUtil.showProgressDialog(this);

    if (!DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow"))
        && !ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow").equalsIgnoreCase(Boolean.toString(Boolean.FALSE))) {
      if (getIntent().getExtras() != null) {
        CheckoutManager.getInstance().getFulfillmentOptions(new Object[] {StoreManager.getInstance().getStoreFulfillmentLink()});
      }
      else {
        CheckoutManager.getInstance().getFulfillmentOptions(new Object[] {DataUtils.getUrlFromSharedPreferences("fulfillments")});
      }
    }
    else {
      CheckoutManager.getInstance().getFulfillmentOptions(new Object[] {StoreManager.getInstance().getStoreFulfillmentLink()});
    }
  }

  /**
   * Asks the user to confirm setting this store as the preferred store.
   */
  private void showChangeStoreAlert() {
    // The current store picks the message: when it exists, its name is followed by the change
    // text; when it is null, the set text is formatted with this store's name.
    Store currentStore = StoreManager.getInstance().getmCurrentStore();

    AlertDialog.Builder builder = new AlertDialog.Builder(this).setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        setPreferredStore();
      }
    }).setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        // "No" only clears any progress dialog and leaves the preferred store as it was.
        ActivityUtil.hideProgressDialog(StoreInformation.this);
      }
    });

    if (currentStore != null) {
      builder.setMessage(new StringBuffer(currentStore.getName()).append(" ").append(getResources().getString(R.string.message_changePreferredStore)));
    }
    else {
      builder.setMessage(String.format(getResources().getString(R.string.message_setPreferredStore), store.getName()));
    }

    builder.setCancelable(false);
    builder.create().show();
  }

  /**
   * Handles the dial contact alert.
   */
  private void showDialAlert() {
    // A 9-digit number starting with '0' is grouped for display, so "012345678" shows as "(01) 234
    // 5678". The call itself uses the raw number. This alert opens only from the phone row, which
    // onCreate hides when the phone is empty.
    String newLine = System.getProperty("line.separator");
    String formattedPhone;
    if(store.getPhone().charAt(0) == '0' && store.getPhone().length() == 9){
      formattedPhone = '(' + store.getPhone().substring(0, 2) + ')' + ' ' + store.getPhone().substring(2,5) + ' ' + store.getPhone().substring(5);
    }
    else{
      formattedPhone = store.getPhone();
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        ActivityUtil.callNumber(StoreInformation.this, store.getPhone());
      }
    });
    builder.setNegativeButton(R.string.alert_cancel, null);
    builder.setMessage(getString(R.string.message_callConfirmation) + newLine + formattedPhone + '?');
    builder.setCancelable(false);
    builder.create().show();
  }

  /**
   * Shows the alert with the option to retry if creating the shopping list fails
   */
  private void showRetryAlert() {

    // A failure that comes back while the dialog is open shows no second dialog.
    if (!isShown){

      AlertDialog.Builder builder = new AlertDialog.Builder(this);

      builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          isShown = false;
          // Retry sends the request again, and the result comes back through
          // handleCreateShoppingListResponse.
          ShoppingListManager.getInstance().createShoppingList();
        }
      }).setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          ActivityUtil.hideProgressDialog(StoreInformation.this);
          isShown = false;
        }
      })
      .setMessage(R.string.message_setStoreError).setCancelable(false);

      isShown = true;
      builder.create().show();
    }
  }

  /**
   * Handles the necessary logic to set the preferred store Make sure to check that the store is different from the current store before using it.
   */
  private void setPreferredStore() {
    // The store name is the event label, with -1 as its value.
    GAUtils.trackEvent("Store Detail", "Set as Preferred Store", store.getName(), -1L);

    // Data tied to the old store is cleared before the new store is set.
    removePreviousStoreInformation();
    StoreManager.getInstance().setMyStore(store);

    // We must map the store to the user only we are signed in.
    if (SignInManager.getInstance().isUserSignedIn()) {
      // The store is tied to the user account only when a user is signed in.
      StoreManager.getInstance().mapStoreToUser();
    }

    DisplayUtils.washOutView(getApplicationContext(), preferredStoreBtn, 0L);
    preferredStoreBtn.setClickable(false);
    preferredStoreBtn.setText(getResources().getString(R.string.storeDetails_myStore));

    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // Outside Shop2Grow, navigation goes to the activity StoreManager asked to resume, or to
    // Featured when none was asked for. In Shop2Grow, an S2G store opens S2GFeatured, and any
    // other store resets the mode to "false" and opens Featured. The CLEAR_TOP intent built above
    // is used only in the Shop2Grow branch.
    if (DataUtils.isNullOrEmpty(ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow")) || ConfigurationManager.getInstance()
        .getStateConfigValueForKey("OnShop2Grow").equalsIgnoreCase(Boolean.toString(Boolean.FALSE))) {
      if (StoreManager.getInstance().getActivityToBeResumed() == null){
        ActivityUtil.navigate(StoreInformation.this, Featured.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
      }
      else {
        ActivityUtil.navigate(StoreInformation.this, StoreManager.getInstance().getActivityToBeResumed(), true, R.anim.slide_in_right, R.anim.slide_out_left, true);
        // Cleared after use, so a later preferred-store change does not return to the same
        // activity.
        StoreManager.getInstance().setActivityToBeResumed(null);
      }
    }
    else {
      if (store.hasS2G()){
        intent.setClass(StoreInformation.this, S2GFeatured.class);
      }
      else {
        ConfigurationManager.getInstance().setStateConfigValue("OnShop2Grow", Boolean.toString(Boolean.FALSE));
        ConfigurationManager.getInstance().saveStateConfig();
        intent.setClass(StoreInformation.this, Featured.class);
      }

      startActivity(intent);
      finish();
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
  }

  /**
   * Clears the cart timer, stored urls and selected payments of the previous store.
   */
  private void removePreviousStoreInformation() {
    // Both callers run this before StoreManager.setMyStore. The three payment selections are reset
    // to null, so no payment chosen for the old store carries over.
    CartManager.getInstance().stopGetCartSummaryTimer();
    ActivityUtil.removeAllUrlsFromSharedPreferences(this);
    PaymentManager.getInstance().setSelectedPrimaryPayment(null);
    PaymentManager.getInstance().setSelectedNonPrimaryMultiplePaymentList(null);
    PaymentManager.getInstance().setSelectedNonPrimaryNonMultiplePaymentMethods(null);
  }
}
