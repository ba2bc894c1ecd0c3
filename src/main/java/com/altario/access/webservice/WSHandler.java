/*
 * Adapts a WSParser to Apache's ResponseHandler. The HTTP client passes the response here, the
 * parser consumes it, and a CONNECTION_FINISHED broadcast then lets WebServiceManager drop the
 * finished request and start the next queued one. No broadcast is sent when the parser is an
 * ErrorEventHandler.
 */
package com.altario.access.webservice;

import android.content.Intent;
import android.util.Log;

import com.altario.CircularData.DataUtils;
import com.altario.access.webservice.p2g.handlers.ErrorEventHandler;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

public class WSHandler implements ResponseHandler<String> {

    private WSParser wsParser;

    public WSHandler(WSParser parser) {
        wsParser = parser;
    }

    public void connectionFailed() {
        wsParser.connectionFailed();
        if (!(wsParser instanceof ErrorEventHandler)) {
            Intent intent = new Intent(WebServiceManager.CONNECTION_FINISHED);
            DataUtils.getApplicationContext().sendBroadcast(intent);
        }

    }

    @Override
    public String handleResponse(HttpResponse response) throws IOException {
        if (DataUtils.isDebuggable()) {
            Log.d("TAG", "RESPONSE WITH CODE: " + response.getStatusLine().getStatusCode());
        }
        // If the parser throws, the broadcast below is skipped and the exception reaches the
        // caller of execute, which in WebServiceManager calls connectionFailed instead.
        wsParser.handleResponse(response);
        if (!(wsParser instanceof ErrorEventHandler)) {
            Intent intent = new Intent(WebServiceManager.CONNECTION_FINISHED);
            DataUtils.getApplicationContext().sendBroadcast(intent);
        }
        return null;
    }

    public WSParser getWsParser() {
        return wsParser;
    }

    public void setWsParser(WSParser wsParser) {
        this.wsParser = wsParser;
    }
}
