/*
 * Reads a list of suggestion strings from a JSON response and returns it through the
 * ProductCallbackDelegate's getProductSuggestions. handleResponse sends 200, 400, 404 and 500 to
 * parse. There, only a 200 reads the Suggestions array, while the error codes pass the inherited
 * errorMessage. Other codes except 403 get null data and a null error.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.ProductCallbackDelegate;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSuggestionsParser extends MainJSONParser {

    private final static String SUGGESTIONS_TAG = "Suggestions";

    private ProductCallbackDelegate delegate;

    public ProductSuggestionsParser(ProductCallbackDelegate delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    @Override
    public void handleResponse(HttpResponse response) throws IOException {
        super.handleResponse(response);

        if (responseCode == 200) {
            try {
                parse(response);
            } catch (JSONException e) {
                e.printStackTrace();
                // JSON failures end as null data with the original code.
                connectionFailed();
            }
        } else if (responseCode == 400 || responseCode == 404 || responseCode == 500) {
            // -----------------------------------------------------------------------------------------------------------------------------------------------
            // We still need to call parse, since the server gives us errorMessage
            try {
                parse(response);
            } catch (JSONException e) {
                connectionFailed();
                e.printStackTrace();
            }
            // -----------------------------------------------------------------------------------------------------------------------------------------------
        } else if (responseCode != 403)
            delegate.getProductSuggestions(null, null, responseCode);
    }

    @Override
    public void parse(HttpResponse response) throws IOException, JSONException {
        super.parse(response);

        if (responseCode == 200) {
            // Created before parsing, so a response without Suggestions, or with a null value,
            // still yields an empty, non-null list.
            ArrayList<String> suggestionsList = new ArrayList<String>();
            JSONObject baseObject = new JSONObject(read(response.getEntity().getContent()));

            if (baseObject.has(SUGGESTIONS_TAG) && !baseObject.isNull(SUGGESTIONS_TAG)) {
                JSONArray suggestionsArray = baseObject.getJSONArray(SUGGESTIONS_TAG);
                for (int i = 0; i < suggestionsArray.length(); i++) {
                    // getString converts non-string entries, so a number 7 becomes "7"; array
                    // order is kept.
                    suggestionsList.add(suggestionsArray.getString(i));
                }
            }
            delegate.getProductSuggestions(suggestionsList, null, responseCode);
        } else if (responseCode != 403)
            delegate.getProductSuggestions(null, errorMessage, responseCode);
    }

    @Override
    public void connectionFailed() {
        // A null list and a null error set this case apart from an empty result.
        delegate.getProductSuggestions(null, null, responseCode);
    }

}
