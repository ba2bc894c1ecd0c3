/*
 * Reads the server's item id for a product that was just added, writes it onto the caller's
 * Product, and reports to a ShoppingListDelegate. handleResponse treats only status 201 as success
 * and runs the inherited SAX parse; startElement and endElement capture the ItemId text and store
 * it with setIdPig, and endDocument makes the success call. Every callback here, failures
 * included, passes the same Product object given to the constructor, whether or not an id was set
 * on it.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.Product;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.ShoppingListDelegate;

import java.io.IOException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The Class AddProductResponse is used to get the response of the add product
 * service.
 * 
 */
public class AddProductResponse extends XMLParser {

    /**
     * Name of the only element this parser reads.
     */
    private static final String ITEM_ID_ELEMENT = "ItemId";

    /** The delegate. */
    private ShoppingListDelegate delegate;

    /**
     * Held for the whole exchange: endElement changes it in place and every callback passes it
     * back.
     */
    private final Product product;

    /** The HTTP response code. */
    private int responseCode = -1;

    /**
     * Instantiates a new response handler.
     * 
     * @param delegate
     *            the delegate
     * @param product
     *            the product being added
     */
    public AddProductResponse(ShoppingListDelegate delegate, Product product) {
        super();
        this.delegate = delegate;
        this.product = product;
    }

    @Override
    public void handleResponse(HttpResponse response) throws IOException {

        responseCode = response.getStatusLine().getStatusCode();
        // Success here is 201, not 200; a 200 reply goes to the else branch and is reported with a
        // LogData.
        if (responseCode == 201) {
            HttpEntity responseEntity = response.getEntity();

            if (responseEntity != null) {

                try {
                    // On success the delegate is called from endDocument during this call.
                    super.parse(responseEntity);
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
        } else {
            Exception e = new Exception();
            LogData logData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
            // The product goes back without an id set by this class, together with the received
            // code and the LogData.
            delegate.addSingleProductCallback(product, responseCode, logData, false);
        }
    }

    @Override
    public void connectionFailed() {
        Exception e = new Exception();
        LogData logData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
        delegate.addSingleProductCallback(product, responseCode, logData, true);
    }

    @Override
    public void startElement(String uri, String localName, String qName,

    Attributes attributes) throws SAXException {
        if (localName.equals(ITEM_ID_ELEMENT)) {
            recordValue = true;
            elementValue = "";
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (localName.equals(ITEM_ID_ELEMENT)) {
            recordValue = false;
            // The id is stored as text with no parsing, so any content, an empty string included,
            // is accepted.
            product.setIdPig(elementValue);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // If the body had no ItemId element, this still reports success with the product
        // unchanged.
        delegate.addSingleProductCallback(product, responseCode, null, false);
    }
}
