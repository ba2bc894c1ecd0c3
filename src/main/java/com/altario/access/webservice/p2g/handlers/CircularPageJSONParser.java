/*
 * Turns a JSON circular holding a Pages array into a list of CircularPage objects and reports it
 * to a SpecialsDelegate through getCircularPagesCallback. handleResponse stores the status in the
 * inherited responseCode and calls parse only on 200. A JSONException is reported through
 * connectionFailed with flag true, and a non-200 status through a callback carrying LogData and
 * flag false. parse fills each page only from the keys it finds.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.CircularPage;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.access.webservice.JSONParser;
import com.altario.access.webservice.p2g.callback.SpecialsDelegate;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircularPageJSONParser extends JSONParser {

	/**
	 * Assigned only when a usable Pages array is present, so a fresh parser given a body without
	 * one passes null, not an empty list, to the callback.
	 */
	private ArrayList<CircularPage> pages;
	private SpecialsDelegate delegate;

	public CircularPageJSONParser(SpecialsDelegate delegate) {
		super();
		this.delegate = delegate;

	}

	private static final String ID_TAG = "Id";

	private static final String IMAGE_FILE_TAG = "ImageFile";

	private static final String IMAGE_HEIGHT_TAG = "ImageHeight";

	private static final String IMAGE_WIDTH_TAG = "ImageWidth";

	private static final String PAGES_TAG = "Pages";

	private static final String PAGE_NUMBER_TAG = "Number";

	private static final String TITLE_TAG = "Title";

	

	@Override
	public void handleResponse(HttpResponse httpResponse) throws IOException {
		// Stored first because connectionFailed and all callbacks report it.
		responseCode  = httpResponse.getStatusLine().getStatusCode();
		if (responseCode == HttpStatus.SC_OK) {
			try {

				parse(httpResponse);
			} catch (JSONException e) {
				connectionFailed();
				e.printStackTrace();
			}
		} else {
			// The Exception only captures the stack. Element 0 is this method, which gives LogData
			// its line number and the name "handleResponse".
			Exception ex = new Exception();
			LogData logData = new LogData(null, ex.getStackTrace()[0].getLineNumber(),
														 new StringBuffer( getClass()
														 .getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()));
			delegate.getCircularPagesCallback(null,responseCode, logData, false);
		}

	}
	
	@Override
	public void connectionFailed() {
		Exception ex = new Exception();
		LogData logData = new LogData(null, ex.getStackTrace()[0].getLineNumber(),
													 new StringBuffer( getClass()
													 .getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()));
		delegate.getCircularPagesCallback(null, responseCode, logData, true);
		
	}

	@Override
	protected void parse(HttpResponse httpResponse) throws JSONException, IOException {

		// The body must be a JSON object; a top-level array throws JSONException.
		JSONObject circularJSONObject = new JSONObject(read(httpResponse.getEntity().getContent()));

		// isNull guards against "Pages": null, which would make getJSONArray throw.
		if (circularJSONObject.has(PAGES_TAG) && !circularJSONObject.isNull(PAGES_TAG)) {
			JSONArray pagesJSONArray = circularJSONObject.getJSONArray(PAGES_TAG);
			pages = new ArrayList<CircularPage>();
			// An empty array gives an empty list.
			for (int i = 0; i < pagesJSONArray.length(); i++) {
				JSONObject pageJSObject = pagesJSONArray.getJSONObject(i);
				CircularPage circularPage = new CircularPage();

				if (pageJSObject.has(ID_TAG)) {
					// Id must be numeric, and ImageHeight, ImageWidth and Number must be integers,
					// or a JSONException fails the whole response.
					circularPage.setId(pageJSObject.getLong(ID_TAG));
				}

				if (pageJSObject.has(IMAGE_FILE_TAG)) {
					circularPage.setImageFileURL(pageJSObject.getString(IMAGE_FILE_TAG));
				}

				if (pageJSObject.has(IMAGE_HEIGHT_TAG)) {
					circularPage.setImageHeight(pageJSObject.getInt(IMAGE_HEIGHT_TAG));
				}

				if (pageJSObject.has(IMAGE_WIDTH_TAG)) {
					circularPage.setImageWidth(pageJSObject.getInt(IMAGE_WIDTH_TAG));
				}

				if (pageJSObject.has(PAGE_NUMBER_TAG)) {
					circularPage.setPageNumber(pageJSObject.getInt(PAGE_NUMBER_TAG));
				}

				if (pageJSObject.has(TITLE_TAG)) {
					circularPage.setTitle(pageJSObject.getString(TITLE_TAG));
				}

				pages.add(circularPage);

			}

		}

		delegate.getCircularPagesCallback(pages, responseCode, null, false);

	}

}
