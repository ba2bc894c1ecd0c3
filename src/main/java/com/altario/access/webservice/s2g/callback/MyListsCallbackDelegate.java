package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.MyList;

import java.util.ArrayList;

/**
 * These callbacks are provided so the user interface can be updated with the information received
 * from the service using the WebServices API Manager.
 *
 * This is the My Lists Callback delegate used by the Web Services API Manager
 *
 *
 */

public interface MyListsCallbackDelegate extends AuthenticationCallbackDelegate {

    void getLists(ArrayList<MyList> lists, ErrorMessage errorMessage, int responseCode);
}
