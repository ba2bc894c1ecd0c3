/*
 * Handles the reply to saving payment details and reports it to a PaymentCallbackDelegate.
 * handleResponse runs the superclass handling first, then branches on responseCode. It parses the
 * body for 200, 400, 404 and 500, gives no callback for 403, and reports only the code for any
 * other status. parse pulls the authorize-payment link from a 200 body, and a JSONException falls
 * back to connectionFailed.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.PaymentLinks;
import com.altario.access.webservice.s2g.callback.PaymentCallbackDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PutPaymentParser is used when the user is attempting to save payment details.
 */
public class PutPaymentParser extends MainJSONParser{
	private PaymentCallbackDelegate delegate;

	private String LINKS_TAG = "Links";
	private String REL_TAG = "Rel";
	private String URI_TAG = "Uri";
	
	private static final String CODE_TAG = "Code";
    private static final String TEXT_TAG = "Text";
    
	public PutPaymentParser(PaymentCallbackDelegate delegate) {
		super(delegate);

		this.delegate = delegate;
	}

	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		super.handleResponse(response);

		if(responseCode == 200){
			try {
				
				parse(response);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}	
		}
		else if(responseCode == 400 || responseCode == 404 || responseCode == 500){
			try {
				
				parse(response);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}	
		}
		else if(responseCode == 403){
			//No callback for 403
		}
		else{
			delegate.putPayment(responseCode);
		}
	}

	@Override
	public void parse(HttpResponse response) throws JSONException, IOException {
		super.parse(response);

		// Stays null when Links is missing or empty, so the delegate then gets null links. A
		// non-empty array yields an object even if no entry has the payment relation.
		PaymentLinks paymentLinks = null;
		if(responseCode == 200){
			
			JSONObject baseObject = new JSONObject(read(response.getEntity().getContent()));
			if(baseObject.has(LINKS_TAG)){
				JSONArray linksArray = baseObject.getJSONArray(LINKS_TAG);
				if(linksArray.length()>=1){
					paymentLinks = new PaymentLinks();
				}
				
				for(int i=0;i<linksArray.length();i++){
					JSONObject linkObject = linksArray.getJSONObject(i);
					
					if(linkObject.has(REL_TAG) && linkObject.has(URI_TAG)){
						String rel = linkObject.getString(REL_TAG);
						String uri = linkObject.getString(URI_TAG);
						// Only the "payment" relation is kept, and if it appears more than once
						// the last Uri wins.
						if(rel.equals("payment")){
							paymentLinks.setAuthorizePaymentLink(uri);
						}
					}
				}
				
				delegate.putPayment(paymentLinks, null,responseCode);
			}
			else{
				delegate.putPayment(null, null,responseCode);
			}
			
		}
		else if(responseCode == 403){
			//No callback for 403
   		}
		else{
			delegate.putPayment(null, errorMessage,responseCode);
		}
	}

	@Override
	public void connectionFailed() {
		delegate.putPayment(responseCode);
	}

}
