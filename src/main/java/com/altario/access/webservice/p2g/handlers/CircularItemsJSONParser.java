/*
 * Turns a JSON circular page into a CircularPageItemIndex of Product objects and reports it to a
 * SpecialsDelegate through getCircularItemsCallback. handleResponse records the status and, on
 * 200, parse(HttpResponse) reads the body into a JSONObject and hands it to the public
 * parse(JSONObject). Callers that already hold the JSON can call that method directly after
 * setResponseCode. Each entry of Items becomes one Product, or one per child when it has a
 * non-empty ChildItems array. parseProduct maps the fields, orders the area rectangle's edges,
 * strips markup from text and turns the item type into a number. Non-200 statuses and JSON errors
 * end in callbacks with a null result and LogData, flagged false and true respectively.
 */
package com.altario.access.webservice.p2g.handlers;

import android.text.Html;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.AreaCoordinates;
import com.altario.CircularData.p2g.data.CircularPageItemIndex;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.Product;
import com.altario.access.webservice.JSONParser;
import com.altario.access.webservice.p2g.callback.SpecialsDelegate;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircularItemsJSONParser extends JSONParser {

	private SpecialsDelegate delegate;
	/**
	 * Declared here, it hides the responseCode field of JSONParser, so this is the value the
	 * callbacks of this class report. -1 stands until handleResponse or setResponseCode assigns
	 * it.
	 */
	private int responseCode = -1;

	private static final String AREA_COORDINATES_TAG = "AreaCoordinates";
	private static final String BRAND_TAG = "Brand";
	private static final String CATEGORY_ID_TAG = "CategoryId";
	private static final String CATEGORY_NAME_TAG = "CategoryName";
	private static final String DESCRIPTION_TAG = "Description";
	private static final String END_DATE_TAG = "EndDate";
	private static final String ID_TAG = "Id";
	private static final String IMAGE_FILE_TAG = "ImageFile";
	private static final String INTERNATIONAL_DISPLAY_END_DATE_TAG = "InternationalDisplayEndDate";
	private static final String INTERNATIONAL_END_DATE_TAG = "InternationalEndDate";
	private static final String INTERNATIONAL_START_DATE_TAG = "InternationalStartDate";
	private static final String ITEM_TYPE_TAG = "ItemType";
	private static final String ITEMS_TAG = "Items";
	private static final String PRICE_STRING_TAG = "PriceString";
	private static final String START_DATE_TAG = "StartDate";
	private static final String THUMBNAIL_FILE_TAG = "ThumbnailFile";
	private static final String TITLE_TAG = "Title";
	private static final String BOTTOM_TAG = "Bottom";
	private static final String TOP_TAG = "Top";
	private static final String LEFT_TAG = "Left"; 
	private static final String RIGHT_TAG = "Right";
	
	//CHILD ITEMS
	private static final String CHILD_ITEMS_TAG = "ChildItems";
	
	
	/**
	 * Needed when parse(JSONObject) is called directly, since that path never reads an HTTP status
	 * and otherwise reports -1 or the last stored code.
	 */
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public CircularItemsJSONParser(SpecialsDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		// Stored first because connectionFailed and every callback report it.
		responseCode = response.getStatusLine().getStatusCode();

		if (responseCode == HttpStatus.SC_OK) {

			try {
				parse(response);
			} catch (JSONException e) {

				e.printStackTrace();
				// A JSON error in the body or in any item is reported as a failure with flag true.
				// An IOException from reading the body propagates to the caller.
				connectionFailed();
			}

		} else {
			Exception ex = new Exception();
			LogData logData = new LogData(null, ex.getStackTrace()[0].getLineNumber(),
														 new StringBuffer( getClass()
														 .getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()));
			delegate.getCircularItemsCallback(null, responseCode, logData, false);
		}
	}

	@Override
	public void connectionFailed() {
		Exception ex = new Exception();
		LogData logData = new LogData(null, ex.getStackTrace()[0].getLineNumber(),
													 new StringBuffer( getClass()
													 .getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()));
		delegate.getCircularItemsCallback(null, responseCode, logData, true);
	}

	@Override
	protected void parse(HttpResponse httpResponse) throws JSONException, IOException {
		// The body must be a JSON object; a top-level array throws JSONException.
		JSONObject circularPageIndexJSONObject = new JSONObject(read(httpResponse.getEntity().getContent()));
		parse(circularPageIndexJSONObject);

	}

	/**
	 * Ends with a callback whenever no JSONException occurs. When this method is called directly,
	 * a JSONException reaches the caller and no callback is made.
	 */
	public void parse(JSONObject pageJSONObject) throws JSONException {
		CircularPageItemIndex circularPageItemIndex = new CircularPageItemIndex();

		if (pageJSONObject.has(ID_TAG)) {
			circularPageItemIndex.setId(pageJSONObject.getString(ID_TAG));

		}

		// Without an Items key the index is delivered with no item list set by this method.
		if (pageJSONObject.has(ITEMS_TAG)) {
			JSONArray itemsJSONArray = pageJSONObject.getJSONArray(ITEMS_TAG);
			ArrayList<Product> products = new ArrayList<Product>();
			Product product = null;

			for (int i = 0; i < itemsJSONArray.length(); i++) {
				JSONObject itemJSONObject = itemsJSONArray.getJSONObject(i);
				
				// CHECK IF THE ITEM HAS SUBITEMS
				if(itemJSONObject.has(CHILD_ITEMS_TAG)){
				
					// getJSONArray throws if ChildItems is JSON null or not an array, which fails
					// the whole page.
					JSONArray childItemsJSONArray = itemJSONObject.getJSONArray(CHILD_ITEMS_TAG);
					
					// WITHOUT CHILD ITEMS THE ITEM ITSELF IS THE PRODUCT, OTHERWISE EACH CHILD ITEM IS ONE
					if(childItemsJSONArray.length() == 0){
						product = parseProduct(itemJSONObject);
						products.add(product);
					}else{
						// When children exist, the parent item itself yields no product. For
						// example, three items where the second has two children and the third has
						// an empty ChildItems give 1 + 2 + 1 = 4 products. Only one level is
						// expanded, so ChildItems inside a child are ignored.
						for(int j = 0; j < childItemsJSONArray.length(); j++)
						{
							// Reusing itemJSONObject is harmless because the outer loop fetches a
							// fresh item on each pass.
							itemJSONObject = childItemsJSONArray.getJSONObject(j);
							product = parseProduct(itemJSONObject);
							products.add(product);
							
						}
						
						
					}
					
				

				}else{
					product = parseProduct(itemJSONObject);
					products.add(product);
				}

			}

			circularPageItemIndex.setItems(products);

		}

		delegate.getCircularItemsCallback(circularPageItemIndex, responseCode, null, false);

	}

	/**
	 * Every key is optional, and a missing one leaves the Product default. A present key of the
	 * wrong type, such as a non-numeric Id or CategoryId, throws JSONException and fails the whole
	 * page.
	 */
	private Product parseProduct(JSONObject itemJSONObject) throws JSONException {
		Product product = new Product();
		// Every product from this parser is tagged with the source "Circular".
		product.setSource("Circular");

		if (itemJSONObject.has(AREA_COORDINATES_TAG)) {
			JSONObject areaCoord = itemJSONObject.getJSONObject(AREA_COORDINATES_TAG);
			AreaCoordinates areaCoordinates = new AreaCoordinates();
			// Missing edges keep the initial values of AreaCoordinates, and those values still
			// take part in the comparisons below.
			if (areaCoord.has(BOTTOM_TAG)) {
				areaCoordinates.setBottom(areaCoord.getInt(BOTTOM_TAG));
			}
			if (areaCoord.has(TOP_TAG)) {
				areaCoordinates.setTop(areaCoord.getInt(TOP_TAG));
			}
			if (areaCoord.has(LEFT_TAG)) {
				areaCoordinates.setLeft(areaCoord.getInt(LEFT_TAG));	
			
			}
			if (areaCoord.has(RIGHT_TAG)) {
				areaCoordinates.setRight(areaCoord.getInt(RIGHT_TAG));
			}
			// normalize so that top <= bottom and left <= right
			if (areaCoordinates.getTop() > areaCoordinates.getBottom()) {
				// Swaps so the rectangle is well ordered, e.g. Top 300 and Bottom 100 become Top
				// 100 and Bottom 300.
				int i = areaCoordinates.getTop();
				areaCoordinates.setTop(areaCoordinates.getBottom());
				areaCoordinates.setBottom(i);
			}
			if (areaCoordinates.getLeft() > areaCoordinates.getRight()) {
				// Same for the horizontal edges: Left 50 and Right 20 become Left 20 and Right 50.
				int i = areaCoordinates.getLeft();
				areaCoordinates.setLeft(areaCoordinates.getRight());
				areaCoordinates.setRight(i);
			}

			product.setAreaCoordinates(areaCoordinates);
		}

		if (itemJSONObject.has(BRAND_TAG)) {
			product.setBrand(itemJSONObject.getString(BRAND_TAG));
		}

		if (itemJSONObject.has(CATEGORY_ID_TAG)) {
			product.setCategoryId(itemJSONObject.getLong(CATEGORY_ID_TAG));
		}

		if (itemJSONObject.has(DESCRIPTION_TAG)) {
			// CDATA markers are removed first, then Html.fromHtml decodes tags and entities, so
			// "<b>Save</b> &amp; more" becomes the plain text "Save & more".
			String descriptionString= DataUtils.removeCDATA(itemJSONObject.getString(DESCRIPTION_TAG));
			product.setDescription(Html.fromHtml(descriptionString).toString());
		}

		if (itemJSONObject.has(END_DATE_TAG)) {
			// The pattern has a literal T, no zone, and "kk", an hour field running 1-24 rather
			// than 0-23.
			product.setEndDate(DataUtils.datefromString(itemJSONObject.getString(END_DATE_TAG), "yyyy-MM-dd'T'kk:mm:ss"));
		}

		if (itemJSONObject.has(ID_TAG)) {
			product.setIdMwg(itemJSONObject.getLong(ID_TAG));
		}

		if (itemJSONObject.has(IMAGE_FILE_TAG)) {
			product.setImageUrl(itemJSONObject.getString(IMAGE_FILE_TAG));
		}

		if (itemJSONObject.has(THUMBNAIL_FILE_TAG)) {
			product.setImageUrlThumbnail(itemJSONObject.getString(THUMBNAIL_FILE_TAG));
		}

		if (itemJSONObject.has(ITEM_TYPE_TAG)) {
			// Order matters. "InformationItem" in any case gives 3; otherwise any type containing
			// "coupon" in any case, such as "DigitalCoupon", gives 4; every other value gives 2.
			// With no ItemType key the type is not set.
			if (itemJSONObject.getString(ITEM_TYPE_TAG).equalsIgnoreCase("InformationItem")) {
				product.setItemType(3);
			} else if (itemJSONObject.getString(ITEM_TYPE_TAG).toLowerCase().contains("coupon")) {
				product.setItemType(4);
			} else {
				product.setItemType(2);
			}
		}

		if (itemJSONObject.has(PRICE_STRING_TAG)) {
			product.setPrice(itemJSONObject.getString(PRICE_STRING_TAG));
		}

		if (itemJSONObject.has(TITLE_TAG)) {
			// Only CDATA is removed from the title; unlike the description, it is not run through
			// Html.fromHtml.
			product.setName(DataUtils.removeCDATA(itemJSONObject.getString(TITLE_TAG)));
		}
		if (itemJSONObject.has(START_DATE_TAG)) {
			product.setStartDate(DataUtils.datefromString(itemJSONObject.getString(START_DATE_TAG), "yyyy-MM-dd'T'kk:mm:ss"));
		}
		if (itemJSONObject.has(INTERNATIONAL_DISPLAY_END_DATE_TAG)) {
			// The international dates are stored as raw strings, not parsed into dates.
			product.setInternationalDisplayEndDate(itemJSONObject.getString(INTERNATIONAL_DISPLAY_END_DATE_TAG));
		}
		
		if (itemJSONObject.has(INTERNATIONAL_END_DATE_TAG)) {
			product.setInternationalEndDate(itemJSONObject.getString(INTERNATIONAL_END_DATE_TAG));
		}
		
		if (itemJSONObject.has(INTERNATIONAL_START_DATE_TAG)) {
			product.setInternationalStartDate(itemJSONObject.getString(INTERNATIONAL_START_DATE_TAG));
		}
		
		if (itemJSONObject.has(CATEGORY_NAME_TAG)) {
			product.setCategoryName(itemJSONObject.getString(CATEGORY_NAME_TAG));
		}

		return product;
	}

}
