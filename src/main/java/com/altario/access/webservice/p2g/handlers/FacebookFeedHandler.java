/*
 * Parses an RSS-style Facebook feed with SAX callbacks, builds one HTML page from its items and
 * broadcasts it. handleResponse checks the HTTP status and starts super.parse. The parse then
 * drives startElement and endElement, which fill one FacebookFeed per item into facebookFeedsList.
 * endDocument turns that list into HTML through doRender and renderPost, which share the feedsHtml
 * buffer. Each failure path broadcasts NTF_FACEBOOK_ERROR instead, with a server_response_error
 * extra only when the device is online.
 */
package com.altario.access.webservice.p2g.handlers;

import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.FacebookFeed;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.XMLParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The Class FacebookFeedHandler. Represents the parser of the Xml Feed obtained from the facebook link.
 */
public class FacebookFeedHandler extends XMLParser {
   
   /** Array for holding the FacebookFeed records. */
   private ArrayList<FacebookFeed> facebookFeedsList = new ArrayList<FacebookFeed>();
   /**
    * Shared by doRender and renderPost and never cleared, so a second rendering on the same
    * instance would append to the first page.
    */
   private StringBuilder feedsHtml = new StringBuilder();
   
   /** Current facebook feed. */
   private FacebookFeed facebookFeed;
   
   /**
    * True only between an item's start and end tags, so title, link, description and similar
    * channel-level elements never write into a feed object.
    */
   private boolean isItemElement;
   
   /**
    * Local names of the RSS elements read; FB_SHARE is the visible text of each post's share link.
    */
   private static final String ITEM_ELEMENT = "item", 
         GUID_ELEMENT = "guid", 
         TITLE_ELEMENT = "title", 
         LINK_ELEMENT = "link", 
         DESCRIPTION_ELEMENT = "description",
         PUB_DATE = "pubDate",
         AUTHOR_ELEMENT =  "author",
         DC_CREATOR_ELEMENT = "creator",
         FB_SHARE = "Share";
   
   /**
    * The true server_response_error extra is what separates a bad server answer from the offline
    * broadcast in connectionFailed.
    */
   private void unexpectedServerResponse() {
      Intent intent = new Intent(WSConstants.NTF_FACEBOOK_ERROR);
      intent.putExtra("server_response_error", true);
      DataUtils.getApplicationContext().sendBroadcast(intent);
   }
   
   @Override
   public void handleResponse(HttpResponse response) throws IOException {
      StatusLine statusLine = response.getStatusLine();
      // Any status other than 200 is reported as a server error and the body is not read.
      if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
         unexpectedServerResponse();
      } else {
         HttpEntity entity = response.getEntity();
         // With a 200 but no entity nothing is broadcast, so receivers get neither a result nor an
         // error.
         if (entity != null) {
            try {
               // Parsing runs the element callbacks below, and endDocument sends the result; any
               // parser failure is reported as a connection failure.
               super.parse(entity);
            } catch (IllegalStateException e) {
               connectionFailed();
               e.printStackTrace();
            } catch (ParserConfigurationException e) {
               connectionFailed();
               e.printStackTrace();
            } catch (SAXException e) {
               connectionFailed();
               e.printStackTrace();
            } catch (FactoryConfigurationError e) {
               connectionFailed();
               e.printStackTrace();
            }
         }
      }
   }
   
   @Override
   public void connectionFailed() {
      // Online means the request reached a server that answered badly; offline sends the same
      // action without the extra.
      if (WebServiceManager.isConnectedToInternet()) {
         unexpectedServerResponse();
      } else {
         Intent intent = new Intent(WSConstants.NTF_FACEBOOK_ERROR);
         DataUtils.getApplicationContext().sendBroadcast(intent);
      }
   }
   
   @Override
   public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      if (localName.equals(ITEM_ELEMENT)) {
                 // A new object per item, so fields of the previous item are not carried over.
                 facebookFeed = new FacebookFeed();
                 isItemElement = true;
      } else if (localName.equals(GUID_ELEMENT) ||
            localName.equals(TITLE_ELEMENT) ||
            localName.equals(LINK_ELEMENT) ||
            localName.equals(DESCRIPTION_ELEMENT) ||
            localName.equals(PUB_DATE) ||
            localName.equals(AUTHOR_ELEMENT) ||
            localName.equals(DC_CREATOR_ELEMENT)) {
         // Only these elements switch on text capture, and elementValue is emptied so text from an
         // earlier element does not leak in.
         recordValue = true;
         elementValue = "";
      }
   }
   
   @Override
   public void endElement(String uri, String localName, String qName) throws SAXException {
      if (localName.equals(ITEM_ELEMENT)) {
         isItemElement = false;
         // The item is added at its closing tag, after all of its child values have been set.
         facebookFeedsList.add(facebookFeed);
      } else if (localName.equals(GUID_ELEMENT)) {
         recordValue = false;
         if (isItemElement) {
              facebookFeed.setGuid(elementValue);
         }
      } else if (localName.equals(TITLE_ELEMENT)) {
         // Title, link and description are stored only inside an item; at channel level they are
         // skipped.
         if (isItemElement) {
            recordValue = false;
            facebookFeed.setTitle(elementValue);
         }
      } else if (localName.equals(LINK_ELEMENT)) {
         if (isItemElement){
            recordValue = false;
            facebookFeed.setLink(elementValue);
         }
      } else if (localName.equals(DESCRIPTION_ELEMENT)) {
         if (isItemElement) {
            recordValue = false;
            facebookFeed.setDescription(elementValue);
         }
      } else if (localName.equals(PUB_DATE)) {
         recordValue = false;
         if (isItemElement) {
              facebookFeed.setPubDate(elementValue);
         }
      } else if (localName.equals(AUTHOR_ELEMENT)) {
         recordValue = false;
         if (isItemElement) {
              facebookFeed.setAuthor(elementValue);
         }
      } else if (localName.equals(DC_CREATOR_ELEMENT)) {
         recordValue = false;
         if (isItemElement) {
              facebookFeed.setCreator(elementValue);
         }
      }
      
   }
   
   @Override
   public void endDocument() throws SAXException {
      Intent intent = new Intent(WSConstants.NTF_FACEBOOK_FEED_READY);
      // The whole page is sent as one string extra under the key "Result list".
      intent.putExtra("Result list", doRender(facebookFeedsList));
      DataUtils.getApplicationContext().sendBroadcast(intent);
      super.endDocument();
   }
   
   /**
    * This method constructs the HTML that will be later rendered by the widget.
    *
    * @param facebookFeedsList the facebook feeds list
    * @return the string
    */
   private String doRender(ArrayList<FacebookFeed> facebookFeedsList) {
      
      // Opens the page with a stylesheet from the app's assets, then the header and posts
      // containers.
      feedsHtml.append("<html><head>");
      feedsHtml.append("<link rel=\"stylesheet\" href=\"file:///android_asset/stream.css\" type=\"text/css\">");
      feedsHtml.append("</head>");
      feedsHtml.append("<body><font size='2'>");
      feedsHtml.append("<div id=\"header\">");
      feedsHtml.append("<div id=\"posts\">");
      
      // Posts are written in the order the items appeared in the feed.
      for(FacebookFeed facebookFeed : facebookFeedsList) {
         renderPost(facebookFeed);
      }
      
      feedsHtml.append("</div></body></html>");
      return feedsHtml.toString();
   }
   
   /**
    * This method constructs the post template for the HTML that will be later rendered by the widget.
    *
    * @param facebookFeed the facebook feed
    */
   private void renderPost(FacebookFeed facebookFeed) {
      // Reads the RFC 822 style pubDate, for example "Mon, 05 Mar 2012 14:30:00 GMT", and turns it
      // into relative text such as "2 hours ago" measured from now.
      Date pubDate = DataUtils.datefromString(facebookFeed.getPubDate(), "EEE, dd MMM yyyy HH:mm:ss z");
      long millis = pubDate.getTime();
      String formattedDate = DateUtils.getRelativeTimeSpanString(millis).toString();
      
      feedsHtml.append("<div class=\"post\">");
      feedsHtml.append("<b>");
      // Link and author are escaped because they come from the feed and are placed in an attribute
      // and in text.
      feedsHtml.append("<a href=\"" + htmlEncode(facebookFeed.getLink()) + "\">");
      feedsHtml.append(htmlEncode(facebookFeed.getAuthor()));
      feedsHtml.append("</a></b>" );
      feedsHtml.append("&nbsp;<span class=\"msg\">");
      // The description is not escaped, so its own markup, including its links, renders as HTML
      // after its relative links are rewritten.
      feedsHtml.append(constructFacebookUntrustedLink(facebookFeed.getDescription()));
      feedsHtml.append("</span>");
      feedsHtml.append("<div class=\"clear\"></div>");
      feedsHtml.append("<br />");
      feedsHtml.append("<div class=\"timestamp\">");
      feedsHtml.append(formattedDate);
      feedsHtml.append(" ' ");
      // Every post gets the same share link to the Facebook home page.
      feedsHtml.append("<a href=\"" + "http://facebook.com/" + "\">");
      feedsHtml.append(FB_SHARE);
      feedsHtml.append("</a></div>");
      feedsHtml.append("</div>");
   }
   
   /**
    * Encodes a plain text value for use inside HTML content or attributes.
    *
    * @param value the text value, may be null
    * @return the encoded text, or an empty string for null
    */
   private static String htmlEncode(String value) {
      // TextUtils.htmlEncode escapes <, >, &, " and '; a null value becomes an empty string, so a
      // missing field leaves an empty spot.
      return value == null ? "" : TextUtils.htmlEncode(value);
   }
   
   /**
    * Modifies the link in the description using Regular Expressions.  This is a
    * "hack" for making relative hyperlinks work in the widget.
    * @param description original string data from facebook feeds
    * @return a string with updated link
    */
   private String constructFacebookUntrustedLink(String description) {
      
      // The non-greedy group runs from just after the opening quote up to the first "</a>", so it
      // holds the URL, the rest of the tag and the link text.
      Pattern regexLink = Pattern.compile("<a href=\"(.*?)</a>");
      Matcher matchLink = regexLink.matcher(description);
      CharSequence old;
      CharSequence newLink;
      StringBuffer result = new StringBuffer();
      while (matchLink.find()) {
         if (matchLink.group(1).startsWith("/")) {
            String unknownLinkEnding = matchLink.group(1).substring(0, matchLink.group(1).indexOf("\""));
            String facebookUrl = "http://m.facebook.com";
            String correctfacebookLink = facebookUrl + unknownLinkEnding;
            old = unknownLinkEnding.subSequence(0, unknownLinkEnding.length() - 1);
            newLink = correctfacebookLink.subSequence(0, correctfacebookLink.length() - 1);
            // quoteReplacement keeps any $ or \ in the link text from being read as group
            // references.
            matchLink.appendReplacement(result, Matcher.quoteReplacement(
                  "<a href=\"" + newLink + matchLink.group(1).substring(old.length()) + "</a>"));
         }
      }
      // Copies the text after the last rewritten link, including any absolute links that were
      // skipped.
      matchLink.appendTail(result);
      return result.toString();
   }
}
