/*
 * Turns an HTTP reply into a list of Product objects and hands it to an AdsDelegate.
 * handleResponse accepts status 200 and feeds the body to the inherited SAX parse, whose callbacks
 * land in startElement and endElement. A Product start creates a fresh product, each known child
 * element collects its text into the inherited elementValue, and the matching end stores that text
 * on the product. endDocument then passes the finished list. A non-200 status or a parse failure
 * reaches the same delegate method with a null list and a LogData, with the last flag true only
 * when connectionFailed is the path.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.Product;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.AdsDelegate;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Ad Landing page products data parsing class for XML
 *
 */
public class AdLandingPageProductsParser extends XMLParser {

    /** The delegate. */
    private AdsDelegate delegate;

    /** The list of products returned from server call. */
    private ArrayList<Product> products;

    /** The current product object that some values are being assigned to. */
    private Product product;

    // Element identifiers
    /** The PRODUCT element. */
    private static final String PRODUCT_ELEMENT = "Product";

    /** The ID element. */
    private static final String ID_ELEMENT = "Id";
    
    /** The BRAND element. */
    private static final String BRAND_ELEMENT = "Brand";

    /** The NAME element. */
    private static final String NAME_ELEMENT = "Name";

    /** The DESCRIPTION element. */
    private static final String DESCRIPTION_ELEMENT = "Description";

    /** The CATEGORY ID element. */
    private static final String CATEGORY_ID_ELEMENT = "CategoryId";
    
    /** The SIMAGE element. */
    private static final String SIMAGE_ELEMENT = "SImage";

    /** The LIMAGE element. */
    private static final String LIMAGE_ELEMENT = "LImage";

    /** The HTTP response code. */
    private int responseCode = -1;

    /**
     * The list is created once and never cleared, so a second parse on this instance would add to
     * the first one's products.
     */
    public AdLandingPageProductsParser(AdsDelegate delegate) {
        super();
        this.delegate = delegate;
        this.products = new ArrayList<Product>();
    }

    @Override
    public void handleResponse(HttpResponse response) throws IOException {

        // Kept in a field because connectionFailed and endDocument run later and report this same
        // code; until this line runs it holds -1.
        this.responseCode = response.getStatusLine().getStatusCode();
        
        if (responseCode == 200) {

            HttpEntity responseEntity = response.getEntity();

            // With status 200 but no entity, nothing is parsed and this method makes no delegate
            // call.
            if (responseEntity != null) {

                try {
                    // Parsing drives startElement, endElement and endDocument on this object, so
                    // the success callback fires from inside this call. IOException from reading
                    // is not caught here and leaves through the method's throws clause.
                    super.parse(responseEntity);
                } catch (IllegalStateException e) {
                    // Each caught failure type is handled the same way: connectionFailed sends a
                    // null list with the flag set, then the trace is printed.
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
            // Frame 0 of a freshly created exception is this method. The log therefore carries
            // this line and a label such as "com.altario...AdLandingPageProductsParser
            // handleResponse".
            LogData logData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
            // Replies other than 200 are not parsed; the delegate gets a null list and the
            // received code, with the flag false, unlike the connectionFailed path.
            this.delegate.getAdLandingPageProductsCallBack(null, responseCode, logData, false);
        }
    }

    @Override
    public void connectionFailed() {
        // Reports responseCode as it stands, so a failure before handleResponse has stored a code
        // delivers -1.
        Exception e = new Exception();
        LogData logData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
        this.delegate.getAdLandingPageProductsCallBack(null, responseCode, logData, true);
    }

    @Override
    public void startElement(String uri, String localName, String qName,

    Attributes attributes) throws SAXException {
        // Every product built here gets the fixed source and item type before its child values
        // arrive; the element's attributes are ignored.
        if (localName.equals(PRODUCT_ELEMENT)) {
            this.product = new Product();
            product.setSource("ShoppingApp");
            product.setItemType(2);
        } else if (localName.equals(ID_ELEMENT) || localName.equals(BRAND_ELEMENT) || localName.equals(NAME_ELEMENT) || localName.equals(DESCRIPTION_ELEMENT) || localName.equals(CATEGORY_ID_ELEMENT) || localName.equals(SIMAGE_ELEMENT) || localName.equals(LIMAGE_ELEMENT)) {
            // Any of the seven known child elements clears elementValue, so endElement reads only
            // this element's text and not leftovers from a previous one.
            this.recordValue = true;
            this.elementValue = "";
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (localName.equals(PRODUCT_ELEMENT)) {
            // Adds the product as it stands at its closing tag; a child missing from the XML
            // leaves that setter uncalled.
            this.products.add(product);
        } else if (localName.equals(ID_ELEMENT)) {
            this.recordValue = false;
            // Long.parseLong throws NumberFormatException on empty or non-numeric text such as
            // "12a"; that type is not among those caught in handleResponse, so it propagates out
            // instead of reaching connectionFailed.
            this.product.setIdMwg(Long.parseLong(this.elementValue));
        } else if (localName.equals(BRAND_ELEMENT)) {
            this.recordValue = false;
            this.product.setBrand(this.elementValue);
        } else if (localName.equals(NAME_ELEMENT)) {
            this.recordValue = false;
            this.product.setName(this.elementValue);
        } else if (localName.equals(DESCRIPTION_ELEMENT)) {
            this.recordValue = false;
            this.product.setDescription(this.elementValue);
        } else if (localName.equals(CATEGORY_ID_ELEMENT)) {
            this.recordValue = false;
            this.product.setCategoryId(Long.parseLong(this.elementValue));
        } else if (localName.equals(SIMAGE_ELEMENT)) {
            this.recordValue = false;
            // SImage goes to the thumbnail URL and LImage to the full image URL.
            this.product.setImageUrlThumbnail(this.elementValue);
        } else if (localName.equals(LIMAGE_ELEMENT)) {
            this.recordValue = false;
            this.product.setImageUrl(this.elementValue);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // A document with no Product elements still delivers an empty list here rather than null;
        // only the failure paths pass null.
        this.delegate.getAdLandingPageProductsCallBack(this.products, responseCode, null, false);
    }
}
