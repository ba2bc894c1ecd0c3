/*
 * Reports the result of submitting a checkout delivery address through
 * putCheckoutDeliveryAddressCallback, which receives only a message and the inherited
 * responseCode. handleResponse sends 200 and 400, 404 or 500 into parse. parse reads no body of
 * its own: it passes a null message for 200 and errorMessage for the error codes.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CheckoutCallbackDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class DeliveryAddressParser extends MainJSONParser {
	private CheckoutCallbackDelegate delegate;	
	
	private boolean deliveryAddressError;
	
	private final static String CODE_TAG = "Code";
	private final static String TEXT_TAG = "Text";
	
	public DeliveryAddressParser(CheckoutCallbackDelegate dl){
		super(dl);
		this.delegate = dl;
	}

	

	@Override
	public void handleResponse(HttpResponse httpResponse) throws IOException {
		super.handleResponse(httpResponse);
		if(responseCode == 200){
			  try {
				parse(httpResponse);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}
		 }else if(responseCode ==400 ||
				 responseCode ==404 || 
				 responseCode ==500 ){
			 try {
					parse(httpResponse);
			 } catch (JSONException e) {
					connectionFailed();
					e.printStackTrace();
			 }
		 }else if(responseCode !=403){
			 delegate.putCheckoutDeliveryAddressCallback(null, responseCode);
		 }
	}
	
	@Override
	public void parse(HttpResponse httpResponse) throws JSONException,
			IOException {
		super.parse(httpResponse);
		if(responseCode==200){	
			delegate.putCheckoutDeliveryAddressCallback(null, responseCode);
		}else if(responseCode !=403){
			delegate.putCheckoutDeliveryAddressCallback(errorMessage, responseCode);
		}
		
	}



	@Override
	public void connectionFailed() {
		delegate.putCheckoutDeliveryAddressCallback(null, responseCode);
	}

}
