/*
 * Turns the response of a checkout request into a Checkout object and hands it, or an error, to
 * the CheckoutCallbackDelegate. handleResponse runs first and routes 200, 400, 404 and 500 into
 * parse. parse builds the Checkout only for 200 and otherwise forwards the inherited errorMessage.
 * A JSONException on either path falls back to connectionFailed. Every callback carries the
 * inherited responseCode, and no branch in this class calls the delegate for 403.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Checkout;
import com.altario.access.webservice.s2g.callback.CheckoutCallbackDelegate;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutParser extends MainJSONParser {
	/**
	 * Typed as CheckoutCallbackDelegate so getCheckoutCallback can be called on it directly.
	 */
	private CheckoutCallbackDelegate delegate;
	
	private static final String INVOICE_TAG = "Invoice";
	
	private static final String VALUE_TAG = "Value";
	
	private static final String WORKFLOW_LINKS_TAG = "WorkflowLinks";
	
	private static final String REL_TAG = "Rel";
	
	private static final String URI_TAG = "Uri";
	
	public CheckoutParser(CheckoutCallbackDelegate dl){
		super(dl);
		this.delegate = dl;
	}

	@Override
	public void handleResponse(HttpResponse httpResponse) throws IOException {
		super.handleResponse(httpResponse);
		// Success and the three error codes share parse, because parse itself chooses between
		// building a result and reporting errorMessage.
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
			 delegate.getCheckoutCallback(null, null, responseCode);
		 }
	}
	

	
	@Override
	public void parse(HttpResponse httpResponse) throws JSONException, IOException {
		super.parse(httpResponse);
		if(responseCode==200){			
			JSONObject baseObject = new JSONObject(read(httpResponse.getEntity().getContent()));
			Checkout result= new Checkout();
		    
			//Invoices
			if(baseObject.has(INVOICE_TAG)&& !baseObject.isNull(INVOICE_TAG)){
				JSONArray invoiceJSONArray = baseObject.getJSONArray(INVOICE_TAG);
				result.setInvoices(parseInvoice(invoiceJSONArray));	
			}
			//workflowlinks
			if(baseObject.has(WORKFLOW_LINKS_TAG)&& !baseObject.isNull(WORKFLOW_LINKS_TAG)){
				JSONArray workflowLinksJSONArray = baseObject.getJSONArray(WORKFLOW_LINKS_TAG);
				HashMap<String, String> workflowLinks = new HashMap<String, String>();
				// Entries lacking Rel or Uri are skipped, and a repeated Rel overwrites the
				// earlier Uri; for example, two entries with Rel "next" keep only the second one's
				// Uri.
				for(int k=0; k< workflowLinksJSONArray.length(); k++){
					JSONObject workflowLinkJSONObject = workflowLinksJSONArray.getJSONObject(k);
					if(workflowLinkJSONObject.has(REL_TAG)&&
						workflowLinkJSONObject.has(URI_TAG))	{
						workflowLinks.put(workflowLinkJSONObject.getString(REL_TAG), workflowLinkJSONObject.getString(URI_TAG));
					}					
				}
				result.setWorkflowLinks(workflowLinks);
			}
			if(baseObject.has(VALUE_TAG)){
				result.setValue(baseObject.getString(VALUE_TAG));
			}
			
			delegate.getCheckoutCallback(result, null, responseCode);
		}else if(responseCode !=403){
			delegate.getCheckoutCallback(null, errorMessage, responseCode);
		}

		
		
		
		
	}
	
	@Override
	public void connectionFailed() {
		delegate.getCheckoutCallback(null, null, responseCode);
	}

}
