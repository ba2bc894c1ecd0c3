/*
 * Reports the status of a remove-coupon-from-card request through removeCouponFromCardCallback.
 * The Coupon and both shopping-list flags given at construction go back to the delegate along with
 * the result. A 200 means success, with a null LogData. Any other status, or a connection failure,
 * carries a LogData that names this class and method, and only connectionFailed sets the last flag
 * to true. The body is never parsed.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.DigitalCouponsDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DigitalCouponRemoveFromCardHandler extends XMLParser{

	private DigitalCouponsDelegate delegate;
	/**
	 * Stays -1 until handleResponse runs, so a failure before any response reports -1.
	 */
	private int responseCode = -1;
	private boolean fromShoppingList;
	private Coupon coupon;
	private boolean allCouponsFromSL;
	
	/**
	 * The coupon and both flags are stored unchanged and only handed back in the callbacks; this
	 * class never reads them.
	 */
	public DigitalCouponRemoveFromCardHandler(DigitalCouponsDelegate delegate, Coupon coupon, boolean fromShoppingList, boolean allCouponsFromSL){
		super();
		this.delegate = delegate;
		this.fromShoppingList = fromShoppingList;
		this.allCouponsFromSL = allCouponsFromSL;
		this.coupon = coupon;
	}
	
	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		responseCode = response.getStatusLine().getStatusCode();
		if(responseCode==200) {
			delegate.removeCouponFromCardCallback(coupon, fromShoppingList, allCouponsFromSL, responseCode, null, false);
		}
		else{
			// The first stack frame of a new Exception is this method, so the LogData holds this
			// line number and "ClassName handleResponse".
			Exception e = new Exception(); 
			LogData errorData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
			delegate.removeCouponFromCardCallback(coupon, fromShoppingList, allCouponsFromSL, responseCode, errorData, false);
		}
	}

	/**
	 * Element callbacks do nothing, because only the status code decides the outcome.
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
		LogData errorData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
		delegate.removeCouponFromCardCallback(coupon, fromShoppingList, allCouponsFromSL, responseCode, errorData, true);
	}
}
