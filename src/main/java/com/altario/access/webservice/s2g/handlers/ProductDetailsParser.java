/*
 * Parses one product's details from a JSON response into a Product and returns it through the
 * ProductCallbackDelegate's getProductDetails. handleResponse lets the base class run first and
 * then sends 200, 400, 404 and 500 to parse; other codes except 403 are reported with null data
 * and a null error. For a 200, parse fills the scalar fields, the sale block, the manufacturer
 * data and three key-value maps, then marks the product as having details. For the error codes,
 * parse forwards the inherited errorMessage instead. Any JSONException during parsing ends in
 * connectionFailed, so one bad nested field loses the whole product.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Product;
import com.altario.access.webservice.s2g.callback.ProductCallbackDelegate;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsParser extends MainJSONParser {

    /**
     * Keys are matched exactly; Name, Description and Size are read both at the top level and
     * inside nested objects.
     */
    private static final String DESCRIPTION_TAG = "Description";
    private static final String SIZES_TAG = "Sizes";
    private static final String SKU_TAG = "Sku";
    private static final String BRAND_TAG = "Brand";
    private static final String NAME_TAG = "Name";
    private static final String SIZE_TAG = "Size";
    private static final String ID_TAG = "Id";
    private static final String CATEGORY_TAG = "Category";
    private static final String CURRENT_PRICE_TAG = "CurrentPrice";
    private static final String REGULAR_PRICE_TAG = "RegularPrice";
    private static final String CURRENT_UNIT_PRICE_TAG = "CurrentUnitPrice";
    private static final String IN_STOCK_TAG = "InStock";
    private static final String ITEM_TYPE_TAG = "ItemType";
    private static final String ITEM_KEY_TAG = "ItemKey";
    private static final String SALE_TAG = "Sale";
    private static final String TYPES_TAG = "Types";
    private static final String DESCRIPTION1_TAG = "Description1";
    private static final String DESCRIPTION2_TAG = "Description2";
    private static final String DATE_TEXT_TAG = "DateText";
    private static final String LIMIT_TEXT_TAG = "LimitText";
    private static final String MANUFACTURER_INFORMATION_TAG = "ManufacturerInformation";
    private static final String ADDRESS_TAG = "Address";
    private static final String PHONE_TAG = "Phone";
    private static final String URI_TAG = "Uri";
    private static final String TITLE_TAG = "Title";
    private static final String LABELS_TAG = "Labels";
    private static final String IMAGE_LINKS_TAG = "ImageLinks";
    private static final String REL_TAG = "Rel";
    private static final String LINKS_TAG = "Links";

    private ProductCallbackDelegate delegate;

    public ProductDetailsParser(ProductCallbackDelegate delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    /*
        If response code is valid (200) then parse the server response, else
        discard it and populate errorMessage object depending on response code.
     */
    @Override
    public void handleResponse(HttpResponse response) throws IOException {
        // Base handling runs first, and the branches read the inherited responseCode after it.
        super.handleResponse(response);
        if (responseCode == 200) {
            try {
                parse(response);
            } catch (JSONException e) {
                // A parse failure is reported as null data and a null error with the original
                // code.
                connectionFailed();
                e.printStackTrace();
            }
        } else if (responseCode == 400 || responseCode == 404 || responseCode == 500) {
            // -----------------------------------------------------------------------------------------------------------------------------------------------
            try {
                // The error codes still go through parse, which skips the product fields and
                // passes errorMessage to the delegate.
                parse(response);
            } catch (JSONException e) {
                connectionFailed();
                e.printStackTrace();
            }
            // -----------------------------------------------------------------------------------------------------------------------------------------------
        } else if (responseCode != 403) {
            // Remaining codes other than 403 get no error object; a 403 produces no callback here.
            delegate.getProductDetails(null, null, responseCode);
        }

    }

    /*
        Parse product details response from server and populates Product (Datatype)
        object accordingly.
     */
    @Override
    public void parse(HttpResponse response) throws IOException, JSONException {
        super.parse(response);
        if (responseCode == 200) {
            // The body must be a single JSON object, or JSONException goes back to handleResponse.
            JSONObject baseObject = new JSONObject(read(response.getEntity().getContent()));
            Product product = new Product();

            if (baseObject.has(ID_TAG)) {
                // Id is stored as text; getString also converts a numeric id, so 42 becomes "42".
                product.setId(baseObject.getString(ID_TAG));
            }
            if (baseObject.has(SKU_TAG)) {
                product.setSku(baseObject.getString(SKU_TAG));
            }
            // A null Brand is skipped, so the product keeps its default brand.
            if (baseObject.has(BRAND_TAG) && !baseObject.isNull(BRAND_TAG)) {
                product.setBrand(baseObject.getString(BRAND_TAG));
            }
            if (baseObject.has(NAME_TAG)) {
                product.setName(baseObject.getString(NAME_TAG));
            }
            if (baseObject.has(SIZE_TAG)) {
                product.setSize(baseObject.getString(SIZE_TAG));
            }
            // Each Sizes entry maps its Size to its ItemKey. Entries missing either key are
            // skipped, and a repeated size keeps the last key, so
            // [{Size:"S",ItemKey:"1"},{Size:"S",ItemKey:"2"}] gives {S=2}.
            if (baseObject.has(SIZES_TAG) && !baseObject.isNull(SIZES_TAG)) {
                JSONArray sizesArray = baseObject.getJSONArray(SIZES_TAG);
                HashMap<String, String> sizes = new HashMap<String, String>();
                for (int i = 0; i < sizesArray.length(); i++) {
                    JSONObject sizeObject = sizesArray.getJSONObject(i);
                    if (sizeObject.has(SIZE_TAG) && sizeObject.has(ITEM_KEY_TAG)) {
                        sizes.put(sizeObject.getString(SIZE_TAG), sizeObject.getString(ITEM_KEY_TAG));
                    }
                }
                product.setSizes(sizes);
            }
            // A present but null Category becomes "Other", while an absent one leaves the default
            // untouched.
            if (baseObject.has(CATEGORY_TAG)) {
                if (!baseObject.isNull(CATEGORY_TAG))
                    product.setCategory(baseObject.getString(CATEGORY_TAG));
                else
                    product.setCategory("Other");
            }
            if (baseObject.has(CURRENT_PRICE_TAG)) {
                product.setCurrentPrice(baseObject.getString(CURRENT_PRICE_TAG));
            }
            if (baseObject.has(REGULAR_PRICE_TAG)) {
                product.setRegularPrice(baseObject.getString(REGULAR_PRICE_TAG));
            }
            if (baseObject.has(CURRENT_UNIT_PRICE_TAG)) {
                product.setCurrentUnitPrice(baseObject.getString(CURRENT_UNIT_PRICE_TAG));
            }
            if (baseObject.has(DESCRIPTION_TAG)) {
                product.setDescription(baseObject.getString(DESCRIPTION_TAG));
            }
            if (baseObject.has(IN_STOCK_TAG)) {
                // getString turns a JSON true into "true" and parseBoolean ignores case, so "True"
                // gives true while "yes" or "1" gives false.
                product.setInStock(Boolean.parseBoolean(baseObject.getString(IN_STOCK_TAG)));
            }
            if (baseObject.has(ITEM_KEY_TAG)) {
                product.setItemKey(baseObject.getString(ITEM_KEY_TAG));
            }
            if (baseObject.has(ITEM_TYPE_TAG)) {
                product.setItemType(baseObject.getString(ITEM_TYPE_TAG));
            }

            // Any non-null Sale object marks the product on sale, even when none of its fields are
            // present; otherwise onSale is set false.
            if (baseObject.has(SALE_TAG) && !baseObject.isNull(SALE_TAG)) {
                JSONObject saleJSONObject = baseObject.getJSONObject(SALE_TAG);

                if (saleJSONObject.has(DATE_TEXT_TAG))
                    product.setSaleDateText(saleJSONObject.getString(DATE_TEXT_TAG));

                if (saleJSONObject.has(DESCRIPTION1_TAG))
                    product.setSaleDescription1(saleJSONObject.getString(DESCRIPTION1_TAG));

                if (saleJSONObject.has(DESCRIPTION2_TAG))
                    product.setSaleDescription2(saleJSONObject.getString(DESCRIPTION2_TAG));

                if (saleJSONObject.has(LIMIT_TEXT_TAG))
                    product.setSaleLimitText(saleJSONObject.getString(LIMIT_TEXT_TAG));

                if (saleJSONObject.has(TYPES_TAG) && !saleJSONObject.isNull(TYPES_TAG)){
                    JSONArray typesJSONArray = saleJSONObject.getJSONArray(TYPES_TAG);

                    // Only the first entry of Types is kept, and an empty array leaves the sale
                    // type unset.
                    if(typesJSONArray.length()>0){
                        product.setSaleTypes(typesJSONArray.getString(0));
                    }
                }
                product.setOnSale(true);
            }
            else
                product.setOnSale(false);

            // Name, Address and Phone have no has checks, so a manufacturer object missing any of
            // them throws and the whole product is lost through connectionFailed.
            if (baseObject.has(MANUFACTURER_INFORMATION_TAG) && !baseObject.isNull(MANUFACTURER_INFORMATION_TAG)) {
                JSONObject manufacturerInformation = baseObject.getJSONObject(MANUFACTURER_INFORMATION_TAG);
                product.setManufacturerName( manufacturerInformation.getString(NAME_TAG));
                product.setManufacturerAddress( manufacturerInformation.getString(ADDRESS_TAG));
                product.setManufacturerPhone( manufacturerInformation.getString(PHONE_TAG));
            }

            // Each label's Title becomes the key and its Description the value. Both are required
            // per entry, and a repeated title keeps the later description.
            if (baseObject.has(LABELS_TAG) && !baseObject.isNull(LABELS_TAG)) {
                JSONArray labelsArray = baseObject.getJSONArray(LABELS_TAG);
                HashMap<String,String> labelsMap = new HashMap<String, String>();
                for(int i =0; i<labelsArray.length(); i++){
                    JSONObject label = labelsArray.getJSONObject(i);
                    labelsMap.put(label.getString(TITLE_TAG), label.getString(DESCRIPTION_TAG));
                }
                product.setLabels(labelsMap);
            }

            // Image links, and the links below, are keyed by Rel with Uri as the value under the
            // same rules: both keys are required per entry and later duplicates win.
            if (baseObject.has(IMAGE_LINKS_TAG) && !baseObject.isNull(IMAGE_LINKS_TAG)) {
                JSONArray imagesLinksArray = baseObject.getJSONArray(IMAGE_LINKS_TAG);
                HashMap<String,String> imagesLinks = new HashMap<String, String>();
                for(int i =0; i < imagesLinksArray.length(); i++){
                    JSONObject imageJSONObject = imagesLinksArray.getJSONObject(i);
                    imagesLinks.put(imageJSONObject.getString(REL_TAG),imageJSONObject.getString(URI_TAG));
                }
                product.setImagesLinks(imagesLinks);
            }

            if (baseObject.has(LINKS_TAG) && !baseObject.isNull(LINKS_TAG)) {
                JSONArray linksArray = baseObject.getJSONArray(LINKS_TAG);
                HashMap<String,String> links = new HashMap<String, String>();
                for(int i =0; i < linksArray.length(); i++){
                    JSONObject linkJSONObject = linksArray.getJSONObject(i);
                    links.put(linkJSONObject.getString(REL_TAG),linkJSONObject.getString(URI_TAG));
                }
                product.setLinks(links);
            }

            // Set last, after every field parsed without error, so any product sent to the
            // delegate from here has this flag true.
            product.setHasDetails(true);
            delegate.getProductDetails(product, null, responseCode);
        } else if (responseCode != 403) {
            // For 400, 404, 500 and any other non-403 code reaching parse, only the inherited
            // errorMessage is sent.
            delegate.getProductDetails(null, errorMessage, responseCode);
        }
    }

    /*
        If method is called then connection to the server has failed and failure
        response code is sent back to the caller.
     */
    @Override
    public void connectionFailed() {
        // Also the target of JSON failures caught in handleResponse.
        delegate.getProductDetails(null, null, responseCode);
    }

}
