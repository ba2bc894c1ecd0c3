package com.altario.access.webservice;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * A STRINGREQUEST VOLLEY OBJECT OVERRIDDEN IN ORDER TO ADD A NEW HEADERS /
 * REQUEST BODY TO THE REQUEST CREATED
 *
 */
public class VolleyCustomStringRequest extends StringRequest {

	/**
	 * Stays null when the GET constructor is used.
	 */
	String requestBody;
	Map<String, String> httpHeaders;

	/**
	 * CONSTRUCTOR USED FOR NON GET REQUEST
	 * 
	 * @param method
	 * @param url
	 * @param requestBody
	 * @param headers
	 * @param listener
	 * @param errorListener
	 */
	public VolleyCustomStringRequest(int method, String url, String requestBody, Map<String, String> headers, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.requestBody = requestBody;
		// The map is kept as given and returned from getHeaders, so Volley sends exactly these
		// headers.
		this.httpHeaders = headers;

	}

	/**
	 * CONSTRUCTOR USED FOR GET REQUEST
	 * 
	 * @param url
	 * @param headers
	 * @param listener
	 * @param errorListener
	 */
	public VolleyCustomStringRequest(String url, Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		this.httpHeaders = headers;

	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return this.httpHeaders;
	}

	@Override
	public byte[] getBody() {
		// Converts requestBody to bytes using the charset name shown; the GET constructor leaves
		// requestBody null.
		return EncodingUtils.getBytes(this.requestBody, "UTF-8");
	}

	@Override
	protected void deliverResponse(String response) {
		// Logs the whole response body before passing it on to the listener.
		Log.d("TAG", "RESPONSE: " + response);
		super.deliverResponse(response);
	}

	@Override
	public void deliverError(VolleyError error) {

		// networkResponse is null when no HTTP reply arrived, for example on a timeout; then only
		// the message is logged.
		if (error.networkResponse != null) {
			Log.d("TAG", "RESPONSE CODE: " + error.networkResponse.statusCode);
			Log.d("TAG", "NETWORK RESPONSE: " + error.networkResponse.toString());
		}
		Log.d("TAG", "MESSAGE RESPONSE: " + error.getMessage());
		super.deliverError(error);
	}
}
