/*
 * Builds a Fulfillment from a 200 response and passes it to getFulfillmentCallback; the
 * Fulfillment holds a plain-text fulfillment message and a list of DistrictOption entries.
 * handleResponse routes 200 and 400, 404 or 500 into parse. Error codes forward errorMessage with
 * a null Fulfillment, and a JSONException on either path ends in connectionFailed with a null
 * message. The HTML-to-text step uses Android's Html class, so parsing depends on the Android
 * framework.
 */
package com.altario.access.webservice.s2g.handlers;

import android.text.Html;
import android.text.Spanned;

import com.altario.CircularData.s2g.data.DistrictOption;
import com.altario.CircularData.s2g.data.Fulfillment;
import com.altario.access.webservice.s2g.callback.CheckoutCallbackDelegate;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FulfillmentParser extends MainJSONParser {
	private  CheckoutCallbackDelegate delegate; 
	
	private static final String FULFILLMENT_MESSAGE_TAG = "FulfillmentMessage";
	
	private  static final String FULFILLMENT_MESSAGE_HTML_TAG = "FulfillmentMessageHtml";
	
	private static final String OPTIONS_TAG= "Options";
	
	private static final String REL_TAG = "Rel";
	
	private static final String URI_TAG = "Uri";
	
	private static final String TEXT_TAG = "Text";
	
	private static final String CODE_TAG = "Code";
	
	private static final String NAME_TAG ="Name";
	
	private static final String DATES_AVAILABLE_TAG ="DatesAvailableUri";
		
	
	//Constructor
	public FulfillmentParser(CheckoutCallbackDelegate dl){
		super(dl);
		this.delegate= dl;
	}
	
	@Override
	public void handleResponse(HttpResponse httpResponse) throws IOException{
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
		 delegate.getFulfillmentCallback(null, null, responseCode);
	 }
	}
	
	
	@Override
	public void parse(HttpResponse httpResponse) throws JSONException, IOException{
		super.parse(httpResponse);
		if (responseCode == 200){
			JSONObject baseObject= new JSONObject(this.read(httpResponse.getEntity().getContent()));
			Fulfillment fulfillment= new Fulfillment();

			if(baseObject.has(FULFILLMENT_MESSAGE_TAG)){
				//El text html requiere ser filtrado 
				String html = baseObject.getString(FULFILLMENT_MESSAGE_TAG);
				// Html.fromHtml interprets tags and entities, and toString keeps only the text, so
				// markup such as <b>Open</b> becomes Open.
				Spanned convertedString = Html.fromHtml(html);
				fulfillment.setFulfillmentMessage(convertedString.toString());
			
			}
			// Checked after FulfillmentMessage and written through the same setter, so when both
			// keys are present the HTML variant's text overwrites the plain one.
			if(baseObject.has(FULFILLMENT_MESSAGE_HTML_TAG)){
				//El text html requiere ser filtrado 
				String convertedString = 
					Html.fromHtml(baseObject.getString(FULFILLMENT_MESSAGE_HTML_TAG)).toString();
				fulfillment.setFulfillmentMessage(convertedString);				
			}						
			// Both has and isNull are checked, so a null Options value leaves the option list
			// unset instead of throwing.
			if(baseObject.has(OPTIONS_TAG)&&
				!baseObject.isNull(OPTIONS_TAG)){				
				JSONArray JSONArrayOptions= baseObject.getJSONArray(OPTIONS_TAG);
				ArrayList<DistrictOption> results 
							= new ArrayList<DistrictOption>();
			
				// One DistrictOption is created per array element, with Name and DatesAvailableUri
				// each copied only if present.
				for (int i=0; i < JSONArrayOptions.length(); i++)	{
					JSONObject opt = (JSONObject) JSONArrayOptions.get(i);
				    DistrictOption districtOption = new DistrictOption();
				    if(opt.has(NAME_TAG)){
				        districtOption.setName(opt.getString(NAME_TAG));
				    }
				    if(opt.has(DATES_AVAILABLE_TAG)){
				    	districtOption.setDatesLink(opt.getString(DATES_AVAILABLE_TAG));
				    }
				    results.add(districtOption);				
				}	
				fulfillment.setOptions(results);			
		    }		
			 //callback with no error 			
			delegate.getFulfillmentCallback(fulfillment, null, responseCode);			
	}else if(responseCode !=403){
		 delegate.getFulfillmentCallback(null, errorMessage, responseCode);
	 }
	 
  }
	
	@Override
	public void connectionFailed() {
		delegate.getFulfillmentCallback(null, null, responseCode);
	}
	
	

}
