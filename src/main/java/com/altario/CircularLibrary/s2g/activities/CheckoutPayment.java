/*
 * Runs the third of four checkout steps, where the shopper picks payment methods, enters card
 * numbers and amounts, optionally applies a promo code, and settles a billing contact address.
 * Loading is a chain of service requests whose results arrive as broadcasts. The checkout response
 * fills the order summary and asks for payment methods, the payment methods build the rows and ask
 * for the address book, and the address book sets the billing address and ends the progress
 * dialog. Continue validates the rows, stores the chosen payments in the PaymentManager singleton,
 * and puts the billing address and then the payments. On success it opens either a payment vendor
 * screen or order review. Row views and PaymentManager's non-primary, non-multiple list share
 * index order, so an index links a view to its Payment.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Invoice;
import com.altario.CircularData.s2g.data.Payment;
import com.altario.CircularData.s2g.data.PaymentMethods;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.DownloadImageTask;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.CheckoutManager;
import com.altario.CircularLibrary.s2g.business.PaymentManager;
import com.altario.CircularLibrary.s2g.business.ServicesApiEntryManager;
import com.altario.CircularLibrary.s2g.business.UserManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;

public class CheckoutPayment extends S2GSlideMain {
    /**
     * Filters for the ten success and error actions. Each is created only when still null and then
     * reused on every later registration.
     */
    private IntentFilter checkoutReadyFilter;
    private IntentFilter checkoutErrorFilter;
    private IntentFilter paymentReadyFilter;
    private IntentFilter paymentErrorFilter;
    private IntentFilter addressesSuccessFilter;
    private IntentFilter addressesErrorFilter;
    private IntentFilter putPaymentErrorFilter;
    private IntentFilter putPaymentReadyFilter;
    private IntentFilter billingAddressReadyFilter;
    private IntentFilter billingAddressErrorFilter;
    private Button continueBtn;
    /**
     * Full payment list from the latest payment-methods response; setPaymentList splits it into
     * primary, multiple and single-use groups.
     */
    private ArrayList<Payment> localPaymentList;
    private EditText promoCodesText;
    private Button submitPromoCodes;
    /**
     * True while a promo code is applied; decides whether the promo button applies the typed code
     * or cancels it.
     */
    private boolean promoCodes;
    /**
     * Stays 0 until the address book response or error sets it to 1 or 2; with 0, tapping the
     * contact row does nothing.
     */
    private int nextScreenID;
    private TextView contactInformationText;
    /**
     * Count of logo downloads still running; the download that brings it to 0 triggers
     * refreshPaymentLogos.
     */
    private int imageDownloadCounter;
    private LinearLayout paymentMethodsList;
    private ArrayList<Payment> paymentsWithImageLogo;
    /**
     * Editable row for the single primary method; set only when there is at most one primary
     * method, so continue reads card and amount text from it only in that case.
     */
    private View primaryPaymentView;
    /**
     * Disclosure row that opens the primary method chooser; set only when there are more than one
     * primary methods, and refreshed in onResume to show the chosen method.
     */
    private View primaryDisclosureView;
    /**
     * Views of the non-primary, non-multiple rows, in the same order as PaymentManager's list of
     * those methods; onPause, onClick and refreshPaymentLogos look up the Payment for view i at
     * index i.
     */
    private ArrayList<View> nonPrimaryNonMultipleViews;
    /**
     * Last dialog built by showAlertDialog; continue checks isShowing on it so that only the first
     * validation message is shown.
     */
    private AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This step has no search, cart or scan actions, so the shared nav bar buttons are hidden.
        navBarSearchBtn.setVisibility(View.GONE);
        navBarCartBtn.setVisibility(View.GONE);
        navBarScanBtn.setVisibility(View.GONE);

        // The base layout supplies an empty container; clearing it before inflating the payment
        // layout keeps it holding only this step's content.
        RelativeLayout pageParentView = (RelativeLayout) findViewById(R.id.checkout_inflated_content);
        pageParentView.removeAllViews();
        getLayoutInflater().inflate(R.layout.s2g_checkout_payment, pageParentView);

        TextView barLevelName = (TextView) findViewById(R.id.title_bar_title_text);
        TextView barLevelStep = (TextView) findViewById(R.id.title_bar_step);

        barLevelName.setText(getResources().getString(R.string.mcCheckoutPayment_title));
        // Fills the progress label format with 3 and 4 to mark the step.
        barLevelStep.setText(String.format(getResources().getString(R.string.mcNavigation_checkoutProgressLabel_text), 3, 4));

        continueBtn = (Button) findViewById(R.id.checkout_continue_btn);
        continueBtn.setOnClickListener(this);

        promoCodesText = (EditText) findViewById(R.id.checkout_payment_promo_codes_et);
        // Sends the promo code analytics event each time the field gains focus, not each time text
        // changes.
        promoCodesText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.hasFocus()) {
                    GAUtils.trackEvent("Step 3 of 4", "Promo Code", "", -1L);
                }
            }
        });

        submitPromoCodes = (Button) findViewById(R.id.checkout_payment_promo_codes_btn);
        submitPromoCodes.setOnClickListener(this);

        // No promo code is applied when the screen opens, so the first tap on the promo button
        // applies one.
        promoCodes = false;

        RelativeLayout contactInformationLayout = (RelativeLayout) findViewById(R.id.checkout_payment_contact_layout);
        contactInformationText = (TextView) findViewById(R.id.checkout_payment_contact_tv);

        contactInformationLayout.setOnClickListener(this);
        // Created here, before any response arrives, because setPaymentList adds rows to it.
        nonPrimaryNonMultipleViews = new ArrayList<View>();

        // Receivers must be registered before the first request goes out, or its ready or error
        // broadcast would be lost.
        registerBroadcastReceivers();

        // Progress stays up across the checkout, payment-methods and address-book requests and is
        // hidden by the address-book response or by any error handler.
        ActivityUtil.showProgressDialog(this);
        // First link of the loading chain; its NTF_CKM_CHECKOUT_READY broadcast leads to
        // handleGetCheckoutSuccessResponse.
        CheckoutManager.getInstance().getCheckoutFromService();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers again on each resume; the receivers and filters themselves are built only
        // once.
        registerBroadcastReceivers();
        GAUtils.trackPage("/mcom/checkout/PaymentMethod/");

        // When the sign-in flag is set, a progress dialog is shown and the flag is cleared, so
        // this runs once per sign-in.
        if (ServicesApiEntryManager.getInstance().isSignIn()) {
            ActivityUtil.showProgressDialog(this);
            ServicesApiEntryManager.getInstance().setSignIn(false);
        }

        // Coming back from the method chooser, the selected primary payment may have changed, so
        // the disclosure row text or logo is rebuilt from it.
        if (PaymentManager.getInstance().getSelectedPrimaryPayment() != null && primaryDisclosureView != null) {
            setPaymentDisclosureButton(primaryDisclosureView, null, 0, false);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.s2g_checkout;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Starts with an empty selected list each pause, so it holds only rows selected right now
        // and not those from earlier pauses.
        PaymentManager.getInstance().setSelectedNonPrimaryNonMultiplePaymentMethods(new ArrayList<Payment>());

        // i walks nonPrimaryNonMultipleViews and PaymentManager's matching list together, because
        // both are filled in the same order by setPaymentList.
        int i = 0;
        for (View v : nonPrimaryNonMultipleViews) {
            EditText cardText = (EditText) v.findViewById(R.id.checkout_payment_row_card_number_et);
            EditText amountText = (EditText) v.findViewById(R.id.checkout_payment_row_amount_et);

            // Only selected rows keep their typed card number and amount; setPaymentList later
            // matches this list by id to refill rows when the screen is rebuilt.
            if (PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().get(i).isSelected()) {
                PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().get(i).setCardNumber(cardText.getText().toString());
                PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().get(i).setAmount(amountText.getText().toString());

                PaymentManager.getInstance().getSelectedNonPrimaryNonMultiplePaymentMethods().add(PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().get(i));
            }
            i++;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The disclosure row's tag is either the text PrimaryMethod or an Integer index into the
        // multiple list; toString passes it on as the Method extra, for example "PrimaryMethod" or
        // "0".
        if (v.getId() == R.id.checkout_payment_disclosure_layout) {
            Bundle b = new Bundle();
            b.putString("Method", v.getTag().toString());

            ActivityUtil.navigate(this, CheckoutPaymentMethods.class, false, b, R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (v.getId() == R.id.checkout_payment_row) {
            // Flips the selection of that payment; the row is then redrawn so its checkmark and
            // required fields follow the new state.
            if (!PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().get((Integer) v.getTag()).isSelected()) {
                PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().get((Integer) v.getTag()).setSelected(true);
            } else {
                PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().get((Integer) v.getTag()).setSelected(false);
            }
            expandPaymentRequiredFields(v, PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().get((Integer) v.getTag()));
        } else if (v == continueBtn) {
            // valid starts true and is set false by any failed field or length check; the payment
            // list is only saved when it stays true.
            boolean valid = true;
            String message;
            ArrayList<Payment> payments = new ArrayList<>();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // An empty dialog is created first, so the isShowing checks below work before any
            // message has been shown.
            alertDialog = builder.create();

            // Without a chosen primary payment nothing is validated and only the no-method message
            // is shown.
            if (PaymentManager.getInstance().getSelectedPrimaryPayment() != null) {
                // Both callback URIs are set on the primary payment before submission, whether or
                // not it goes through a vendor screen.
                PaymentManager.getInstance().getSelectedPrimaryPayment().setSuccessCallbackUri("http://localhost/success/");
                PaymentManager.getInstance().getSelectedPrimaryPayment().setCancelCallbackUri("http://localhost/cancel/");

                // When the primary method came from the disclosure chooser, primaryPaymentView is
                // null and the payment is added with no field checks.
                if (primaryPaymentView != null) {
                    EditText cardText = (EditText) primaryPaymentView.findViewById(R.id.checkout_payment_row_card_number_et);
                    EditText amountText = (EditText) primaryPaymentView.findViewById(R.id.checkout_payment_row_amount_et);

                    // Field presence is checked first; only when required fields are filled is the
                    // text copied into the Payment, and then its length is checked.
                    if ((message = getPaymentFieldValidation(PaymentManager.getInstance().getSelectedPrimaryPayment(), cardText, amountText)) == null) {
                        PaymentManager.getInstance().getSelectedPrimaryPayment().setCardNumber(cardText.getText().toString());
                        PaymentManager.getInstance().getSelectedPrimaryPayment().setAmount(amountText.getText().toString());

                        // Length rules read the card number just stored on the Payment, so the
                        // setCardNumber call above must come first.
                        if ((message = getCardNumberValidation(PaymentManager.getInstance().getSelectedPrimaryPayment())) != null) {
                            valid = false;
                            showAlertDialog(message);
                        } else {
                            payments.add(PaymentManager.getInstance().getSelectedPrimaryPayment());
                        }
                    } else {
                        valid = false;
                        showAlertDialog(message);
                    }
                } else {
                    payments.add(PaymentManager.getInstance().getSelectedPrimaryPayment());
                }

                // Checks only selected single-use rows, each against the view at the same index,
                // with the same presence-then-length order as the primary.
                for (int i = 0; i < PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().size(); i++) {
                    EditText cardText = (EditText) nonPrimaryNonMultipleViews.get(i).findViewById(R.id.checkout_payment_row_card_number_et);
                    EditText amountText = (EditText) nonPrimaryNonMultipleViews.get(i).findViewById(R.id.checkout_payment_row_amount_et);

                    if (PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().get(i).isSelected()) {
                        if ((message = getPaymentFieldValidation(PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().get(i), cardText, amountText)) == null) {
                            PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().get(i).setCardNumber(cardText.getText().toString());
                            PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().get(i).setAmount(amountText.getText().toString());

                            if ((message = getCardNumberValidation(PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().get(i))) != null) {
                                valid = false;
                                // Skips a new message while an earlier one is still showing, so a
                                // screen with several errors shows the first and the others are
                                // found on the next tap.
                                if (!alertDialog.isShowing()) {
                                    showAlertDialog(message);
                                }
                            } else {
                                payments.add(PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().get(i));
                            }
                        } else {
                            valid = false;
                            if (!alertDialog.isShowing()) {
                                showAlertDialog(message);
                            }
                        }
                    }
                }

                // Multiple-use payments chosen elsewhere are appended as they are, with no field
                // checks.
                if (PaymentManager.getInstance().getSelectedNonPrimaryMultiplePaymentList() != null) {
                    for (int i = 0; i < PaymentManager.getInstance().getSelectedNonPrimaryMultiplePaymentList().size(); i++) {
                        payments.add(PaymentManager.getInstance().getSelectedNonPrimaryMultiplePaymentList().get(i));
                    }
                }

                if (valid) {
                    // A fresh PaymentMethods object replaces any earlier selection, so repeated
                    // taps do not stack payments.
                    PaymentManager.getInstance().setSelectedPaymentMethods(new PaymentMethods());

                    if (PaymentManager.getInstance().getPaymentMethods().getPromoCode() != null) {
                        // Stores the typed promo text with double quote characters escaped by
                        // DataUtils on the shared promo code object before attaching it to the
                        // selection.
                        PaymentManager.getInstance().getPaymentMethods().getPromoCode().setValue(DataUtils.escapeCharsFromString(promoCodesText.getText().toString(), '"'));
                        PaymentManager.getInstance().getSelectedPaymentMethods().setPromoCode(PaymentManager.getInstance().getPaymentMethods().getPromoCode());
                    }

                    PaymentManager.getInstance().getSelectedPaymentMethods().setPaymentList(payments);
                    // Reports the chosen primary method's name; it is non-null here because this
                    // branch needs a selected primary payment.
                    GAUtils.trackEvent("Step 3 of 4", "Payment Method", PaymentManager.getInstance().getSelectedPrimaryPayment().getName(), -1L);

                    // Payments are only submitted after a billing address exists; otherwise the
                    // shopper is asked to enter contact information and stays here.
                    if (UserManager.getInstance().getCurrentBillingAddress() == null) {
                        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);

                        errorBuilder
                                .setMessage(getResources().getString(R.string.message_enterContactInfo))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.alert_ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });

                        AlertDialog alertDialog = errorBuilder.create();

                        alertDialog.show();
                    } else {
                        // Puts the billing address first; its ready broadcast triggers putPayment
                        // in handlePutBillingAddressSuccessResponse.
                        ActivityUtil.showProgressDialog(this);
                        CheckoutManager.getInstance().updateBillingAddress();
                    }
                }
            } else {
                showAlertDialog(getResources().getString(R.string.mcChoosePayment_noMethodSelectedMessage_text));
            }
        } else if (v == submitPromoCodes) {
            // The promo button toggles: when a code is applied, pressing it clears the stored code
            // and the field and relabels the button to submit.
            if (promoCodes) {
                PaymentManager.getInstance().setPromoCodes(null);
                promoCodesText.setText("");
                submitPromoCodes.setText(getResources().getString(R.string.mcCheckoutPayment_submitPromoCodeButton_title));

                promoCodes = false;
            } else {
                // Stores the typed text as the applied code and relabels the button to cancel; the
                // text is not checked here.
                PaymentManager.getInstance().setPromoCodes(promoCodesText.getText().toString());
                submitPromoCodes.setText(getResources().getString(R.string.mcCheckoutPayment_cancelPromoCodeButton_title));

                promoCodes = true;
            }
        } else if (v.getId() == R.id.checkout_payment_contact_layout) {
            // Analytics event for opening the contact information screen.
            GAUtils.trackEvent("Step 3 of 4", "Contact Information", "", -1L);

            // 1 opens the address book, 2 opens the new address form
            switch (nextScreenID) {
                case 1:
                    Bundle b1 = new Bundle();
                    b1.putString("AddressType", "billing");
                    ActivityUtil.navigate(this, AddressBook.class, false, b1, R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case 2:
                    Bundle b2 = new Bundle();
                    b2.putString("AddressType", "billing");
                    ActivityUtil.navigate(this, Address.class, false, b2, R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
            }
        }
    }

    @Override
    protected void registerBroadcastReceivers() {
        // The receiver fields come from the superclass and are built only when null, so repeated
        // calls from onCreate and onResume reuse the same objects.
        if (successBroadcastReceiver == null) {
            successBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // One receiver serves all five success actions and picks a handler by
                    // comparing the intent action.
                    if (intent.getAction().equals(BusinessConstants.NTF_CKM_CHECKOUT_READY)) {
                        handleGetCheckoutSuccessResponse();
                    } else if (intent.getAction().equals(BusinessConstants.NTF_CKM_PAYMENTS_READY)) {
                        handleGetPaymentMethodsSuccessResponse();
                    } else if (intent.getAction().equals(BusinessConstants.NTF_UM_ADDRESS_BOOK_READY)) {
                        handleGetAddressBookSuccessResponse();
                    } else if (intent.getAction().equals(BusinessConstants.NTF_CKM_PUT_PAYMENTS_READY)) {
                        handlePutPaymentSuccessResponse();
                    } else if (intent.getAction().equals(BusinessConstants.NTF_CKM_BILLING_ADDRESS_PUT_READY)) {
                        handlePutBillingAddressSuccessResponse();
                    }
                }
            };
        }

        // The error receiver mirrors the success one; all but the address-book handler get the
        // intent so they can read the error code and message extras.
        if (errorBroadcastReceiver == null) {
            errorBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(BusinessConstants.NTF_CKM_CHECKOUT_ERROR)) {
                        handleGetCheckoutErrorResponse(intent);
                    } else if (intent.getAction().equals(BusinessConstants.NTF_CKM_PAYMENTS_ERROR)) {
                        handleGetPaymentMethodsErrorResponse(intent);
                    } else if (intent.getAction().equals(BusinessConstants.NTF_UM_ADDRESS_BOOK_ERROR)) {
                        handleGetAddressBookErrorResponse();
                    } else if (intent.getAction().equals(BusinessConstants.NTF_CKM_PUT_PAYMENTS_ERROR)) {
                        handlePutPaymentErrorResponse(intent);
                    } else if (intent.getAction().equals(BusinessConstants.NTF_CKM_BILLING_ADDRESS_PUT_ERROR)) {
                        handlePutBillingAddressErrorResponse(intent);
                    }
                }
            };
        }

        // Each filter carries one action, so a receiver is registered once per action below.
        if (checkoutReadyFilter == null) {
            checkoutReadyFilter = new IntentFilter(BusinessConstants.NTF_CKM_CHECKOUT_READY);
        }

        if (checkoutErrorFilter == null) {
            checkoutErrorFilter = new IntentFilter(BusinessConstants.NTF_CKM_CHECKOUT_ERROR);
        }

        if (paymentReadyFilter == null) {
            paymentReadyFilter = new IntentFilter(BusinessConstants.NTF_CKM_PAYMENTS_READY);
        }

        if (paymentErrorFilter == null) {
            paymentErrorFilter = new IntentFilter(BusinessConstants.NTF_CKM_PAYMENTS_ERROR);
        }

        if (addressesSuccessFilter == null) {
            addressesSuccessFilter = new IntentFilter(BusinessConstants.NTF_UM_ADDRESS_BOOK_READY);
        }

        if (addressesErrorFilter == null) {
            addressesErrorFilter = new IntentFilter(BusinessConstants.NTF_UM_ADDRESS_BOOK_ERROR);
        }

        if (putPaymentReadyFilter == null) {
            putPaymentReadyFilter = new IntentFilter(BusinessConstants.NTF_CKM_PUT_PAYMENTS_READY);
        }

        if (putPaymentErrorFilter == null) {
            putPaymentErrorFilter = new IntentFilter(BusinessConstants.NTF_CKM_PUT_PAYMENTS_ERROR);
        }

        if (billingAddressReadyFilter == null) {
            billingAddressReadyFilter = new IntentFilter(BusinessConstants.NTF_CKM_BILLING_ADDRESS_PUT_READY);
        }

        if (billingAddressErrorFilter == null) {
            billingAddressErrorFilter = new IntentFilter(BusinessConstants.NTF_CKM_BILLING_ADDRESS_PUT_ERROR);
        }

        // Five success and five error registrations, one per filter; the handlers only act on
        // actions they know.
        registerReceiver(successBroadcastReceiver, checkoutReadyFilter);
        registerReceiver(successBroadcastReceiver, paymentReadyFilter);
        registerReceiver(successBroadcastReceiver, addressesSuccessFilter);
        registerReceiver(successBroadcastReceiver, putPaymentReadyFilter);
        registerReceiver(successBroadcastReceiver, billingAddressReadyFilter);

        registerReceiver(errorBroadcastReceiver, checkoutErrorFilter);
        registerReceiver(errorBroadcastReceiver, paymentErrorFilter);
        registerReceiver(errorBroadcastReceiver, addressesErrorFilter);
        registerReceiver(errorBroadcastReceiver, putPaymentErrorFilter);
        registerReceiver(errorBroadcastReceiver, billingAddressErrorFilter);
    }

    @Override
    public void onScrollMenuVisible() {
        // Keeps the base behaviour and adds the step's navigation analytics event.
        super.onScrollMenuVisible();

        GAUtils.trackEvent("Step 3 of 4", "Navigation", "", -1L);
    }

    private void handleGetCheckoutSuccessResponse() {
        // Builds the invoice rows from the loaded checkout, then keeps the progress dialog up for
        // the next request in the chain.
        setOrderSummary();
        ActivityUtil.showProgressDialog(this);
        PaymentManager.getInstance().getPaymentMethodsFromService();
    }

    private void handleGetCheckoutErrorResponse(Intent intent) {
        // Ends the loading progress before asking whether to retry the checkout request.
        ActivityUtil.hideProgressDialog(this);

        // Uses the service's ErrorMessage extra when present, else a generic connection error
        // text.
        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
        if (errorMessage == null) {
            errorMessage = new ErrorMessage();
            errorMessage.setText(getString(R.string.message_genericConnectionError));
        }

        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);

        errorBuilder
                .setMessage(errorMessage.getText())
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_retry),
                        new DialogInterface.OnClickListener() {
                            // Retry shows progress and repeats the checkout request; its result
                            // comes back through the same receivers.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                ActivityUtil.showProgressDialog(CheckoutPayment.this);
                                CheckoutManager.getInstance().getCheckoutFromService();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.alert_cancel),
                        new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog, leaving the screen without order
                            // summary or payment rows.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        AlertDialog alertDialog = errorBuilder.create();

        alertDialog.show();
    }

    private void handleGetPaymentMethodsSuccessResponse() {
        // Keeps the service list locally before setPaymentList sorts it into PaymentManager's
        // groups.
        localPaymentList = PaymentManager.getInstance().getPaymentMethods().getPaymentList();
        setPaymentList();
        ActivityUtil.showProgressDialog(this);
        // Next link in the chain; the address book response hides the progress dialog.
        UserManager.getInstance().getAddressBookFromService();
    }

    private void handleGetPaymentMethodsErrorResponse(Intent intent) {
        // Same pattern as the checkout error: hide progress, show the service message or a generic
        // one, and offer a retry of this request only.
        ActivityUtil.hideProgressDialog(this);

        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
        if (errorMessage == null) {
            errorMessage = new ErrorMessage();
            errorMessage.setText(getString(R.string.message_genericConnectionError));
        }

        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);

        errorBuilder
                .setMessage(errorMessage.getText())
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_retry),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                ActivityUtil.showProgressDialog(CheckoutPayment.this);
                                PaymentManager.getInstance().getPaymentMethodsFromService();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.alert_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        AlertDialog alertDialog = errorBuilder.create();

        alertDialog.show();
    }

    private void handleGetAddressBookSuccessResponse() {
        // Last request of the loading chain, so progress is hidden here whatever branch follows.
        ActivityUtil.hideProgressDialog(this);

        // An empty address book sends the contact row to the new address form (2) and clears any
        // billing address.
        if (UserManager.getInstance().getAddressBook().getAddressList().size() == 0) {
            nextScreenID = 2;
            UserManager.getInstance().setCurrentBillingAddress(null);

            String addressText = getResources().getString(R.string.mcCheckoutLocation_delivery_noAddressInstructions_text);

            contactInformationText.setText(addressText);
        } else {
            // With no saved billing id, the book's default billing address is used if the book
            // names one, else the billing address is cleared and a no-default message is shown;
            // either way the contact row opens the address book (1).
            if (DataUtils.getAddressIdFromSharedPreferences("AddressBillingID") == null) {
                if (!DataUtils.isNullOrEmpty(UserManager.getInstance().getAddressBook().getDefaultBillingId())) {
                    nextScreenID = 1;
                    UserManager.getInstance().setCurrentBillingAddress(getAddressForId(UserManager.getInstance().getAddressBook().getDefaultBillingId()));

                    String addressText = DataUtils.createTextFromAddress(UserManager.getInstance().getCurrentBillingAddress());

                    contactInformationText.setText(addressText);
                } else {
                    nextScreenID = 1;
                    UserManager.getInstance().setCurrentBillingAddress(null);

                    String addressText = getResources().getString(R.string.mcCheckoutLocation_delivery_noDefaultAddress_text);

                    contactInformationText.setText(addressText);
                }
            } else {
                // With a saved billing id, it is used only if an address with that id is still in
                // the book; for example a saved id for a deleted address falls back to the default
                // billing address, or to null if the book has none.
                if (matchAddresses()) {
                    nextScreenID = 1;
                    UserManager.getInstance().setCurrentBillingAddress(getAddressForId(DataUtils.getAddressIdFromSharedPreferences("AddressBillingID")));

                    String addressText = DataUtils.createTextFromAddress(UserManager.getInstance().getCurrentBillingAddress());

                    contactInformationText.setText(addressText);
                } else {
                    if (!DataUtils.isNullOrEmpty(UserManager.getInstance().getAddressBook().getDefaultBillingId())) {
                        nextScreenID = 1;
                        UserManager.getInstance().setCurrentBillingAddress(getAddressForId(UserManager.getInstance().getAddressBook().getDefaultBillingId()));

                        String addressText = DataUtils.createTextFromAddress(UserManager.getInstance().getCurrentBillingAddress());

                        contactInformationText.setText(addressText);
                    } else {
                        nextScreenID = 1;
                        UserManager.getInstance().setCurrentBillingAddress(null);

                        String addressText = getResources().getString(R.string.mcCheckoutLocation_delivery_noDefaultAddress_text);

                        contactInformationText.setText(addressText);
                    }
                }
            }
        }
    }

    private void handleGetAddressBookErrorResponse() {
        // On an address book failure the billing address is cleared and the contact row opens the
        // new address form (2) before the retry prompt.
        ActivityUtil.hideProgressDialog(this);

        UserManager.getInstance().setCurrentBillingAddress(null);

        String addressText = getResources().getString(R.string.mcCheckoutLocation_delivery_noDefaultAddress_text);
        contactInformationText.setText(addressText);
        nextScreenID = 2;

        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);

        errorBuilder
                .setMessage(getString(R.string.message_genericConnectionError))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_retry),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                ActivityUtil.showProgressDialog(CheckoutPayment.this);
                                // Retry repeats only the address book request; a later success
                                // overwrites the values set above.
                                UserManager.getInstance().getAddressBookFromService();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.alert_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        AlertDialog alertDialog = errorBuilder.create();

        alertDialog.show();
    }

    private void handlePutPaymentSuccessResponse() {
        // Both billing address and payments are now stored, so progress ends and the next screen
        // is chosen.
        ActivityUtil.hideProgressDialog(this);

        // Payment links from the put response mean an outside vendor step comes next; without them
        // the flow goes straight to order review.
        if (PaymentManager.getInstance().getPaymentLinks() != null) {
            ActivityUtil.navigate(this, PaymentVendor.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            ActivityUtil.navigate(this, CheckoutOrderReview.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
        }

        // Saves the promo text so setPaymentList can refill the field the next time this screen
        // loads.
        DataUtils.putPromoCodesToSharedPreferences(promoCodesText.getText().toString(), "promoCodes");
    }

    private void handlePutPaymentErrorResponse(Intent intent) {
        // -1 is the fallback when the broadcast carries no error code; it falls into the last
        // branch and gets a retry button.
        int errorCode = intent.getIntExtra("Error code", -1);

        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
        if (errorMessage == null) {
            errorMessage = new ErrorMessage();
            errorMessage.setText(getString(R.string.message_putPaymentOptionsFailed));
        }

        // 400, 404 and 500 get only an OK button; any other code, including -1, offers a retry of
        // putPayment.
        if (errorCode == 404 || errorCode == 400) {
            ActivityUtil.hideProgressDialog(this);
            AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);

            errorBuilder
                    .setMessage(errorMessage.getText())
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

            AlertDialog alertDialog = errorBuilder.create();

            alertDialog.show();
        } else if (errorCode == 500) {
            ActivityUtil.hideProgressDialog(this);

            AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);

            errorBuilder
                    .setMessage(errorMessage.getText())
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

            AlertDialog alertDialog = errorBuilder.create();

            alertDialog.show();
        } else {
            ActivityUtil.hideProgressDialog(this);

            AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);

            errorBuilder
                    .setMessage(errorMessage.getText())
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_retry),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    ActivityUtil.showProgressDialog(CheckoutPayment.this);
                                    PaymentManager.getInstance().putPayment();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.alert_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

            AlertDialog alertDialog = errorBuilder.create();

            alertDialog.show();
        }
    }

    private void handlePutBillingAddressSuccessResponse() {
        // The billing address was stored, so the payments are put next; progress stays up until
        // that result arrives.
        ActivityUtil.showProgressDialog(this);
        PaymentManager.getInstance().putPayment();
    }

    private void handlePutBillingAddressErrorResponse(Intent intent) {
        // Same code split as the payment error: 400, 404 and 500 only inform, any other code
        // offers to retry the billing address update.
        int errorCode = intent.getIntExtra("Error code", -1);

        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
        if (errorMessage == null) {
            errorMessage = new ErrorMessage();
            errorMessage.setText(getString(R.string.message_genericConnectionError));
        }

        if (errorCode == 400 || errorCode == 404 || errorCode == 500) {
            ActivityUtil.hideProgressDialog(this);

            AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);

            errorBuilder
                    .setMessage(errorMessage.getText())
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

            AlertDialog alertDialog = errorBuilder.create();

            alertDialog.show();
        } else {
            ActivityUtil.hideProgressDialog(this);

            AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);

            errorBuilder
                    .setMessage(errorMessage.getText())
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_retry),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    ActivityUtil.showProgressDialog(CheckoutPayment.this);
                                    CheckoutManager.getInstance().updateBillingAddress();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.alert_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

            AlertDialog alertDialog = errorBuilder.create();

            alertDialog.show();
        }
    }

    private void setPaymentList() {
        // The promo section is only shown when the payment methods include a promo code
        // definition.
        if (PaymentManager.getInstance().getPaymentMethods().getPromoCode() != null) {
            TextView promoCodeLabel = (TextView) findViewById(R.id.checkout_payment_promo_codes_title);
            TextView promoCodeDescription = (TextView) findViewById(R.id.checkout_payment_promo_codes_description);
            RelativeLayout promoCodeLayout = (RelativeLayout) findViewById(R.id.checkout_payment_promo_codes_layout);
            EditText promoCodeEditText = (EditText) findViewById(R.id.checkout_payment_promo_codes_et);

            // Refills the field from a code saved after an earlier successful submission.
            if (!DataUtils.isNullOrEmpty(DataUtils.getPromoCodesFromSharedPreferences("promoCodes"))) {
                promoCodeEditText.setText(DataUtils.getPromoCodesFromSharedPreferences("promoCodes"));
            }

            promoCodeLabel.setVisibility(View.VISIBLE);
            promoCodeLayout.setVisibility(View.VISIBLE);

            promoCodeLabel.setText(PaymentManager.getInstance().getPaymentMethods().getPromoCode().getLabel());
            promoCodeDescription.setText(PaymentManager.getInstance().getPaymentMethods().getPromoCode().getDescription());

            // Hands the promo field to the side slide layout.
            sideSlideLayout.setEditText(promoCodeEditText);
        }

        // Clears the three groups so a repeat response does not add duplicates.
        PaymentManager.getInstance().setPrimaryPaymentMethods(new ArrayList<Payment>());
        PaymentManager.getInstance().setNonPrimaryMultiplePaymentMethods(new ArrayList<Payment>());
        PaymentManager.getInstance().setNonPrimaryNonMultiplePaymentMethods(new ArrayList<Payment>());

        paymentMethodsList = (LinearLayout) findViewById(R.id.checkout_payment_layout);
        paymentsWithImageLogo = new ArrayList<Payment>();
        imageDownloadCounter = 0;

        // Each payment goes to one group: primary options first, then those allowing multiple use,
        // and the rest as single-use.
        for (Payment payment : localPaymentList) {
            if (payment.isPrimaryOption()) {
                PaymentManager.getInstance().getPrimaryPaymentMethods().add(payment);

            } else if (payment.isAllowMultiple()) {
                PaymentManager.getInstance().getNonPrimaryMultiplePaymentMethods().add(payment);
            } else {
                PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().add(payment);
            }
            // Counts logos before any download starts, so an early finished task cannot bring the
            // counter to 0 while others are still queued.
            if (payment.getImageLink() != null) {
                paymentsWithImageLogo.add(payment);
                imageDownloadCounter++;
            }
        }

        for (Payment payment : paymentsWithImageLogo) {
            DownloadPaymentImageTask downloadImage = new DownloadPaymentImageTask(payment);
            downloadImage.execute(payment.getImageLink());
        }

        View inflatedPaymentRow;

        // With more than one primary method a chooser row is shown instead of an editable row;
        // isLast is true, hiding the divider, only when no secondary rows follow.
        if (PaymentManager.getInstance().getPrimaryPaymentMethods().size() > 1) {
            if (PaymentManager.getInstance().getNonPrimaryMultiplePaymentMethods().size() == 0 && PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().size() == 0) {
                inflatedPaymentRow = createPaymentDisclosureButton();
                setPaymentDisclosureButton(inflatedPaymentRow, null, 0, true);
            } else {
                inflatedPaymentRow = createPaymentDisclosureButton();
                setPaymentDisclosureButton(inflatedPaymentRow, null, 0, false);
            }
            primaryDisclosureView = inflatedPaymentRow;
            paymentMethodsList.addView(inflatedPaymentRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            if (PaymentManager.getInstance().getNonPrimaryMultiplePaymentMethods().size() == 0 && PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().size() == 0) {
                // With at most one primary method its row is shown directly, selected, expanded
                // and made the selected primary payment.
                inflatedPaymentRow = createPaymentRow(PaymentManager.getInstance().getPrimaryPaymentMethods().get(0), 0, true);
            } else {
                inflatedPaymentRow = createPaymentRow(PaymentManager.getInstance().getPrimaryPaymentMethods().get(0), 0, false);
            }
            PaymentManager.getInstance().getPrimaryPaymentMethods().get(0).setSelected(true);
            primaryPaymentView = inflatedPaymentRow;
            paymentMethodsList.addView(inflatedPaymentRow);
            expandPaymentRequiredFields(inflatedPaymentRow, PaymentManager.getInstance().getPrimaryPaymentMethods().get(0));
            setPaymentView(inflatedPaymentRow, PaymentManager.getInstance().getPrimaryPaymentMethods().get(0));

            PaymentManager.getInstance().setSelectedPrimaryPayment(PaymentManager.getInstance().getPrimaryPaymentMethods().get(0));
        }

        int i;

        i = 0;
        // Every single-use row starts unselected; it is reselected only if a Payment with the same
        // id sits in the selected list saved by onPause, and then that saved Payment's card and
        // amount are used to fill it.
        for (Payment payment : PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods()) {
            payment.setSelected(false);
            // The last row passes isLast true, so createPaymentRow hides its divider.
            if (i == PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().size() - 1) {
                inflatedPaymentRow = createPaymentRow(payment, i, true);
            } else {
                inflatedPaymentRow = createPaymentRow(payment, i, false);
            }
            boolean paymentFilled = false;

            if (PaymentManager.getInstance().getSelectedNonPrimaryNonMultiplePaymentMethods() != null) {
                for (Payment nonPrimaryPayment : PaymentManager.getInstance().getSelectedNonPrimaryNonMultiplePaymentMethods()) {
                    if (payment.getId() == nonPrimaryPayment.getId()) {
                        expandPaymentRequiredFields(inflatedPaymentRow, nonPrimaryPayment);
                        setPaymentView(inflatedPaymentRow, nonPrimaryPayment);
                        payment.setSelected(true);

                        paymentFilled = true;
                    }
                }
            }
            if (!paymentFilled) {
                setPaymentView(inflatedPaymentRow, payment);
            }
            i++;

            // Views are added in list order, keeping the index link that onPause, onClick and
            // refreshPaymentLogos use.
            nonPrimaryNonMultipleViews.add(inflatedPaymentRow);

            paymentMethodsList.addView(inflatedPaymentRow);
        }

        i = 0;
        // Each multiple-use method becomes a disclosure row tagged with its index in that group;
        // only the last hides its divider.
        for (Payment payment : PaymentManager.getInstance().getNonPrimaryMultiplePaymentMethods()) {
            if (i == PaymentManager.getInstance().getNonPrimaryMultiplePaymentMethods().size() - 1) {
                inflatedPaymentRow = createPaymentDisclosureButton();
                setPaymentDisclosureButton(inflatedPaymentRow, payment, i, true);
            } else {
                inflatedPaymentRow = createPaymentDisclosureButton();
                setPaymentDisclosureButton(inflatedPaymentRow, payment, i, false);
            }
            i++;
            paymentMethodsList.addView(inflatedPaymentRow);
        }
    }

    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Stores the shown dialog in the field so continue can test isShowing before showing
        // another message.
        alertDialog = builder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create();

        alertDialog.show();
    }

    /**
     * Returns null when the length is inside limits, else a message; a limit of 0 means that limit
     * is not checked.
     */
    private String getCardNumberValidation(Payment payment) {
        String message = null;
        StringBuilder currentAlert;

        // The maximum is checked first, so a number that is too long returns that message alone;
        // for example a limit of 16 and 17 digits fails here.
        if (payment.getCardNumberMaximumLength() != 0) {
            if (payment.getCardNumber().length() > payment.getCardNumberMaximumLength()) {
                currentAlert = new StringBuilder();

                currentAlert.append(getResources().getString(R.string.mcCheckoutPayment_maximumCardNumberMessage_format)).append(" ").append(payment.getName()).append(" ").append(" ").append(payment.getCardNumberMaximumLength());

                message = currentAlert.toString();

                return message;
            }
        }

        // The minimum check runs only after the maximum passed; for example a limit of 10 and 8
        // digits gives a message built from the format text, the minimum and the method name.
        if (payment.getCardNumberMinimumLength() != 0) {
            currentAlert = new StringBuilder();

            if (payment.getCardNumber().length() < payment.getCardNumberMinimumLength()) {
                currentAlert.append(getResources().getString(R.string.mcCheckoutPayment_minimumCardNumberMessage_format)).append(" ").append(payment.getCardNumberMinimumLength()).append(" ").append(" ").append(payment.getName());

                message = currentAlert.toString();

                return message;
            }
        }

        return message;
    }

    /**
     * Returns null when every required field has text; otherwise the message begins with the
     * payment name and names what is missing.
     */
    private String getPaymentFieldValidation(Payment payment, EditText cardText, EditText amountText) {
        String message = null;

        // For a method needing both fields, the message says both are missing, only the card
        // number is missing, or only the amount is missing.
        if (payment.isRequiresCardNumber() && payment.isRequiresAmount()) {
            if (DataUtils.isNullOrEmpty(cardText.getText().toString()) || DataUtils.isNullOrEmpty(amountText.getText().toString())) {
                if (DataUtils.isNullOrEmpty(cardText.getText().toString()) && DataUtils.isNullOrEmpty(amountText.getText().toString())) {
                    message = payment.getName() + " " + getResources().getString(R.string.mcChoosePayment_bothInputMissingMessage_format);
                } else if (DataUtils.isNullOrEmpty(cardText.getText().toString())) {
                    message = payment.getName() + " " + getResources().getString(R.string.mcChoosePayment_cardNumberMissing_format);
                } else if (DataUtils.isNullOrEmpty(amountText.getText().toString())) {
                    message = payment.getName() + " " + getResources().getString(R.string.mcChoosePayment_amountMissing_format);
                }
            }
        } else if (payment.isRequiresCardNumber()) {
            if (DataUtils.isNullOrEmpty(cardText.getText().toString())) {
                message = payment.getName() + " " + getResources().getString(R.string.mcChoosePayment_cardNumberMissing_format);
            }
        } else if (payment.isRequiresAmount()) {
            if (DataUtils.isNullOrEmpty(amountText.getText().toString())) {
                message = payment.getName() + " " + getResources().getString(R.string.mcChoosePayment_amountMissing_format);
            }
        }

        return message;
    }

    private void setOrderSummary() {
        LinearLayout invoiceLayout = (LinearLayout) findViewById(R.id.checkout_payment_order_review_layout);

        // Each invoice gets a name row; its value shows on that row only when it has no sub-items.
        for (Invoice invoice : CheckoutManager.getInstance().getCheckout().getInvoices()) {
            StringBuilder invoiceTextBuilder;
            View inflatedInvoiceRow = getLayoutInflater().inflate(R.layout.s2g_invoice_row, null);
            TextView invoiceNameText = (TextView) inflatedInvoiceRow.findViewById(R.id.invoice_row_text);
            invoiceNameText.setText(invoice.getName());

            // Converts the padding integer resource from dp to pixels and rounds; for example 8 at
            // density 1.5 gives 8 * 1.5 + 0.5 = 12.5, cast to 12.
            float scale = getResources().getDisplayMetrics().density;
            inflatedInvoiceRow.setPadding(0, 0, 0, (int) (getResources().getInteger(R.integer.order_summary_invoice_padding) * scale + 0.5f));
            invoiceLayout.addView(inflatedInvoiceRow);

            if (invoice.getItems() != null) {
                for (Invoice invoiceLevel2 : invoice.getItems()) {
                    // Sub-items are indented with four spaces and a bullet from an HTML entity,
                    // each on its own row with its value.
                    invoiceTextBuilder = new StringBuilder("    ");
                    invoiceTextBuilder.append(Html.fromHtml("<font>&#x2022</font>").toString());
                    invoiceTextBuilder.append(" ").append(invoiceLevel2.getName());

                    inflatedInvoiceRow = getLayoutInflater().inflate(R.layout.s2g_invoice_row, null);
                    invoiceNameText = (TextView) inflatedInvoiceRow.findViewById(R.id.invoice_row_text);
                    invoiceNameText.setText(invoiceTextBuilder.toString());

                    TextView invoiceValueText = (TextView) inflatedInvoiceRow.findViewById(R.id.invoice_row_value);
                    invoiceValueText.setText(invoiceLevel2.getValue());

                    inflatedInvoiceRow.setPadding(0, 0, 0, (int) (getResources().getInteger(R.integer.order_summary_invoice_padding) * scale + 0.5f));
                    invoiceLayout.addView(inflatedInvoiceRow);
                }
            } else {
                TextView invoiceValueText = (TextView) inflatedInvoiceRow.findViewById(R.id.invoice_row_value);
                invoiceValueText.setText(invoice.getValue());
            }
        }

        // The estimated total row is added after all invoices, showing the checkout's overall
        // value.
        View inflatedTotalRow = getLayoutInflater().inflate(R.layout.s2g_invoice_row, null);
        TextView totalNameText = (TextView) inflatedTotalRow.findViewById(R.id.invoice_row_text);
        totalNameText.setText(getResources().getString(R.string.mcCheckoutPayment_orderReviewSection_estimatedTotal));
        TextView totalValueText = (TextView) inflatedTotalRow.findViewById(R.id.invoice_row_value);
        totalValueText.setText(CheckoutManager.getInstance().getCheckout().getValue());
        invoiceLayout.addView(inflatedTotalRow);
    }

    /**
     * Builds a selectable payment row; tag is the index into the single-use list and isLast hides
     * the divider.
     */
    private View createPaymentRow(Payment payment, int tag, boolean isLast) {
        Drawable paymentCheckMark;
        View inflatedPaymentRow = getLayoutInflater().inflate(R.layout.s2g_primary_payment_row, null);
        RelativeLayout paymentRow = (RelativeLayout) inflatedPaymentRow.findViewById(R.id.checkout_payment_row_content_layout);
        EditText cardText = (EditText) inflatedPaymentRow.findViewById(R.id.checkout_payment_row_card_number_et);
        EditText amountText = (EditText) inflatedPaymentRow.findViewById(R.id.checkout_payment_row_amount_et);
        ImageView paymentRadioImage = (ImageView) inflatedPaymentRow.findViewById(R.id.checkout_payment_row_radio_image);

        // Primary rows always show the active checkmark and get no click listener; other rows show
        // their selection state and toggle on tap.
        if (payment.isPrimaryOption()) {
            paymentCheckMark = getResources().getDrawable(R.drawable.brandable_checkmark_active);
        } else {
            if (payment.isSelected()) {
                paymentCheckMark = getResources().getDrawable(R.drawable.brandable_checkmark_active);
            } else {
                paymentCheckMark = getResources().getDrawable(R.drawable.brandable_checkmark_inactive);
            }
            inflatedPaymentRow.setOnClickListener(this);
            inflatedPaymentRow.setTag(tag);
        }
        paymentRadioImage.setBackgroundDrawable(paymentCheckMark);

        // When only one field is needed, that field is widened to the full row width.
        if (payment.isRequiresCardNumber() && !payment.isRequiresAmount()) {
            ViewGroup.LayoutParams params = cardText.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            cardText.setLayoutParams(params);
        } else if (payment.isRequiresAmount() && !payment.isRequiresCardNumber()) {
            ViewGroup.LayoutParams params = amountText.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            amountText.setLayoutParams(params);
        }

        if (isLast) {
            inflatedPaymentRow.findViewById(R.id.payment_divider).setVisibility(View.GONE);

            // The last row, when it is a primary method, has its top and bottom margins cut to a
            // quarter; for example 20 pixels become 5.
            if (payment.isPrimaryOption()) {
                ViewGroup.MarginLayoutParams rowMargins = (ViewGroup.MarginLayoutParams) paymentRow.getLayoutParams();

                rowMargins.setMargins(rowMargins.leftMargin, rowMargins.topMargin / 4, rowMargins.rightMargin, rowMargins.bottomMargin / 4);
            }
        }

        return inflatedPaymentRow;
    }

    /**
     * Syncs a row's checkmark and input fields with the payment's selection state; called after
     * each tap and when rows are built.
     */
    private void expandPaymentRequiredFields(View contentView, Payment payment) {
        Drawable paymentCheckMark;
        RelativeLayout requiredFieldsLayout = (RelativeLayout) contentView.findViewById(R.id.checkout_payment_row_editable_layout);
        EditText cardText = (EditText) contentView.findViewById(R.id.checkout_payment_row_card_number_et);
        EditText amountText = (EditText) contentView.findViewById(R.id.checkout_payment_row_amount_et);
        TextView messageText = (TextView) contentView.findViewById(R.id.checkout_payment_row_message);
        ImageView paymentRadioImage = (ImageView) contentView.findViewById(R.id.checkout_payment_row_radio_image);

        if (payment.isPrimaryOption()) {
            paymentCheckMark = getResources().getDrawable(R.drawable.brandable_checkmark_active);
        } else {
            if (payment.isSelected()) {
                paymentCheckMark = getResources().getDrawable(R.drawable.brandable_checkmark_active);
            } else {
                paymentCheckMark = getResources().getDrawable(R.drawable.brandable_checkmark_inactive);
            }
        }
        paymentRadioImage.setBackgroundDrawable(paymentCheckMark);

        // A selected payment shows its message if it has one and only the fields it requires; an
        // unselected one hides the fields layout, both inputs and the message.
        if (payment.isSelected()) {
            if (!DataUtils.isNullOrEmpty(payment.getMessage())) {
                messageText.setVisibility(View.VISIBLE);
            }

            if (payment.isRequiresCardNumber() && payment.isRequiresAmount()) {
                requiredFieldsLayout.setVisibility(View.VISIBLE);
                cardText.setVisibility(View.VISIBLE);
                amountText.setVisibility(View.VISIBLE);
            } else {
                if (payment.isRequiresCardNumber()) {
                    requiredFieldsLayout.setVisibility(View.VISIBLE);
                    cardText.setVisibility(View.VISIBLE);
                } else if (payment.isRequiresAmount()) {
                    requiredFieldsLayout.setVisibility(View.VISIBLE);
                    amountText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            requiredFieldsLayout.setVisibility(View.GONE);
            amountText.setVisibility(View.GONE);
            cardText.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a row's label, message and inputs from the Payment; a logo, when already downloaded,
     * is shown instead of the name text.
     */
    private void setPaymentView(View contentView, Payment payment) {
        ImageView paymentImageView;
        TextView paymentName = (TextView) contentView.findViewById(R.id.checkout_payment_row_name);
        TextView cardText = (TextView) contentView.findViewById(R.id.checkout_payment_row_card_number_et);
        TextView amountText = (TextView) contentView.findViewById(R.id.checkout_payment_row_amount_et);

        paymentImageView = (ImageView) contentView.findViewById(R.id.checkout_payment_row_image);
        if (payment.getImageLogo() == null) {
            paymentName.setText(payment.getName());
        } else {
            paymentImageView.setVisibility(View.VISIBLE);
            paymentImageView.setScaleType(ImageView.ScaleType.FIT_START);
            paymentImageView.setImageDrawable(payment.getImageLogo());
        }

        if (!DataUtils.isNullOrEmpty(payment.getMessage())) {
            TextView messageText = (TextView) contentView.findViewById(R.id.checkout_payment_row_message);
            messageText.setText(payment.getMessage());
        }

        // Stored card number and amount are copied into the inputs so a rebuilt row keeps what was
        // entered earlier.
        if (payment.isRequiresCardNumber() && payment.isRequiresAmount()
                && !DataUtils.isNullOrEmpty(payment.getCardNumber()) && !DataUtils.isNullOrEmpty(payment.getAmount())) {
            cardText.setText(payment.getCardNumber());
            amountText.setText(payment.getAmount());
        } else if (payment.isRequiresCardNumber() && !DataUtils.isNullOrEmpty(payment.getCardNumber())) {
            cardText.setText(payment.getCardNumber());
        } else if (payment.isRequiresAmount() && !DataUtils.isNullOrEmpty(payment.getAmount())) {
            amountText.setText(payment.getAmount());
        }
    }

    private View createPaymentDisclosureButton() {
        View contentView = getLayoutInflater().inflate(R.layout.s2g_payment_types_row, null);

        return contentView;
    }

    /**
     * With a null payment this is the primary chooser row: it shows the selected primary's logo or
     * name, or a prompt with a red asterisk when none is chosen.
     */
    private void setPaymentDisclosureButton(View contentView, Payment payment, int tag, boolean isLast) {
        TextView paymentDisclosureText = (TextView) contentView.findViewById(R.id.checkout_payment_primary_option_text);
        ImageView rowImage = (ImageView) contentView.findViewById(R.id.checkout_payment_types_row_image);
        RelativeLayout paymentDisclosureRow = (RelativeLayout) contentView.findViewById(R.id.checkout_payment_disclosure_layout);

        paymentDisclosureRow.setOnClickListener(this);

        if (payment == null) {
            if (PaymentManager.getInstance().getSelectedPrimaryPayment() != null) {
                if (PaymentManager.getInstance().getSelectedPrimaryPayment().getImageLogo() != null) {
                    rowImage.setVisibility(View.VISIBLE);
                    rowImage.setScaleType(ImageView.ScaleType.FIT_START);
                    rowImage.setImageDrawable(PaymentManager.getInstance().getSelectedPrimaryPayment().getImageLogo());
                    paymentDisclosureText.setText("");
                } else {
                    rowImage.setImageDrawable(null);
                    rowImage.setVisibility(View.GONE);
                    paymentDisclosureText.setText(PaymentManager.getInstance().getSelectedPrimaryPayment().getName());
                }
            } else {
                StringBuilder informational = new StringBuilder(getResources().getString(R.string.mcCheckoutPayment_selectMethod_text));
                informational.append("<font color=\"red\"> *</font>");

                paymentDisclosureText.setText(Html.fromHtml(informational.toString()));
            }
            // The tag becomes the Method extra passed to CheckoutPaymentMethods in onClick.
            paymentDisclosureRow.setTag("PrimaryMethod");
        } else {
            // For a multiple-use method the row shows the method name in the format text and is
            // tagged with its index in that group.
            paymentDisclosureText.setText(String.format(getResources().getString(R.string.mcCheckoutPayment_multipleSecondaryMethod_format), payment.getName()));
            paymentDisclosureRow.setTag(tag);
        }

        if (isLast) {
            View dividerView = contentView.findViewById(R.id.payment_divider);
            dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads one payment's logo and stores it on that Payment; rows are refreshed only once the
     * last pending download finishes.
     */
    private class DownloadPaymentImageTask extends DownloadImageTask {
        private Payment payment;

        private DownloadPaymentImageTask(Payment payment) {
            this.payment = payment;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // A failed download leaves the payment without a logo but still counts down, so one
            // failure does not stop the refresh.
            if (result != null) {
                payment.setImageLogo(new BitmapDrawable(result));
            }

            // Counts down with each finished download; for example three logos refresh rows only
            // when the third finishes.
            if (--imageDownloadCounter == 0) {
                refreshPaymentLogos();
                paymentMethodsList.invalidate();
            }
        }
    }

    /**
     * Shows the logos that arrived after the rows were built.
     */
    private void refreshPaymentLogos() {
        // The chooser row is rebuilt so a selected primary's new logo replaces its name.
        if (primaryDisclosureView != null) {
            setPaymentDisclosureButton(primaryDisclosureView, null, 0, false);
        }
        if (primaryPaymentView != null) {
            // The single primary row always holds the first primary method, the one setPaymentList
            // placed in it.
            setPaymentLogo(primaryPaymentView, PaymentManager.getInstance().getPrimaryPaymentMethods().get(0));
        }
        // Relies on view i and single-use payment i being the same method, as setPaymentList added
        // them.
        for (int i = 0; i < nonPrimaryNonMultipleViews.size(); i++) {
            setPaymentLogo(nonPrimaryNonMultipleViews.get(i), PaymentManager.getInstance().getNonPrimaryNonMultiplePaymentMethods().get(i));
        }
    }

    private void setPaymentLogo(View contentView, Payment payment) {
        // Rows whose payment has no logo keep their name text unchanged.
        if (payment.getImageLogo() != null) {
            ImageView paymentImageView = (ImageView) contentView.findViewById(R.id.checkout_payment_row_image);
            paymentImageView.setVisibility(View.VISIBLE);
            paymentImageView.setScaleType(ImageView.ScaleType.FIT_START);
            paymentImageView.setImageDrawable(payment.getImageLogo());
            ((TextView) contentView.findViewById(R.id.checkout_payment_row_name)).setText("");
        }
    }

    /**
     * Linear scan of the current address book; returns the first address with that id, or null
     * when none matches.
     */
    private com.altario.CircularData.s2g.data.Address getAddressForId(String id) {
        com.altario.CircularData.s2g.data.Address address = null;
        for (int i = 0; i < UserManager.getInstance().getAddressBook().getAddressList().size(); i++) {
            if (UserManager.getInstance().getAddressBook().getAddressList().get(i).getId().equals(id)) {
                address = UserManager.getInstance().getAddressBook().getAddressList().get(i);
                break;
            }
        }
        return address;
    }

    /**
     * Reads the saved billing address id from the user preferences file and reports whether any
     * address in the book has that id; called only after the saved id lookup returned non-null.
     */
    private boolean matchAddresses() {
        String addressID = getApplicationContext().getSharedPreferences("user.preferences", Context.MODE_PRIVATE).getString("AddressBillingID", null);
        boolean match = false;

        for (int i = 0; i < UserManager.getInstance().getAddressBook().getAddressList().size(); i++) {
            if (addressID.equals(UserManager.getInstance().getAddressBook().getAddressList().get(i).getId())) {
                match = true;
                break;
            }
        }
        return match;
    }
}
