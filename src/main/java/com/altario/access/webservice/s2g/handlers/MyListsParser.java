/*
 * Converts a lists response into MyList objects, each with an id, a name and a map from link
 * relation to URI, and delivers them through MyListsCallbackDelegate.getLists. MainJSONParser
 * records the status and handles 403. parse then runs for 200, and for 400, 404 and 500, where the
 * base parse has already read the body into errorMessage. Other codes and JSON failures reach
 * getLists with null data.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.MyList;
import com.altario.access.webservice.s2g.callback.MyListsCallbackDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the user's lists together with their links
 */
public class MyListsParser extends MainJSONParser {

    private static final String LISTS_TAG = "Lists";
    private static final String ID_TAG = "Id";
    private static final String NAME_TAG = "Name";
    private static final String LINKS_TAG = "Links";
    private static final String REL_TAG = "Rel";
    private static final String URI_TAG = "Uri";

    private MyListsCallbackDelegate delegate;
    /**
     * Filled by parse and never cleared, so handling a second response with one parser appends to
     * the same list.
     */
    private ArrayList<MyList> resultList;

    public MyListsParser(MyListsCallbackDelegate delegate) {
        super(delegate);
        this.delegate = delegate;
        this.resultList = new ArrayList<MyList>();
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
            case 403:
                break;
            default:
                // Codes outside the handled set never read the body.
                delegate.getLists(null, null, this.responseCode);
                break;
        }
    }

    @Override
    public void parse(HttpResponse response) throws JSONException, IOException {
        // Must run before the switch below: for the error codes it consumes the body and fills
        // errorMessage, which the default branch then sends.
        super.parse(response);


        switch (this.responseCode) {
            case 200:
                String json = read(response.getEntity().getContent());
                JSONObject finalResult = new JSONObject(json);

                // A missing or null Lists key still produces a callback, with the list empty on a
                // fresh parser.
                if (finalResult.has(LISTS_TAG) && !finalResult.isNull(LISTS_TAG)) {
                    JSONArray listsArray = finalResult.getJSONArray(LISTS_TAG);

                    for (int i = 0; i < listsArray.length(); i++) {
                        MyList myList = new MyList();
                        JSONObject listObject = listsArray.getJSONObject(i);

                        if (listObject.has(ID_TAG)) {
                            myList.setId(listObject.getString(ID_TAG));
                        }

                        if (listObject.has(NAME_TAG)) {
                            myList.setName(listObject.getString(NAME_TAG));
                        }

                        if (listObject.has(LINKS_TAG) && !listObject.isNull(LINKS_TAG)) {
                            JSONArray linksArray = listObject.getJSONArray(LINKS_TAG);
                            // Keyed by Rel, so a repeated Rel keeps the last Uri; for example,
                            // [{Rel:self,Uri:a},{Rel:self,Uri:b}] gives {self=b}.
                            HashMap<String, String> links = new HashMap<String, String>();

                            for (int j = 0; j < linksArray.length(); j++) {
                                JSONObject linkObject = linksArray.getJSONObject(j);

                                // A link lacking either Rel or Uri is dropped without notice.
                                if (linkObject.has(REL_TAG) && linkObject.has(URI_TAG)) {
                                    links.put(linkObject.getString(REL_TAG), linkObject.getString(URI_TAG));
                                }
                            }
                            myList.setLinks(links);
                        }
                        this.resultList.add(myList);
                    }
                }
                delegate.getLists(this.resultList, null, responseCode);
                break;
            case 403:
                break;
            default:
                // Reached for 400, 404 and 500, carrying whatever errorMessage the base parse
                // left.
                delegate.getLists(this.resultList, this.errorMessage, this.responseCode);
                break;
        }
    }

    @Override
    public void connectionFailed() {
        // Leaves responseCode as it is, so a JSON failure on a 200 reports 200 with null lists.
        delegate.getLists(null, null, this.responseCode);
    }

}
