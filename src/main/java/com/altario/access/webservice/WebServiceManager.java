/*
 * Runs HTTP requests one at a time in arrival order. Each request method builds an Apache request
 * with optional headers and appends it to requestsList, starting executeRequest only when the list
 * was empty. executeRequest runs the head on a background thread; its WSHandler then broadcasts
 * CONNECTION_FINISHED, and the receiver registered in the constructor removes the head and runs
 * the next. Log posts skip the queue and run at once on a separate client.
 */
package com.altario.access.webservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.util.Log;

import com.altario.CircularData.DataUtils;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WebServiceManager {

	/**
	 * Both timeouts are in milliseconds, 30 seconds each, and are applied to the params shared by
	 * both clients.
	 */
	public static final int TIMEOUT_SOCKET = 30000;
	public static final int TIMEOUT_CONNECTION = 30000;
	/**
	 * Broadcast action marking the end of the request at the head of the queue.
	 */
	public static final String CONNECTION_FINISHED = "connection_finished";

	private static WebServiceManager instance;
	private HttpClient mClient;
	/**
	 * Used only by postRequest calls with isLog set, and built with its own connection manager.
	 */
	private HttpClient logClient;
	private BroadcastReceiver connectionFinishedReceiver;
	private IntentFilter connectionFinishedFilter;
	/**
	 * FIFO of pending requests; index 0 is the one running, and it leaves the list only when the
	 * completion broadcast arrives.
	 */
	private ArrayList<WebServiceRequest> requestsList;
	private String userAgent;

	protected WebServiceManager() {

		HttpParams params;
		if (mClient == null) {
			params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);

			// When getVersionNumber returns 8, both clients come from AndroidHttpClient; otherwise
			// each gets a DefaultHttpClient with its own thread-safe connection manager.
			if (DataUtils.getVersionNumber() == 8) {
				mClient = AndroidHttpClient.newInstance("android");
				logClient = AndroidHttpClient.newInstance("android");
			} else {
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				// Maps the plain and TLS schemes to their default ports, 80 and 443.
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

				mClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
				logClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);

			}
		}
		if (requestsList == null)
			requestsList = new ArrayList<WebServiceRequest>();
		registerExecuteRequestReceiver();

		// Computed once and sent as User-Agent on every request built below.
		userAgent = composeUserAgent();
	}

	/**
	 * The first call builds the clients and registers the completion receiver.
	 */
	public static WebServiceManager getInstance() {
		if (instance == null)
			instance = new WebServiceManager();
		return instance;
	}

	/**
	 * METHOD USED FOR GET REQUESTS
	 * 
	 * @param url
	 * @param authorization
	 * @param accept
	 * @param handler
	 */

	public void getRequest(String url, String authorization, String accept, WSHandler handler) {
		HttpGet getRequest = new HttpGet(url);

		try {

			if (authorization != null) {
				getRequest.addHeader("Authorization", authorization);
			}
			if (accept != null) {
				getRequest.addHeader("Accept", accept);
			}
			if (userAgent != null) {
				getRequest.addHeader("User-Agent", userAgent);
			}

			requestsList.add(new WebServiceRequest(getRequest, handler, null));
			// Size 1 means the list was empty before this add, so nothing is running and execution
			// starts now; a second call made while the first runs sees size 2, and its request
			// waits for the completion broadcast.
			if (requestsList.size() == 1) {
				executeRequest();
			}
		} catch (Throwable e) {
			// Failures while building or enqueuing the request are reported to the handler as a
			// failed connection.
			e.printStackTrace();
			handler.connectionFailed();
		}
	}

	/**
	 * METHOD USED FOR POST REQUESTS
	 * 
	 * @param url
	 * @param accept
	 * @param body
	 * @param handler
	 */
	public void postRequest(String url, String authorization, String accept, String contentType, final String body, final WSHandler handler, boolean isLog) {
		final HttpPost postRequest = new HttpPost(url);

		try {
			// The body is sent as UTF-8. A null body leaves the request without an entity.
			if (body != null)
				postRequest.setEntity(new StringEntity(body, "UTF-8"));

			if (authorization != null) {
				postRequest.addHeader("Authorization", authorization);
			}
			if (accept != null) {
				postRequest.addHeader("Accept", accept);
			}
			if (contentType != null) {
				postRequest.addHeader("Content-Type", contentType);
			}
			if (userAgent != null) {
				postRequest.addHeader("User-Agent", userAgent);
			}
			// Log posts bypass requestsList and execute at once on logClient in their own thread,
			// so they neither wait for queued requests nor hold them up.
			if (isLog) {
				Thread background = new Thread(new Runnable() {
					public void run() {
						try {
							logClient.execute(postRequest, handler);
						} catch (Exception e) {
							e.printStackTrace();
							handler.connectionFailed();
						}
					}
				});
				background.start();
			} else {
				// The body string is stored only for the debug log in executeRequest; the entity
				// set above is what is sent.
				requestsList.add(new WebServiceRequest(postRequest, handler, body));
				if (requestsList.size() == 1) {
					executeRequest();
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
			handler.connectionFailed();
		}

	}

	/**
	 * METHOD USED FOR PUT REQUESTS
	 * 
	 * @param url
	 * @param accept
	 * @param body
	 * @param handler
	 */
	public void putRequest(String url, String authorization, String accept, String contentType, String body, WSHandler handler) {
		HttpPut putRequest = new HttpPut(url);

		try {
			if (body != null)
				putRequest.setEntity(new StringEntity(body, "UTF-8"));
			if (authorization != null) {
				putRequest.addHeader("Authorization", authorization);
			}
			if (accept != null) {
				putRequest.addHeader("Accept", accept);
			}
			if (contentType != null) {
				putRequest.addHeader("Content-Type", contentType);
			}
			if (userAgent != null) {
				putRequest.addHeader("User-Agent", userAgent);
			}
			requestsList.add(new WebServiceRequest(putRequest, handler, body));
			if (requestsList.size() == 1) {
				executeRequest();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			handler.connectionFailed();
		}
	}

	/**
	 * METHOD USED FOR DELETE REQUESTS
	 * 
	 * @param url
	 * @param accept
	 * @param handler
	 */
	public void deleteRequest(String url, String authorization, String accept, WSHandler handler) {
		HttpDelete deleteRequest = new HttpDelete(url);

		try {

			if (authorization != null) {
				deleteRequest.addHeader("Authorization", authorization);
			}
			if (accept != null) {
				deleteRequest.addHeader("Accept", accept);
			}
			if (userAgent != null) {
				deleteRequest.addHeader("User-Agent", userAgent);
			}
			requestsList.add(new WebServiceRequest(deleteRequest, handler, null));

			if (requestsList.size() == 1) {
				executeRequest();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			handler.connectionFailed();
		}
	}

	/**
	 * METHOD USED TO REGISTER A RECEIVER FOR THE ACTION connection_finished AND
	 * ALSO CREATE A FILTER FOR THAT ACTION. THIS METHOD IT IS CALLED ONLY ONE
	 * TIME IN CONSTRUCTOR
	 */
	private void registerExecuteRequestReceiver() {
		if (connectionFinishedReceiver == null) {
			connectionFinishedReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Removes the request that just finished, then starts the new head;
					// executeRequest does nothing if the list is now empty.
					if (!requestsList.isEmpty()) {
						requestsList.remove(0);
					}
					executeRequest();
				}
			};
		}
		if (connectionFinishedFilter == null) {
			connectionFinishedFilter = new IntentFilter(CONNECTION_FINISHED);
		}
		// With no handler given, onReceive runs on the main thread.
		DataUtils.getApplicationContext().registerReceiver(connectionFinishedReceiver, connectionFinishedFilter);
	}

	/**
	 * Each call starts a fresh thread for the current head; the head stays in the list until the
	 * receiver removes it.
	 */
	public void executeRequest() {
		if (requestsList != null) {

			if (!requestsList.isEmpty()) {
				Thread background = new Thread(new Runnable() {
					public void run() {
						try {
							String authorization = null;
							String accept = null;
							String contentType = null;

							// Only the first value of each header is read, and these values feed
							// just the debug log line below.
							if (requestsList.get(0).getHttpRequest().getHeaders("Authorization").length > 0) {
								authorization = requestsList.get(0).getHttpRequest().getHeaders("Authorization")[0].toString();
							}
							if (requestsList.get(0).getHttpRequest().getHeaders("Accept").length > 0) {
								accept = requestsList.get(0).getHttpRequest().getHeaders("Accept")[0].toString();
							}
							if (requestsList.get(0).getHttpRequest().getHeaders("Content-Type").length > 0) {
								contentType = requestsList.get(0).getHttpRequest().getHeaders("Content-Type")[0].toString();
							}
							if (DataUtils.isDebuggable()) {
								Log.d("TAG", requestsList.get(0).getHttpRequest().getMethod() + ": " + requestsList.get(0).getHttpRequest().getURI() + "\n " + authorization
										+ " " + accept + " " + contentType + " Body: " + requestsList.get(0).getRequestBody() + " User-Agent: " + userAgent);

							}

							// The handler parses the response and broadcasts completion, which
							// advances the queue.
							mClient.execute(requestsList.get(0).getHttpRequest(), requestsList.get(0).getHandler());

						} catch (Exception e) {
							// The head's handler is told the connection failed; for a WSHandler
							// whose parser is not an ErrorEventHandler this also broadcasts
							// completion, so the queue still advances.
							e.printStackTrace();
							if (!requestsList.isEmpty())
								requestsList.get(0).getHandler().connectionFailed();
						}
					}
				});
				background.start();
			}
		}
	}

	public static boolean isConnectedToInternet() {

		ConnectivityManager cm = (ConnectivityManager) DataUtils.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network counts as not connected.
		return ni != null ? ni.isConnected() : false;

	}

	public HttpClient getClient() {
		return mClient;
	}

	public ArrayList<WebServiceRequest> getRequestsList() {
		// Returns the live queue, not a copy.
		return requestsList;
	}

	public String composeUserAgent() {
		// Produces pipe-separated fields, for example "Android
		// OS|<release>|<brand>|<model>|Version:<app version>".
		StringBuilder userAgent = new StringBuilder();
		userAgent.append("Android OS");
		userAgent.append("|").append(Build.VERSION.RELEASE);
		userAgent.append("|").append(Build.BRAND);
		userAgent.append("|").append(Build.MODEL);
		userAgent.append("|").append("Version:").append(DataUtils.getApplicationVersion());
		return userAgent.toString();
	}

}
