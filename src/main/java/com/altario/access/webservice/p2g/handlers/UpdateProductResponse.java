/*
 * Handles the reply to a single product update, which carries no body to parse, and reports
 * through updateSingleProductCallback. Only a 204 status counts as success. Any other status, 200
 * included, comes with a LogData, and connectionFailed does the same with the last flag true.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.Product;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.ShoppingListDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Single product update response handler
 */
public class UpdateProductResponse extends XMLParser {

	private ShoppingListDelegate delegate;
	/**
	 * The product given at construction goes back in every callback, whether the update succeeded
	 * or failed.
	 */
	private final Product updatedProduct;
	/**
	 * Starts at -1, so a connectionFailed before any response is handled reports -1.
	 */
	private int responseCode = -1;

	public UpdateProductResponse(ShoppingListDelegate delegate, Product productToUpdate){
		this.delegate = delegate;
		updatedProduct = productToUpdate;
	}

	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		responseCode = response.getStatusLine().getStatusCode();
		if (responseCode == 204) {		
			delegate.updateSingleProductCallback(updatedProduct, responseCode, null, false);
		} else {
			Exception e = new Exception();
			LogData logData = new LogData(null,
					e.getStackTrace()[0].getLineNumber(), new StringBuffer(
							getClass().getName()).append(" ").append(
									e.getStackTrace()[0].getMethodName()));
			delegate.updateSingleProductCallback(updatedProduct, responseCode, logData, false);
		}
	}

	@Override
	public void connectionFailed() {
		Exception e = new Exception();
		LogData logData = new LogData(
				null,
				e.getStackTrace()[0].getLineNumber(),
				new StringBuffer(getClass().getName()).append(" ").append(
						e.getStackTrace()[0].getMethodName()));
		delegate.updateSingleProductCallback(updatedProduct, responseCode, logData, true);
	}

	/**
	 * Left empty, since handleResponse never parses the body.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
	}

}
