/*
 * Wraps Volley's JSON-object request so it sends a caller-supplied header map with a chosen method
 * and JSON body, and logs each parsed response and each error before the superclass hands them to
 * the listeners.
 */
package com.altario.access.webservice;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * A JSONOBJECTREQUEST VOLLEY OBJECT OVERRIDEN IN ORDER TO ADD A NEW HEADER TO
 * THE REQUEST CREATED
 * 
 */
public class VolleyJsonObjectRequest extends JsonObjectRequest {

	private Map<String, String> httpHeaders;

	public VolleyJsonObjectRequest(int method, String url, Map<String, String> httpHeaders, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// Method and body go straight to the superclass, which sends jsonRequest serialized as the
		// body; a null jsonRequest sends no body.
		super(method, url, jsonRequest, listener, errorListener);

		this.httpHeaders = httpHeaders;

	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Returns the caller's map itself rather than a copy.
		return this.httpHeaders;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		Log.d("TAG", "RESPONSE: " + response.toString());
		super.deliverResponse(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		// network response CODE error
		if (error.networkResponse != null) {
			// Present only when the server actually answered, so errors raised before any response
			// skip the status code and log just the message.
			Log.d("TAG", "RESPONSE CODE: " + error.networkResponse.statusCode);
			Log.d("TAG", "NETWORK RESPONSE: " + error.networkResponse.toString());
		}
		Log.d("TAG", "MESSAGE RESPONSE: " + error.getMessage());
		super.deliverError(error);
	}

}
