package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;

/**
 * These callbacks are provided so the user interface can be updated with the information received
 * from the service using the WebServices API manager.
 *
 * This is the Authentication Callback delegate used by the Web Services API Manager
 *
 **/



public interface AuthenticationCallbackDelegate {

    /**
     * This method returns the token after authenticating the client
     *
     * @param message The human-readable message
     * @param responseCode The Response Code
     */
    public void authenticationTokenCallback(ErrorMessage message, int responseCode);



}
