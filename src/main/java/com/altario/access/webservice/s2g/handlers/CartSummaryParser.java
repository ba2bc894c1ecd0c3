/*
 * Reads the cart's total price and total quantity from a summary reply and passes a CartSummary to
 * getCartSummaryCallback, along with the background flag given at construction. 200 and the 400,
 * 404, 500 group go through parse, and 403 gets no callback from this class. Other codes and JSON
 * errors are reported with nulls.
 */
package com.altario.access.webservice.s2g.handlers;

import android.util.Log;

import com.altario.CircularData.s2g.data.CartSummary;
import com.altario.access.webservice.s2g.callback.CartCallbackDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class parses the response of the get Cart Summary web service call.
 *
 */
public class CartSummaryParser extends MainJSONParser {

	private CartCallbackDelegate delegate;
	private boolean backgroundCall;
	private static final String TOTAL_PRICE = "TotalPrice";
	private static final String TOTAL_QUANTITY = "TotalQuantity";

	public CartSummaryParser(CartCallbackDelegate delegate,Boolean isFromBackground) {
		super(delegate);
		this.delegate = delegate;
		// isFromBackground is unboxed into a primitive field, so passing null throws
		// NullPointerException here.
		this.backgroundCall =isFromBackground;
	}

	@Override
	public void handleResponse(HttpResponse httpResponse) throws IOException {
		super.handleResponse(httpResponse);

		if (responseCode == 200) {
			try {
				parse(httpResponse);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}
		}else if (responseCode == 400 || responseCode == 404
				|| responseCode == 500) {
			try {
				parse(httpResponse);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}
		} else if (responseCode != 403) {
			Log.d("msg","ws4");
			delegate.getCartSummaryCallback(null, null, responseCode,backgroundCall);
		}
	}

	@Override
	public void parse(HttpResponse httpResponse) throws JSONException,IOException {
		super.parse(httpResponse);
		if (responseCode == 200) {
			JSONObject baseObject = new JSONObject(read(httpResponse.getEntity().getContent()));
			// A new summary is made for each reply. Fields missing from the body are left unset,
			// and both totals keep the server's text.
			CartSummary cartSummary = new CartSummary();
			if (baseObject.has(TOTAL_PRICE)) {
				cartSummary.setTotalPrice(baseObject.getString(TOTAL_PRICE));
			}
			if (baseObject.has(TOTAL_QUANTITY)) {
				cartSummary.setTotalQuantity(baseObject.getString(TOTAL_QUANTITY));
			}
			delegate.getCartSummaryCallback(cartSummary, null, responseCode,backgroundCall);
		}else if (responseCode != 403) {
			// The 400, 404 and 500 replies land here with the inherited errorMessage and no
			// summary.
			delegate.getCartSummaryCallback(null, errorMessage, responseCode,backgroundCall);

		}
	}

	@Override
	public void connectionFailed(){
		delegate.getCartSummaryCallback(null, null, responseCode,backgroundCall);
	}
}
