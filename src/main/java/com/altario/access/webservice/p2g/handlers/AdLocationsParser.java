/*
 * Builds a map from ad location name to its action out of an XML reply and hands it to an
 * AdsDelegate. handleResponse accepts only status 200 and runs the inherited SAX parse.
 * startElement opens an AdLocation for each AdLocation element and readies text collection for
 * Name and Action; endElement copies that text onto the open object and queues the object in a
 * list. endDocument folds the list into the map before calling back, while non-200 replies and
 * parse failures call the same delegate method with a null map and a LogData.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.AdLocation;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.AdsDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * AdLocationsParser class parses a response from the server to get the result
 * of the data to populate Ad Locations. The information returned is used by the
 * client to identify where an ad is positioned in the app
 * 
 */
public class AdLocationsParser extends XMLParser {

    /** The delegate. */
    private AdsDelegate delegate;

    /** The list of Ad Locations returned from server call. */
    private ArrayList<AdLocation> adLocationList;

    /** The ad location object that some values are being assigned to. */
    private AdLocation adLocation;

    // Element identifiers
    /** The AD LOCATION ELEMENT. */
    private static final String AD_LOCATION_ELEMENT = "AdLocation";

    /** The AD LOCATION NAME ELEMENT. */
    private static final String AD_LOCATION_NAME_ELEMENT = "Name";

    /** The AD LOCATION ACTION ELEMENT. */
    private static final String AD_LOCATION_ACTION_ELEMENT = "Action";

    /** The HTTP response code. */
    private int responseCode = -1;

    /** Maps each ad location name to its action. */
    private HashMap<String, String> adLocParserHashTable;

    public AdLocationsParser(AdsDelegate delegate) {
        super();
        this.delegate = delegate;
        // Map and list are created once and never cleared, so a second parse on this instance
        // would add to the first one's entries.
        this.adLocParserHashTable = new HashMap<String, String>();
        this.adLocationList = new ArrayList<AdLocation>();
    }

    @Override
    public void handleResponse(HttpResponse response) throws IOException {

        this.responseCode = response.getStatusLine().getStatusCode();

        // Only 200 leads to parsing; any other code, other 2xx codes included, goes to the else
        // branch.
        if (responseCode == 200) {

            HttpEntity responseEntity = response.getEntity();

            if (responseEntity != null) {

                try {
                    // The parse callbacks end in endDocument, which makes the success call before
                    // this returns; IOException is not caught and leaves through the throws
                    // clause.
                    super.parse(responseEntity);
                } catch (IllegalStateException e) {
                    this.connectionFailed();
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    this.connectionFailed();
                    e.printStackTrace();
                } catch (SAXException e) {
                    this.connectionFailed();
                    e.printStackTrace();
                } catch (FactoryConfigurationError e) {
                    this.connectionFailed();
                    e.printStackTrace();
                }
            }
        } else {
            Exception e = new Exception();
            LogData logData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
            // Unparsed replies report the received code with the flag false; in this class only
            // connectionFailed sets it true.
            this.delegate.getAdLocationsCallBack(null, responseCode, logData, false);
        }
    }

    @Override
    public void connectionFailed() {
        Exception e = new Exception();
        LogData logData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
        // responseCode is -1 here if no reply has been handled yet.
        this.delegate.getAdLocationsCallBack(null, responseCode, logData, true);
    }

    @Override
    public void startElement(String uri, String localName, String qName,

    Attributes attributes) throws SAXException {
        // Matching uses localName only, without regard to nesting or namespace.
        if (localName.equals(AD_LOCATION_ELEMENT)) {
            this.adLocation = new AdLocation();
        } else if (localName.equals(AD_LOCATION_NAME_ELEMENT) || localName.equals(AD_LOCATION_ACTION_ELEMENT)) {
            this.recordValue = true;
            // Clearing elementValue stops text from the previous element carrying into this one.
            this.elementValue = "";
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (localName.equals(AD_LOCATION_ELEMENT)) {
            // Adds the object at its closing tag; a missing Name or Action leaves that setter
            // uncalled.
            this.adLocationList.add(adLocation);
        } else if (localName.equals(AD_LOCATION_NAME_ELEMENT)) {
            this.recordValue = false;
            this.adLocation.setName(this.elementValue);
        } else if (localName.equals(AD_LOCATION_ACTION_ELEMENT)) {
            this.recordValue = false;
            this.adLocation.setAction(this.elementValue);
        }
    }

    @Override
    public void endDocument() throws SAXException {

        for (AdLocation adLocationItem : this.adLocationList) {
            // Later entries overwrite earlier ones of the same name: locations Home with action A
            // and then Home with action B leave the map holding Home mapped to B.
            this.adLocParserHashTable.put(adLocationItem.getName(), adLocationItem.getAction());
        }

        // The delegate receives the map, not the list; an empty document yields an empty map, not
        // null.
        this.delegate.getAdLocationsCallBack(this.adLocParserHashTable, responseCode, null, false);
    }
}
