/*
 * Sends the user account requests: an address book fetch, an address added through an XML POST,
 * and a forgot-password GET whose URL is built from a prefix. Each method wraps a parser bound to
 * the UserCallbackDelegate in a WSHandler and leaves the network call to WebServiceManager.
 * AddAddressParser also receives the Address that was sent. Text placed in the XML body goes
 * through escapeXml, and the email in the reset URL goes through encodeQueryValue.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.CircularData.s2g.data.Address;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.UserCallbackDelegate;
import com.altario.access.webservice.s2g.handlers.AddAddressParser;
import com.altario.access.webservice.s2g.handlers.AddressBookParser;
import com.altario.access.webservice.s2g.handlers.ResetPasswordParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This class initiates the web service calls to the API for user service
 */
public class WSManagerUserServiceApi {

    private static WSManagerUserServiceApi instance;
    /**
     * addAddress compares addressType only against this value. Any other string, including
     * ADDRESS_DELIVERY_TAG, marks the address as the default shipping address.
     */
    public static final String ADDRESS_BILLING_TAG = "billing";
    public static final String ADDRESS_DELIVERY_TAG = "delivery";

    public static WSManagerUserServiceApi getInstance() {
        if (instance == null) {
            instance = new WSManagerUserServiceApi();
        }

        return instance;
    }


    /**
     * Used to obtain the address book for the user
     */
    public void requestAddressBook( UserCallbackDelegate delegate,
                                    String requestUrl,
                                    String authToken) {

        WSHandler handler = new WSHandler(new AddressBookParser(delegate));
        // No accept format is given for this request.
        WebServiceManager.getInstance().getRequest(requestUrl, authToken, null, handler);
    }

    /**
     * addressType must not be null, because equals is called on it.
     */
    public void addAddress(UserCallbackDelegate delegate, String requestUrl, String authToken, Address address,String addressType){
        StringBuilder s = new StringBuilder();

        s.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        s.append("<Address>");
        if(addressType.equals(ADDRESS_BILLING_TAG))
            s.append("<IsDefaultBilling>").append("true").append("</IsDefaultBilling>");
        else
            s.append("<IsDefaultShipping>").append("true").append("</IsDefaultShipping>");
        // Every field is escaped, and a null field is written as the text null.
        s.append("<Street1>").append(escapeXml(address.getStreet1())).append("</Street1>");
        s.append("<Street2>").append(escapeXml(address.getStreet2())).append("</Street2>");
        s.append("<Street3>").append(escapeXml(address.getStreet3())).append("</Street3>");
        s.append("<City>").append(escapeXml(address.getCity())).append("</City>");
        s.append("<Region>").append(escapeXml(address.getRegion())).append("</Region>");
        s.append("<PostalCode>").append(escapeXml(address.getPostalCode())).append("</PostalCode>");
        s.append("<CountryCode>").append(escapeXml(address.getCountryCode())).append("</CountryCode>");
        // Both phone elements are always marked IsMobile="true", whatever the number is.
        s.append("<Phone1 IsMobile=\"true\">").append(escapeXml(address.getPhone1())).append("</Phone1>");
        s.append("<Phone2 IsMobile=\"true\">").append(escapeXml(address.getPhone2())).append("</Phone2>");
        s.append("<FirstName>").append(escapeXml(address.getFirstName())).append("</FirstName>");
        s.append("<LastName>").append(escapeXml(address.getLastName())).append("</LastName>");
        s.append("</Address>");

        WSHandler handler = new WSHandler(new AddAddressParser(delegate, address));
        // The XML body is posted with content type text/xml.
        WebServiceManager.getInstance().postRequest(requestUrl,
                authToken,
                null,
                "text/xml",
                s.toString(),
                handler,
                false);
    }

    /**
     * Used to send a forgot password request
     *
     * */
    public void resetPassword(UserCallbackDelegate delegate, String urlPrefix, String storeGroupId, String email, String authToken) {
        // urlPrefix is used as given, so it must end with a slash for the path to join correctly.
        // storeGroupId is not encoded. With prefix "p/", id "12" and email "a+b@c", the URL
        // becomes p/forgotpassword/storeGroupId/12?email=a%2Bb%40c.
        StringBuilder sb = new StringBuilder(urlPrefix);
        sb.append("forgotpassword/storeGroupId/");
        sb.append(storeGroupId);
        sb.append("?email=");
        // A null email comes back as null from encodeQueryValue, and StringBuilder then appends
        // the text "null".
        sb.append(encodeQueryValue(email));


        WSHandler handler = new WSHandler(new ResetPasswordParser(delegate));


        WebServiceManager.getInstance().getRequest(sb.toString(),  authToken, null, handler);
    }

    // Escapes text placed inside XML element content; null becomes "null" as before.
    private static String escapeXml(Object value) {
        String text = String.valueOf(value);
        // The ampersand is replaced first, so the entities added by the later replacements are not
        // escaped again. For example, "A&B <x>" becomes "A&amp;B &lt;x&gt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    // URL-encodes a query parameter value; null is passed through unchanged.
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Spaces become "+" and other reserved characters become percent escapes.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this fallback to the raw value is
            // not reached in practice.
            return value;
        }
    }
}
