/*
 * Turns a JSON array of categories into Category objects and hands the list to a SpecialsDelegate.
 * handleResponse parses only status 200 replies: the protected parse reads the body into a
 * JSONArray and passes it to the public parse(JSONArray), which builds one Category per element
 * and calls the delegate. That public overload can also be called directly with an array obtained
 * elsewhere, and then the code reported comes from the field rather than from a reply. Non-200
 * replies and JSON errors reach getCategoriesCallback with null and a LogData.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.access.webservice.JSONParser;
import com.altario.access.webservice.p2g.callback.SpecialsDelegate;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class CategoryJSONParser is used to parse the incoming JSON
 * response.
 * 
 */
public class CategoryJSONParser extends JSONParser {

    /** The ID. */
    private static final String ID_ELEMENT = "Id";

    /** The NAME. */
    private static final String NAME_ELEMENT = "Name";

    /** The ITEM COUNT. */
    private static final String ITEM_COUNT_ELEMENT = "ItemCount";

    /** The HTTP response code. */
    private int responseCode = -1;

    /** The delegate. */
    private SpecialsDelegate delegate;

    /** The list of categories returned from server call. */
    protected ArrayList<Category> categoryList;

    /**
     * Instantiates a new category json parser.
     * 
     * @param delegate
     *            the delegate
     */
    public CategoryJSONParser(SpecialsDelegate delegate) {
        super();
        this.delegate = delegate;
        // Never cleared, so each call to parse(JSONArray) appends to it and delivers the same,
        // growing list.
        this.categoryList = new ArrayList<Category>();
    }

    @Override
    public void handleResponse(HttpResponse response) throws IOException {

        responseCode = response.getStatusLine().getStatusCode();

        if (responseCode == 200) {
            try {
                // Both parse overloads run inside this call, so the success callback happens
                // before it returns; IOException propagates through the throws clause.
                parse(response);
            } catch (JSONException e) {
                e.printStackTrace();
                this.connectionFailed();
            }
        } else {
            Exception e = new Exception();
            LogData logData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
            this.delegate.getCategoriesCallback(null, responseCode, logData, false);
        }
    }

    @Override
    public void connectionFailed() {
        Exception e = new Exception();
        LogData logData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
        this.delegate.getCategoriesCallback(null, responseCode, logData, true);
    }

    @Override
    protected void parse(HttpResponse response) throws JSONException, IOException {

        // The body must be a top-level JSON array; a top-level object makes the JSONArray
        // constructor throw JSONException, which handleResponse routes to connectionFailed.
        JSONArray baseArray = new JSONArray(read(response.getEntity().getContent()));

        parse(baseArray);

    }

    /**
     * Parses the category array and passes the result to the delegate.
     * 
     * @param baseArray
     *            the base array
     * @throws JSONException
     *             the jSON exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public void parse(JSONArray baseArray) throws JSONException, IOException {

        // Each element must be an object or getJSONObject throws; missing keys just leave that
        // Category field unset, so {"Id":5,"Name":"Dairy"} gives id 5, name Dairy and no count
        // set.
        for (int i = 0; i < baseArray.length(); i++) {
            JSONObject categoryJSONObject = baseArray.getJSONObject(i);
            Category category = new Category();

            if (categoryJSONObject.has(ID_ELEMENT)) {
                category.setId(categoryJSONObject.getLong(ID_ELEMENT));
            }
            if (categoryJSONObject.has(ITEM_COUNT_ELEMENT)) {
                category.setCount(categoryJSONObject.getInt(ITEM_COUNT_ELEMENT));
            }
            if (categoryJSONObject.has(NAME_ELEMENT)) {
                category.setName(categoryJSONObject.getString(NAME_ELEMENT));
            }
            categoryList.add(category);
        }
        // An empty array still delivers the list, empty, with the flag false.
        delegate.getCategoriesCallback(categoryList, responseCode, null, false);
    }

    /**
     * Returns this class's own private responseCode, which hides the responseCode that JSONParser
     * subclasses otherwise inherit; assignments in this class all go to this field.
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Sets the code that parse(JSONArray) will pass to the delegate when it is called directly;
     * without it the delegate gets -1.
     */
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
