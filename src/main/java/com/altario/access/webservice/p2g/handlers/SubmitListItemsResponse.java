/*
 * Reads the XML reply to a shopping list item submission and returns one Product per Item element
 * to a ShoppingListDelegate through submitItemsListCallback. handleResponse saves the HTTP status.
 * It hands a 200 body to the inherited SAX parse and reports other statuses with a LogData.
 * startElement and endElement fill the current Product, and endDocument delivers the collected
 * list. Parse errors go to connectionFailed, which reports with the last flag true.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.Product;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.ShoppingListDelegate;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for list items data received from the server in XML format
 */
public class SubmitListItemsResponse extends XMLParser {

	private static final String ITEM_ELEMENT = "Item";
	private static final String CLIENT_ID_ELEMENT = "ClientId";
	private static final String RESULT_ELEMENT = "Result";
	private static final String LIST_DATE_MODIFIED_ELEMENT = "ListDateModified";
	private static final String UPDATE_LIST_ELEMENT = "UpdateList";
	private static final String LIST_ITEM_ID_ELEMENT = "ListItemId";
	private Product product;
	/**
	 * Starts at -1, so a connectionFailed before any response is handled reports -1.
	 */
	private int responseCode = -1;
	private ShoppingListDelegate delegate;
	/**
	 * Created once in the constructor and never cleared; each parse adds to it.
	 */
	private ArrayList<Product> updatedProductList;

	public SubmitListItemsResponse(ShoppingListDelegate delegate){
		this.delegate = delegate;
		updatedProductList = new ArrayList<Product>();
	}

	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		responseCode = response.getStatusLine().getStatusCode();
		if (responseCode == 200) {
			HttpEntity entity = response.getEntity();
			// A 200 with no entity produces no callback, because neither endDocument nor
			// connectionFailed runs.
			if (entity != null) {		
				// Parse the XML response
				try {
					super.parse(entity);
				}  catch (IllegalStateException e) {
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
			LogData logData = new LogData(null,
					e.getStackTrace()[0].getLineNumber(), new StringBuffer(
							getClass().getName()).append(" ").append(
									e.getStackTrace()[0].getMethodName()));
			delegate.submitItemsListCallback(null, responseCode, logData, false);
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
		delegate.submitItemsListCallback(null, responseCode, logData, true);
	}

	@Override
	// the function responsible for retrieving the data from xml by tags
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals(ITEM_ELEMENT)) {
			// Each Item start creates a fresh Product, which the following ListItemId, ClientId
			// and Result values fill.
			product = new Product();
		} else if (localName.equals(LIST_ITEM_ID_ELEMENT)
				|| localName.equals(CLIENT_ID_ELEMENT)
				|| localName.equals(RESULT_ELEMENT)) {
			// elementValue is emptied here, so text from an earlier element does not carry into
			// this one when endElement reads it.
			recordValue = true;
			elementValue = "";
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(ITEM_ELEMENT)) {			
			// Products are added when their Item closes, so the list keeps document order.
			updatedProductList.add(product);
		} else if (localName.equals(LIST_ITEM_ID_ELEMENT)) {
			recordValue = false;
			product.setIdPig(elementValue);
		} else if (localName.equals(CLIENT_ID_ELEMENT)) {
			recordValue = false;
			try{
				// A ClientId that is not a decimal long, such as "abc" or empty text, is logged
				// and leaves the id unset while parsing goes on.
				product.setId(Long.parseLong(elementValue));
			}catch (NumberFormatException e) {
				e.printStackTrace();
			}	
		} else if (localName.equals(RESULT_ELEMENT)) {
			recordValue = false;
			product.setResult(elementValue);
		}
	}

	@Override
	public void endDocument () throws SAXException {
		// An empty list here means the reply held no Item elements; it is still delivered with the
		// flag false.
		delegate.submitItemsListCallback(updatedProductList, responseCode, null, false);
	}

}
