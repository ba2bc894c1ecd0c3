package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Product;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.s2g.callback.ProductCallbackDelegate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Stores the raw response body as the nutritional text of the product passed in. No XML is parsed;
 * the SAX callbacks do nothing.
 */
public class ProductNutritionalParser extends XMLParser {

    private ProductCallbackDelegate delegate;
    private Product product;

    /**
     * Stays -1 until handleResponse runs, so a failure reported before any response carries -1.
     */
    private int responseCode = -1;

    /*
        Constructor with two parameters, first sets delegate activity
        and second sets the product which details are modified to display nutritional
        information.
     */
    public ProductNutritionalParser(ProductCallbackDelegate delegate, Product product) {
        this.delegate = delegate;
        this.product = product;
    }

    /*
        If response code is valid (200) then store the server response as the
        product's nutritional information, else report the response code to the delegate.
     */
    @Override
    public void handleResponse(HttpResponse response) throws IOException {
        // Unlike the JSON parsers, every non-200 status, including 403, gets a callback with a
        // null product.
        responseCode = response.getStatusLine().getStatusCode();

        if (responseCode == 200) {
            try {
                String nutritionalString = read(response.getEntity().getContent());
                // Changes the caller's product and returns that same instance.
                product.setNutritional(nutritionalString);
                delegate.getProductNutritional(product, responseCode);
            } catch (IOException e) {
                // A read failure partway through the body reports a connection failure with the
                // 200 code still set.
                connectionFailed();
                e.printStackTrace();
            }
        } else
            delegate.getProductNutritional(null, responseCode);
    }

    /*
        If method is called then connection to the server has failed and failure
        response code is sent back to the caller.
     */
    @Override
    public void connectionFailed() {
        delegate.getProductNutritional(null, responseCode);
    }

    /**
     * This method is triggered when start element of XML is encountered
     */
    @Override
    public void startElement(String nsURI, String strippedName, String tagName, Attributes attributes) throws SAXException {
    }

    /**
     * This method is triggered when end element of XML is encountered
     */
    @Override
    public void endElement(String nsURI, String strippedName, String tagName) throws SAXException {
    }

    /**
     * This method reads data from InputStringReader into StringBuilder
     * object and returns it as a String object value, then returns the
     * value. Input is decoded as ISO-8859-1 and line breaks are dropped.
     */
    public String read(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        // readLine drops line terminators, so a body of "a\nb" is stored as "ab".
        BufferedReader r = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        // The stream is closed here and cannot be read again.
        is.close();
        return sb.toString();
    }
}
