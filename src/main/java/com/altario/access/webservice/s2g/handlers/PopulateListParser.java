package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CheckoutCallbackDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the populate-list response. Every outcome goes to populateListCallback as an error
 * message or null, plus the status code.
 */
public class PopulateListParser extends MainJSONParser {

    private static final String TEXT_TAG = "Text";
    private static final String CODE_TAG = "Code";

    private CheckoutCallbackDelegate delegate;

    public PopulateListParser(CheckoutCallbackDelegate delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    /*
    If response code is 204 the delegate is notified directly; error codes
    400, 404 and 500 are parsed, other codes (except 403) are reported as is.
 */
    @Override
    public void handleResponse(HttpResponse response) throws IOException {
        super.handleResponse(response);
        // 204 is answered at once with no error, so parse is not called for it.
        if (responseCode == 204) {
            delegate.populateListCallback(null, responseCode);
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
        } else if (responseCode != 403) {
            delegate.populateListCallback(null, responseCode);
        }
    }

    /*
        Parse string response from server and populates Error (Datatype)
        object accordingly.
     */
    @Override
    public void parse(HttpResponse response) throws JSONException, IOException {
        super.parse(response);
        if (responseCode == 204) {
            JSONObject baseObject = new JSONObject(read(response.getEntity().getContent()));

            if (baseObject.has(CODE_TAG)) {
                errorMessage.setCode(baseObject.getString(CODE_TAG));
            }
            if (baseObject.has(TEXT_TAG)) {
                errorMessage.setText(baseObject.getString(TEXT_TAG));
            }
            delegate.populateListCallback(errorMessage, responseCode);
        } else if (responseCode != 403) {
            // Statuses other than 204 and 403 pass the errorMessage field as it stands.
            delegate.populateListCallback(errorMessage, responseCode);
        }
    }

    /*
       If method is called then connection to the server has failed and failure
       response code is sent back to the caller.
    */
    @Override
    public void connectionFailed() {
        // A null error together with the last code signals a failed connection or an unreadable
        // body.
        delegate.populateListCallback(null, responseCode);
    }

}
