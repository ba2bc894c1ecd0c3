/*
 * Extends the shared Volley JSON request so that an HTTP 403 reply is routed to a
 * WSAuthenticationHandler rather than to the error listener. Every other failure, including one
 * with no network response at all, goes through the superclass delivery. The handler is fixed at
 * construction and is read only in deliverError.
 */
package com.altario.access.webservice.s2g;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyJsonObjectRequest;
import com.altario.access.webservice.s2g.callback.WSAuthenticationHandler;

import java.util.Map;

import org.json.JSONObject;

public class AuthenticationVolleyJsonObjectRequest extends VolleyJsonObjectRequest {

    WSAuthenticationHandler authenticationHandler;

    public AuthenticationVolleyJsonObjectRequest(int method, String url, Map<String, String> httpHeaders, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, WSAuthenticationHandler authenticationHandler) {
        super(method, url, httpHeaders, jsonRequest, listener, errorListener);
        this.authenticationHandler = authenticationHandler;
    }

    @Override
    public void deliverError(VolleyError error) {
        // A 403 asks for re-authentication instead of reporting the error
        if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
            Log.d("TAG", "RESPONSE CODE: " + error.networkResponse.statusCode);
            Log.d("TAG", "NETWORK RESPONSE: " + error.networkResponse.toString());
            Log.d("TAG", "MESSAGE RESPONSE: " + error.getMessage());

            // With a null handler, a 403 reaches neither the handler nor the error listener, so
            // the caller gets no callback at all for that request.
            if (authenticationHandler != null)
                authenticationHandler.onAuthenticationRequested();
        } else {
            super.deliverError(error);
        }
    }

}
