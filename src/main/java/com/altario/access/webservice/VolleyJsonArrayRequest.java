/*
 * Wraps Volley's JSON-array request so it sends a caller-supplied header map, and logs each parsed
 * response and each error before the superclass hands them to the listeners given at construction.
 */
package com.altario.access.webservice;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Map;

import org.json.JSONArray;

/**
 * 
 * A JSONARRAYREQUEST VOLLEY OBJECT OVERRIDEN IN ORDER TO ADD A NEW HEADER TO
 * THE REQUEST CREATED
 * 
 */
public class VolleyJsonArrayRequest extends JsonArrayRequest {

	private Map<String, String> httpHeaders;

	/**
	 * Uses the URL-only superclass constructor, which Volley issues as a GET with no body.
	 */
	public VolleyJsonArrayRequest(String url, Map<String, String> httpHeaders, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);

		this.httpHeaders = httpHeaders;

	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Returns the caller's map itself rather than a copy.
		return this.httpHeaders;
	}

	@Override
	protected void deliverResponse(JSONArray response) {
		// response of a GET REQUEST
		Log.d("TAG", "RESPONSE: " + response.toString());
		super.deliverResponse(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		// network response CODE error
		if (error.networkResponse != null) {
			// A network response exists only when the server actually replied, so timeouts and
			// connection errors skip these two lines and log just the message.
			Log.d("TAG", "RESPONSE CODE: " + error.networkResponse.statusCode);
			Log.d("TAG", "NETWORK RESPONSE: " + error.networkResponse.toString());
		}
		Log.d("TAG", "MESSAGE RESPONSE: " + error.getMessage());
		super.deliverError(error);
	}

}
