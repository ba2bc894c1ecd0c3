/*
 * Sends the cart requests. Each method builds any JSON body by hand, wraps a response parser bound
 * to the CartCallbackDelegate in a WSHandler and passes both to WebServiceManager, which performs
 * the call and feeds the reply to that parser. The add, update and delete methods take an Object[]
 * whose slot 0 is the URL, slot 1 the Product and slot 2 the quantity. executeGETCart differs: it
 * builds an AuthenticationVolleyJsonObjectRequest itself and queues it through
 * SupportWebServiceManager, so a 403 triggers re-authentication and results come back through a
 * WSCompletionHandler.
 */
package com.altario.access.webservice.s2g.apis;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.WSError;
import com.altario.CircularData.p2g.data.WebServiceRequestEnum;
import com.altario.CircularData.s2g.data.CartSubstitutions;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.WSConstants;
import com.altario.access.webservice.SupportWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.AuthenticationVolleyJsonObjectRequest;
import com.altario.access.webservice.s2g.callback.CartCallbackDelegate;
import com.altario.access.webservice.s2g.callback.WSAuthenticationHandler;
import com.altario.access.webservice.s2g.handlers.AddUpdateProductResponseParser;
import com.altario.access.webservice.s2g.handlers.CartCommentsParser;
import com.altario.access.webservice.s2g.handlers.CartParser;
import com.altario.access.webservice.s2g.handlers.CartSubstitutionsParser;
import com.altario.access.webservice.s2g.handlers.CartSummaryParser;
import com.altario.access.webservice.s2g.handlers.DeleteProductResponseParser;
import com.altario.access.webservice.s2g.handlers.EmptyCartResponseParser;
import com.altario.access.webservice.s2g.handlers.PutCartCommentsParser;
import com.altario.access.webservice.s2g.handlers.PutCartSubstitutionsParser;

import org.json.JSONException;
import org.json.JSONObject;

public class WSManagerCartApi {

    private static WSManagerCartApi instance;

    /**
     * Creates the shared instance on first use; because the class declares no constructor, the
     * public default constructor also exists.
     */
    public static WSManagerCartApi getInstance() {
        if(instance == null) {
            instance = new WSManagerCartApi();
        }
        return instance;
    }

    public void getCartProducts(CartCallbackDelegate delegate, String url, String authorization, String acceptType, Boolean isBackgroundPrefetch) {
        WSHandler handler = new WSHandler(new CartParser(delegate, isBackgroundPrefetch));
        WebServiceManager.getInstance().getRequest(url, authorization, acceptType, handler);
    }

    public void getCartSummary(CartCallbackDelegate delegate, String url, String authorization, String acceptType, Boolean isBackgroundPrefetch) {

        WSHandler handler = new WSHandler(new CartSummaryParser(delegate, isBackgroundPrefetch));
        WebServiceManager.getInstance().getRequest(url, authorization, acceptType, handler);
    }

    public void addProductToCart(CartCallbackDelegate delegate, Object[] params, String authorization, String acceptType, String contentType) {

        Product product = (Product) params[1];


        // A blank note is replaced by an empty string on the caller's Product itself, the same
        // object the response parser later receives, so the body always carries a string for
        // Notes.
        if(DataUtils.isNullOrEmpty(product.getNote())) {
            product.setNote("");
        }

        StringBuilder reqBuf = new StringBuilder();
        reqBuf.append("{");
        // Only user-defined items send Name and Size. getItemType() must not be null, or equals
        // throws before anything is sent.
        if(product.getItemType().equals("userdefined")) {
            reqBuf.append("\"Name\":");
            reqBuf.append(jsonString(product.getName()) + ",");
            reqBuf.append("\"Size\":");
            reqBuf.append(jsonString(product.getSize()) + ",");
        }
        reqBuf.append("\"ItemType\":");
        reqBuf.append(jsonString(product.getItemType()) + ",");
        reqBuf.append("\"ItemKey\":");
        reqBuf.append(jsonString(product.getItemKey()) + ",");
        reqBuf.append("\"Quantity\":");
        // The quantity is written with toString and no quotes, so a value of 2 yields
        // "Quantity":2,. For a catalogue item the whole body reads
        // {"ItemType":"...","ItemKey":"...","Quantity":2,"Notes":""}.
        reqBuf.append(params[2].toString() + ",");
        reqBuf.append("\"Notes\":");
        reqBuf.append(jsonString(product.getNote()));
        reqBuf.append("}");

        WSHandler handler = new WSHandler(new AddUpdateProductResponseParser(delegate, product, WSConstants.NTF_ADD_PRODUCT_TO_CART));
        WebServiceManager.getInstance().postRequest(params[0].toString(), authorization, acceptType, contentType, reqBuf.toString(), handler, false);
    }

    public void updateProduct(CartCallbackDelegate delegate, Object[] params, String authorization, String acceptType, String contentType) {

        // Uses the same Object[] layout as addProductToCart, but only the quantity and the note
        // are sent, under the key Note, as a PUT to params[0].
        Product product = (Product) params[1];

        if(DataUtils.isNullOrEmpty(product.getNote())) {
            product.setNote("");
        }

        StringBuilder reqBuf = new StringBuilder();
        reqBuf.append("{");
        reqBuf.append("\"Quantity\":");
        reqBuf.append(params[2].toString() + ",");
        reqBuf.append("\"Note\":");
        reqBuf.append(jsonString(product.getNote()));
        reqBuf.append("}");

        WSHandler handler = new WSHandler(new AddUpdateProductResponseParser(delegate, product, WSConstants.NTF_UPDATE_PRODUCT));
        WebServiceManager.getInstance().putRequest(params[0].toString(), authorization, acceptType, contentType, reqBuf.toString(), handler);
    }

    public void deleteProduct(CartCallbackDelegate delegate, Object[] params, String authorization) {

        Product product = (Product) params[1];

        // No body and no accept type are sent; the Product goes only to
        // DeleteProductResponseParser.
        WSHandler handler = new WSHandler(new DeleteProductResponseParser(delegate, product));
        WebServiceManager.getInstance().deleteRequest(params[0].toString(), authorization, null, handler);
    }


    public void emptyCart(CartCallbackDelegate delegate, String url, String authorization) {

        WSHandler handler = new WSHandler(new EmptyCartResponseParser(delegate));
        WebServiceManager.getInstance().deleteRequest(url, authorization, null, handler);
    }

    public void getCartSubstitutions(CartCallbackDelegate delegate, String url, String authorization, String acceptType) {

        WSHandler handler = new WSHandler(new CartSubstitutionsParser(delegate));
        WebServiceManager.getInstance().getRequest(url, authorization, acceptType, handler);
    }

    public void putCartSubstitutions(CartCallbackDelegate delegate, String url, CartSubstitutions cartSubstitutions, String authorization, String contentType) {

        final String STRING_KEY_SUBSTITUTION = "AllowsSubstitutions";

        // The boolean is concatenated unquoted, giving {"AllowsSubstitutions":true} or
        // {"AllowsSubstitutions":false}.
        boolean allowSubstitution = cartSubstitutions.isAllowSubstitutions();

        WSHandler handler = new WSHandler(new PutCartSubstitutionsParser(delegate));
        WebServiceManager.getInstance().putRequest(url, authorization, null, contentType, "{\"" + STRING_KEY_SUBSTITUTION + "\":" + allowSubstitution + "}", handler);
    }

    public void getCartComments(CartCallbackDelegate delegate, String url, String authorization, String acceptType) {

        WSHandler handler = new WSHandler(new CartCommentsParser(delegate));
        WebServiceManager.getInstance().getRequest(url, authorization, acceptType, handler);
    }

    public void putCartComments(CartCallbackDelegate delegate, String url, Object[] params, String authorization, String contentType) {

        final String STRING_KEY_COMMENTS = "Comments";

        // params[0] must be a String or the cast throws; a null comment is sent as the quoted text
        // null via jsonString.
        String comments = (String) params[0];

        WSHandler handler = new WSHandler(new PutCartCommentsParser(delegate));
        WebServiceManager.getInstance().putRequest(url, authorization, null, contentType, "{\"" + STRING_KEY_COMMENTS + "\":" + jsonString(comments) + "}", handler);
    }

    /**
     * Unlike getCartProducts, the reply is parsed here and passed to completionHandler as (cart,
     * null) on success or (null, WSError) on failure. A 403 is diverted to authenticationHandler
     * by the request class and never reaches this error listener.
     */
    public void executeGETCart(String url, String authorization, String acceptType, final WSCompletionHandler completionHandler, WSAuthenticationHandler authenticationHandler) {
        AuthenticationVolleyJsonObjectRequest jsonRequest = new AuthenticationVolleyJsonObjectRequest(Request.Method.GET, url, SupportWebServiceManager.httpHeaders(authorization, acceptType, null), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Built with no delegate and a false prefetch flag, this parser is used only for
                // parseCartFromJsonObject.
                CartParser handler = new CartParser(null, false);

                try {
                    completionHandler.onRequestFinished(handler.parseCartFromJsonObject(response), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Cart JSON that cannot be parsed is reported as WSError code -1 instead of
                    // letting the exception escape the Volley listener.
                    WSError error = new WSError(-1, "Parse exception");
                    completionHandler.onRequestFinished(null, error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                completionHandler.onRequestFinished(null, SupportWebServiceManager.createWSErrorFromVolleyError(error));
            }
        }, authenticationHandler);

        // The tag is set before queueing so the request can be identified by
        // WebServiceRequestEnum.GET_CART, for example when requests are cancelled by tag.
        jsonRequest.setTag(WebServiceRequestEnum.GET_CART);

        SupportWebServiceManager.getInstance().addRequest(jsonRequest);
    }

    /**
     * Same helper as in the other API classes: it quotes and escapes the value and turns null into
     * the quoted string null.
     */
    private static String jsonString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }
}
