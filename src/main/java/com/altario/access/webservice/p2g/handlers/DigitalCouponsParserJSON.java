/*
 * Reads a coupon list from a JSON response and passes it to getCouponsCallback. handleResponse
 * checks for status 200 and calls parse. parse reads the body into a string, walks the "Coupons"
 * array, copies each present, non-null field into a new Coupon, and makes one callback with the
 * full list. Other statuses and JSON errors give a null list with a LogData; connectionFailed sets
 * the last flag to true.
 */
package com.altario.access.webservice.p2g.handlers;

import android.text.Html;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.access.webservice.JSONParser;
import com.altario.access.webservice.p2g.callback.DigitalCouponsDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DigitalCouponsParserJSON extends JSONParser {
	
	private DigitalCouponsDelegate delegate;
	
	/**
	 * Top-level key that holds the coupon array; the other keys are read from each array element
	 * or from its Category object.
	 */
	private static final String COUPONS_ELEMENT = "Coupons";		
	private static final String COUPON_ELEMENT = "Coupon";
	private static final String ID_ELEMENT = "Id";
	private static final String NAME_ELEMENT = "Name";
	private static final String VALUE_ELEMENT = "Value";
	private static final String SUMMARY_ELEMENT = "Summary";
	private static final String DESCRIPTION_ELEMENT = "Description";
	private static final String VENDOR_ELEMENT = "Vendor";
	private static final String EXPIRATION_DATE_ELEMENT = "ExpirationDate";
	private static final String IMAGE_URL_ELEMENT = "Image";
	private static final String BRAND_ELEMENT = "Brand";
	private static final String STATE_ELEMENT = "State";
	private static final String IS_REMOVABLE_ELEMENT = "IsRemovable";
	private static final String CATEGORY_ELEMENT = "Category";
	private static final String COUNT_ELEMENT = "Count";
	
	public DigitalCouponsParserJSON(DigitalCouponsDelegate delegate) {
    		super();
 		this.delegate = delegate;	
	}
    
	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		// responseCode is inherited from JSONParser, not declared in this class.
		responseCode = response.getStatusLine().getStatusCode();
		if(responseCode==200) {
			try {
				parse(response);
			} catch (JSONException e) {
				// A JSONException from parse, such as malformed JSON or a Category that is not an
				// object, is reported through connectionFailed, so the delegate sees the
				// network-failure flag.
				connectionFailed();
				e.printStackTrace();
			}
		}else{
			Exception e = new Exception(); 
			LogData errorData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
			delegate.getCouponsCallback(null, responseCode, errorData, false);
		}
	}

	@Override
	public void parse(HttpResponse httpResponse) throws JSONException, IOException {
		// The inherited read turns the body stream into the JSON text.
		InputStream in = httpResponse.getEntity().getContent();
		String jsonString = read(in);
		JSONObject baseObject = new JSONObject(jsonString);
		// The list is built fresh on each call, so it holds only this response's coupons. A
		// missing or null "Coupons" yields an empty list, not null.
		ArrayList<Coupon> couponsList = new ArrayList<Coupon>();
		
		if (baseObject.has(COUPONS_ELEMENT) && !baseObject.isNull(COUPONS_ELEMENT)) {
			JSONArray couponsArray = baseObject.getJSONArray(COUPONS_ELEMENT);
			for(int i = 0; i < couponsArray.length(); i++){  
				Coupon coupon = new Coupon();
				JSONObject couponObject = couponsArray.getJSONObject(i);
				// Each field is copied only when its key exists and is not JSON null; otherwise
				// the Coupon keeps its default value.
				if (couponObject.has(BRAND_ELEMENT) && !couponObject.isNull(BRAND_ELEMENT)) {
					coupon.setBrand(Html.fromHtml(couponObject.getString(BRAND_ELEMENT)).toString());
				}
				// Only presence is checked for Category. getJSONObject throws JSONException when
				// the value is null or not an object, and that aborts the whole parse.
				if (couponObject.has(CATEGORY_ELEMENT)) {
					JSONObject category = couponObject.getJSONObject(CATEGORY_ELEMENT);
					if (category.has(ID_ELEMENT) && !category.isNull(ID_ELEMENT)) {
						// getString coerces a numeric JSON value to text, so {"Id": 3} gives "3"
						// and then categoryId 3L.
						coupon.setCategoryId(Long.parseLong(category.getString(ID_ELEMENT)));
					}
					if (category.has(COUNT_ELEMENT) && !category.isNull(COUNT_ELEMENT)) {
						coupon.setCount(Integer.parseInt(category.getString(COUNT_ELEMENT)));
					}
				}
				if (couponObject.has(DESCRIPTION_ELEMENT) && !couponObject.isNull(DESCRIPTION_ELEMENT)) {
					coupon.setDescription(Html.fromHtml(couponObject.getString(DESCRIPTION_ELEMENT)).toString());
				}
				if (couponObject.has(EXPIRATION_DATE_ELEMENT) && !couponObject.isNull(EXPIRATION_DATE_ELEMENT)) {
					coupon.setExpirationDate(DataUtils.datefromString(couponObject.getString(EXPIRATION_DATE_ELEMENT), "yyyy-MM-dd'T'kk:mm:ss"));
				}
				if (couponObject.has(ID_ELEMENT) && !couponObject.isNull(ID_ELEMENT)) {
					// Integer.parseInt throws NumberFormatException on text such as "A1".
					// handleResponse catches only JSONException, so that exception leaves
					// handleResponse and no callback is made.
					coupon.setId(Integer.parseInt(couponObject.getString(ID_ELEMENT)));					
				}
				if (couponObject.has(IMAGE_URL_ELEMENT) && !couponObject.isNull(IMAGE_URL_ELEMENT)) {
					coupon.setImageUrl(couponObject.getString(IMAGE_URL_ELEMENT));
				}
				if (couponObject.has(IS_REMOVABLE_ELEMENT) && !couponObject.isNull(IS_REMOVABLE_ELEMENT)) {
					coupon.setIsRemovable(couponObject.getString(IS_REMOVABLE_ELEMENT));
				}
				if (couponObject.has(NAME_ELEMENT) && !couponObject.isNull(NAME_ELEMENT)) {
					coupon.setName(Html.fromHtml(couponObject.getString(NAME_ELEMENT)).toString());
				}
				if (couponObject.has(STATE_ELEMENT) && !couponObject.isNull(STATE_ELEMENT)) {
					coupon.setState(couponObject.getString(STATE_ELEMENT));
				}
				if (couponObject.has(SUMMARY_ELEMENT) && !couponObject.isNull(SUMMARY_ELEMENT)) {
					coupon.setSummary(couponObject.getString(SUMMARY_ELEMENT));
				}
				if (couponObject.has(VALUE_ELEMENT) && !couponObject.isNull(VALUE_ELEMENT)) {
					coupon.setValue(couponObject.getString(VALUE_ELEMENT));
				}
				if (couponObject.has(VENDOR_ELEMENT) && !couponObject.isNull(VENDOR_ELEMENT)) {
					coupon.setVendor(couponObject.getString(VENDOR_ELEMENT));
				}
				// Unlike the XML list parser, no item type or source is set and no Target key is
				// read.
				couponsList.add(coupon);
			}
		}
		// A single callback after the loop; a null LogData and a false flag mean success.
		delegate.getCouponsCallback(couponsList, responseCode, null, false);
	}

	@Override
	public void connectionFailed() {
		Exception e = new Exception(); 
		LogData errorData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
		// The last flag is true both for connection failures and for the JSON errors that
		// handleResponse routes here.
		delegate.getCouponsCallback(null, responseCode, errorData, true);
	}
}
