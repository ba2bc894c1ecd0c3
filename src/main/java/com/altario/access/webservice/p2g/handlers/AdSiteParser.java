/*
 * Reads the text of an XML reply's AdSite element and passes it to an AdsDelegate. handleResponse
 * parses only status 200 replies through the inherited SAX parse; startElement begins collecting
 * text at AdSite, and endElement hands the collected string to the delegate straight away, so
 * there is no list and no endDocument step. Non-200 replies and parse failures reach the same
 * callback with null and a LogData.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.AdsDelegate;

import java.io.IOException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Ad Site information parsing class for XML
 * 
 */
public class AdSiteParser extends XMLParser {

    /** The delegate. */
    private AdsDelegate delegate;

    // Element identifiers
    /** The AD SITE ELEMENT. */
    private static final String AD_SITE_ELEMENT = "AdSite";

    /** The HTTP response code. */
    private int responseCode = -1;

    public AdSiteParser(AdsDelegate delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void handleResponse(HttpResponse response) throws IOException {

        this.responseCode = response.getStatusLine().getStatusCode();
      

        // Only 200 is parsed; any other code is reported at once and the body is not read.
        if (responseCode == 200) {
            HttpEntity responseEntity = response.getEntity();

            if (responseEntity != null) {

                try {
                    // The success callback fires from endElement during this call, once for each
                    // AdSite element met; with no AdSite in the body, this class makes no success
                    // call.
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
            // The flag is false here; connectionFailed is the only path that sets it true.
            this.delegate.getAdSiteCallBack(null, responseCode, logData, false);
        }
    }

    @Override
    public void connectionFailed() {
        Exception e = new Exception();
        LogData logData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
        // responseCode is -1 if no reply has been handled yet.
        this.delegate.getAdSiteCallBack(null, responseCode, logData, true);
    }

    @Override
    public void startElement(String uri, String localName, String qName,

    Attributes attributes) throws SAXException {
        if (localName.equals(AD_SITE_ELEMENT)) {
            this.recordValue = true;
            // Starting from an empty string means an empty AdSite element delivers "" rather than
            // a stale value.
            this.elementValue = "";
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (localName.equals(AD_SITE_ELEMENT)) {
            this.recordValue = false;
            // Runs at each closing AdSite, so a body with two AdSite elements calls the delegate
            // twice, once with each value.
            this.delegate.getAdSiteCallBack(this.elementValue, responseCode, null, false);
        }
    }
}
