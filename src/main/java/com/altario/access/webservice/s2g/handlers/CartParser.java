/*
 * Builds a ShoppingCart from a get-cart reply and passes it, with the caller's isFromBackground
 * flag, to getCartProductsCallback. handleResponse chooses by status: 200 and the 400, 404, 500
 * group go through parse, 403 gets no callback from this class, and other codes get nulls. On 200,
 * parseCartFromJsonObject walks the Items array, fills one Product per element, and groups the
 * products by category in cartProductsMap. It then adds the cart links and a CartSummary of total
 * price and quantity. cartProductsMap and cartSummary are created once in the constructor, so each
 * parse on the same instance adds to and reuses them.
 */
package com.altario.access.webservice.s2g.handlers;

import android.text.Html;

import com.altario.CircularData.s2g.data.CartSummary;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.ShoppingCart;
import com.altario.access.webservice.s2g.callback.CartCallbackDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class parses the response of get cart web service call
 * 
 */
public class CartParser extends MainJSONParser {

	private ShoppingCart cart;
	private CartSummary cartSummary;
	/**
	 * Maps each category name to the products in that category, in Items order.
	 * parseCartFromJsonObject fills it and passes it to the cart.
	 */
	private HashMap<String, List<Product>> cartProductsMap;
	private CartCallbackDelegate delegate;
	/**
	 * Passed unchanged to every callback this class makes.
	 */
	private Boolean isFromBackground;

	// Main tags returned in response for cart.
	private static final String LINKS_TAG = "Links";
	private static final String REL_TAG = "Rel";
	private static final String URI_TAG = "Uri";
	private static final String ITEMS_TAG = "Items";
	private static final String TOTAL_PRICE = "TotalPrice";
	private static final String TOTAL_QUANTITY = "TotalQuantity";

	// Product specific tags.
	private static final String ITEM_KEY_TAG = "ItemKey";
	private static final String ID_TAG = "Id";
	private static final String SKU_TAG = "Sku";
	private static final String BRAND_TAG = "Brand";
	private static final String CATEGORY_TAG = "Category";
	private static final String NAME_TAG = "Name";
	private static final String DESCRIPTION_TAG = "Description";
	private static final String SIZES_TAG = "Sizes";
	private static final String SIZE_TAG = "Size";
	private static final String QUANTITY_TAG = "Quantity";
	private static final String REGULAR_PRICE_TAG = "RegularPrice";
	private static final String CURRENT_PRICE_TAG = "CurrentPrice";
	private static final String CURRENT_UNIT_PRICE_TAG = "CurrentUnitPrice";
	private static final String SALE_TAG = "Sale";
	private static final String DATE_TEXT_TAG = "DateText";
	private static final String DESCRIPTION1_TAG = "Description1";
	private static final String DESCRIPTION2_TAG = "Description2";
	private static final String LIMIT_TEXT_TAG = "LimitText";
	private static final String TYPES_TAG = "Types";
	private static final String ITEM_TYPE_TAG = "ItemType";
	private static final String AISLE_TAG = "Aisle";
	private static final String IN_STOCK_TAG = "InStock";
	private static final String NOTE_TAG = "Note";
	private static final String LINE_TOTAL_TAG = "LineTotal";
	// Product image links tag
	private static final String IMAGE_LINKS_TAG = "ImageLinks";

	public CartParser(CartCallbackDelegate delegate, Boolean isFromBackground) {
		super(delegate);
		this.delegate = delegate;
		this.cartProductsMap = new HashMap<String, List<Product>>();
		this.cartSummary = new CartSummary();
		this.isFromBackground = isFromBackground;
	}

	@Override
	public void handleResponse(HttpResponse httpResponse) throws IOException {
		super.handleResponse(httpResponse);

		if (responseCode == 200) {
			try {
				parse(httpResponse);
			} catch (JSONException e) {
				// A malformed 200 body is reported as code -1 rather than 200. The 400, 404 and
				// 500 branch below keeps the real code.
				responseCode = -1;
				connectionFailed();
				e.printStackTrace();
			}

		} else if (responseCode == 400 || responseCode == 404
				|| responseCode == 500) {
			try {
				parse(httpResponse);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}

		} else if (responseCode != 403) {
			delegate.getCartProductsCallback(null, null, responseCode,isFromBackground);

		}
	}

	@Override
	public void parse(HttpResponse httpResponse) throws JSONException,
			IOException {
		super.parse(httpResponse);
		if (responseCode == 200) {
			JSONObject baseObject = new JSONObject(read(httpResponse
					.getEntity().getContent()));
			// Both branches make the same call. parseCartFromJsonObject checks Items itself and
			// returns an empty ShoppingCart when Items is missing or null.
			if (baseObject.has(ITEMS_TAG) && !baseObject.isNull(ITEMS_TAG)) {
				delegate.getCartProductsCallback(
						parseCartFromJsonObject(baseObject), null, responseCode,isFromBackground);

			} else {
				delegate.getCartProductsCallback(
						parseCartFromJsonObject(baseObject), null, responseCode,isFromBackground);
			}
		} else if (responseCode != 403) {
			// The cart field is never assigned in this class, because parseCartFromJsonObject uses
			// a local, so error replies deliver a null cart together with errorMessage.
			delegate.getCartProductsCallback(this.cart, errorMessage,
					responseCode,isFromBackground);
		}
	}

	/**
	 * Returns a new ShoppingCart. When Items is absent or JSON null, the cart comes back with
	 * nothing set, because the product map, links and summary are all filled inside that check.
	 * Any element or field of the wrong JSON type throws JSONException to the caller.
	 */
	public ShoppingCart parseCartFromJsonObject(JSONObject baseObject)
			throws JSONException {
		ShoppingCart cart = new ShoppingCart();
		if (baseObject.has(ITEMS_TAG) && !baseObject.isNull(ITEMS_TAG)) {
			JSONArray itemsArray = baseObject.getJSONArray(ITEMS_TAG);
			// Keeps the raw Items array text on the cart alongside the parsed products.
			cart.setCartItemsJSONString(itemsArray.toString());
			for (int i = 0; i < itemsArray.length(); i++) {
				Product product = new Product();
				JSONObject productObject = itemsArray.getJSONObject(i);

				if (productObject.has(AISLE_TAG)) {
					product.setAisle(productObject.getString(AISLE_TAG));
				}

				// A JSON null Brand is skipped, which leaves the Product's own default in place.
				if (productObject.has(BRAND_TAG)
						&& !productObject.isNull(BRAND_TAG)) {
					product.setBrand(productObject.getString(BRAND_TAG));
				}

				if (productObject.has(SKU_TAG)) {
					product.setSku(productObject.getString(SKU_TAG));
				}

				if (productObject.has(CATEGORY_TAG)) {
					// A null Category becomes "Other", so the product still lands in a named
					// group. An absent Category leaves whatever getCategory returns by default as
					// the grouping key.
					if (productObject.isNull(CATEGORY_TAG)) {
						product.setCategory("Other");
					} else {
						product.setCategory(productObject
								.getString(CATEGORY_TAG));
					}
				}

				if (productObject.has(CURRENT_PRICE_TAG)) {
					product.setCurrentPrice(productObject
							.getString(CURRENT_PRICE_TAG));
				}

				if (productObject.has(DESCRIPTION_TAG)) {
					// Html.fromHtml decodes entities and drops tags, so "Salt &amp; Pepper"
					// becomes "Salt & Pepper".
					product.setDescription(Html.fromHtml(
							productObject.getString(DESCRIPTION_TAG))
							.toString());
				}

				if (productObject.has(ID_TAG)) {
					product.setId(productObject.getString(ID_TAG));
				}

				if (productObject.has(IN_STOCK_TAG)) {
					// Boolean.parseBoolean gives true only for the text "true" in any letter case;
					// any other text, such as "yes", gives false.
					product.setInStock(Boolean.parseBoolean(productObject
							.getString(IN_STOCK_TAG)));
				}

				if (productObject.has(ITEM_KEY_TAG)) {
					product.setItemKey(productObject.getString(ITEM_KEY_TAG));
				}

				if (productObject.has(ITEM_TYPE_TAG)) {
					product.setItemType(productObject.getString(ITEM_TYPE_TAG));
				}

				if (productObject.has(NAME_TAG)) {
					product.setName(productObject.getString(NAME_TAG));
				}

				if (productObject.has(NOTE_TAG)) {
					// A JSON null Note is stored as an empty string.
					if (productObject.isNull(NOTE_TAG)) {
						product.setNote("");
					} else {
						product.setNote(productObject.getString(NOTE_TAG));
					}
				}

				if (productObject.has(QUANTITY_TAG)) {
					// Quantity is read as text and parsed as an int, so "3" gives 3.
					product.setQuantity(Integer.parseInt(productObject
							.getString(QUANTITY_TAG)));
				}
				if (productObject.has(REGULAR_PRICE_TAG)) {
					product.setRegularPrice(productObject
							.getString(REGULAR_PRICE_TAG));
				}
				if (productObject.has(SIZE_TAG)) {
					product.setSize(productObject.getString(SIZE_TAG));
				}
				if (productObject.has(CURRENT_UNIT_PRICE_TAG)) {
					product.setCurrentUnitPrice(productObject
							.getString(CURRENT_UNIT_PRICE_TAG));
				}
				if (productObject.has(LINE_TOTAL_TAG)) {
					product.setLineTotal(productObject
							.getString(LINE_TOTAL_TAG));
				}
				if (productObject.has(IMAGE_LINKS_TAG)
						&& !productObject.isNull(IMAGE_LINKS_TAG)) {
					JSONArray imageLinksArray = productObject
							.getJSONArray(IMAGE_LINKS_TAG);
					// Maps each link's Rel to its Uri. Entries missing either key are skipped, and
					// when two entries share a Rel only the second Uri is kept.
					HashMap<String, String> imagesLinks = new HashMap<String, String>();
					for (int j = 0; j < imageLinksArray.length(); j++) {
						JSONObject imageObject = imageLinksArray
								.getJSONObject(j);
						if (imageObject.has(REL_TAG)
								&& imageObject.has(URI_TAG)) {
							imagesLinks.put(imageObject.getString(REL_TAG),
									imageObject.getString(URI_TAG));
						}
					}
					product.setImagesLinks(imagesLinks);
				}

				// Product links
				if (productObject.has(LINKS_TAG)
						&& !productObject.isNull(LINKS_TAG)) {
					JSONArray linksArray = productObject
							.getJSONArray(LINKS_TAG);
					// Uses the same Rel-to-Uri rule as the image links but is stored separately as
					// the product's links.
					HashMap<String, String> links = new HashMap<String, String>();
					for (int j = 0; j < linksArray.length(); j++) {
						JSONObject linkObject = linksArray.getJSONObject(j);
						if (linkObject.has(REL_TAG)
								&& linkObject.has(URI_TAG)) {
							links.put(linkObject.getString(REL_TAG),
									linkObject.getString(URI_TAG));
						}
					}
					product.setLinks(links);
				}

				// Sizes
				if (productObject.has(SIZES_TAG)
						&& !productObject.isNull(SIZES_TAG)) {
					JSONArray sizesArray = productObject
							.getJSONArray(SIZES_TAG);
					// Maps each size label to its ItemKey, so {"Size":"12 oz","ItemKey":"k1"}
					// gives "12 oz" -> "k1". A repeated size keeps the last key.
					HashMap<String, String> sizes = new HashMap<String, String>();
					for (int j = 0; j < sizesArray.length(); j++) {
						JSONObject sizeObject = sizesArray.getJSONObject(j);
						if (sizeObject.has(SIZE_TAG)
								&& sizeObject.has(ITEM_KEY_TAG)) {
							sizes.put(sizeObject.getString(SIZE_TAG),
									sizeObject.getString(ITEM_KEY_TAG));
						}
					}
					product.setSizes(sizes);
				}

				// Product Sale details
				if (productObject.has(SALE_TAG)
						&& !productObject.isNull(SALE_TAG)) {
					JSONObject saleJSONObject = productObject
							.getJSONObject(SALE_TAG);
					if (saleJSONObject.has(DATE_TEXT_TAG)) {
						product.setSaleDateText(saleJSONObject
								.getString(DATE_TEXT_TAG));
					}
					if (saleJSONObject.has(DESCRIPTION1_TAG)) {
						product.setSaleDescription1(saleJSONObject
								.getString(DESCRIPTION1_TAG));
					}
					if (saleJSONObject.has(DESCRIPTION2_TAG)) {
						product.setSaleDescription2(saleJSONObject
								.getString(DESCRIPTION2_TAG));
					}
					if (saleJSONObject.has(LIMIT_TEXT_TAG)) {
						product.setSaleLimitText(saleJSONObject
								.getString(LIMIT_TEXT_TAG));
					}

					if (saleJSONObject.has(TYPES_TAG)
							&& !saleJSONObject.isNull(TYPES_TAG)) {
						JSONArray typesJSONArray = saleJSONObject
								.getJSONArray(TYPES_TAG);
						// Only the first entry of Types is kept; an empty array leaves the sale
						// type unset.
						if(typesJSONArray.length() > 0)
							product.setSaleTypes(typesJSONArray.getString(0));
					}
					// OnSale depends only on whether a non-null Sale object is present, not on
					// which sale fields it holds.
					product.setOnSale(true);
				} else {
					product.setOnSale(false);
				}

				// Groups products by the category set above. For example, items in Dairy, Dairy
				// and a null category give {Dairy: [first, second], Other: [third]}. Because the
				// map is a field, a second parse on this instance appends to the lists already
				// there.
				if (cartProductsMap.containsKey(product.getCategory())) {
					cartProductsMap.get(product.getCategory()).add(product);
				} else {
					List<Product> productsSection = new ArrayList<Product>();
					productsSection.add(product);
					cartProductsMap.put(product.getCategory(), productsSection);
				}
			}

			cart.setCartProductsMap(cartProductsMap);

			// setting the links.
			if (baseObject.has(LINKS_TAG)
					&& !baseObject.isNull(LINKS_TAG)) {
				// Cart-level links use the same Rel-to-Uri rule as product links. They are set
				// only when Links is present and not null.
				JSONArray linksArray = baseObject.getJSONArray(LINKS_TAG);
				HashMap<String, String> links = new HashMap<String, String>();
				for (int j = 0; j < linksArray.length(); j++) {
					JSONObject linkObject = linksArray.getJSONObject(j);
					if (linkObject.has(REL_TAG)
							&& linkObject.has(URI_TAG)) {
						links.put(linkObject.getString(REL_TAG),
								linkObject.getString(URI_TAG));
					}
				}
				cart.setCartLinks(links);
			}
			// The totals are stored as the text the server sends and are not parsed as numbers.
			if (baseObject.has(TOTAL_PRICE)) {
				cartSummary.setTotalPrice(baseObject.getString(TOTAL_PRICE));
			}
			if (baseObject.has(TOTAL_QUANTITY)) {
				cartSummary.setTotalQuantity(baseObject
						.getString(TOTAL_QUANTITY));
			}
			// Every cart this instance builds gets the same cartSummary object.
			cart.setCartSummary(cartSummary);
		}
		return cart;
	}
		@Override
	public void connectionFailed(){
		// Reports nulls with the current responseCode, which is -1 when reached from the 200
		// branch.
		delegate.getCartProductsCallback(null, null, responseCode,isFromBackground);
	}
}
