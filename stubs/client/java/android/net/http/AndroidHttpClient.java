/*
 * Stand-in for the platform's android.net.http.AndroidHttpClient (removed in API 23): an Apache HttpClient
 * (httpclient 4.x DefaultHttpClient) that sends the given User-Agent. Only newInstance(String) is used.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

	private AndroidHttpClient() {
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient client = new AndroidHttpClient();
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return client;
	}
}
