package com.altario.access.webservice.s2g.callback;

/**
 * Interface to define the callback function used for asking the UI to 
 * authenticate the user.
 *
 */
public interface WSAuthenticationHandler {

    /**
     * This method is used to alert the User Interface that the user 
     * must enter their login credentials. The UI should then perform a
     * login call. On the callback of a successful login, the UI 
     * must reperform the WS request that failed.
     */
    public void onAuthenticationRequested();
}
