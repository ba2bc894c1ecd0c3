/*
 * Supplies the shared status-code handling for the handler parsers. handleResponse stores the HTTP
 * status in responseCode and, only for 403, calls parse. That call dispatches to a subclass
 * override, which calls back into this parse first. Here a 403 body becomes an authentication
 * callback, and a 400, 404 or 500 body is read into errorMessage for the subclass to pass on;
 * other codes are left to the subclass. parseInvoice is a separate recursive converter for invoice
 * arrays.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Invoice;
import com.altario.access.webservice.JSONParser;
import com.altario.access.webservice.s2g.callback.AuthenticationCallbackDelegate;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base JSON parser that handles authentication (403) and error (400/404/500) responses
 */
public class MainJSONParser extends JSONParser {

    private static final String CODE_TAG = "Code";
    private static final String TEXT_TAG = "Text";
    private static final String NAME_TAG = "Name";
    private static final String ITEMS_TAG = "Items";
    private static final String VALUE_TAG = "Value";

    /**
     * Error message object holding information about a wrong request
     */
    protected ErrorMessage errorMessage;

    /**
     * Subclasses keep their own delegate field of a narrower type; both fields refer to the object
     * passed to the constructor, and this one is used only for authenticationTokenCallback.
     */
    protected AuthenticationCallbackDelegate delegate;

    public MainJSONParser(AuthenticationCallbackDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Decides what to do depending on the Response Code
     *
     * @param response - HttpResponse object with response from the server
     * @throws java.io.IOException
     */
    @Override
    public void handleResponse(HttpResponse response) throws IOException {
        this.responseCode = response.getStatusLine().getStatusCode();

        switch (this.responseCode) {
            case 403:
                try {
                    // This is a virtual call: in a subclass it runs the subclass parse, and a
                    // JSONException here runs the subclass connectionFailed.
                    parse(response);
                } catch (JSONException e) {
                    connectionFailed();
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void parse(HttpResponse response) throws JSONException, IOException {

        switch (this.responseCode) {
            case 403:
                String json = read(response.getEntity().getContent());

                // The 403 body must be a JSON array with at least one element; an object body or
                // an empty array throws JSONException, which handleResponse catches. Only the
                // first element is read.
                JSONArray jsonArray = new JSONArray(json);
                JSONObject finalResult = jsonArray.getJSONObject(0);

                if (finalResult.has(CODE_TAG)) {
                    // An ErrorMessage is sent only when Code is present and non-empty; otherwise
                    // the callback gets null with the same 403.
                    if (!DataUtils.isNullOrEmpty(finalResult.getString(CODE_TAG))) {
                        errorMessage = new ErrorMessage();
                        errorMessage.setCode(finalResult.getString(CODE_TAG));
                        delegate.authenticationTokenCallback(errorMessage, this.responseCode);
                    } else {
                        delegate.authenticationTokenCallback(null, this.responseCode);
                    }
                } else {
                    delegate.authenticationTokenCallback(null, this.responseCode);
                }

                break;
            case 404:
            case 500:
            case 400:
                JSONArray jsonArray2 = null;
                JSONObject jsonObject = null;

                // The error body may be either a JSON array or a single JSON object
                Object json2 = new JSONTokener(read(response.getEntity().getContent())).nextValue();
                // Any other value type, such as a bare string or number, matches neither branch,
                // and errorMessage stays as it was (null on a fresh parser).
                if (json2 instanceof JSONArray) jsonArray2 = (JSONArray) json2;
                else if (json2 instanceof JSONObject) jsonObject = (JSONObject) json2;

                // Only the first element's Text is used; an empty array, or a Text that is missing
                // or null, leaves errorMessage unchanged.
                if (jsonArray2 != null && jsonArray2.length() > 0) {
                    JSONObject finalResult2 = jsonArray2.getJSONObject(0);

                    if (finalResult2.has(TEXT_TAG) && !finalResult2.isNull(TEXT_TAG)) {
                        errorMessage = new ErrorMessage();
                        errorMessage.setText(finalResult2.getString(TEXT_TAG));
                    }
                } else if (jsonObject != null && jsonObject.has(TEXT_TAG) && !jsonObject.isNull(TEXT_TAG)) {
                    errorMessage = new ErrorMessage();
                    errorMessage.setText(jsonObject.getString(TEXT_TAG));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void connectionFailed() {
        // FulfillmentTimesParser, MyListsParser, OrderDetailsParser and OrdersParser override this
        // method without calling it, so this -1 never reaches their delegates through it.
        this.responseCode = -1;
    }

    /**
     * Builds one Invoice per element, in array order. Items is parsed by recursion, so {Name,
     * Items:[{Name, Value}]} becomes an Invoice whose items list holds one Invoice. An empty Items
     * array leaves items unset, and the recursion goes as deep as the JSON nesting.
     */
    public ArrayList<Invoice> parseInvoice(JSONArray invoiceJSONArray) throws JSONException, IOException{

        ArrayList<Invoice> invoices = new ArrayList<Invoice>();

        for (int i = 0; i < invoiceJSONArray.length(); i++) {
            JSONObject invoiceJSONObject = invoiceJSONArray.getJSONObject(i);
            Invoice invoice = new Invoice();
            if (invoiceJSONObject.has(NAME_TAG)){
                invoice.setName(invoiceJSONObject.getString(NAME_TAG));
            }

            if (invoiceJSONObject.has(ITEMS_TAG)){
                JSONArray itemArray = invoiceJSONObject.getJSONArray(ITEMS_TAG);
                if (itemArray.length() != 0){
                    invoice.setItems(parseInvoice(itemArray));
                }
            }

            if (invoiceJSONObject.has(VALUE_TAG)){
                invoice.setValue(invoiceJSONObject.getString(VALUE_TAG));
            }
            invoices.add(invoice);
        }

        return invoices;
    }
}
