/*
 * Turns the HTTP status of a load-coupon-to-card request into one loadCouponToCardCallback on the
 * delegate, and never reads the response body. A 200 passes a null LogData. Any other status
 * passes a LogData built from the current stack frame. connectionFailed reports the same way but
 * sets the last flag to true.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.DigitalCouponsDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DigitalCouponLoadToCardHandler extends XMLParser {

	private DigitalCouponsDelegate delegate;
	/**
	 * Stays -1 until handleResponse stores the status, so a connectionFailed call that comes
	 * before any response reports -1.
	 */
	private int responseCode = -1;
	
	public DigitalCouponLoadToCardHandler(DigitalCouponsDelegate delegate){
		super();
		this.delegate = delegate;
	}
	
	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		responseCode = response.getStatusLine().getStatusCode();
		if(responseCode==200) {
			delegate.loadCouponToCardCallback(responseCode, null, false);
		}
		else{
			// A new Exception's first stack frame is the method that created it, so the LogData
			// records this line and "fully.qualified.ClassName handleResponse".
			Exception e = new Exception(); 
			LogData errorData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
			delegate.loadCouponToCardCallback(responseCode, errorData, false);
		}
	}

	/**
	 * No XML elements are handled; only the status code affects the callback.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
	}

	@Override
	public void connectionFailed() {
		Exception e = new Exception(); 
		// Same stack-frame record as above, naming connectionFailed instead of handleResponse.
		LogData errorData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
		delegate.loadCouponToCardCallback(responseCode, errorData, true);
	}
}
