/*
 * Interprets the reply to setting a fulfillment time and reports at most one message through
 * putFulfillmentTimeCallback. handleResponse sends 200, 409 and 400, 404 or 500 into parse. For
 * 200 and 409, parse scans the Messages array and fills the inherited errorMessage from the
 * highest-priority shopping-rule message. The other error codes forward errorMessage unchanged.
 * JSON failures, and every other code except 403, are reported with a null message.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.callback.CheckoutCallbackDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FulfillmentPutTimeParser extends MainJSONParser {
	private CheckoutCallbackDelegate delegate;	
	
	private final static String MESSAGE_TAG = "Messages";
	
	private final static String CODE_TAG = "Code";
	private final static String TEXT_TAG = "Text";

	public FulfillmentPutTimeParser(CheckoutCallbackDelegate dl){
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
		 }else if(responseCode ==409){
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
			 delegate.putFulfillmentTimeCallback(null, responseCode);
		 }
	}
	
	
	@Override
	public void parse(HttpResponse httpResponse) throws JSONException,
			IOException {
		super.parse(httpResponse);
		if(responseCode==200 || responseCode==409){		
			// One code and text pair is kept per severity; a later message of the same severity
			// overwrites the earlier pair.
			String mesage_code = null; 
			String message_text = null;
			String mesage_code_warning = null; 
			String message_text_warning = null;
			String mesage_code_info  = null; 
			String message_text_info  = null;
			
			JSONObject baseObject = new JSONObject(read(httpResponse.getEntity().getContent()));
			//Messages
			if(baseObject.has(MESSAGE_TAG)&& !baseObject.isNull(MESSAGE_TAG)){
				JSONArray messageArray= baseObject.getJSONArray(MESSAGE_TAG);
				for(int i=0; i<messageArray.length(); i++){
					JSONObject messageJSONObject = messageArray.getJSONObject(i);
					if(messageJSONObject.has(CODE_TAG)&&
					   messageJSONObject.has(TEXT_TAG)){
						// A fresh ErrorMessage replaces the inherited one for every message that
						// has both Code and Text, including codes outside the three rule types. So
						// if only unknown codes appear, the delegate gets an empty ErrorMessage.
						errorMessage = new ErrorMessage();
						if(messageJSONObject.getString(CODE_TAG).equals("ShoppingRuleError")){
						   mesage_code =messageJSONObject.getString(CODE_TAG);
						   message_text = messageJSONObject.getString(TEXT_TAG);
						}else if(messageJSONObject.getString(CODE_TAG).equals("ShoppingRuleWarning")){
							  mesage_code_warning =messageJSONObject.getString(CODE_TAG);
							  message_text_warning = messageJSONObject.getString(TEXT_TAG);
						}else if(messageJSONObject.getString(CODE_TAG).equals("ShoppingRuleInfo")){
							mesage_code_info =messageJSONObject.getString(CODE_TAG);
							message_text_info = messageJSONObject.getString(TEXT_TAG);
						}
					}
				}
				// Error beats warning, which beats info. For example, for Messages holding a
				// ShoppingRuleWarning and a ShoppingRuleError, in either order, the error's text
				// and code are reported.
				if(mesage_code!=null){
					errorMessage.setText(message_text);
					errorMessage.setCode(mesage_code);
				}else if(mesage_code_warning!=null){
					errorMessage.setText(message_text_warning);
					errorMessage.setCode(mesage_code_warning);
				}else if(mesage_code_info!=null){
					errorMessage.setText(message_text_info );
					errorMessage.setCode(mesage_code_info );
				}
			}			
			// If Messages is absent or null, errorMessage is passed on without being touched here.
			delegate.putFulfillmentTimeCallback(errorMessage, responseCode);
		}else if(responseCode !=403){
			delegate.putFulfillmentTimeCallback(errorMessage, responseCode);
		}

	}

	@Override
	public void connectionFailed() {
		delegate.putFulfillmentTimeCallback(null, responseCode);
	}

}
