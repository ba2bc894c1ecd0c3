package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;

import java.util.HashMap;

/**
 * These callbacks are provided so the user interface can be updated with the information received
 * from the service using the WebServices API manager.
 *
 * This is the Authorization Callback delegate used by the Web Services API Manager
 *
 **/



public interface AuthorizationCallbackDelegate extends AuthenticationCallbackDelegate{

    /**
     * This method is called after authenticating the user
     *
     * @param message The human-readable message
     * @param responseCode The Response Code
     */
    public void authenticateUserCallback(ErrorMessage message, int responseCode);


    public abstract void getAuthorizationTokenCallback(HashMap<String,String> mapOfAuthorizationTokens,
                                                       boolean isUserSignedIn, boolean isGuestUser,
                                                       boolean isStoreSelected,
                                                       ErrorMessage message, int responseCode);
}
