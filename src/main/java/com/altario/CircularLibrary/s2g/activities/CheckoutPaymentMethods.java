/*
 * Shows a checkout step where the user picks and fills in payment methods, in one of two modes
 * chosen by the "Method" intent extra. With "PrimaryMethod" it lists every primary payment from
 * the PaymentManager singleton as a tappable row, and tapping a row marks it selected in the
 * manager's list and expands its card and amount fields. Any other value is an index into the
 * non-primary multiple payments list, and the screen shows one editable row per entry already
 * saved for that method, plus a button that adds empty rows. Pressing Done validates the entered
 * fields, writes the results back into the manager and goes back, while a validation error shows a
 * dialog and keeps the user on the screen. Each row is built by createPaymentRow, then
 * expandPaymentRequiredFields sets which fields show and setPaymentView fills in saved values.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.Payment;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.business.PaymentManager;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;

/**
 * Uses the navigation bar buttons and the onClick handling inherited from S2GSlideMain, and
 * registers itself as the click listener for rows and buttons, so every click reaches the onClick
 * below.
 */
public class CheckoutPaymentMethods extends S2GSlideMain {

    private LinearLayout paymentList;
    private View inflatedPaymentRow;
    /**
     * Row tapped most recently in primary mode. It is set only by a tap, so it is null when the
     * screen opens even if a payment was already selected, and Done then goes back without reading
     * any fields.
     */
    private View selectedView;
    private Button addAnotherBtn;
    private Button doneBtn;
    /**
     * Template payment for non-primary mode, looked up by the index in the extra. It stays null in
     * primary mode, and every row added in non-primary mode is built from it.
     */
    private Payment nonPrimaryPayment;
    /**
     * Raw value of the "Method" extra, either "PrimaryMethod" or a list index as text. It decides
     * the mode both in onCreate and in the Done handler.
     */
    private String paymentMethod;
    /**
     * Last dialog created. Done replaces it with an unshown dialog first, so isShowing stays false
     * until the first error of that pass is shown.
     */
    private AlertDialog alertDialog;
    /**
     * Saved entries that belong to other non-primary methods. They are kept aside so Done can
     * rebuild the manager's list from them plus the rows on this screen. It stays null when the
     * manager has no non-primary list.
     */
    private ArrayList<Payment> backupList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the actionbar buttons.
        navBarSearchBtn.setVisibility(View.GONE);
        navBarCartBtn.setVisibility(View.GONE);
        navBarScanBtn.setVisibility(View.GONE);
        //Get the inflated content frame so that we can inflate a view into it.
        RelativeLayout checkoutContentHolder = (RelativeLayout) findViewById(R.id.checkout_inflated_content);

        //Clear the container and inflate the payment methods layout.
        checkoutContentHolder.removeAllViews();
        // Inflating with the frame as parent attaches the layout, so the findViewById calls below
        // can find its views.
        getLayoutInflater().inflate(R.layout.s2g_checkout_payment_methods, checkoutContentHolder);

        TextView barLevelName = (TextView) findViewById(R.id.title_bar_title_text);
        TextView barLevelStep = (TextView) findViewById(R.id.title_bar_step);

        barLevelName.setText(getResources().getString(R.string.mcCheckoutPayment_title));
        // Fills the progress label with step 3 of 4.
        barLevelStep.setText(String.format(getResources().getString(R.string.mcNavigation_checkoutProgressLabel_text), 3, 4));

        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.checkout_bottom_layout);
        bottomLayout.setVisibility(View.GONE);

        doneBtn = (Button) findViewById(R.id.checkout_payment_details_done_btn);
        doneBtn.setOnClickListener(this);

        // A missing extra fails at the equals check below. A non-numeric value that reaches the
        // non-primary branch makes Integer.parseInt throw NumberFormatException. That branch
        // shows nothing for "PrimaryMethod" when the manager has no primary methods.
        paymentMethod = getIntent().getExtras().getString("Method");

        paymentList = (LinearLayout) findViewById(R.id.checkout_payment_details_list);

        //Set up the UI here, either for the primary payment methods or for a single non primary method.
        if (paymentMethod.equals("PrimaryMethod") &&
                PaymentManager.getInstance().getPrimaryPaymentMethods() != null) {

            //Add a row for every primary payment method, expanding the one the user has already selected.
            int count = 0;
            // count tracks the position of payment in the manager list. createPaymentRow stores it
            // as the row tag, and onClick and Done parse that tag back into an index into this
            // same list, so the rows must be added in list order.
            for (Payment payment : PaymentManager.getInstance().getPrimaryPaymentMethods()) {

                if (PaymentManager.getInstance().getSelectedPrimaryPayment() != null &&
                        payment.getId() == PaymentManager.getInstance().getSelectedPrimaryPayment().getId()) {

                    View paymentRow;

                    //Set the style of the last item.
                    if (count == PaymentManager.getInstance().getPrimaryPaymentMethods().size() - 1) {

                        // The selected payment, not the list entry, builds the row and sets its
                        // expanded fields, so the checkmark and the visible fields follow the
                        // selected payment's own flag and requirements.
                        paymentRow = createPaymentRow(PaymentManager.getInstance().getSelectedPrimaryPayment(), count, true);
                        expandPaymentRequiredFields(paymentRow, PaymentManager.getInstance().getSelectedPrimaryPayment());
                        //Add the views values and add to the layout.
                        setPaymentView(paymentRow, PaymentManager.getInstance().getSelectedPrimaryPayment());
                    } else {

                        paymentRow = createPaymentRow(PaymentManager.getInstance().getSelectedPrimaryPayment(), count, false);
                        expandPaymentRequiredFields(paymentRow, PaymentManager.getInstance().getSelectedPrimaryPayment());
                        //Add the views values and add to the layout.
                        setPaymentView(paymentRow, PaymentManager.getInstance().getSelectedPrimaryPayment());
                    }

                    // Runs after the selected payment's values were written, so the list entry's
                    // name, logo, message, card number and amount replace them wherever the entry
                    // has them.
                    setPaymentView(paymentRow, payment);
                    //Add this to the list.
                    paymentList.addView(paymentRow);
                } else {

                    View paymentRow;

                    //Set the style of the last item.
                    if (count == PaymentManager.getInstance().getPrimaryPaymentMethods().size() - 1) {
                        paymentRow = createPaymentRow(payment, count, true);
                    } else {
                        paymentRow = createPaymentRow(payment, count, false);
                    }

                    //Add the views values and add to the layout.
                    setPaymentView(paymentRow, payment);
                    //Add this to the list.
                    paymentList.addView(paymentRow);
                }
                // Counted for every entry, matched or not, so tags stay equal to list positions.
                count++;
            }

        } else {
            //Check if the non primary payment methods exist.
            if (!paymentMethod.equals("PrimaryMethod") &&
                    PaymentManager.getInstance().getNonPrimaryMultiplePaymentMethods() != null) {
                //Populate the non primary views with data from the manager.
                nonPrimaryPayment = PaymentManager.getInstance().getNonPrimaryMultiplePaymentMethods().get(Integer.parseInt(paymentMethod));

                //non primary views.
                TextView nonPrimaryPaymentTitle = (TextView) findViewById(R.id.checkout_payment_method_details_title);
                TextView nonPrimaryPaymentMessage = (TextView) findViewById(R.id.checkout_payment_details_title);
                TextView messageText = (TextView) findViewById(R.id.checkout_payment_details_message);

                addAnotherBtn = (Button) findViewById(R.id.checkout_payment_details_add_card_btn);

                //non primary view data.
                nonPrimaryPaymentTitle.setText(nonPrimaryPayment.getName());
                nonPrimaryPaymentMessage.setText(String.format(getResources().getString(R.string.mcCheckoutPayment_multipleSecondaryMethod_format), nonPrimaryPayment.getName()));
                nonPrimaryPaymentMessage.setVisibility(View.VISIBLE);
                addAnotherBtn.setVisibility(View.VISIBLE);
                addAnotherBtn.setOnClickListener(this);

                if (!DataUtils.isNullOrEmpty(nonPrimaryPayment.getMessage())) {
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText(nonPrimaryPayment.getMessage());
                }

                // Makes sure the manager holds a list for non-primary selections before the saved
                // rows are read below.
                if (PaymentManager.getInstance().getSelectedNonPrimaryMultiplePaymentList() == null) {
                    PaymentManager.getInstance().setSelectedNonPrimaryMultiplePaymentList(new ArrayList<Payment>());
                }

                // Filled by the loop below with the saved entries of other methods.
                backupList = new ArrayList<>();
            }

            if (nonPrimaryPayment != null &&
                    PaymentManager.getInstance().getSelectedNonPrimaryMultiplePaymentList() != null &&
                    !PaymentManager.getInstance().getSelectedNonPrimaryMultiplePaymentList().isEmpty()) {

                // Each saved entry with this method's id gets its own expanded, prefilled row with
                // tag 0, and entries of other methods go to backupList. Example: saved ids 5, 7, 5
                // on a screen for id 5 give two rows and a backup list holding the id 7 entry.
                for (Payment payment : PaymentManager.getInstance().getSelectedNonPrimaryMultiplePaymentList()) {
                    if (payment.getId() == nonPrimaryPayment.getId()) {
                        View paymentRow;

                        paymentRow = createPaymentRow(payment, 0, false);
                        expandPaymentRequiredFields(paymentRow, payment);
                        //Add the views values and add to the layout.
                        setPaymentView(paymentRow, payment);
                        //Add this to the list.
                        paymentList.addView(paymentRow);
                    } else {
                        backupList.add(payment);
                    }
                }
            }

            //If there was no secondary multiple with data selected then just add a row for the selected secondary multiple.
            if (paymentList.getChildCount() == 0 && nonPrimaryPayment != null) {
                View paymentRow = createPaymentRow(nonPrimaryPayment, 0, false);
                expandPaymentRequiredFields(paymentRow, nonPrimaryPayment);
                paymentList.addView(paymentRow);
            }
        }

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.s2g_checkout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a page view each time the screen returns to the front.
        GAUtils.trackPage("/mcom/checkout/PaymentMethod/");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first, and the branches below act only on this screen's
        // rows and buttons.
        super.onClick(view);
        // Only primary rows have this activity as their listener, so this branch runs only in
        // primary mode.
        if (view.getId() == R.id.checkout_payment_row) {
            //Select the tapped payment and deselect all the others.
            for (int i = 0; i < paymentList.getChildCount(); i++) {

                // Every row is visited, so exactly one payment ends up selected in the manager
                // list. Each row is expanded again to match its new flag, which collapses the row
                // that was open before.
                if (paymentList.getChildAt(i) == view) {
                    PaymentManager.getInstance().getPrimaryPaymentMethods().get(Integer.parseInt(view.getTag().toString())).setSelected(true);
                    expandPaymentRequiredFields(view, PaymentManager.getInstance().getPrimaryPaymentMethods().get(Integer.parseInt(view.getTag().toString())));
                    // Remembered so Done knows which row's fields to read.
                    selectedView = view;
                } else {
                    PaymentManager.getInstance().getPrimaryPaymentMethods().get(Integer.parseInt(paymentList.getChildAt(i).getTag().toString())).setSelected(false);
                    expandPaymentRequiredFields(paymentList.getChildAt(i), PaymentManager.getInstance().getPrimaryPaymentMethods().get(Integer.parseInt(paymentList.getChildAt(i).getTag().toString())));

                }
            }

            //Add another empty row for the non primary payment.
        } else if (view == addAnotherBtn) {
            // Adds a blank row built from the template, and Done reads it like the others.
            View paymentRow = createPaymentRow(nonPrimaryPayment, 0, false);
            expandPaymentRequiredFields(paymentRow, nonPrimaryPayment);
            paymentList.addView(paymentRow);
        } else if (view == doneBtn) {

            Boolean valid = true;
            //Validate the entered payments before going back.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // An unshown dialog gives the isShowing checks below a non-null target, so only the
            // first error of this pass is shown and later ones are skipped.
            alertDialog = builder.create();

            if (paymentMethod.equals("PrimaryMethod")) {
                if (selectedView != null) {

                    EditText cardText = (EditText) selectedView.findViewById(R.id.checkout_payment_row_card_number_et);
                    EditText amountText = (EditText) selectedView.findViewById(R.id.checkout_payment_row_amount_et);

                    String message;
                    //If the fields are valid then set the card and amount values.
                    message = getPaymentFieldValidation(PaymentManager.getInstance().getPrimaryPaymentMethods().get(Integer.parseInt(selectedView.getTag().toString())), cardText, amountText);
                    if (message == null) {
                        // The entered values are stored on the list entry before the length check,
                        // so they stay there even when that check fails and the dialog is shown.
                        PaymentManager.getInstance().getPrimaryPaymentMethods().get(Integer.parseInt(selectedView.getTag().toString())).setCardNumber(cardText.getText().toString());
                        PaymentManager.getInstance().getPrimaryPaymentMethods().get(Integer.parseInt(selectedView.getTag().toString())).setAmount(amountText.getText().toString());

                        message = getCardNumberValidation(PaymentManager.getInstance().getPrimaryPaymentMethods().get(Integer.parseInt(selectedView.getTag().toString())));

                        if (message == null) {
                            // Only an entry that passes both checks becomes the selected primary
                            // payment.
                            PaymentManager.getInstance().setSelectedPrimaryPayment(PaymentManager.getInstance().getPrimaryPaymentMethods().get(Integer.parseInt(selectedView.getTag().toString())));
                            onBackPressed();
                        } else {
                            showAlertDialog(message);
                        }
                    } else {
                        showAlertDialog(message);
                    }
                } else {
                    // No row was tapped, so the manager's selection is left as it was.
                    onBackPressed();
                }
            } else {
                //Start from a copy so that repeated attempts do not add payments to the backup list.
                PaymentManager.getInstance().setSelectedNonPrimaryMultiplePaymentList(backupList == null ? null : new ArrayList<>(backupList));
                String message;

                // Each row is read into a new Payment copied from the template, so rows never
                // share state with the template or with each other.
                for (int i = 0; i < paymentList.getChildCount(); i++) {
                    EditText cardText = (EditText) paymentList.getChildAt(i).findViewById(R.id.checkout_payment_row_card_number_et);
                    EditText amountText = (EditText) paymentList.getChildAt(i).findViewById(R.id.checkout_payment_row_amount_et);

                    //Validate the card and amount values, if neither is present then skip the row.
                    if (DataUtils.isNullOrEmpty(cardText.getText().toString()) && DataUtils.isNullOrEmpty(amountText.getText().toString())) {
                        //Do nothing as the user does not want this payment.
                    } else {
                        // A row with only one of its values entered is still validated and can
                        // fail.
                        message = getPaymentFieldValidation(nonPrimaryPayment, cardText, amountText);
                        if (message == null) {
                            Payment payment = new Payment();
                            payment.setName(nonPrimaryPayment.getName());
                            payment.setId(nonPrimaryPayment.getId());
                            payment.setAmount(amountText.getText().toString());
                            payment.setCardNumber(cardText.getText().toString());
                            payment.setRequiresAmount(nonPrimaryPayment.isRequiresAmount());
                            payment.setRequiresCardNumber(nonPrimaryPayment.isRequiresCardNumber());
                            payment.setCardNumberMaximumLength(nonPrimaryPayment.getCardNumberMaximumLength());
                            payment.setCardNumberMinimumLength(nonPrimaryPayment.getCardNumberMinimumLength());
                            payment.setAllowMultiple(nonPrimaryPayment.isAllowMultiple());

                            message = getCardNumberValidation(payment);

                            if (message == null) {
                                // Valid rows are added as they are read, so rows before a failing
                                // one are already in the manager's list when the dialog appears.
                                PaymentManager.getInstance().getSelectedNonPrimaryMultiplePaymentList().add(payment);
                            } else {
                                valid = false;
                                if (!alertDialog.isShowing()) {
                                    showAlertDialog(message);
                                }
                            }
                        } else {
                            valid = false;
                            if (!alertDialog.isShowing()) {
                                showAlertDialog(message);
                            }
                        }
                    }
                }

                // Any failure keeps the user on the screen to correct the row. With no template
                // and no rows, valid stays true and the screen simply goes back.
                if (valid) {
                    onBackPressed();
                }
            }
        }
    }

    @Override
    protected void registerBroadcastReceivers() {

    }

    @Override
    protected void unregisterBroadcastReceivers() {

    }

    /**
     * Shows a dialog that cannot be cancelled, whose single OK button only dismisses it. It is
     * kept in alertDialog so later errors in the same Done pass can see it is showing.
     */
    private void showAlertDialog(String text) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        alertDialog = builder.setMessage(text)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create();

        alertDialog.show();
    }

    /**
     * Returns a message for the first length limit the card number breaks, or null when it fits. A
     * limit of zero means no limit on that side. Example: a maximum of 16 and a 17-character
     * number give the maximum text, then the name, then 16. Both callers set the card number from
     * an EditText first, so it is never null here.
     */
    private String getCardNumberValidation(Payment payment) {

        StringBuilder message;

        //Now validate the max and min size requirements.
        if (payment.getCardNumberMaximumLength() != 0) {
            if (payment.getCardNumber().length() > payment.getCardNumberMaximumLength()) {
                message = new StringBuilder();
                message.append(getResources().getString(R.string.mcCheckoutPayment_maximumCardNumberMessage_format)).append(" " + payment.getName() + " ").append(" " + payment.getCardNumberMaximumLength());
                return message.toString();
            }
        }

        if (payment.getCardNumberMinimumLength() != 0) {
            message = new StringBuilder();
            if (payment.getCardNumber().length() < payment.getCardNumberMinimumLength()) {
                // The minimum message puts the length before the payment name, the reverse order
                // of the maximum message.
                message.append(getResources().getString(R.string.mcCheckoutPayment_minimumCardNumberMessage_format)).append(" " + payment.getCardNumberMinimumLength() + " ").append(" " + payment.getName());
                return message.toString();
            }
        }
        return null;
    }

    /**
     * Returns null when every field the payment requires has text, otherwise a message that starts
     * with the payment name. Fields the payment does not require are never checked.
     */
    private String getPaymentFieldValidation(Payment payment, EditText cardText, EditText amountText) {

        String message;

        //Run the validation first to ensure both fields are present if applicable.
        if (payment.isRequiresCardNumber() && payment.isRequiresAmount()) {

            // When both fields are required, one message covers both being empty, and otherwise
            // the message names only the missing field.
            if (DataUtils.isNullOrEmpty(cardText.getText().toString()) || DataUtils.isNullOrEmpty(amountText.getText().toString())) {

                if (DataUtils.isNullOrEmpty(cardText.getText().toString()) && DataUtils.isNullOrEmpty(amountText.getText().toString())) {
                    message = payment.getName() + " " + getResources().getString(R.string.mcChoosePayment_bothInputMissingMessage_format);

                    return message;

                } else if (DataUtils.isNullOrEmpty(cardText.getText().toString())) {
                    message = payment.getName() + " " + getResources().getString(R.string.mcChoosePayment_cardNumberMissing_format);

                    return message;

                } else if (DataUtils.isNullOrEmpty(amountText.getText().toString())) {
                    message = payment.getName() + " " + getResources().getString(R.string.mcChoosePayment_amountMissing_format);

                    return message;
                }
            }

        } else if (payment.isRequiresCardNumber()) {

            if (DataUtils.isNullOrEmpty(cardText.getText().toString())) {
                message = payment.getName() + " " + getResources().getString(R.string.mcChoosePayment_cardNumberMissing_format);

                return message;
            }
        } else if (payment.isRequiresAmount()) {

            if (DataUtils.isNullOrEmpty(amountText.getText().toString())) {

                message = payment.getName() + " " + getResources().getString(R.string.mcChoosePayment_amountMissing_format);

                return message;
            }
        }

        return null;
    }

    /**
     * Method used to inflate a payment row and set up its radio image, click handling, field widths and divider.
     *
     * @param payment   The payment the row is created for.
     * @param listIndex The index stored as the row's tag for primary payments.
     * @param isLast    Whether the row is the last one in the list.
     */
    private View createPaymentRow(Payment payment, int listIndex, boolean isLast) {

        // Inflated without a parent, so the caller must add the row to paymentList itself.
        View paymentRow = getLayoutInflater().inflate(R.layout.s2g_primary_payment_row, null);

        EditText cardText = (EditText) paymentRow.findViewById(R.id.checkout_payment_row_card_number_et);
        EditText amountText = (EditText) paymentRow.findViewById(R.id.checkout_payment_row_amount_et);

        ImageView paymentRadioImage = (ImageView) paymentRow.findViewById(R.id.checkout_payment_row_radio_image);

        Drawable radioIcon = null;

        // An unselected payment leaves radioIcon null, which clears any checkmark background.
        if (payment.isSelected()) {
            radioIcon = getResources().getDrawable(R.drawable.brandable_checkmark_active);
        }

        paymentRadioImage.setBackgroundDrawable(radioIcon);

        //Primary payment rows are clickable and tagged with their list index.
        if (payment.isPrimaryOption()) {
            // Non-primary rows get neither a listener nor a tag, so tapping them does nothing and
            // listIndex goes unused for them.
            paymentRow.setOnClickListener(this);
            paymentRow.setTag(listIndex);
        }

        //If there is only one field then set its width to be that of the parent.
        if (payment.isRequiresCardNumber() && !payment.isRequiresAmount()) {
            // Example: a payment that requires a card number but no amount stretches the card
            // field to the full row width.
            ViewGroup.LayoutParams params = cardText.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            cardText.setLayoutParams(params);
        } else if (payment.isRequiresAmount() && !payment.isRequiresCardNumber()) {
            ViewGroup.LayoutParams params = amountText.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            amountText.setLayoutParams(params);
        }

        //Hide the divider line on the last item.
        if (isLast) {
            // Only the last row in the list hides its divider.
            View divider = paymentRow.findViewById(R.id.payment_divider);
            divider.setVisibility(View.GONE);
        }

        return paymentRow;
    }

    /**
     * Method used to show or hide the required card and amount fields of a payment row depending on
     * whether the payment is selected and whether it is a primary option.
     *
     * @param paymentRow The view row containing the various views to be changed.
     * @param payment    The payment shown in the row.
     */
    private void expandPaymentRequiredFields(View paymentRow, Payment payment) {

        RelativeLayout row = (RelativeLayout) paymentRow.findViewById(R.id.checkout_payment_row_content_layout);
        RelativeLayout requiredFieldsLayout = (RelativeLayout) paymentRow.findViewById(R.id.checkout_payment_row_editable_layout);
        EditText cardText = (EditText) paymentRow.findViewById(R.id.checkout_payment_row_card_number_et);
        EditText amountText = (EditText) paymentRow.findViewById(R.id.checkout_payment_row_amount_et);
        TextView messageText = (TextView) paymentRow.findViewById(R.id.checkout_payment_row_message);
        ImageView paymentRadioImage = (ImageView) paymentRow.findViewById(R.id.checkout_payment_row_radio_image);
        View divider = paymentRow.findViewById(R.id.payment_divider);

        Drawable radioIcon = null;

        // The icon is set again here because onClick changes the selection after the row was
        // created.
        if (payment.isSelected()) {
            radioIcon = getResources().getDrawable(R.drawable.brandable_checkmark_active);
        }

        paymentRadioImage.setBackgroundDrawable(radioIcon);

        if (payment.isPrimaryOption()) {

            if (payment.isSelected()) {

                // The message is only shown here, never hidden; the unselected branch below hides
                // it.
                if (!DataUtils.isNullOrEmpty(payment.getMessage())) {
                    messageText.setVisibility(View.VISIBLE);
                }

                // A payment that requires neither field leaves the fields' visibility unchanged.
                if (payment.isRequiresCardNumber() && payment.isRequiresAmount()) {
                    requiredFieldsLayout.setVisibility(View.VISIBLE);
                    cardText.setVisibility(View.VISIBLE);
                    amountText.setVisibility(View.VISIBLE);
                } else if (payment.isRequiresCardNumber()) {
                    requiredFieldsLayout.setVisibility(View.VISIBLE);
                    cardText.setVisibility(View.VISIBLE);
                } else if (payment.isRequiresAmount()) {
                    requiredFieldsLayout.setVisibility(View.VISIBLE);
                    amountText.setVisibility(View.VISIBLE);
                }

            } else {

                // Collapsing hides every field and the message, whatever the payment requires.
                requiredFieldsLayout.setVisibility(View.GONE);
                amountText.setVisibility(View.GONE);
                cardText.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
            }

        } else {

            // Non-primary rows hide the name area and divider, so only the input fields show, and
            // the fields are shown whatever the selection flag says.
            row.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);

            if (payment.isRequiresCardNumber() && payment.isRequiresAmount()) {
                requiredFieldsLayout.setVisibility(View.VISIBLE);
                cardText.setVisibility(View.VISIBLE);
                amountText.setVisibility(View.VISIBLE);
            } else if (payment.isRequiresCardNumber()) {
                requiredFieldsLayout.setVisibility(View.VISIBLE);
                cardText.setVisibility(View.VISIBLE);
            } else if (payment.isRequiresAmount()) {
                requiredFieldsLayout.setVisibility(View.VISIBLE);
                amountText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes the payment's name or logo, message and saved values into a row. It only sets
     * content, never visibility, so expandPaymentRequiredFields decides what the user sees.
     */
    private void setPaymentView(View paymentRow, Payment payment) {

        TextView paymentName = (TextView) paymentRow.findViewById(R.id.checkout_payment_row_name);
        TextView cardText = (TextView) paymentRow.findViewById(R.id.checkout_payment_row_card_number_et);
        TextView amountText = (TextView) paymentRow.findViewById(R.id.checkout_payment_row_amount_et);
        ImageView paymentImageView = (ImageView) paymentRow.findViewById(R.id.checkout_payment_row_image);

        // A logo replaces the name, and the name text is then left as it was.
        if (payment.getImageLogo() == null) {
            paymentName.setText(payment.getName());
        } else {
            paymentImageView.setVisibility(View.VISIBLE);
            paymentImageView.setScaleType(ImageView.ScaleType.FIT_START);
            paymentImageView.setImageDrawable(payment.getImageLogo());
        }

        if (!DataUtils.isNullOrEmpty(payment.getMessage())) {
            TextView messageText = (TextView) paymentRow.findViewById(R.id.checkout_payment_row_message);
            messageText.setText(payment.getMessage());
        }

        //Fill in the card number and amount already entered for the payment.
        if (payment.isRequiresCardNumber() && payment.isRequiresAmount() &&
                !DataUtils.isNullOrEmpty(payment.getCardNumber()) && !DataUtils.isNullOrEmpty(payment.getAmount())) {

            cardText.setText(payment.getCardNumber());
            amountText.setText(payment.getAmount());

        } else if (payment.isRequiresCardNumber() && !DataUtils.isNullOrEmpty(payment.getCardNumber())) {
            // Also reached when both fields are required but only the card number is saved, so
            // that value alone still appears. With the card empty and an amount saved, the next
            // branch fills just the amount.
            cardText.setText(payment.getCardNumber());

        } else if (payment.isRequiresAmount() && !DataUtils.isNullOrEmpty(payment.getAmount())) {
            amountText.setText(payment.getAmount());
        }
    }
}
