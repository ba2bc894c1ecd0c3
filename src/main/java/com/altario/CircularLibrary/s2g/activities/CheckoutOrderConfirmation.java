/*
 * Shows the screen that confirms a placed order and lets the user save the cart as a named list.
 * onCreate fills in the current order's number and the stored user email and wires the buttons.
 * Confirming the list name calls CheckoutManager.createOrderAsList and shows a progress dialog.
 * The outcome comes back as broadcasts to the receivers that onResume registers, and each handler
 * hides the dialog. While the name field is being edited, the menu, Manage Orders and Done
 * controls are disabled. A save or a touch outside the field enables them again.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Order;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.CheckoutManager;
import com.altario.CircularLibrary.s2g.business.OrderManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.DisplayUtils;
import com.altario.CircularLibrary.util.GAUtils;

/**
 * Is both the click listener for the two buttons and the editor-action listener for the list-name
 * field, so onClick and onEditorAction below receive events from views wired in onCreate.
 */
public class CheckoutOrderConfirmation extends S2GSlideMain implements TextView.OnEditorActionListener {

    private EditText saveListEditText;

    private TextView saveListTextMessage;

    private TextView saveListSuccessTextMessage;

    private Button manageOrdersBtn;

    private Button doneBtn;

    /**
     * The three filters are built lazily once per instance and reused on every onResume
     * registration.
     */
    private IntentFilter createListErrorFilter;

    private IntentFilter populateListReadyFilter;

    private IntentFilter populateListErrorFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Search, cart and scan are hidden here because this screen only offers leaving the
        // checkout or saving the cart.
        navBarSearchBtn.setVisibility(View.GONE);
        navBarCartBtn.setVisibility(View.GONE);
        navBarScanBtn.setVisibility(View.GONE);
        TextView barLevelName = (TextView) findViewById(R.id.title_bar_title_text);
        barLevelName.setText(getResources().getString(R.string.mcOrderConfirmationController_title));

        TextView orderIdText = (TextView) findViewById(R.id.checkout_order_confirmation_order_id_text);
        Order order = OrderManager.getInstance().getCurrentOrder();
        // With no current order, the order-number and email views keep their layout text, and only
        // the buttons and the save-list field are wired.
        if (order != null) {
            orderIdText.setText(getResources().getString(R.string.mcOrderConfirmationController_orderNoLabel_text)
                    + order.getOrderID());
            TextView orderEmailText = (TextView) findViewById(R.id.checkout_order_confirmation_email_text);
            // The leading space separates the address from the label text that precedes it in the
            // layout.
            orderEmailText.setText(" " + ConfigurationManager.getInstance().getStateConfigValueForKey("UserEmail"));
        }
        manageOrdersBtn = (Button) findViewById(R.id.checkout_order_confirmation_manage_orders_btn);
        manageOrdersBtn.setOnClickListener(this);
        doneBtn = (Button) findViewById(R.id.checkout_order_confirmation_done_btn);
        doneBtn.setOnClickListener(this);
        saveListEditText = (EditText) findViewById(R.id.checkout_order_confirmation_save_list_editText);
        saveListEditText.setOnEditorActionListener(this);
        // Turning focus into a click makes keyboard focus and a tap on the field both run the
        // click listener below, so the other controls are disabled either way.
        saveListEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    view.performClick();
                }
            }
        });
        saveListEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These are re-enabled after a save or after the keyboard is hidden, together
                // with sideSlideLayout.
                DisplayUtils.setEnableDisableStateToView(navBarMenuBtn, false);
                DisplayUtils.setEnableDisableStateToView(manageOrdersBtn, false);
                DisplayUtils.setEnableDisableStateToView(doneBtn, false);
            }
        });
        saveListTextMessage = (TextView) findViewById(R.id.checkout_order_confirmation_save_list_text);
        saveListSuccessTextMessage = (TextView) findViewById(R.id.checkout_order_confirmation_save_list_success_text);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBroadcastReceivers();
        GAUtils.trackPage("/mcom/checkout/OrderConfirmation/");
    }

    @Override
    public void onClick(View view) {
        // The superclass gets the click first, so its own handling still applies before the two
        // buttons below are checked.
        super.onClick(view);
        if (view == doneBtn) {
            GAUtils.trackEvent("Order Confirmation", "Done", "", -1);
            // Done and Manage Orders use the same navigate flags and slide animations and differ
            // only in the target screen.
            ActivityUtil.navigate(this, S2GFeatured.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
        } else if (view == manageOrdersBtn) {
            GAUtils.trackEvent("Order Confirmation", "Manage Orders", "", -1);
            ActivityUtil.navigate(this, OrderListing.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.s2g_checkout_confirmation;
    }

    @Override
    public void onBackPressed() {
        // Back enables only sideSlideLayout before leaving. It does not call super, so the default
        // back behaviour is replaced by a navigation to S2GFeatured with the reversed slide
        // animations.
        DisplayUtils.setEnableDisableStateToView(sideSlideLayout, true);
        ActivityUtil.navigate(this, S2GFeatured.class, true, R.anim.slide_out_right, R.anim.slide_in_left, true);
    }

    /**
     * Always returns true, so the field never falls through to the default editor-action handling,
     * even for events the condition ignores.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

        // Save the cart as a list on the IME "Go" action or on the enter key going down.
        if ((keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                && (actionId == EditorInfo.IME_ACTION_GO || keyEvent == null || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // The controls disabled by the field's click listener are enabled before the request
            // starts. The progress dialog then blocks the screen until a broadcast handler hides
            // it.
            DisplayUtils.setEnableDisableStateToView(sideSlideLayout, true);
            DisplayUtils.setEnableDisableStateToView(navBarMenuBtn, true);
            DisplayUtils.setEnableDisableStateToView(manageOrdersBtn, true);
            DisplayUtils.setEnableDisableStateToView(doneBtn, true);
            ActivityUtil.showProgressDialog(this);
            // The trimmed field text is the only argument passed. For example, "  Weekly  " is
            // sent as "Weekly", while the field itself keeps the untrimmed text that the success
            // message later uses.
            CheckoutManager.getInstance().createOrderAsList(new Object[] { saveListEditText.getText().toString().trim() });
            GAUtils.trackEvent("Order Confirmation", "Save Cart as List", "", -1);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Focus is read before dispatching so that the check below applies only when a text field
        // was focused as the touch arrived.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            // Converts the raw screen point into the parent's coordinate space so it can be
            // compared with the field's left/right/top/bottom. For example, with left 20, a screen
            // x of 100 and a raw x of 90, x = 90 + 20 - 100 = 10, which is left of 20, so the
            // touch counts as outside.
            w.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Hide the keyboard when the touch ends outside the focused text field.
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                DisplayUtils.setEnableDisableStateToView(sideSlideLayout, true);
                DisplayUtils.setEnableDisableStateToView(navBarMenuBtn, true);
                DisplayUtils.setEnableDisableStateToView(manageOrdersBtn, true);
                DisplayUtils.setEnableDisableStateToView(doneBtn, true);
            }
        }
        // The value of the normal dispatch is returned unchanged, so hiding the keyboard never
        // consumes the touch.
        return ret;
    }

    @Override
    protected void registerBroadcastReceivers() {
        // The receivers are created only once per instance, but registerReceiver runs on every
        // onResume.
        if (successBroadcastReceiver == null) {
            successBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, android.content.Intent intent) {
                    if (intent.getAction().equals(BusinessConstants.NTF_CKM_POPULATE_LIST_READY)) {
                        handlePopulateListSuccessResponse();
                    }
                };
            };
        }

        if (errorBroadcastReceiver == null) {
            errorBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, android.content.Intent intent) {
                    if (intent.getAction().equals(BusinessConstants.NTF_CKM_CREATE_LIST_ERROR)) {
                        handleCreateListErrorResponse(intent);
                    } else if (intent.getAction().equals(BusinessConstants.NTF_CKM_POPULATE_LIST_ERROR)) {
                        handlePopulateListErrorResponse(intent);
                    }
                };
            };
        }
        if (createListErrorFilter == null) {
            createListErrorFilter = new IntentFilter(BusinessConstants.NTF_CKM_CREATE_LIST_ERROR);
        }
        if (populateListReadyFilter == null) {
            populateListReadyFilter = new IntentFilter(BusinessConstants.NTF_CKM_POPULATE_LIST_READY);
        }
        if (populateListErrorFilter == null) {
            populateListErrorFilter = new IntentFilter(BusinessConstants.NTF_CKM_POPULATE_LIST_ERROR);
        }

        registerReceiver(successBroadcastReceiver, populateListReadyFilter);
        // One error receiver is registered under two filters and tells the two failures apart by
        // the intent action.
        registerReceiver(errorBroadcastReceiver, createListErrorFilter);
        registerReceiver(errorBroadcastReceiver, populateListErrorFilter);
    }

    @Override
    public void onScrollMenuVisible() {
        super.onScrollMenuVisible();
        GAUtils.trackEvent("Order Confirmation", "Navigation", "", -1);
    }

    /**
     * Handle create list error response
     * 
     * @param intent intent carrying the error code and the ErrorMessage object
     */
    private void handleCreateListErrorResponse(Intent intent) {
        // When the extra is absent the code defaults to -1, which takes the generic branch below.
        int code = intent.getIntExtra("Error code", -1);
        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
        // A 409 result is treated as a name clash. The dialog always shows the list-exists string,
        // whatever message the intent carries.
        if (code == 409) {
            ActivityUtil.hideProgressDialog(this);
            if (errorMessage == null) {
                errorMessage = new ErrorMessage();
                errorMessage.setText(getString(R.string.mcOrderConfirmationController_listExistsError_message));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.mcOrderConfirmationController_listExistsError_message)).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // For any other code, the dialog shows the broadcast's ErrorMessage text and falls
            // back to the create-list error string when none was sent.
            if (errorMessage == null) {
                errorMessage = new ErrorMessage();
                errorMessage.setText(getString(R.string.mcOrderConfirmationController_createListError_message));
            }
            ActivityUtil.hideProgressDialog(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errorMessage.getText()).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Handle populate list success response
     */
    private void handlePopulateListSuccessResponse() {
        // On success the input field and its prompt are hidden and replaced by the success text.
        saveListEditText.setVisibility(View.GONE);
        saveListTextMessage.setVisibility(View.GONE);

        // The success view's current text is the format string, and the list name as typed is its
        // argument. For example, a pattern of "Saved as %s" with "Weekly" becomes "Saved as
        // Weekly".
        String successMessage = String.format(saveListSuccessTextMessage.getText().toString(), saveListEditText.getText().toString());
        if (successMessage != null) {
            saveListSuccessTextMessage.setText(successMessage);
        }
        saveListSuccessTextMessage.setVisibility(View.VISIBLE);
        // The progress dialog shown in onEditorAction is hidden only after the success view is
        // showing.
        ActivityUtil.hideProgressDialog(this);
    }

    /**
     * Handle populate list error response
     * 
     * @param intent intent carrying the error code and the ErrorMessage object
     */
    private void handlePopulateListErrorResponse(Intent intent) {
        intent.getIntExtra("Error code", -1);
        // This handler reads the message under the "Message" key, while the create-list handler
        // uses "Error Message".
        ErrorMessage message = (ErrorMessage) intent.getSerializableExtra("Message");
        ActivityUtil.hideProgressDialog(this);
        // The server text is shown when present. Otherwise the generic connection-error string is
        // shown, and in both cases the dialog can only be closed with OK.
        if (message != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message.getText()).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.message_genericConnectionError)).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
