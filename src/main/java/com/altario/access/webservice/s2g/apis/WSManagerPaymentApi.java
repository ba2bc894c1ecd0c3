/*
 * Builds and sends the payment requests: a GET for the payment methods on offer, and a PUT whose
 * JSON body is assembled by hand from a PaymentMethods object. Each method creates a parser, hands
 * it the caller's PaymentCallbackDelegate, wraps it in a WSHandler and passes that to the shared
 * WebServiceManager. Neither method returns anything, so the caller learns the outcome only
 * through that handler chain. The class keeps no state except its single instance, which is
 * created the first time it is asked for.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.CircularData.s2g.data.PaymentMethods;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.PaymentCallbackDelegate;
import com.altario.access.webservice.s2g.handlers.PaymentParser;
import com.altario.access.webservice.s2g.handlers.PutPaymentParser;

import org.json.JSONObject;

/**
 * This class initiates the web service calls to the API for payment service
 */
public class WSManagerPaymentApi {

    private static WSManagerPaymentApi instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static WSManagerPaymentApi getInstance() {
        if (instance == null) {
            instance = new WSManagerPaymentApi();
        }

        return instance;
    }

    public void getPaymentMethods(PaymentCallbackDelegate responseDelegate, String requestUrl, String authToken, String acceptFormat) {
        WSHandler handler = new WSHandler(new PaymentParser(responseDelegate));
        WebServiceManager.getInstance().getRequest(requestUrl, authToken, acceptFormat, handler);
    }

    public void putPayment(PaymentCallbackDelegate responseDelegate, String requestUrl, String authToken, String acceptFormat, PaymentMethods paymentMethods) {
        //make the body of the request
        StringBuilder paymentBody = new StringBuilder();

        // When a promo code is set, the outer object opens with a PromoCode member and a trailing
        // comma so that PaymentMethods can follow it. Without one, only the opening brace is
        // written, and PaymentMethods becomes the first member.
        if(paymentMethods.getPromoCode() != null){
            paymentBody.append("{\"PromoCode\": {");
            paymentBody.append(" \"Label\": ").append(jsonString(paymentMethods.getPromoCode().getLabel())).append(",");
            paymentBody.append(" \"Description\": ").append(jsonString(paymentMethods.getPromoCode().getDescription())).append(",");
            paymentBody.append(" \"Value\": \"").append(paymentMethods.getPromoCode().getValue()).append("\"");
            paymentBody.append("},");
        } else {
            paymentBody.append("{");
        }

        // Both branches above leave an open outer object, which the closing "]}" after the loop
        // completes.
        paymentBody.append("\"PaymentMethods\" :[");

        // Every entry writes its Id unquoted, then optional members. The callback URIs are added
        // only for the primary option, CardNumber only when a card number is required, and Amount,
        // unquoted, only when an amount is required. Only the last entry omits the trailing comma.
        // With ids 5 and 7 and no flags, the array becomes [{"Id" :5},{"Id" :7}]. An empty list
        // yields [].
        for(int i = 0; i < paymentMethods.getPaymentList().size(); i++ ) {
            if(i == paymentMethods.getPaymentList().size() - 1){
                paymentBody.append("{");
                paymentBody.append("\"Id\" :").append(paymentMethods.getPaymentList().get(i).getId());
                if(paymentMethods.getPaymentList().get(i).isPrimaryOption()){
                    paymentBody.append(",\"SuccessCallbackUri\": \"").append(paymentMethods.getPaymentList().get(i).getSuccessCallbackUri()).append("\"");
                    paymentBody.append(",\"CancelCallbackUri\": \"").append(paymentMethods.getPaymentList().get(i).getCancelCallbackUri()).append("\"");
                }
                if(paymentMethods.getPaymentList().get(i).isRequiresCardNumber()){
                    paymentBody.append(",\"CardNumber\" : \"").append(paymentMethods.getPaymentList().get(i).getCardNumber()).append("\"");
                }
                if(paymentMethods.getPaymentList().get(i).isRequiresAmount()){
                    paymentBody.append(",\"Amount\" : ").append(paymentMethods.getPaymentList().get(i).getAmount());
                }
                paymentBody.append("}");
            }
            else {
                paymentBody.append("{");
                paymentBody.append("\"Id\" :").append(paymentMethods.getPaymentList().get(i).getId());
                if(paymentMethods.getPaymentList().get(i).isPrimaryOption()){
                    paymentBody.append(",\"SuccessCallbackUri\":\"").append(paymentMethods.getPaymentList().get(i).getSuccessCallbackUri()).append("\"");
                    paymentBody.append(",\"CancelCallbackUri\":\"").append(paymentMethods.getPaymentList().get(i).getCancelCallbackUri()).append("\"");
                }
                if(paymentMethods.getPaymentList().get(i).isRequiresCardNumber()){
                    paymentBody.append(",\"CardNumber\" : \"").append(paymentMethods.getPaymentList().get(i).getCardNumber()).append("\"");
                }
                if(paymentMethods.getPaymentList().get(i).isRequiresAmount()){
                    paymentBody.append(",\"Amount\" : ").append(paymentMethods.getPaymentList().get(i).getAmount());
                }
                paymentBody.append("},");
            }
        }

        // Closes the array and the outer object opened by the promo-code branch or the plain "{"
        // branch.
        paymentBody.append("]}");

        WSHandler handler = new WSHandler(new PutPaymentParser(responseDelegate));
        // Sent as a PUT, and the response goes to a PutPaymentParser rather than the PaymentParser
        // used by getPaymentMethods.
        WebServiceManager.getInstance().putRequest(requestUrl, authToken, null, acceptFormat, paymentBody.toString(), handler);
    }

    /**
     * Same quoting as the other API classes: a null becomes the quoted text "null".
     */
    private static String jsonString(Object value) {
        // JSONObject.quote wraps the text in double quotes and escapes characters such as quotes
        // and backslashes. For example, a"b becomes "a\"b".
        return JSONObject.quote(String.valueOf(value));
    }

}
