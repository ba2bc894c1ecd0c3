/*
 * Parses the list of available fulfillment dates from a 200 response and delivers it as
 * FulfillmentDate objects through getFulfillmentDatesCallback. handleResponse routes 200 and 400,
 * 404 or 500 into parse. For 200, each entry of AvailableDates becomes one FulfillmentDate; for
 * the error codes, errorMessage is forwarded together with resultList. resultList is an instance
 * field filled by parse, so it is shared between calls on the same parser.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.FulfillmentDate;
import com.altario.access.webservice.s2g.callback.CheckoutCallbackDelegate;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FulfillmentDatesParser extends MainJSONParser {
	private CheckoutCallbackDelegate delegate;
	
	private static final String AVAILABLE_DATES_TAG = "AvailableDates";
	
	private static final String DATE_TAG = "Date";
	
	private static final String TIMES_AVAILABLE_URI = "TimesAvailableUri";
	
	
	/**
	 * Handed to DataUtils.datefromString, together with the pattern string, for every date entry.
	 */
	private SimpleDateFormat dateFormat;
	
	/**
	 * Created once in the constructor and only appended to, so a parser reused for a second 200
	 * response would return the earlier dates as well.
	 */
	private	ArrayList<FulfillmentDate> resultList;
	
	public FulfillmentDatesParser(CheckoutCallbackDelegate dl) {
		super(dl);
		this.delegate = dl;
		this.dateFormat =  new SimpleDateFormat();
		resultList = new ArrayList<FulfillmentDate>();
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
			 delegate.getFulfillmentDatesCallback(null, null, responseCode);
		 }
	}
	
	@Override
	public void parse(HttpResponse httpResponse) throws JSONException,
			IOException {
		super.parse(httpResponse);
		if(responseCode==200){	
			JSONObject baseObject = new JSONObject(read(httpResponse.getEntity().getContent()));
			
			if(baseObject.has(AVAILABLE_DATES_TAG)&& !baseObject.isNull(AVAILABLE_DATES_TAG)){
				JSONArray availableDatesJSONArray = baseObject.getJSONArray(AVAILABLE_DATES_TAG);
				// One FulfillmentDate is added per array element even when Date or
				// TimesAvailableUri is missing, so the result size equals the array length.
				for(int i=0; i<availableDatesJSONArray.length(); i++){
					JSONObject availableDateJSONObject = availableDatesJSONArray.getJSONObject(i);
					FulfillmentDate fulfillmentDates = new FulfillmentDate();
					if(availableDateJSONObject.has(DATE_TAG)){
						// The pattern uses kk, SimpleDateFormat's 1-24 hour-of-day field, with a
						// literal T between the date and the time.
						fulfillmentDates.setDate(DataUtils.datefromString(
							dateFormat, 
							availableDateJSONObject.getString(DATE_TAG),
							"yyyy-MM-dd'T'kk:mm:ss"));
					}
					if(availableDateJSONObject.has(TIMES_AVAILABLE_URI)){
						fulfillmentDates.setTimesAvailableUri(availableDateJSONObject.getString(TIMES_AVAILABLE_URI));
					}
					resultList.add(fulfillmentDates);
				}
				
			}
			delegate.getFulfillmentDatesCallback(resultList, null, responseCode);
		}else if(responseCode !=403){
			// On error codes resultList is passed rather than null, so the list is empty unless an
			// earlier parse filled it; connectionFailed passes null instead.
			delegate.getFulfillmentDatesCallback(resultList, errorMessage, responseCode);
		}
		
	}
	
	

	@Override
	public void connectionFailed() {
		delegate.getFulfillmentDatesCallback(null, null, responseCode);
	}

}
