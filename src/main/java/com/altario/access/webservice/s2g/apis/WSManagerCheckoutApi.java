/*
 * Sends the checkout requests: reading and confirming the checkout, reading fulfillment options,
 * dates and times, choosing a time slot, setting the delivery and billing addresses, posting a
 * list name and posting list items. Each method hand-builds any JSON body with StringBuilder and
 * jsonString, wraps a parser bound to the CheckoutCallbackDelegate in a WSHandler and sends it
 * through WebServiceManager, which routes the reply to that parser. The single instance is created
 * lazily and holds no request state, so every call stands on its own inputs.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.Address;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.CheckoutCallbackDelegate;
import com.altario.access.webservice.s2g.handlers.BillingAddressParser;
import com.altario.access.webservice.s2g.handlers.CheckoutParser;
import com.altario.access.webservice.s2g.handlers.CreateListParser;
import com.altario.access.webservice.s2g.handlers.DeliveryAddressParser;
import com.altario.access.webservice.s2g.handlers.FulfillmentDatesParser;
import com.altario.access.webservice.s2g.handlers.FulfillmentOptionsParser;
import com.altario.access.webservice.s2g.handlers.FulfillmentParser;
import com.altario.access.webservice.s2g.handlers.FulfillmentPutTimeParser;
import com.altario.access.webservice.s2g.handlers.FulfillmentTimesParser;
import com.altario.access.webservice.s2g.handlers.PopulateListParser;
import com.altario.access.webservice.s2g.handlers.PutCheckoutParser;

import org.json.JSONObject;

public class WSManagerCheckoutApi {

    private static WSManagerCheckoutApi instance;

    private WSManagerCheckoutApi() { }

    public static WSManagerCheckoutApi getInstance() {
        if(instance == null) {
            instance = new WSManagerCheckoutApi();
        }
        return instance;
    }

    public void getCheckout(CheckoutCallbackDelegate delegate, String url, String authorization, String acceptType) {
        WSHandler handler = new WSHandler(new CheckoutParser(delegate));
        WebServiceManager.getInstance().getRequest(url, authorization, acceptType, handler);
    }

    /**
     * The PUT sends an empty string as its body, so only the URL and headers carry information.
     */
    public void putCheckout(CheckoutCallbackDelegate delegate, String url, String authorization, String acceptType, String contentType) {

        WSHandler handler = new WSHandler(new PutCheckoutParser(delegate));
        WebServiceManager.getInstance().putRequest(url, authorization, acceptType, contentType, "", handler);
    }

    /**
     * params[0] holds the URL; no other slot of the array is read.
     */
    public void getFulfillmentOptions(CheckoutCallbackDelegate delegate, Object[] params, String authorization, String acceptType) {

        WSHandler handler = new WSHandler(new FulfillmentOptionsParser(delegate));
        WebServiceManager.getInstance().getRequest(params[0].toString(), authorization, acceptType, handler);
    }

    public void getFulfillment(CheckoutCallbackDelegate delegate, Object[] params, String authorization, String acceptType) {

        WSHandler handler = new WSHandler(new FulfillmentParser(delegate));
        WebServiceManager.getInstance().getRequest(params[0].toString(), authorization, acceptType, handler);
    }

    /**
     * No date or filter parameter exists here or in getFulfillmentTimes, so any selection can only
     * travel inside the url the caller builds.
     */
    public void getFulfillmentDates(CheckoutCallbackDelegate delegate, String url, String authorization, String acceptType) {

        WSHandler handler = new WSHandler(new FulfillmentDatesParser(delegate));
        WebServiceManager.getInstance().getRequest(url, authorization, acceptType, handler);
    }

    public void getFulfillmentTimes(CheckoutCallbackDelegate delegate, String url, String authorization, String acceptType) {

        WSHandler handler = new WSHandler(new FulfillmentTimesParser(delegate));
        WebServiceManager.getInstance().getRequest(url, authorization, acceptType, handler);
    }

    /**
     * The time slot id is appended as a bare number and the type as a quoted string, so timeSlotId
     * 42 with type X gives {"TimeslotId" : 42,"FulfillmentType" : "X"}. The accept type is passed
     * as null.
     */
    public void putFulfillmentTime(CheckoutCallbackDelegate delegate, String url, String authorization, String contentType, long timeSlotId, String fulfillmentType) {

        final String STRING_TIME_SLOT_ID_KEY = "TimeslotId";
        final String STRING_FULFILLMENT_TYPE_KEY = "FulfillmentType";

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("\"" + STRING_TIME_SLOT_ID_KEY + "\"" + " : ");
        stringBuilder.append(timeSlotId);
        stringBuilder.append(",");

        stringBuilder.append("\"" + STRING_FULFILLMENT_TYPE_KEY + "\"" + " : ");
        stringBuilder.append(jsonString(fulfillmentType));
        stringBuilder.append("}");

        WSHandler handler = new WSHandler(new FulfillmentPutTimeParser(delegate));
        WebServiceManager.getInstance().putRequest(url, authorization, null, contentType, stringBuilder.toString(), handler);
    }

    /**
     * Sends the delivery address wrapped in an Address object, with Instructions as a sibling of
     * that object rather than inside it, as in {"Address" : {...},"Instructions" : "..."}.
     */
    public void putCheckoutDeliveryAddress(CheckoutCallbackDelegate delegate, String url, String authorization, String contentType, Address deliveryAddress) {

        final String STRING_ADDRESS_KEY = "Address";
        final String STRING_FIRST_NAME_KEY = "FirstName";
        final String STRING_LAST_NAME_KEY = "LastName";
        final String STRING_PHONE_1_KEY = "Phone1";
        final String STRING_PHONE_2_KEY = "Phone2";
        final String STRING_PHONE_KEY = "Number";
        final String STRING_MOBILE_KEY = "IsMobile";
        final String STRING_STREET_1_KEY = "Line1";
        final String STRING_STREET_2_KEY = "Line2";
        final String STRING_CITY_KEY = "City";
        final String STRING_REGION_KEY = "State";
        final String STRING_ZIP_CODE_KEY = "Zip";
        final String STRING_INSTRUCTIONS_KEY = "Instructions";

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");

        // The Address key opens a nested object that holds every field up to and including Zip.
        stringBuilder.append("\"" + STRING_ADDRESS_KEY + "\"" + " : {");

        stringBuilder.append("\"" + STRING_FIRST_NAME_KEY + "\"" + " : " + jsonString(deliveryAddress.getFirstName()) + ",");
        stringBuilder.append(" \"" + STRING_LAST_NAME_KEY
                + "\"" + " : " + jsonString(deliveryAddress.getLastName()) + ",");

        // Phone1 is always sent as a nested object holding Number and IsMobile. Its trailing comma
        // always has a field after it, since Line1 and Line2 are written unconditionally.
        stringBuilder.append("\"" + STRING_PHONE_1_KEY + "\"" + " : { " + "\"" + STRING_PHONE_KEY + "\"" + ": " + jsonString(deliveryAddress.getPhone1()) + ",");
        stringBuilder.append("\"" + STRING_MOBILE_KEY + "\"" + " :" + Boolean.toString(deliveryAddress.isPhone1Mobile()) + "},");

        // Phone2 is left out entirely when null or empty, rather than sent with an empty number.
        if(!DataUtils.isNullOrEmpty(deliveryAddress.getPhone2())) {
            stringBuilder.append("\"" + STRING_PHONE_2_KEY + "\"" + " : { " + "\"" + STRING_PHONE_KEY + "\"" + ": " + jsonString(deliveryAddress.getPhone2()) + ",");
            stringBuilder.append("\"" + STRING_MOBILE_KEY + "\"" + " :" + Boolean.toString(deliveryAddress.isPhone2Mobile()) + "},");
        }

        stringBuilder.append("\"" + STRING_STREET_1_KEY + "\"" + " : " + jsonString(deliveryAddress.getStreet1()) + ",");
        // Line2 is always written; a null street is sent as the quoted string null by jsonString,
        // not omitted.
        stringBuilder.append("\"" + STRING_STREET_2_KEY + "\"" + " : " + jsonString(deliveryAddress.getStreet2()) + ",");

        stringBuilder.append(" \"" + STRING_CITY_KEY + "\"" + " : "
                + jsonString(deliveryAddress.getCity()) + ",");

        // State is optional, so it carries its own trailing comma, and Zip, written last with no
        // comma, closes the field list in either case. The indented append below is the body of
        // this unbraced if.
        if(!DataUtils.isNullOrEmpty(deliveryAddress.getRegion()))
        stringBuilder.append("\"" + STRING_REGION_KEY + "\"" + " : "
                + jsonString(deliveryAddress.getRegion()) + ",");

        stringBuilder.append("\"" + STRING_ZIP_CODE_KEY + "\"" + " : "
                + jsonString(deliveryAddress.getPostalCode()));

        // Closes the nested Address object before the optional Instructions field is added to the
        // outer object.
        stringBuilder.append("}");

        // This is only a null check, so an empty instruction string is still sent as "". The whole
        // chained append belongs to this unbraced if.
        if(deliveryAddress.getInstructions() != null)
        stringBuilder.append(",").
                append("\"").append(STRING_INSTRUCTIONS_KEY).
                append("\"").append(" : ").
                append(jsonString(deliveryAddress.getInstructions()));

        stringBuilder.append("}");

        WSHandler handler = new WSHandler(new DeliveryAddressParser(delegate));
        WebServiceManager.getInstance().putRequest(url, authorization, null, contentType, stringBuilder.toString(), handler);
    }

    /**
     * Builds the same fields as the delivery address, but at the top level of the body, with no
     * Address wrapper and no Instructions; the deliveryAddress parameter supplies the values sent
     * here.
     */
    public void putCheckoutBillingAddress(CheckoutCallbackDelegate delegate, String url, String authorization, String contentType, Address deliveryAddress) {

        final String STRING_FIRST_NAME_KEY = "FirstName";
        final String STRING_LAST_NAME_KEY = "LastName";
        final String STRING_PHONE_1_KEY = "Phone1";
        final String STRING_PHONE_2_KEY = "Phone2";
        final String STRING_PHONE_KEY = "Number";
        final String STRING_MOBILE_KEY = "IsMobile";
        final String STRING_STREET_1_KEY = "Line1";
        final String STRING_STREET_2_KEY = "Line2";
        final String STRING_CITY_KEY = "City";
        final String STRING_REGION_KEY = "State";
        final String STRING_ZIP_CODE_KEY = "Zip";

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");

        // The field order matches putCheckoutDeliveryAddress, so the two bodies differ only in the
        // wrapper and the Instructions field.
        stringBuilder.append("\"" + STRING_FIRST_NAME_KEY + "\"" + " : " + jsonString(deliveryAddress.getFirstName()) + ",");
        stringBuilder.append(" \"" + STRING_LAST_NAME_KEY
                + "\"" + " : " + jsonString(deliveryAddress.getLastName()) + ",");

        stringBuilder.append("\"" + STRING_PHONE_1_KEY + "\"" + " : { " + "\"" + STRING_PHONE_KEY + "\"" + ": " + jsonString(deliveryAddress.getPhone1()) + ",");
        stringBuilder.append("\"" + STRING_MOBILE_KEY + "\"" + " :" + Boolean.toString(deliveryAddress.isPhone1Mobile()) + "},");

        // As for delivery, Phone2 and State are optional, and Zip comes last so the comma
        // placement still yields valid JSON.
        if(!DataUtils.isNullOrEmpty(deliveryAddress.getPhone2())) {
            stringBuilder.append("\"" + STRING_PHONE_2_KEY + "\"" + " : { " + "\"" + STRING_PHONE_KEY + "\"" + ": " + jsonString(deliveryAddress.getPhone2()) + ",");
            stringBuilder.append("\"" + STRING_MOBILE_KEY + "\"" + " :" + Boolean.toString(deliveryAddress.isPhone2Mobile()) + "},");
        }

        stringBuilder.append("\"" + STRING_STREET_1_KEY + "\"" + " : " + jsonString(deliveryAddress.getStreet1()) + ",");
        stringBuilder.append("\"" + STRING_STREET_2_KEY + "\"" + " : " + jsonString(deliveryAddress.getStreet2()) + ",");

        stringBuilder.append(" \"" + STRING_CITY_KEY + "\"" + " : "
                + jsonString(deliveryAddress.getCity()) + ",");

        if(!DataUtils.isNullOrEmpty(deliveryAddress.getRegion()))
            stringBuilder.append("\"" + STRING_REGION_KEY + "\"" + " : "
                    + jsonString(deliveryAddress.getRegion()) + ",");

        stringBuilder.append("\"" + STRING_ZIP_CODE_KEY + "\"" + " : "
                + jsonString(deliveryAddress.getPostalCode()));

        stringBuilder.append("}");

        WSHandler handler = new WSHandler(new BillingAddressParser(delegate));
        WebServiceManager.getInstance().putRequest(url, authorization, null, contentType, stringBuilder.toString(), handler);
    }

    /**
     * POSTs {"Name" : "<listName>"} and lets CreateListParser handle the reply.
     */
    public void createOrderAsList(CheckoutCallbackDelegate delegate, String url, String authorization, String acceptType, String contentType, String listName) {

        final String STRING_NAME_KEY = "Name";


        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("\"" + STRING_NAME_KEY + "\"" + " : ");
        stringBuilder.append(jsonString(listName));
        stringBuilder.append("}");


        WSHandler handler = new WSHandler(new CreateListParser(delegate));

        WebServiceManager.getInstance().postRequest(url, authorization, acceptType, contentType, stringBuilder.toString(), handler, false);
    }

    /**
     * orderListJSON is inserted verbatim, not quoted, giving {"Items" : <orderListJSON>}, so it
     * must already be valid JSON or the body will be malformed.
     */
    public void populateOrderList(CheckoutCallbackDelegate delegate, String url, String authorization, String contentType, String orderListJSON) {

        final String STRING_ITEMS_KEY = "Items";

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("\"" + STRING_ITEMS_KEY + "\"" + " : ");
        stringBuilder.append(orderListJSON);
        stringBuilder.append("}");

        WSHandler handler = new WSHandler(new PopulateListParser(delegate));

        // The accept type is null here, unlike in createOrderAsList.
        WebServiceManager.getInstance().postRequest(url, authorization, null, contentType, stringBuilder.toString(), handler, false);
    }

    /**
     * Quotes and escapes any value for JSON; a null getter result is sent as the quoted text null.
     */
    private static String jsonString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

}
