/*
 * Holds one queued request for WebServiceManager with the handler that consumes its response and
 * the body string, which executeRequest reads only for debug logging because the entity is already
 * set on the request.
 */
package com.altario.access.webservice;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;

public class WebServiceRequest {
    private HttpRequestBase httpRequest; // can be an get, post, put or delete
    private String requestBody;
    private WSHandler handler;

    public WebServiceRequest(HttpRequestBase request, WSHandler handler, String body) {

        httpRequest = request;
        requestBody = body;
        this.handler = handler;

    }

    public HttpRequestBase getHttpRequest() {
        return httpRequest;
    }

    /**
     * Accepts only entity-enclosing requests such as POST or PUT, while the constructor takes any
     * HttpRequestBase.
     */
    public void setHttpRequest(HttpEntityEnclosingRequestBase httpRequest) {
        this.httpRequest = httpRequest;
    }

    public WSHandler getHandler() {
        return handler;
    }

    public void setHandler(WSHandler handler) {
        this.handler = handler;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

}
