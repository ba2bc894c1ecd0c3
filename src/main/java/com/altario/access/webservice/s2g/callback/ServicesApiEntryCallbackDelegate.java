package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;

import java.util.HashMap;

/**
 * These callbacks are provided so the user interface can be updated with the information received
 * from the service using the WebServices API Manager.
 *
 * This is the Services API Entry Callback delegate used by the Web Services API Manager
 *
 *
 */

public interface ServicesApiEntryCallbackDelegate extends AuthenticationCallbackDelegate {

    void getServices(HashMap<String, String> services, ErrorMessage message, int responseCode);
}
