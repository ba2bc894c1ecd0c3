/*
 * Reads a cart's substitution settings from a web-service reply into a CartSubstitutions object
 * and passes it to getCartSubstitutionsCallback. handleResponse sends 200 and the 400, 404, 500
 * group through parse. 403 gets no callback from this class, and other codes are reported with
 * nulls. A JSONException during parsing ends in connectionFailed, which also reports nulls with
 * the current code.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.CartSubstitutions;
import com.altario.access.webservice.s2g.callback.CartCallbackDelegate;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class parses the JSON response received from the Cart Substitutions web
 * service.
 * 
 */
public class CartSubstitutionsParser extends MainJSONParser {

	private CartCallbackDelegate delegate;

	// The tags from response to be parsed.
	private static final String ALLOW_SUBSTITUTIONS_TAG = "AllowsSubstitutions";
	private static final String SUBSTITUTIONS_POLICY_TAG = "SubstitutionsPolicy";
	private static final String WORKFLOW_LINKS_TAG = "WorkflowLinks";
	private static final String REL_TAG = "Rel";
	private static final String URI_TAG = "Uri";

	public CartSubstitutionsParser(CartCallbackDelegate delegate) {
		super(delegate);
		this.delegate = delegate;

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
		} else if (responseCode == 400 || responseCode == 404
				|| responseCode == 500) {
			try {
				parse(httpResponse);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}

		} else if (responseCode != 403) {
			delegate.getCartSubstitutionsCallback(null, null, responseCode);
		}

	}

	@Override
	public void parse(HttpResponse httpResponse) throws JSONException,
			IOException {
		super.parse(httpResponse);
		if (responseCode == 200) {

			JSONObject baseObject = new JSONObject(read(httpResponse
					.getEntity().getContent()));
			CartSubstitutions cartSubstitutions = new CartSubstitutions();
			// getBoolean accepts a JSON boolean or the strings "true" and "false" in any letter
			// case. Any other value throws JSONException, which handleResponse turns into a
			// connectionFailed callback.
			if (baseObject.has(ALLOW_SUBSTITUTIONS_TAG)) {
				cartSubstitutions.setAllowSubstitutions(baseObject
						.getBoolean(ALLOW_SUBSTITUTIONS_TAG));
			}

			if (baseObject.has(SUBSTITUTIONS_POLICY_TAG)) {
				cartSubstitutions.setSubstitutionPolicy(baseObject
						.getString(SUBSTITUTIONS_POLICY_TAG));
			}

			// Workflow links are keyed by Rel, with Uri as the value. An element missing either
			// key is skipped, and a repeated Rel keeps the last Uri. When WorkflowLinks is absent
			// or null, setWorkFlowLinks is not called.
			if (baseObject.has(WORKFLOW_LINKS_TAG)
					&& !baseObject.isNull(WORKFLOW_LINKS_TAG)) {
				JSONArray workflowLinksJSONArray = baseObject
						.getJSONArray(WORKFLOW_LINKS_TAG);
				HashMap<String, String> workflowLinksMap = new HashMap<String, String>();
				for (int i = 0; i < workflowLinksJSONArray.length(); i++) {
					JSONObject workflowLinkJSONObject = workflowLinksJSONArray
							.getJSONObject(i);
					if (workflowLinkJSONObject.has(REL_TAG)
							&& workflowLinkJSONObject.has(URI_TAG)) {
						workflowLinksMap.put(
								workflowLinkJSONObject.getString(REL_TAG),
								workflowLinkJSONObject.getString(URI_TAG));
					}
				}
				cartSubstitutions.setWorkFlowLinks(workflowLinksMap);
			}
			delegate.getCartSubstitutionsCallback(cartSubstitutions, null,
					responseCode);
		} else if (responseCode != 403) {
			// The 400, 404 and 500 replies that handleResponse sends here deliver the inherited
			// errorMessage and no substitutions object.
			delegate.getCartSubstitutionsCallback(null, errorMessage,
					responseCode);
		}
	}
	@Override
	public void connectionFailed(){
		delegate.getCartSubstitutionsCallback(null, null,
				responseCode);
	}
}
