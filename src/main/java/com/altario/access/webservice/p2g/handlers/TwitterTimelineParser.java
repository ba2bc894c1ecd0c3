/*
 * Parses an XML status timeline into Tweet objects and announces the outcome with app-wide
 * broadcasts instead of a delegate. handleResponse sends a 200 body to the inherited SAX parse.
 * startElement and endElement build one Tweet per status element, and endDocument broadcasts
 * NTF_TWEETS_READY with the list. Failures broadcast NTF_TWEETS_ERROR; the server_response_error
 * extra is added except when connectionFailed finds no internet connection.
 */
package com.altario.access.webservice.p2g.handlers;

import android.content.Intent;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Tweet;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.XMLParser;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for the twitter timeline
 */
public class TwitterTimelineParser extends XMLParser {

	private static final String TEXT_ELEMENT = "text";
	private static final String CREATED_ELEMENT = "created_at";
	private static final String ID_ELEMENT = "id";
	private static final String IN_REPLY_ELEMENT = "in_reply_to_screen_name";
	private static final String STATUS_ELEMENT = "status";
	private static final String SOURCE_ELEMENT = "source";

	/**
	 * Filled over the whole document and never cleared.
	 */
	protected ArrayList<Tweet> resultedTweetsList = new ArrayList<Tweet>();
	private Tweet mTweet;

	public TwitterTimelineParser() {
		super();
	}

	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();
			// A 200 without an entity broadcasts nothing.
			if (entity != null) {
				// Parse the XML response
				try {
					super.parse(entity);
				}  catch (IllegalStateException e) {
					this.unexpectedServerResponse();
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					this.unexpectedServerResponse();
					e.printStackTrace();
				} catch (SAXException e) {
					this.unexpectedServerResponse();
					e.printStackTrace();
				} catch (FactoryConfigurationError e) {
					this.unexpectedServerResponse();
					e.printStackTrace();
				}
			}
		} else {
			this.unexpectedServerResponse();
		}
	}

	@Override
	public void connectionFailed() {
		// With internet available the failure counts as a server problem. Without it, the
		// broadcast carries no extra, which lets receivers tell the two cases apart.
		if (WebServiceManager.isConnectedToInternet()) {
			this.unexpectedServerResponse();
		} else {
			DataUtils.getApplicationContext().sendBroadcast(
					new Intent(WSConstants.NTF_TWEETS_ERROR));
		}
	}

	/*
	 * Broadcasts a tweets error flagged as a server response error
	 */
	private void unexpectedServerResponse() {
		Intent intent = new Intent(WSConstants.NTF_TWEETS_ERROR);
		intent.putExtra("server_response_error", true);
		DataUtils.getApplicationContext().sendBroadcast(intent);
	}

	@Override
	// get the data of the retrieving tag
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals(STATUS_ELEMENT)) {
			mTweet = new Tweet();
		}
		// This check stands apart from the status check, so it runs for every element. The id text
		// is captured, but endElement never stores it.
		if (localName.equals(CREATED_ELEMENT) || localName.equals(ID_ELEMENT)
				|| localName.equals(TEXT_ELEMENT)
				|| localName.equals(IN_REPLY_ELEMENT)
				|| localName.equals(SOURCE_ELEMENT)) {
			recordValue = true;
			elementValue = "";
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(STATUS_ELEMENT)) {
			resultedTweetsList.add(mTweet);
		} else if (localName.equals(CREATED_ELEMENT)) {
			// Once a date is set, later created_at elements in the same Tweet are ignored. The
			// pattern expects text like "Wed Aug 27 13:08:45 +0000 2008".
			if (mTweet.getmDate() == null) {
				mTweet.setmDate(DataUtils.datefromString(elementValue,
						"EEE MMM dd HH:mm:ss Z yyyy"));
			}
		} else if (localName.equals(TEXT_ELEMENT)) {
			mTweet.setmContentString(elementValue);
		} else if (localName.equals(IN_REPLY_ELEMENT)) {
			mTweet.setInReply(elementValue);
		} else if (localName.equals(SOURCE_ELEMENT)) {
			mTweet.setSource(elementValue);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		Intent intent = new Intent(WSConstants.NTF_TWEETS_READY);
		// Receivers read the list from the extra keyed "Result list"; it holds every status
		// parsed, in document order.
		intent.putExtra("Result list", resultedTweetsList);
		DataUtils.getApplicationContext().sendBroadcast(intent);
	}
}
