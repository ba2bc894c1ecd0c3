/*
 * Builds the JSON bodies for token creation and user authentication and sends them through the
 * shared WebServiceManager. An AuthorizationParser or AuthenticateUserParser is wrapped in a
 * WSHandler so that replies reach the supplied AuthorizationCallbackDelegate. A single instance is
 * created lazily by getInstance and keeps no state between calls.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.AuthorizationCallbackDelegate;
import com.altario.access.webservice.s2g.handlers.AuthenticateUserParser;
import com.altario.access.webservice.s2g.handlers.AuthorizationParser;

import org.json.JSONObject;

public class WSManagerAuthorizationApi {

    private static WSManagerAuthorizationApi instance;

    private WSManagerAuthorizationApi() {
    }

    public static WSManagerAuthorizationApi getInstance() {
        if (instance == null) {
            instance = new WSManagerAuthorizationApi();
        }
        return instance;
    }

    public void createAuthorizationToken(AuthorizationCallbackDelegate delegate, String url, String organizationId, String applicationId, String acceptType, String contentType) {

        // The body is {"UserId" : "<organizationId>"}. applicationId travels in the authorization
        // slot of postRequest, and all three parser flags are false.
        final String STRING_KEY_ORG_ID = "UserId";

        StringBuilder requestBuffer = new StringBuilder();
        requestBuffer.append("{");
        requestBuffer.append("\"" + STRING_KEY_ORG_ID + "\" :");
        requestBuffer.append(jsonString(organizationId));
        requestBuffer.append("}");

        WSHandler handler = new WSHandler(new AuthorizationParser(delegate, false, false, false));

        WebServiceManager.getInstance().postRequest(url, applicationId, acceptType, contentType, requestBuffer.toString(), handler, false);
    }

    public void createAuthenticatedUserToken(AuthorizationCallbackDelegate delegate, String url, String username, String password, String storeGroupId, boolean isFromAppStart, boolean isSignIn, boolean isRegistration, String authorization, String acceptType, String contentType) {

        WSHandler handler = new WSHandler(new AuthorizationParser(delegate, isFromAppStart, isSignIn, isRegistration));
        WebServiceManager.getInstance().postRequest(url, authorization, acceptType, contentType, "{\"Email\" : " + jsonString(username) + ", \"Password\" : " + jsonString(password) + ", \"StoreGroupId\" : " + jsonString(storeGroupId) + "}", handler, false);
    }

    /**
     * Unlike the two POST calls, this sends a PUT, passes null for the accept type and puts token
     * in the position the other callers use for the content type.
     */
    public void authenticateUserToken(AuthorizationCallbackDelegate delegate, String url, String username, String password, String storeGroupId, String authorization, String token) {

        WSHandler handler = new WSHandler(new AuthenticateUserParser(delegate));
        WebServiceManager.getInstance().putRequest(url, authorization, null, token, "{\"Email\" : " + jsonString(username) + ", \"Password\" : " + jsonString(password) + ", \"StoreGroupId\" : " + jsonString(storeGroupId) + "}", handler);
    }

    /**
     * Turns any value into a quoted, escaped JSON string, so the input a"b becomes "a\"b". Null
     * goes through String.valueOf first, so it is sent as the quoted text null rather than JSON
     * null.
     */
    private static String jsonString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }
}
