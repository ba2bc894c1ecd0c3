/*
 * Turns a payment-methods JSON response into a PaymentMethods object and hands it to the
 * PaymentCallbackDelegate, which receives every outcome through getPaymentMethods. handleResponse
 * runs the base handling first and then chooses by the inherited responseCode. A 200 goes to
 * parse, which builds one Payment per array entry and adds the policy text and the promo code.
 * Other codes except 403 are reported with null data. A JSONException while parsing is routed to
 * connectionFailed, so the delegate then sees null data alongside the original code.
 */
package com.altario.access.webservice.s2g.handlers;

import android.text.Html;

import com.altario.CircularData.s2g.data.Payment;
import com.altario.CircularData.s2g.data.PaymentMethods;
import com.altario.CircularData.s2g.data.PromoCode;
import com.altario.access.webservice.s2g.callback.PaymentCallbackDelegate;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentParser extends MainJSONParser {

    /**
     * Keys here and in the next group are matched exactly, case included, by JSONObject.has and
     * the getters, so a key spelled differently by the server is skipped by the has checks.
     */
    private static final String NAME_TAG = "Name";
    private static final String MESSAGE_TAG = "PaymentMethodMessage";
    private static final String AMOUNT_TAG = "Amount";
    private static final String PROMO_CODES_TAG = "PromoCode";
    private static final String PAYMENT_METHODS_TAG = "PaymentMethods";
    private static final String PAYMENT_POLICY_HTML_TAG = "PaymentPolicyHtml";

    private static final String ID_TAG = "Id";
    private static final String IS_VENDOR_TAG = "IsVendor";
    private static final String IMAGE_TAG = "Image";
    private static final String CARD_NUMBER_TAG = "CardNumber";
    private static final String CARD_NUMBER_MINIMUM_LENGTH_TAG = "MinimumLength";
    private static final String CARD_NUMBER_MAXIMUM_LENGTH_TAG = "MaximumLength";
    private static final String LABEL_TAG = "Label";
    private static final String DESCRIPTION_TAG = "Description";
    private static final String CANCEL_CALLBACK_URI_TAG = "CancelCallbackUri";
    private static final String PRIMARY_OPTION_TAG = "PrimaryOption";
    private static final String ALLOW_MULTIPLE_TAG = "AllowMultiple";
    private static final String REQUIRES_AMOUNT_TAG = "RequiresAmount";
    private static final String REQUIRES_CARD_NUMBER_TAG = "RequiresCardNumber";
    private static final String REQUIRES_NUMERIC_TAG = "RequiresNumeric";
    private static final String VALUE_TAG = "Value";
    private static final String SUCCESS_CALLBACK_URI_TAG = "SuccessCallbackUri";

    private PaymentCallbackDelegate delegate;
    private PaymentMethods paymentMethods;
    /**
     * Created once in the constructor and appended to during parsing; this is the list handed to
     * paymentMethods.
     */
    private ArrayList<Payment> paymentList;

    public PaymentParser(PaymentCallbackDelegate delegate) {
        super(delegate);
        this.delegate = delegate;
        paymentMethods = new PaymentMethods();
        paymentList = new ArrayList<Payment>();
    }

    /*
        If response code is valid (200) then parse the server response, else
        report the response code to the delegate (except for 403).
     */
    @Override
    public void handleResponse(HttpResponse response) throws IOException {
        // The base call runs first, and the branches below read the inherited responseCode after
        // it.
        super.handleResponse(response);
        if (responseCode == 200) {
            try {
                parse(response);
            } catch (JSONException e) {
                // A malformed body is reported like a failed connection: null data with the
                // current code, here 200.
                connectionFailed();
                e.printStackTrace();
            }
        } else if (responseCode != 403) {
            // Any code other than 200 and 403, including 400, 404 and 500, lands here with both
            // data and error null; a 403 gets no callback from this method.
            delegate.getPaymentMethods(null, null, responseCode);
        }
    }

    /*
        Parse payment methods response from server and populates PaymentMethods (Datatype)
        object accordingly.
     */
    @Override
    public void parse(HttpResponse response) throws JSONException, IOException {
        super.parse(response);
        if (responseCode == 200) {
            // The whole body is read and parsed as a single JSON object; a body that is not a JSON
            // object throws JSONException to the caller.
            JSONObject baseObject = new JSONObject(read(response.getEntity().getContent()));

            // A fresh container per parse, so policy text and promo code from an earlier response
            // are not carried over.
            paymentMethods = new PaymentMethods();

            // Both checks are needed because has alone is true for an explicit JSON null, which
            // getJSONArray would reject.
            if (baseObject.has(PAYMENT_METHODS_TAG) && !baseObject.isNull(PAYMENT_METHODS_TAG)) {
                JSONArray itemsArray = baseObject.getJSONArray(PAYMENT_METHODS_TAG);
                for (int i = 0; i < itemsArray.length(); i++) {
                    Payment payment = new Payment();
                    JSONObject paymentObject = itemsArray.getJSONObject(i);
                    if (paymentObject.has(ID_TAG)) {
                        // getInt accepts a number or a numeric string; anything else throws and
                        // ends the whole parse.
                        payment.setId(paymentObject.getInt(ID_TAG));
                    }
                    if (paymentObject.has(NAME_TAG)) {
                        payment.setName(paymentObject.getString(NAME_TAG));
                    }
                    if (paymentObject.has(MESSAGE_TAG) && !paymentObject.isNull(MESSAGE_TAG)) {
                        // Html.fromHtml drops the markup, so a message such as "<b>Pay</b> at
                        // pickup" is stored as "Pay at pickup".
                        payment.setMessage(Html.fromHtml(paymentObject.getString(MESSAGE_TAG)).toString());
                    }
                    if (paymentObject.has(PRIMARY_OPTION_TAG)) {
                        // The cast needs a real JSON boolean, while IsVendor below goes through
                        // getBoolean, which also takes the strings "true" and "false".
                        payment.setPrimaryOption((Boolean) paymentObject.get(PRIMARY_OPTION_TAG));
                    }
                    if (paymentObject.has(ALLOW_MULTIPLE_TAG)) {
                        payment.setAllowMultiple((Boolean) paymentObject.get(ALLOW_MULTIPLE_TAG));
                    }
                    if (paymentObject.has(REQUIRES_AMOUNT_TAG)) {
                        payment.setRequiresAmount((Boolean) paymentObject.get(REQUIRES_AMOUNT_TAG));
                    }
                    if (paymentObject.has(REQUIRES_CARD_NUMBER_TAG)) {
                        payment.setRequiresCardNumber((Boolean) paymentObject.get(REQUIRES_CARD_NUMBER_TAG));
                    }
                    if (paymentObject.has(REQUIRES_NUMERIC_TAG)) {
                        payment.setRequiresNumeric((Boolean) paymentObject.get(REQUIRES_NUMERIC_TAG));
                    }
                    if (paymentObject.has(CARD_NUMBER_TAG)) {
                        payment.setCardNumber(paymentObject.getString(CARD_NUMBER_TAG));
                    }
                    if (paymentObject.has(CARD_NUMBER_MAXIMUM_LENGTH_TAG)) {
                        payment.setCardNumberMaximumLength(paymentObject.getInt(CARD_NUMBER_MAXIMUM_LENGTH_TAG));
                    }
                    if (paymentObject.has(CARD_NUMBER_MINIMUM_LENGTH_TAG)) {
                        payment.setCardNumberMinimumLength(paymentObject.getInt(CARD_NUMBER_MINIMUM_LENGTH_TAG));
                    }
                    if (paymentObject.has(AMOUNT_TAG)) {
                        // Amount is kept as text; getString converts a numeric JSON value, so 12.5
                        // becomes "12.5".
                        payment.setAmount(paymentObject.getString(AMOUNT_TAG));
                    }
                    if (paymentObject.has(IS_VENDOR_TAG)) {
                        payment.setVendor(paymentObject.getBoolean(IS_VENDOR_TAG));
                    }
                    if (paymentObject.has(SUCCESS_CALLBACK_URI_TAG)) {
                        if (!paymentObject.isNull(SUCCESS_CALLBACK_URI_TAG))
                            payment.setSuccessCallbackUri(paymentObject.getString(SUCCESS_CALLBACK_URI_TAG));
                        else
                            payment.setCancelCallbackUri(null);
                    }
                    // An explicit null clears the cancel URI, while an absent key leaves whatever
                    // the new Payment holds by default.
                    if (paymentObject.has(CANCEL_CALLBACK_URI_TAG)) {
                        if (!paymentObject.isNull(CANCEL_CALLBACK_URI_TAG))
                            payment.setCancelCallbackUri(paymentObject.getString(CANCEL_CALLBACK_URI_TAG));
                        else
                            payment.setCancelCallbackUri(null);
                    }
                    if (paymentObject.has(IMAGE_TAG) && !paymentObject.isNull(IMAGE_TAG)) {
                        payment.setImageLink(paymentObject.getString(IMAGE_TAG));
                    }
                    // Entries are appended in the array's order to the list held since
                    // construction.
                    paymentList.add(payment);
                }
                // Set only when the array is present, so a response without PaymentMethods leaves
                // the container's list as the new PaymentMethods created it.
                paymentMethods.setPaymentList(paymentList);
            }
            if (baseObject.has(PAYMENT_POLICY_HTML_TAG)) {
                paymentMethods.setPaymentPolicy(baseObject.getString(PAYMENT_POLICY_HTML_TAG));
            }

            // isNull is true both for an absent key and for a JSON null, so either case skips the
            // promo code.
            if (!baseObject.isNull(PROMO_CODES_TAG)) {
                JSONObject promoCodeObject = baseObject.getJSONObject(PROMO_CODES_TAG);
                PromoCode promoCode = new PromoCode();
                if (promoCodeObject.has(LABEL_TAG)) {
                    promoCode.setLabel(promoCodeObject.getString(LABEL_TAG));
                }
                if (promoCodeObject.has(DESCRIPTION_TAG)) {
                    promoCode.setDescription(promoCodeObject.getString(DESCRIPTION_TAG));
                }
                // The value is set to an empty string rather than read from the response; only
                // Label and Description come from the server.
                promoCode.setValue("");
                paymentMethods.setPromoCode(promoCode);
            }

            // Success path: the filled container goes out with a null error.
            delegate.getPaymentMethods(paymentMethods, null, responseCode);
        } else if (responseCode == 400 || responseCode == 404 || responseCode == 500) {
            // -----------------------------------------------------------------------------------------------------------------------------------------------
            try {
                parse(response);
            } catch (JSONException e) {
                connectionFailed();
                e.printStackTrace();
            }
            // -----------------------------------------------------------------------------------------------------------------------------------------------
        } else if (responseCode != 403) {
            // Codes other than 200, 400, 404, 500 and 403 get null data together with the
            // inherited errorMessage.
            delegate.getPaymentMethods(null, errorMessage, responseCode);
        }
    }

    /*
        If method is called then connection to the server has failed and failure
        response code is sent back to the caller.
     */
    @Override
    public void connectionFailed() {
        // Also reached on JSON failures, so the delegate can receive a success code such as 200
        // with null data and a null error.
        delegate.getPaymentMethods(null, null, responseCode);
    }

}
