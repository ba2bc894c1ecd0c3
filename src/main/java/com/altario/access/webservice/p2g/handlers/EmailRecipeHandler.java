/*
 * Reports the status of an email-recipe request through emailRecipeCallback without reading the
 * body. Statuses 200, 202 and 204 count as success, with a null LogData. Any other status, or a
 * connection failure, carries a LogData that names this class and method, and only
 * connectionFailed sets the last flag to true.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.RecipeDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EmailRecipeHandler extends XMLParser{

	private RecipeDelegate delegate;
	/**
	 * Stays -1 until handleResponse runs, so a connection failure before any response reports -1.
	 */
	private int responseCode = -1;
	
	public EmailRecipeHandler(RecipeDelegate delegate) {
		super();
		this.delegate = delegate;
	}
	
	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		responseCode = response.getStatusLine().getStatusCode();		
		if(responseCode == 200 || responseCode == 202 || responseCode == 204) {
			//success
			delegate.emailRecipeCallback(responseCode, null, false);
		}else{
			// A new Exception's first stack frame is this method, so the LogData records this line
			// and "ClassName handleResponse".
			Exception e = new Exception(); 
			LogData errorData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
			delegate.emailRecipeCallback(responseCode, errorData, false);
		}
	}

	@Override
	public void connectionFailed() {
		Exception e = new Exception(); 
		LogData errorData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
		delegate.emailRecipeCallback(responseCode, errorData, true);
	}

	/**
	 * The XML callbacks are empty, because the body is never parsed.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {	
	}

}
