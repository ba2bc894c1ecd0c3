/*
 * Turns a fulfillment-times response into FulfillmentTime objects and reports them through
 * CheckoutCallbackDelegate.getFulfillmentTimesCallback. handleResponse lets MainJSONParser record
 * the status code and handle a 403, then calls parse for 200, 400, 404 and 500. parse calls the
 * base parse first, which reads the body only for the error codes, so each body is read once. A
 * 200 yields the list, an error code passes on errorMessage, and other codes or a JSONException
 * give null data with the status code.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.FulfillmentTime;
import com.altario.access.webservice.s2g.callback.CheckoutCallbackDelegate;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivery/pickup time parser class
 *
 * Output: {
 * "AvailableTimes": [{
 * "EndTime": "...",
 * "ExpiresTime": "...",
 * "StartTime": "...",
 * "TimeslotId": "...",
 * "FulfillmentType": "..."
 * }]}
 */
public class FulfillmentTimesParser extends MainJSONParser {

    private static final String AVAILABLE_TIMES_TAG = "AvailableTimes";
    private static final String START_TIME_TAG = "StartTime";
    private static final String END_TIME_TAG = "EndTime";
    private static final String EXPIRES_TIME_TAG = "ExpiresTime";
    private static final String TIME_SLOT_ID_TAG = "TimeslotId";
    private static final String FULFILLMENT_TYPE_ID_TAG = "FulfillmentType";


    /**
     * One instance is handed to DataUtils.datefromString for every timestamp of every element
     * parsed by this parser.
     */
    private SimpleDateFormat dateFormat;
    private CheckoutCallbackDelegate delegate;
    /**
     * Created once in the constructor and only appended to, so a parser reused for a second
     * response keeps the first response's entries.
     */
    private ArrayList<FulfillmentTime> resultList;

    public FulfillmentTimesParser(CheckoutCallbackDelegate delegate) {
        super(delegate);
        this.dateFormat = new SimpleDateFormat();
        this.delegate = delegate;
        this.resultList = new ArrayList<FulfillmentTime>();
    }

    /**
     * Decides what to do depending on the Response Code
     *
     * @param response - HttpResponse object with response from the server
     * @throws java.io.IOException
     */
    @Override
    public void handleResponse(HttpResponse response) throws IOException {
        super.handleResponse(response);

        // A JSONException in either parse branch goes to connectionFailed, which reports the code
        // still held in responseCode; for example, 200 with null data for a success body that
        // could not be parsed.
        switch (this.responseCode) {
            case 200:
                try {
                    parse(response);
                } catch (JSONException e) {
                    connectionFailed();
                    e.printStackTrace();
                }
                break;
            case 400:
            case 404:
            case 500:
                try {
                    parse(response);
                } catch (JSONException e) {
                    connectionFailed();
                    e.printStackTrace();
                }
                break;
            // super.handleResponse already ran parse for a 403, and the 403 branch there is empty
            // too, so only the authentication callback fires.
            case 403:
                break;
            default:
                // Other codes, such as 401, skip parse, so the body is never read.
                delegate.getFulfillmentTimesCallback(null, null, this.responseCode);
                break;
        }

    }

    @Override
    public void parse(HttpResponse response) throws JSONException, IOException {
        // For 400, 404 and 500 this consumes the body and may set errorMessage; for 200 it does
        // nothing and leaves the body for the branch below.
        super.parse(response);


        switch (this.responseCode) {
            case 200:
                String json = read(response.getEntity().getContent());
                JSONObject finalResult = new JSONObject(json);

                // has is also true for an explicit JSON null, so isNull is checked as well;
                // without the array the delegate still gets the list, which is empty on a fresh
                // parser.
                if (finalResult.has(AVAILABLE_TIMES_TAG) && !finalResult.isNull(AVAILABLE_TIMES_TAG)) {
                    JSONArray availableTimesJSONArray = finalResult.getJSONArray(AVAILABLE_TIMES_TAG);

                    for (
                            int i = 0;
                            i < availableTimesJSONArray.length();
                            i++
                            ) {
                        FulfillmentTime fulfillmentTime = new FulfillmentTime();
                        JSONObject timeJSONObject = availableTimesJSONArray.getJSONObject(i);

                        if (timeJSONObject.has(START_TIME_TAG)) {
                            // kk is SimpleDateFormat's hour-of-day field in the range 1 to 24.
                            fulfillmentTime.setStartTime(DataUtils.datefromString(dateFormat, timeJSONObject.getString(START_TIME_TAG), "yyyy-MM-dd'T'kk:mm:ss"));
                        }

                        if (timeJSONObject.has(END_TIME_TAG)) {
                            fulfillmentTime.setEndTime(DataUtils.datefromString(dateFormat, timeJSONObject.getString(END_TIME_TAG), "yyyy-MM-dd'T'kk:mm:ss"));
                        }

                        if (timeJSONObject.has(EXPIRES_TIME_TAG)) {
                            fulfillmentTime.setExpiresTime(DataUtils.datefromString(dateFormat, timeJSONObject.getString(EXPIRES_TIME_TAG), "yyyy-MM-dd'T'kk:mm:ss"));
                        }

                        if (timeJSONObject.has(TIME_SLOT_ID_TAG)) {
                            // A non-numeric id makes Long.parseLong throw NumberFormatException,
                            // which the JSONException catch in handleResponse does not handle.
                            fulfillmentTime.setTimeSlotId(Long.parseLong(timeJSONObject.getString(TIME_SLOT_ID_TAG)));
                        }

                        if (timeJSONObject.has(FULFILLMENT_TYPE_ID_TAG)) {
                            fulfillmentTime.setFulfillmentType(timeJSONObject.getString(FULFILLMENT_TYPE_ID_TAG));
                        }

                        this.resultList.add(fulfillmentTime);
                    }
                }

                delegate.getFulfillmentTimesCallback(this.resultList, null, responseCode);

                break;
            case 403:
                break;
            default:
                delegate.getFulfillmentTimesCallback(this.resultList, this.errorMessage, this.responseCode);
                break;
        }
    }

    @Override
    public void connectionFailed() {
        // Overrides the base version without calling it, so responseCode is not set to -1 and the
        // delegate sees the HTTP status.
        delegate.getFulfillmentTimesCallback(null, null, this.responseCode);
    }

}
