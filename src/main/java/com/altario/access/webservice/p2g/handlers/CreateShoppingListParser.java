package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.ShoppingListData;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.ShoppingListDelegate;

import java.io.IOException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The Class CreateShoppingListParser.
 */
public class CreateShoppingListParser extends XMLParser {

	/** The Constant ID_ELEMENT. */
	private static final String ID_ELEMENT = "Id";

	/** The Constant NAME_ELEMENT. */
	private static final String NAME_ELEMENT = "Name";

	/** The Constant SHOPPING_LIST_ELEMENT. */
	private static final String SHOPPING_LIST_ELEMENT = "ShoppingList";

	/** The shopping list. */
	private ShoppingListData shoppingList;

	/**
	 * This stays -1 until a response is received, so a connectionFailed() before that reports -1.
	 */
	private int responseCode = -1;

	/** The delegate. */
	private ShoppingListDelegate delegate;

	/**
	 * Instantiates a new creates the shopping list parser.
	 * 
	 * @param delegate
	 *            the delegate
	 */
	public CreateShoppingListParser(ShoppingListDelegate delegate) {
		super();
		this.delegate = delegate;
	}

	/*
	 * (non-Javadoc) @see
	 * com.altario.access.webservice.XMLParser#handleResponse
	 * (org.apache.http.HttpResponse)
	 */
	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		responseCode = response.getStatusLine().getStatusCode();
		if(responseCode == HttpStatus.SC_OK){
		HttpEntity e = response.getEntity();
		// With a 200 status but no entity, nothing is parsed and the delegate gets no callback.
		if (e != null) {
			try {
				// On success, the callback comes from endDocument(), not from this method.
				super.parse(e);
			} catch (IllegalStateException illegalStateException) {
				// Each parse failure goes to connectionFailed(), which reports a null list with
				// the last argument true.
				connectionFailed();
				illegalStateException.printStackTrace();
			} catch (ParserConfigurationException parserConfigurationException) {
				connectionFailed();
				parserConfigurationException.printStackTrace();
			} catch (SAXException saxException) {
				connectionFailed();
				saxException.printStackTrace();
			} catch (FactoryConfigurationError factoryConfigurationError) {
				connectionFailed();
				factoryConfigurationError.printStackTrace();
			}
		}
		
	}else{
		Exception ex = new Exception();
		LogData logData = new LogData(null, ex.getStackTrace()[0].getLineNumber(),
													 new StringBuffer( getClass()
													 .getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()));
		// A non-200 status reports a null list with the last argument false.
		delegate.createShoppingListCallback(null, responseCode, logData, false);
	}
	
	}

	@Override
	public void connectionFailed() {
		Exception ex = new Exception();
		LogData logData = new LogData(null, ex.getStackTrace()[0].getLineNumber(),
													 new StringBuffer( getClass()
													 .getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()));
		delegate.createShoppingListCallback(null, responseCode, logData, true);
	}

	/**
	 * Start element.
	 * 
	 * @param uri
	 *            the uri
	 * @param localName
	 *            the local name
	 * @param qName
	 *            the q name
	 * @param attributes
	 *            the attributes
	 * @throws SAXException
	 *             the sAX exception
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Each ShoppingList element starts a new object. If the document has several, only the
		// last one reaches the callback.
		if (localName.equals(SHOPPING_LIST_ELEMENT)) {
			shoppingList = new ShoppingListData();
		} else if (localName.equals(NAME_ELEMENT) || localName.equals(ID_ELEMENT)) {
			recordValue = true;
			// The buffer is cleared so text from an earlier Name or Id does not run into this one.
			elementValue = "";
		}
	}

	/**
	 * End element.
	 * 
	 * @param uri
	 *            the uri
	 * @param localName
	 *            the local name
	 * @param qName
	 *            the q name
	 * @throws SAXException
	 *             the sAX exception
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Name and Id are copied onto the current list when the element closes. Recording stops so
		// later text is not collected.
		if (localName.equals(NAME_ELEMENT)) {
			recordValue = false;
			shoppingList.setName(elementValue);
		} else if (localName.equals(ID_ELEMENT)) {
			recordValue = false;
			shoppingList.setId(elementValue);
		}
	}

	/**
	 * End document.
	 * 
	 * @throws SAXException
	 *             the sAX exception
	 */
	@Override
	public void endDocument() throws SAXException {
		// This runs only after the whole document has been parsed. It passes null if no
		// ShoppingList element appeared.
		delegate.createShoppingListCallback(shoppingList, responseCode, null, false);
	}
}
