/*
 * Requests a user's status timeline as XML, with the URL built from the screen name and count, and
 * sends it through WebServiceManager with no API key.
 */
package com.altario.access.webservice.p2g.apis;

import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.p2g.handlers.TwitterTimelineParser;

public class WSManagerTwitter {

	private static WSManagerTwitter instance;

	public static WSManagerTwitter getInstance() {
		if (instance == null) {
			instance = new WSManagerTwitter();
		}

		return instance;
	}

	/**
	 * TwitterTimelineParser is built without a delegate, unlike the parsers in the other API
	 * classes.
	 */
	public void getStatusTimeline(String userName, int count) {
		StringBuilder url = new StringBuilder("http://api.twitter.com/1/statuses/user_timeline.xml?screen_name=").append(userName).append(
				"&count=").append(count);

		WSHandler handler = new WSHandler(new TwitterTimelineParser());
		WebServiceManager.getInstance().getRequest(url.toString(), null, null, handler);
	}
}
