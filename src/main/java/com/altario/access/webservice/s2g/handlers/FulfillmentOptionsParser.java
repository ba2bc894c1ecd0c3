/*
 * Collects the fulfillment option links of a 200 response into a map from Rel to Uri and passes it
 * to getFulfillmentOptionsCallback. handleResponse sends 200 and 400, 404 or 500 to parse. A 200
 * always yields a map, which is empty when Links is absent or null. Error codes yield a null map
 * with errorMessage.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CheckoutCallbackDelegate;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FulfillmentOptionsParser extends MainJSONParser {
	private CheckoutCallbackDelegate delegate;
	
	private static final String LINKS_TAG = "Links";
	
	private static final String REL_TAG = "Rel";
	
	private static final String URI_TAG = "Uri";
	
	public FulfillmentOptionsParser(CheckoutCallbackDelegate dl) {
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
				// Only on the 200 path is responseCode replaced by -1 before connectionFailed, so
				// the delegate receives -1 for an unreadable success body, whereas the error-code
				// path keeps 400, 404 or 500.
				responseCode = -1;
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
			 delegate.getFulfillmentOptionsCallback(null, null, responseCode);
		 }
	}

	@Override
	public void parse(HttpResponse httpResponse) throws JSONException,
			IOException {
		super.parse(httpResponse);
		if(responseCode==200){	
			JSONObject baseObject = new JSONObject(read(httpResponse.getEntity().getContent()));
			if(baseObject.has(LINKS_TAG) && !baseObject.isNull(LINKS_TAG)){
				JSONArray linksJSONArray = baseObject.getJSONArray(LINKS_TAG);
				HashMap<String, String> optionsMap =  new HashMap<String, String>();
				for(int i=0; i<linksJSONArray.length(); i++){
					JSONObject linkJSONObject= linksJSONArray.getJSONObject(i);
					// Links missing Rel or Uri are skipped, and a repeated Rel keeps the last Uri.
					if(linkJSONObject.has(REL_TAG)&&
						linkJSONObject.has(URI_TAG)){
						optionsMap.put(linkJSONObject.getString(REL_TAG),
								              linkJSONObject.getString(URI_TAG));
					}
				}
				delegate.getFulfillmentOptionsCallback(optionsMap, errorMessage, responseCode);
			}else{
				// An empty map rather than null marks a successful response without links; null is
				// left for the error and failure callbacks.
				delegate.getFulfillmentOptionsCallback(new HashMap<String, String>(), errorMessage, responseCode);
			}
		}else if(responseCode !=403){
			delegate.getFulfillmentOptionsCallback(null, errorMessage, responseCode);
		}
		
	}

	@Override
	public void connectionFailed() {
		delegate.getFulfillmentOptionsCallback(null, null, responseCode);
		
	}

}
