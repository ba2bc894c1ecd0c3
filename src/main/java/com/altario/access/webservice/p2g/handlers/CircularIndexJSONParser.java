/*
 * Turns an HTTP response whose body is a JSON array of circulars into a list of Circular objects
 * and reports the outcome to a SpecialsDelegate through getCircularsCallback. handleResponse
 * stores the status in the responseCode field inherited from JSONParser, and only a 200 leads to
 * parse. parse builds one Circular per array element, setting only the keys it finds, and delivers
 * the list with a null LogData. A non-200 status yields a null list with LogData and flag false. A
 * JSONException while parsing goes through connectionFailed, which sends null with LogData and
 * flag true.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Circular;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.RunDate;
import com.altario.access.webservice.JSONParser;
import com.altario.access.webservice.p2g.callback.SpecialsDelegate;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircularIndexJSONParser extends JSONParser {

	/**
	 * Receives every result of this parser, success or failure, so it must be non-null before
	 * handleResponse runs.
	 */
	private SpecialsDelegate delegate;

	public CircularIndexJSONParser(SpecialsDelegate delegate) {
		super();
		this.delegate = delegate;
	}

	private static final String DISPLAY_END_DATE = "DisplayEndDate";

	private static final String END_TAG = "End";

	private static final String ID_TAG = "Id";

	private static final String IMAGE_FILE_TAG = "ImageFile";
	private static final String INTERNATIONAL_DISPLAY_END_DATE_TAG = "InternationalPreviewStartDate";
	private static final String INTERNATIONAL_PREVIEW_START_DATE_TAG = "InternationalPreviewStartDate";
	private static final String INTERNATIONAL_START_DATE_TAG = "InternationalStartDate";
	private static final String RUN_DATE_TAG = "RunDate";
	private static final String START_DATE = "StartDate";
	private static final String START_TAG = "Start";

	private static final String THUMBNAIL_TAG = "Thumbnail";
	private static final String TITLE_TAG = "Title";

	private static final String DISPLAY_END_DATE_SHORT = "DisplayEndDateShort";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.altario.access.webservice.JSONParser#handleResponse(org.apache.http.HttpResponse)
	 */
	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		// Stored before branching because connectionFailed and both callbacks read responseCode.
		responseCode = response.getStatusLine().getStatusCode();

		if (responseCode == HttpStatus.SC_OK) {

			try {
				parse(response);
			} catch (JSONException e) {

				// A malformed body is reported like a lost connection, with flag true. An
				// IOException from reading the body is not caught here and leaves handleResponse.
				e.printStackTrace();
				connectionFailed();
			}

		} else {
			// The Exception is never thrown. It only captures the stack, whose first element is
			// this method, so LogData gets this line number and a source text made of the runtime
			// class name, a space and "handleResponse".
			Exception ex = new Exception();
			LogData logData = new LogData(null, ex.getStackTrace()[0].getLineNumber(),
														 new StringBuffer( getClass()
														 .getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()));
			delegate.getCircularsCallback(null, responseCode, logData, false);
		}
	}

	@Override
	protected void parse(HttpResponse httpResponse) throws JSONException, IOException {
		// The whole body is read as text and must be a top-level JSON array; an object or an empty
		// body throws JSONException.
		JSONArray circularJSONArray = new JSONArray(read(httpResponse.getEntity().getContent()));
		ArrayList<Circular> circularList = new ArrayList<Circular>();

		// An empty array produces an empty list, which is still delivered rather than null.
		for (int i = 0; i < circularJSONArray.length(); i++) {
			JSONObject circularJSONObject = circularJSONArray.getJSONObject(i);
			Circular circular = new Circular();

			if (circularJSONObject.has(ID_TAG)) {
				circular.setId(circularJSONObject.getString(ID_TAG));
			}

			if (circularJSONObject.has(IMAGE_FILE_TAG)) {
				circular.setImageFileUrl(circularJSONObject.getString(IMAGE_FILE_TAG));
			}

			if (circularJSONObject.has(RUN_DATE_TAG)) {
				RunDate runDate = new RunDate();
				// If RunDate exists but is not an object, getJSONObject throws and the whole
				// response is reported as failed.
				JSONObject runDateJSONObject = circularJSONObject.getJSONObject(RUN_DATE_TAG);

				if (runDateJSONObject.has(DISPLAY_END_DATE_SHORT)) {
					runDate.setDisplayEndDateShort((runDateJSONObject.getString(DISPLAY_END_DATE_SHORT)));
				}
				if (runDateJSONObject.has(INTERNATIONAL_START_DATE_TAG)) {
					// The value is parsed with a pattern whose hour field is "HH" (0-23) and whose
					// zone is "Z" (an offset such as -0500).
					runDate.setInternationalStartDate(DataUtils.datefromString(runDateJSONObject.getString(INTERNATIONAL_START_DATE_TAG), "yyyy-MM-dd HH:mm:ss Z"));
				}

				// Attached only when the RunDate key exists, so a circular without it keeps
				// whatever run date a new Circular starts with.
				circular.setRunDate(runDate);
			}

			if (circularJSONObject.has(THUMBNAIL_TAG)) {
				circular.setThumbnailImageUrl(circularJSONObject.getString(THUMBNAIL_TAG));
			}

			if (circularJSONObject.has(TITLE_TAG)) {
				circular.setTitle(circularJSONObject.getString(TITLE_TAG));
			}

			circularList.add(circular);

		}

		delegate.getCircularsCallback(circularList, responseCode, null, false);

	}

	@Override
	public void connectionFailed() {

		// Same stack capture as in handleResponse, so the method name logged here is
		// "connectionFailed".
		Exception ex = new Exception();
		LogData logData = new LogData(null, ex.getStackTrace()[0].getLineNumber(),
													 new StringBuffer( getClass()
													 .getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()));
		delegate.getCircularsCallback(null, responseCode, logData, true);

	}

}
