package com.altario.access.webservice;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.WSError;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.EncodingUtils;

/**
 * Holds one Volley request queue for the whole process, created on the first getInstance call.
 */
public class SupportWebServiceManager {

	private RequestQueue requestQueue;
	private static SupportWebServiceManager instance;

	private SupportWebServiceManager() {
		// Uses the application context, so the queue does not hold on to any single screen.
		requestQueue = Volley.newRequestQueue(DataUtils.getApplicationContext());
	}

	/**
	 * Creates the instance lazily on the first call; every later call returns that same object.
	 */
	public static SupportWebServiceManager getInstance() {
		if (instance == null) {
			instance = new SupportWebServiceManager();
		}
		return instance;
	}

	/**
	 * METHOD USED TO ADD NEW REQUESTS, THE PROVIDED REQUEST SHOULD LOOK LIKE:
	 * <p/>
	 * VolleyCustomStringRequest stringRequest = new
	 * VolleyCustomStringRequest("requestUrl", headers, listener,
	 * api.createWSErrorFromVolleyError) {
	 *
	 * @param request the configured and ready to use request
	 */
	public void addRequest(Request request) {

		// log method and url
		switch (request.getMethod()) {
		case Request.Method.GET:
			Log.d("TAG", "GET " + request.getUrl());
			break;
		case Request.Method.POST:
			Log.d("TAG", "POST " + " " + request.getUrl());
			try {
				byte[] body = request.getBody();
				Log.d("TAG", "BODY " + (body == null ? "" : EncodingUtils.getString(body, "BASE64")));
			} catch (AuthFailureError e) {
				e.printStackTrace();
			}
			break;
		case Request.Method.PUT:
			Log.d("TAG", "PUT " + request.getUrl());
			try {
				byte[] body = request.getBody();
				Log.d("TAG", "BODY " + (body == null ? "" : EncodingUtils.getString(body, "BASE64")));
			} catch (AuthFailureError e) {
				e.printStackTrace();
			}
			break;
		case Request.Method.DELETE:
			Log.d("TAG", "DELETE " + request.getUrl());
			break;
		default:
			break;
		}

		// log headers, without the authorization value
		Map<String, String> headersMap;
		try {
			headersMap = request.getHeaders();

			Set<String> headerMapKeySet = headersMap.keySet();

			for (String key : headerMapKeySet) {
				// Authorization values are logged as <hidden> so credentials stay out of logcat;
				// header names are matched case-insensitively.
				Log.d("TAG", key + " :" + ("Authorization".equalsIgnoreCase(key) ? "<hidden>" : headersMap.get(key)));
			}

		} catch (AuthFailureError e1) {
			e1.printStackTrace();
		}

		// With a backoff multiplier of 1, Volley grows the timeout by itself on each retry: 30 s
		// for the first try, then 60 s for the one retry.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));// setting the max number of retries to 1 and the
																	// timeout to 30 seconds
		requestQueue.add(request);
	}

	/**
	 * METHOD USED TO CANCEL THE REQUESTS FOR ASPECIFIC TAG
	 * 
	 * @param tag
	 *            the tag of the requests that you want to cancel.
	 */
	public void cancelRequestsForTag(Object tag) {
		// Cancels only the requests whose tag equals this object; requests under other tags keep
		// running.
		requestQueue.cancelAll(tag);
	}

	/**
	 * METHOD TO BUILD A WSERROR FROM A VOLLEYERROR
	 * 
	 * @param error
	 *            the error needed to transform
	 */

	public static WSError createWSErrorFromVolleyError(VolleyError error) {
		WSError e;

		Log.d("TAG", "ERROR");
		Log.d("TAG", "ERROR: " + error.toString());

		// The instanceof test also rejects null. Errors without an HTTP reply, such as timeouts or
		// no connection, give status -1.
		if (error.networkResponse instanceof NetworkResponse) {
			NetworkResponse response = error.networkResponse;
			// Only the HTTP status code is carried over; the message stays null.
			e = new WSError(response.statusCode, null);

		} else {
			e = new WSError(-1, null);
		}
		return e;
	}

	/**
	 * METHOD TO FORMAT THE REQUEST HEADERS
	 * 
	 */
	public static Map<String, String> httpHeaders(String authorization, String accept, String contentType) {
		// Null arguments add no header, so three nulls give an empty map.
		Map<String, String> headers = new HashMap<String, String>();
		if (authorization != null) {
			headers.put("Authorization", authorization);
		}
		if (accept != null) {
			headers.put("Accept", accept);
		}
		if (contentType != null) {
			headers.put("Content-Type", contentType);
		}
		return headers;
	}
}
