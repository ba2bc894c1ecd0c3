/*
 * Handles the response to placing an order and reports it through putOrderCallback as an Order, an
 * error message and the status code. Only a 201 has its body read into an Order, which includes a
 * map from link rel to uri. A 409, 400, 404 or 500 goes through parse to report the inherited
 * errorMessage. A 403 gets no callback, and other codes, 200 included, report nulls. Every
 * callback passes at most one of order and message.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.Order;
import com.altario.access.webservice.s2g.callback.OrderCallbackDelegate;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PutOrderParser extends MainJSONParser {
	
	private OrderCallbackDelegate delegate;
	
	// Tags
	private static final String CODE_TAG = "Code";
	private static final String DATE_PLACED_TAG = "DatePlaced";
	private static final String FULFILLMENT_DATE_TIME_TAG = "FulfillmentDateTime";
	private static final String FULFILLMENT_TYPE = "FulfillmentType";
	private static final String LINKS_TAG = "Links";
	private static final String ORDER_ID_TAG = "OrderId";
	private static final String ORDER_TOTAL_TAG = "OrderTotal";
	private static final String PRODUCT_TOTAL_TAG = "ProductTotal";
	private static final String REL_TAG = "Rel";
	private static final String STATUS_TAG = "Status";
	private static final String TEXT_TAG = "Text";
	private static final String URI_TAG = "Uri";
	
	public PutOrderParser(OrderCallbackDelegate delegate){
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
		// Success here is 201, not 200. A JSONException reports a null order with the code left at
		// 201, since no -1 reset is done.
		if(responseCode == 201){
			try {
				parse(response);
			} catch (JSONException e) {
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
			delegate.putOrderCallback(null, null, responseCode);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.altario.access.webservice.s2g.handlers.MainJSONParser#parse(org.apache.http.HttpResponse)
	 */
	@Override
	public void parse(HttpResponse response) throws JSONException, IOException {
		super.parse(response);
		if(responseCode == 201){
			JSONObject baseObject = new JSONObject(read(response.getEntity().getContent()));
			Order order = new Order();
			if(baseObject.has(ORDER_ID_TAG))
				order.setOrderID(baseObject.getString(ORDER_ID_TAG));
			if(baseObject.has(DATE_PLACED_TAG))
				order.setDatePlaced(baseObject.getString(DATE_PLACED_TAG));
			if(baseObject.has(STATUS_TAG))
				order.setStatus(baseObject.getString(STATUS_TAG));
			// FulfillmentDateTime becomes a date through DataUtils.datefromString with the pattern
			// yyyy-MM-dd'T'kk:mm:ss, where kk is the 1–24 hour-of-day field. The other order
			// fields stay as strings.
			if(baseObject.has(FULFILLMENT_DATE_TIME_TAG))
				order.setFulfillmentDateTime(DataUtils.datefromString(baseObject.getString(FULFILLMENT_DATE_TIME_TAG), "yyyy-MM-dd'T'kk:mm:ss"));
			if(baseObject.has(FULFILLMENT_TYPE))
				order.setFulfillmentType(baseObject.getString(FULFILLMENT_TYPE));
			if(baseObject.has(PRODUCT_TOTAL_TAG))
				order.setProductTotal(baseObject.getString(PRODUCT_TOTAL_TAG));
			if(baseObject.has(ORDER_TOTAL_TAG))
				order.setOrderTotal(baseObject.getString(ORDER_TOTAL_TAG));
			// Links become a map from rel to uri. Entries lacking Rel or Uri are skipped, and a
			// repeated Rel keeps the last Uri.
			if(baseObject.has(LINKS_TAG) && !baseObject.isNull(LINKS_TAG)){
				JSONArray linksArray = baseObject.getJSONArray(LINKS_TAG);
				HashMap<String, String> links = new HashMap<String, String>();
				for(int j  = 0; j < linksArray.length(); j ++){
					JSONObject linkObject = linksArray.getJSONObject(j);
					if(linkObject.has(REL_TAG) && linkObject.has(URI_TAG))
						links.put(linkObject.getString(REL_TAG), linkObject.getString(URI_TAG));
				}
				order.setLinks(links);
			}
			delegate.putOrderCallback(order, null, responseCode);
		}else if(responseCode != 403){
			delegate.putOrderCallback(null, errorMessage, responseCode);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.altario.access.webservice.s2g.handlers.MainJSONParser#connectionFailed()
	 */
	@Override
	public void connectionFailed() {
		// A failure callback carries neither order nor message, only the current responseCode.
		delegate.putOrderCallback(null, null, responseCode);
	}

}
