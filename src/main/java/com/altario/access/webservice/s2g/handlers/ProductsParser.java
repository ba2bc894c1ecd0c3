/*
 * Turns a product-listing HTTP response into lists of Product, Facet and SortLink and hands them
 * to a ProductCallbackDelegate through getProducts. handleResponse routes on the status code held
 * in responseCode. The 200 case and the 400/404/500 group go through parse. A 403 produces no
 * callback here, and any other code reports nulls with the code. parse reads the body only on 200,
 * filling the three list fields and an item count; for other codes it passes the inherited
 * errorMessage instead. A JSON failure on the 200 path ends in connectionFailed with the code set
 * to -1.
 */
package com.altario.access.webservice.s2g.handlers;

import android.text.Html;

import com.altario.CircularData.s2g.data.Facet;
import com.altario.CircularData.s2g.data.FacetOption;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.SortLink;
import com.altario.access.webservice.s2g.callback.ProductCallbackDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsParser extends MainJSONParser {
	
	// Variables
	private ArrayList<Facet> facetsList;
	private ArrayList<SortLink> sortLinksList;
	private ArrayList<Product> productsList;
	
	// Tags
	private static final String AISLE_TAG = "Aisle";
	private static final String BRAND_TAG = "Brand";
	private static final String CATEGORY_TAG = "Category";
	private static final String CURRENT_PRICE_TAG = "CurrentPrice";
	private static final String CURRENT_UNIT_PRICE_TAG = "CurrentUnitPrice";
	private static final String DESCRIPTION_TAG = "Description";
	private static final String DESCRIPTION1_TAG = "Description1";
	private static final String DESCRIPTION2_TAG = "Description2";
	private static final String FACETS_TAG = "Facets";
	private static final String FILTER_QUERY_PART_TAG = "FilterQueryPart";
	private static final String ID_TAG = "Id";
	private static final String IMAGE_LINKS_TAG = "ImageLinks";
	private static final String IN_STOCK_TAG = "InStock";
	private static final String ITEMS_TAG = "Items";
	private static final String ITEM_COUNT = "ItemCount";
	private static final String ITEM_KEY_TAG = "ItemKey";
	private static final String ITEM_TYPE_TAG = "ItemType";
	private static final String LIMIT_TEXT_TAG = "LimitText";
	private static final String LINKS_TAG = "Links";
	private static final String LINE_TOTAL_TAG = "LineTotal";
	private static final String NAME_TAG = "Name";
	private static final String NOTE_TAG = "Note";
	private static final String OPTIONS_TAG = "Options";
	private static final String QUANTITY_TAG = "Quantity";
	private static final String REGULAR_PRICE_TAG = "RegularPrice";
	private static final String REL_TAG = "Rel";
	private static final String SIZES_TAG = "Sizes";
	private static final String SIZE_TAG = "Size";
	private static final String SKU_TAG = "Sku";
	private static final String SORT_LINKS_TAG = "SortLinks";
	private static final String SORT_QUERY_PART_TAG = "SortQueryPart";
	private static final String URI_TAG = "Uri";
	private static final String SALE_TAG = "Sale";
	private static final String DATE_TEXT_TAG = "DateText";
	private static final String TYPES_TAG = "Types";
	
	/**
	 * Kept as a ProductCallbackDelegate so getProducts can be called; the same object is also
	 * given to the base constructor.
	 */
	private ProductCallbackDelegate delegate;
	
	public ProductsParser(ProductCallbackDelegate delegate){
		super(delegate);
		this.delegate = delegate;
		facetsList = new ArrayList<Facet>();
		sortLinksList = new ArrayList<SortLink>();
		productsList = new ArrayList<Product>();
	}

	/*
	 * (non-Javadoc)
	 * @see com.altario.access.webservice.s2g.handlers.MainJSONParser#handleResponse(org.apache.http.HttpResponse)
	 */
	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		super.handleResponse(response);
		// A JSONException here covers a malformed body and also a required key that is missing,
		// such as an option Name. The code is first set to -1 so the delegate sees -1 from
		// connectionFailed rather than 200.
		if(responseCode == 200){
			try {
				parse(response);
			} catch (JSONException e) {
				responseCode = -1;
				e.printStackTrace();
				connectionFailed();
			}
		}else if(responseCode == 400 || responseCode == 404 || responseCode == 500){
			try {
				parse(response);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}
		}else if(responseCode != 403){
			delegate.getProducts(null, null, null, null, null, responseCode);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.altario.access.webservice.s2g.handlers.MainJSONParser#parse(org.apache.http.HttpResponse)
	 */
	@Override
	public void parse(HttpResponse response) throws IOException, JSONException {
		super.parse(response);
		// Only a 200 body is parsed; a missing or null Facets, SortLinks or Items section leaves
		// the matching list empty rather than failing.
		if(responseCode == 200){
			JSONObject baseObject = new JSONObject(read(response.getEntity().getContent()));
			// facets
			if(baseObject.has(FACETS_TAG) && !baseObject.isNull(FACETS_TAG)){
				JSONArray facetsArray = baseObject.getJSONArray(FACETS_TAG);
				for(int i = 0; i < facetsArray.length(); i ++){	
					Facet facet = new Facet();
					JSONObject facetObject = facetsArray.getJSONObject(i);
					if(facetObject.has(NAME_TAG))
						facet.setName(facetObject.getString(NAME_TAG));
					if(facetObject.has(OPTIONS_TAG) && !facetObject.isNull(OPTIONS_TAG)){
						JSONArray optionsArray = facetObject.getJSONArray(OPTIONS_TAG);
						ArrayList<FacetOption> facetOptions = new ArrayList<FacetOption>();	
						for(int j = 0; j < optionsArray.length(); j ++){
							JSONObject optionsObject = optionsArray.getJSONObject(j);
							// Unlike the facet Name, each option's Name and FilterQueryPart are
							// required: getString throws JSONException when either is absent,
							// which aborts the whole parse.
							facetOptions.add(new FacetOption(optionsObject.getString(NAME_TAG), optionsObject.getString(FILTER_QUERY_PART_TAG)));
						}
						facet.setFacetOptions(facetOptions);
					}
					facetsList.add(facet);
				}
			}
			// sort links
			if(baseObject.has(SORT_LINKS_TAG) && !baseObject.isNull(SORT_LINKS_TAG)){
				JSONArray sortLinksArray = baseObject.getJSONArray(SORT_LINKS_TAG);			
				for(int i = 0; i < sortLinksArray.length(); i ++){	
					JSONObject sortLinkObject = sortLinksArray.getJSONObject(i);
					SortLink sortLink = new SortLink();
					if(sortLinkObject.has(NAME_TAG))
						sortLink.setName(sortLinkObject.getString(NAME_TAG));
					if(sortLinkObject.has(SORT_QUERY_PART_TAG))
						sortLink.setSortQueryPart(sortLinkObject.getString(SORT_QUERY_PART_TAG));	
					sortLinksList.add(sortLink);
				}
			}
			// items
			if(baseObject.has(ITEMS_TAG) && !baseObject.isNull(ITEMS_TAG)){
				JSONArray itemsArray = baseObject.getJSONArray(ITEMS_TAG);			
				for(int i = 0; i < itemsArray.length(); i ++){	
					Product product = new Product();
					JSONObject productObject = itemsArray.getJSONObject(i);
					// Each optional key is copied only when present; an absent key leaves that
					// setter uncalled.
					if(productObject.has(AISLE_TAG))
						product.setAisle(productObject.getString(AISLE_TAG));
					// Html.fromHtml decodes markup and entities, so "A&amp;B" becomes "A&B".
					if(productObject.has(BRAND_TAG) && !productObject.isNull(BRAND_TAG))
						product.setBrand(Html.fromHtml(productObject.getString(BRAND_TAG)).toString());
					if(productObject.has(SKU_TAG))
						product.setSku(productObject.getString(SKU_TAG));
					// A present but null Category becomes "Other"; an absent one leaves the
					// category unset.
					if(productObject.has(CATEGORY_TAG))
						if(productObject.isNull(CATEGORY_TAG))
							product.setCategory("Other");
						else
							product.setCategory(productObject.getString(CATEGORY_TAG));
					if(productObject.has(CURRENT_PRICE_TAG))
						product.setCurrentPrice(productObject.getString(CURRENT_PRICE_TAG));
					if(productObject.has(DESCRIPTION_TAG))
						product.setDescription(Html.fromHtml(productObject.getString(DESCRIPTION_TAG)).toString());
					if(productObject.has(ID_TAG))
						product.setId(productObject.getString(ID_TAG));
					// InStock is read as text, and Boolean.parseBoolean gives true only for "true"
					// in any letter case, so "yes" or "1" become false.
					if(productObject.has(IN_STOCK_TAG))
						product.setInStock(Boolean.parseBoolean(productObject.getString(IN_STOCK_TAG)));
					if(productObject.has(ITEM_KEY_TAG))
						product.setItemKey(productObject.getString(ITEM_KEY_TAG));
					if(productObject.has(ITEM_TYPE_TAG))
						product.setItemType(productObject.getString(ITEM_TYPE_TAG));
					if(productObject.has(NAME_TAG))
						product.setName(Html.fromHtml(productObject.getString(NAME_TAG)).toString());
					// A null Note becomes the empty string.
					if(productObject.has(NOTE_TAG))
						if(productObject.isNull(NOTE_TAG))
							product.setNote("");
						else
							product.setNote(productObject.getString(NOTE_TAG));
					// Quantity must be integer text: "3" gives 3, while "3.5" makes
					// Integer.parseInt throw NumberFormatException, which is not a JSONException.
					if(productObject.has(QUANTITY_TAG))
						product.setQuantity(Integer.parseInt(productObject.getString(QUANTITY_TAG)));
					if(productObject.has(REGULAR_PRICE_TAG))
						product.setRegularPrice(productObject.getString(REGULAR_PRICE_TAG));
					if(productObject.has(SIZE_TAG))
						product.setSize(productObject.getString(SIZE_TAG));
					if(productObject.has(CURRENT_UNIT_PRICE_TAG))
						product.setCurrentUnitPrice(productObject.getString(CURRENT_UNIT_PRICE_TAG));
					if(productObject.has(LINE_TOTAL_TAG))
						product.setLineTotal(productObject.getString(LINE_TOTAL_TAG));
					// Image links become a map from rel to uri. Entries missing Rel or Uri are
					// skipped, and a repeated Rel keeps the last Uri; two "thumb" entries leave
					// only the second.
					if(productObject.has(IMAGE_LINKS_TAG) && !productObject.isNull(IMAGE_LINKS_TAG)){
						JSONArray imageLinksArray = productObject.getJSONArray(IMAGE_LINKS_TAG);
						HashMap<String, String> imagesLinks = new HashMap<String, String>();
						for(int j  = 0; j < imageLinksArray.length(); j ++){
							JSONObject imageObject = imageLinksArray.getJSONObject(j);
							if(imageObject.has(REL_TAG) && imageObject.has(URI_TAG))
								imagesLinks.put(imageObject.getString(REL_TAG), imageObject.getString(URI_TAG));
						}
						product.setImagesLinks(imagesLinks);
					}
					if(productObject.has(LINKS_TAG) && !productObject.isNull(LINKS_TAG)){
						JSONArray linksArray = productObject.getJSONArray(LINKS_TAG);
						HashMap<String, String> links = new HashMap<String, String>();
						for(int j  = 0; j < linksArray.length(); j ++){
							JSONObject linkObject = linksArray.getJSONObject(j);
							if(linkObject.has(REL_TAG) && linkObject.has(URI_TAG))
								links.put(linkObject.getString(REL_TAG), linkObject.getString(URI_TAG));
						}
						product.setLinks(links);
					}
					// Sizes map each Size label to its ItemKey, with the same skip and last-wins
					// rules as the link maps.
					if(productObject.has(SIZES_TAG) && !productObject.isNull(SIZES_TAG)){
						JSONArray sizesArray = productObject.getJSONArray(SIZES_TAG);
						HashMap<String, String> sizes = new HashMap<String, String>();
						for(int j  = 0; j < sizesArray.length(); j ++){
							JSONObject sizeObject = sizesArray.getJSONObject(j);
							if(sizeObject.has(SIZE_TAG) && sizeObject.has(ITEM_KEY_TAG))
								sizes.put(sizeObject.getString(SIZE_TAG), sizeObject.getString(ITEM_KEY_TAG));
						}
						product.setSizes(sizes);
					}
					// Any non-null Sale object marks the product on sale, even an empty one; its
					// text fields are copied only when present.
					if(productObject.has(SALE_TAG) && !productObject.isNull(SALE_TAG)){
						JSONObject saleJSONObject= productObject.getJSONObject(SALE_TAG);
						if(saleJSONObject.has(DATE_TEXT_TAG)){
							product.setSaleDateText(saleJSONObject.getString(DATE_TEXT_TAG));
						}
						if(saleJSONObject.has(DESCRIPTION1_TAG)){
							product.setSaleDescription1(saleJSONObject.getString(DESCRIPTION1_TAG));
						}
						if(saleJSONObject.has(DESCRIPTION2_TAG)){
							product.setSaleDescription2(saleJSONObject.getString(DESCRIPTION2_TAG));
						}
						if(saleJSONObject.has(LIMIT_TEXT_TAG)){
							product.setSaleLimitText(saleJSONObject.getString(LIMIT_TEXT_TAG));
						}
						if(saleJSONObject.has(TYPES_TAG) && !saleJSONObject.isNull(TYPES_TAG)){
							JSONArray typesJSONArray = saleJSONObject.getJSONArray(TYPES_TAG);
							// Only the first entry of Types is kept; an empty array leaves the
							// sale types unset.
							if(typesJSONArray.length() > 0){
								product.setSaleTypes((typesJSONArray.getString(0)));
							}
						}
						product.setOnSale(true);
					}else{
						product.setOnSale(false);
					}
					productsList.add(product);
				}
			}
			// ItemCount defaults to the empty string when absent, so on success the delegate does
			// not receive null for it.
			String itemCount = "";
			if(baseObject.has(ITEM_COUNT))
				itemCount = baseObject.getString(ITEM_COUNT);
			delegate.getProducts(productsList, facetsList, sortLinksList, itemCount, null, responseCode);
		}else if(responseCode != 403){
			// Non-200 codes that reach parse, the 400/404/500 group, report the inherited
			// errorMessage with null data.
			delegate.getProducts(null, null, null, null, errorMessage, responseCode);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.altario.access.webservice.s2g.handlers.MainJSONParser#connectionFailed()
	 */
	@Override
	public void connectionFailed() {
		// Reports failure with all-null data and whatever responseCode holds, which is -1 after a
		// failed 200 parse.
		delegate.getProducts(null, null, null, null, null, responseCode);
	}
}
