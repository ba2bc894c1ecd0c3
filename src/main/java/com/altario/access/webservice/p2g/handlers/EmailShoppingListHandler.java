/*
 * Reports the status of an email-shopping-list request through emailShoppingListCallback without
 * reading the body. Only 204 counts as success. A 200 or 202 is reported as an error, unlike in
 * the recipe handler. Errors carry a LogData that names this class and method, and only
 * connectionFailed sets the last flag to true.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.ShoppingListDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EmailShoppingListHandler extends XMLParser{

	private ShoppingListDelegate delegate;
	/**
	 * Stays -1 until a response arrives, so an early connectionFailed reports -1.
	 */
	private int responseCode = -1;
	
	public EmailShoppingListHandler(ShoppingListDelegate delegate) {
		super();
		this.delegate = delegate;
	}
	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		responseCode = response.getStatusLine().getStatusCode();
		
		if(responseCode==204) {
			//success
			delegate.emailShoppingListCallback(responseCode,null, false);
		}else{
			// The first stack frame of a new Exception is this method, so the LogData gets this
			// line and "ClassName handleResponse".
			Exception e = new Exception(); 
			LogData errorData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
			delegate.emailShoppingListCallback(responseCode,errorData, false);
		}
	}

	@Override
	public void connectionFailed() {
		Exception e = new Exception(); 
		LogData errorData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
		delegate.emailShoppingListCallback(responseCode,errorData, true);
	}
	
	/**
	 * Empty, because no XML body is read.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
	}
}
