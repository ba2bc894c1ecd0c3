/*
 * Turns a JSON reply into a map of configuration keys to values and hands it to an
 * ApplicationConfigDelegate. handleResponse parses only status 200 replies, using the inherited
 * read to turn the body into text. parse walks the AppConfig array, keeps each entry that has both
 * Key and Data, and calls the delegate with the map. Non-200 replies and JSON errors reach the
 * same callback with null and a LogData.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.AppConfig;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.access.webservice.JSONParser;
import com.altario.access.webservice.p2g.callback.ApplicationConfigDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationConfigParser extends JSONParser {

    /** The delegate. */
    private ApplicationConfigDelegate delegate;

    /** The app config object that some values are being assigned to. */
    private AppConfig appConfig;

    /** The total app config for this merchant. */
    private ArrayList<AppConfig> appConfigsList;

    /** The root tag in the app config json response. */
    private static final String APP_CONFIG_TAG = "AppConfig";

    /** The DATA. */
    private static final String DATA_TAG = "Data";

    /** The KEY. */
    private static final String KEY_TAG = "Key";

    /**
     * Filled by parse and never cleared, so a second parse run would add to the same map.
     */
    private HashMap<String, String> appCfgParserHashTable;

    public ApplicationConfigParser(ApplicationConfigDelegate delegate) {
        super();
        this.delegate = delegate;
        this.appCfgParserHashTable = new HashMap<String, String>();
    }

    @Override
    public void handleResponse(HttpResponse response) throws IOException {

        // responseCode is not declared in this class; it is an inherited field.
        responseCode = response.getStatusLine().getStatusCode();

        if (responseCode == 200) {
            try {
                // A JSONException from malformed JSON becomes a connectionFailed call; IOException
                // from reading leaves through the throws clause.
                parse(response);
            } catch (JSONException e) {
                this.connectionFailed();
                e.printStackTrace();
            }
        } else {
            Exception e = new Exception();
            LogData logData = new LogData("", e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
            this.delegate.getAppConfigCallBack(null, responseCode, logData, false);
        }
    }

    @Override
    public void parse(HttpResponse response) throws JSONException, IOException {

        JSONObject baseJSONObject = new JSONObject(read(response.getEntity().getContent()));

        // A missing or JSON-null AppConfig is not an error: the loop is skipped and an empty map
        // is delivered below.
        if (baseJSONObject.has(APP_CONFIG_TAG) && !baseJSONObject.isNull(APP_CONFIG_TAG)) {

            JSONArray appConfigJSONArray = baseJSONObject.getJSONArray(APP_CONFIG_TAG);

            for (int i = 0; i < appConfigJSONArray.length(); i++) {

                JSONObject appConfigJSONObject = appConfigJSONArray.getJSONObject(i);

                // Entries lacking Key or Data are skipped; a repeated Key keeps the last Data
                // seen, so Key "x" with Data "1" and then "2" leaves "2".
                if (appConfigJSONObject.has(KEY_TAG) && appConfigJSONObject.has(DATA_TAG)) {
                    this.appCfgParserHashTable.put(appConfigJSONObject.getString(KEY_TAG), appConfigJSONObject.getString(DATA_TAG));
                }
            }
        }
        this.delegate.getAppConfigCallBack(this.appCfgParserHashTable, responseCode, null, false);
    }

    @Override
    public void connectionFailed() {
        Exception e = new Exception();
        LogData logData = new LogData("", e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
        this.delegate.getAppConfigCallBack(null, responseCode, logData, true);
    }
}
