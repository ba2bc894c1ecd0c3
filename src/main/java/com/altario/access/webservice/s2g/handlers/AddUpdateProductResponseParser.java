/*
 * Turns the JSON reply to an add-to-cart or update-product request into callbacks on
 * CartCallbackDelegate, using action to choose between updateCallback and addToCartCallback.
 * handleResponse lets the inherited MainJSONParser code set responseCode. It then routes 200/201
 * and 400/404/500 through parse, which first runs the inherited parse. On success parse copies the
 * JSON fields onto the caller's Product; otherwise it reports the inherited errorMessage. A 403
 * produces no callback from this class, and neither does an action matching neither constant.
 */
package com.altario.access.webservice.s2g.handlers;

import android.text.Html;

import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.WSConstants;
import com.altario.access.webservice.s2g.callback.CartCallbackDelegate;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddUpdateProductResponseParser extends MainJSONParser {

	private static final String BRAND_TAG = "Brand";
	private static final String SKU_TAG = "Sku";
	private static final String CURRENT_PRICE_TAG = "CurrentPrice";
	private static final String DESCRIPTION_TAG = "Description";
	private static final String ID_TAG = "Id";
	private static final String IN_STOCK_TAG = "InStock";
	private static final String ITEM_KEY_TAG = "ItemKey";
	private static final String ITEM_TYPE_TAG = "ItemType";
	private static final String NAME_TAG = "Name";
	private static final String NOTE_TAG = "Note";
	private static final String REGULAR_PRICE_TAG = "RegularPrice";
	private static final String SIZE_TAG = "Size";
	private static final String CURRENT_UNIT_PRICE_TAG = "CurrentUnitPrice";
	private static final String LINE_TOTAL_TAG = "LineTotal";
	private static final String IMAGE_LINKS_TAG = "ImageLinks";
	private static final String REL_TAG = "Rel";
	private static final String URI_TAG = "Uri";
	private static final String LINKS_TAG = "Links";
	private static final String SIZES_TAG = "Sizes";
	private static final String QUANTITY_TAG = "Quantity";

	private CartCallbackDelegate delegate;
	/**
	 * Compared with equals against the two WSConstants actions, so it must not be null; any other
	 * value means no callback is ever made.
	 */
	private String action;
	/**
	 * The caller's Product is filled in place, and that same object is handed back to the
	 * delegate.
	 */
	private Product product;

	public AddUpdateProductResponseParser(CartCallbackDelegate delegate, Product product, String action) {
		super(delegate);
		this.delegate = delegate;
		this.action = action;
		this.product = product;
	}

	@Override
	public void handleResponse(HttpResponse httpResponse) throws IOException {
		super.handleResponse(httpResponse);
		// responseCode is the inherited field set by super.handleResponse just above, and every
		// branch below depends on it.
		if (responseCode == 200 || responseCode == 201) {
			try {
				parse(httpResponse);
			} catch (JSONException e) {
				// An unreadable body is reported with -1, not 200/201, so the delegate sees a failure.
				responseCode = -1;
				connectionFailed();
				e.printStackTrace();
			}
		} else if (responseCode == 400 || responseCode == 404 || responseCode == 500) {
			try {
				parse(httpResponse);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}
		} else if (responseCode != 403) {

			if (action.equals(WSConstants.NTF_UPDATE_PRODUCT))
				delegate.updateCallback(this.product, errorMessage, responseCode);
			else if (action.equals(WSConstants.NTF_ADD_PRODUCT_TO_CART))
				delegate.addToCartCallback(this.product, errorMessage, responseCode);
		}
	}

	@Override
	public void parse(HttpResponse httpResponse) throws JSONException, IOException {
		super.parse(httpResponse);
		if (responseCode == 200 || responseCode == 201) {
			JSONObject baseObject = new JSONObject(read(httpResponse.getEntity().getContent()));
			// Only keys present in the reply overwrite product fields, so absent ones keep their
			// earlier values; Brand is also skipped when its value is JSON null.
			if (baseObject.has(BRAND_TAG) && !baseObject.isNull(BRAND_TAG))
				product.setBrand(baseObject.getString(BRAND_TAG));
			if (baseObject.has(SKU_TAG))
				product.setSku(baseObject.getString(SKU_TAG));
			if (baseObject.has(CURRENT_PRICE_TAG))
				product.setCurrentPrice(baseObject.getString(CURRENT_PRICE_TAG));
			// Description arrives as HTML and is stored as plain text through Html.fromHtml.
			if (baseObject.has(DESCRIPTION_TAG))
				product.setDescription(Html.fromHtml(baseObject.getString(DESCRIPTION_TAG)).toString());
			if (baseObject.has(ID_TAG))
				product.setId(baseObject.getString(ID_TAG));
			// InStock is read as a string and parsed with Boolean.parseBoolean, so only "true" in
			// any letter case gives true; "yes" gives false.
			if (baseObject.has(IN_STOCK_TAG))
				product.setInStock(Boolean.parseBoolean(baseObject.getString(IN_STOCK_TAG)));
			if (baseObject.has(ITEM_KEY_TAG))
				product.setItemKey(baseObject.getString(ITEM_KEY_TAG));
			if (baseObject.has(ITEM_TYPE_TAG))
				product.setItemType(baseObject.getString(ITEM_TYPE_TAG));
			if (baseObject.has(NAME_TAG))
				product.setName(baseObject.getString(NAME_TAG));
			if (baseObject.has(NOTE_TAG))
				product.setNote(baseObject.getString(NOTE_TAG));
			if (baseObject.has(REGULAR_PRICE_TAG))
				product.setRegularPrice(baseObject.getString(REGULAR_PRICE_TAG));
			if (baseObject.has(SIZE_TAG))
				product.setSize(baseObject.getString(SIZE_TAG));
			if (baseObject.has(CURRENT_UNIT_PRICE_TAG))
				product.setCurrentUnitPrice(baseObject.getString(CURRENT_UNIT_PRICE_TAG));
			if (baseObject.has(LINE_TOTAL_TAG))
				product.setLineTotal(baseObject.getString(LINE_TOTAL_TAG));
			// An entry is kept only if it has both Rel and Uri. The map is keyed by Rel, so of two
			// entries with the same Rel the later Uri wins.
			if (baseObject.has(IMAGE_LINKS_TAG)) {
				JSONArray imageLinksArray = baseObject.getJSONArray(IMAGE_LINKS_TAG);
				HashMap<String, String> imagesLinks = new HashMap<String, String>();
				for (int j = 0; j < imageLinksArray.length(); j++) {
					JSONObject imageObject = imageLinksArray.getJSONObject(j);
					if (imageObject.has(REL_TAG) && imageObject.has(URI_TAG))
						imagesLinks.put(imageObject.getString(REL_TAG), imageObject.getString(URI_TAG));
				}
				product.setImagesLinks(imagesLinks);
			}
			if (baseObject.has(LINKS_TAG)) {
				JSONArray linksArray = baseObject.getJSONArray(LINKS_TAG);
				HashMap<String, String> links = new HashMap<String, String>();
				for (int j = 0; j < linksArray.length(); j++) {
					JSONObject linkObject = linksArray.getJSONObject(j);
					if (linkObject.has(REL_TAG) && linkObject.has(URI_TAG))
						links.put(linkObject.getString(REL_TAG), linkObject.getString(URI_TAG));
				}
				product.setLinks(links);
			}
			// Maps each Size label to its ItemKey, with the same skip and last-wins rules as the
			// link arrays.
			if (baseObject.has(SIZES_TAG)) {
				JSONArray sizesArray = baseObject.getJSONArray(SIZES_TAG);
				HashMap<String, String> sizes = new HashMap<String, String>();
				for (int j = 0; j < sizesArray.length(); j++) {
					JSONObject sizeObject = sizesArray.getJSONObject(j);
					if (sizeObject.has(SIZE_TAG) && sizeObject.has(ITEM_KEY_TAG))
						sizes.put(sizeObject.getString(SIZE_TAG), sizeObject.getString(ITEM_KEY_TAG));
				}
				product.setSizes(sizes);
			}
			// Success callbacks pass a null error message.
			if (action.equals(WSConstants.NTF_UPDATE_PRODUCT))
				delegate.updateCallback(product, null, responseCode);
			else if (action.equals(WSConstants.NTF_ADD_PRODUCT_TO_CART))
				delegate.addToCartCallback(product, null, responseCode);

		} else if (responseCode != 403) {
			if (action.equals(WSConstants.NTF_UPDATE_PRODUCT))
				delegate.updateCallback(product, errorMessage, responseCode);
			else if (action.equals(WSConstants.NTF_ADD_PRODUCT_TO_CART))
				delegate.addToCartCallback(product, errorMessage, responseCode);
		}
	}

	@Override
	public void connectionFailed() {
		// Reports only when errorMessage is null, and then with a null message; a failure with a
		// message already set gets no callback from this method.
		if (this.errorMessage == null) {
			if (action.equals(WSConstants.NTF_UPDATE_PRODUCT))
				delegate.updateCallback(this.product, this.errorMessage, responseCode);
			else if (action.equals(WSConstants.NTF_ADD_PRODUCT_TO_CART))
				delegate.addToCartCallback(this.product, this.errorMessage, responseCode);
		}
	}

}
