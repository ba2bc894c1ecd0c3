/*
 * Contract for consuming a finished HTTP response or reporting a failed connection.
 */
package com.altario.access.webservice;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface WSParser {

    public void handleResponse(HttpResponse response) throws IOException;

    public void connectionFailed();

}
