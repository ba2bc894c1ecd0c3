/*
 * Handles the checkout update response, reducing the body's Messages list to one ErrorMessage for
 * putCheckoutCallback. On 200 and 409, parse reads the body. A 400, 404 or 500 reports the
 * inherited errorMessage, and a 403 gets no callback. Other codes report null. A JSONException on
 * 200 changes the code to -1 before connectionFailed.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.callback.CheckoutCallbackDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PutCheckoutParser extends MainJSONParser {
		
	private CheckoutCallbackDelegate delegate;
	
	private static final String CODE_TAG = "Code";
	private static final String MESSAGE_TAG = "Messages";
	private static final String TEXT_TAG = "Text";
	
	public PutCheckoutParser(CheckoutCallbackDelegate delegate){
		super(delegate);
		this.delegate = delegate;
	}

	/*
	 * (non-Javadoc)
	 * @see com.altario.access.webservice.s2g.handlers.MainJSONParser#handleResponse(org.apache.http.HttpResponse)
	 */
	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		super.handleResponse(response);
		if(responseCode == 200){
			try {
				parse(response);
			} catch (JSONException e) {
				// Resetting to -1 lets the delegate tell a malformed success body apart from a
				// real 200; on the other codes the code is kept.
				responseCode = -1;
				connectionFailed();
				e.printStackTrace();
			}
		}else if(responseCode == 409){
			try {
				parse(response);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}
		}else if(responseCode == 400 || responseCode == 404 || responseCode == 500){
			try {
				parse(response);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}
		}else if(responseCode != 403){
			delegate.putCheckoutCallback(null, responseCode);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.altario.access.webservice.s2g.handlers.MainJSONParser#parse(org.apache.http.HttpResponse)
	 */
	@Override
	public void parse(HttpResponse response) throws JSONException, IOException {
		super.parse(response);
		// Messages are ranked error over warning over info. The highest kind present fills
		// errorMessage, and within one kind the last message wins. For example, Warning "A", Error
		// "B", Warning "C" gives code ShoppingRuleError with text "B".
		if(responseCode == 200 || responseCode == 409){
			String error = null;
			String error_text = null;
			String warning = null;
			String warning_text = null;
			String info = null;
			String info_text = null;
			JSONObject baseObject = new JSONObject(read(response.getEntity().getContent()));
			if(baseObject.has(MESSAGE_TAG) && !baseObject.isNull(MESSAGE_TAG)){
				JSONArray messageArray = baseObject.getJSONArray(MESSAGE_TAG);
				for(int i = 0; i < messageArray.length(); i ++){
					JSONObject messageJSONObject = messageArray.getJSONObject(i);
					if(messageJSONObject.has(CODE_TAG) && messageJSONObject.has(TEXT_TAG)){
						// A fresh ErrorMessage is made for every message that has both Code and
						// Text, even one whose Code matches none of the three kinds. If no kind
						// matched, it gets no text or code from this method. With no such messages
						// at all, errorMessage keeps its inherited value.
						errorMessage = new ErrorMessage();
						if(messageJSONObject.getString(CODE_TAG).equals("ShoppingRuleError")){
							error = messageJSONObject.getString(CODE_TAG);
							error_text = messageJSONObject.getString(TEXT_TAG);
						}
						else if(messageJSONObject.getString(CODE_TAG).equals("ShoppingRuleWarning")){
							warning = messageJSONObject.getString(CODE_TAG);
							warning_text = messageJSONObject.getString(TEXT_TAG);
						}else if(messageJSONObject.getString(CODE_TAG).equals("ShoppingRuleInfo")){
							info = messageJSONObject.getString(CODE_TAG);
							info_text = messageJSONObject.getString(TEXT_TAG);
						}
					}
				}
				if(error != null){
					errorMessage.setText(error_text);
					errorMessage.setCode(error);
				}else if(warning != null){
					errorMessage.setText(warning_text);
					errorMessage.setCode(warning);
				}else if(info != null){
					errorMessage.setText(info_text);
					errorMessage.setCode(info);
				}
			}
			// Both 200 and 409 hand over the ranked message, so a 200 can still carry a warning or
			// info.
			delegate.putCheckoutCallback(errorMessage, responseCode);
		}else if(responseCode != 403){
			delegate.putCheckoutCallback(errorMessage, responseCode);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.altario.access.webservice.s2g.handlers.MainJSONParser#connectionFailed()
	 */
	@Override
	public void connectionFailed() {
		delegate.putCheckoutCallback(null, responseCode);
	}
}
