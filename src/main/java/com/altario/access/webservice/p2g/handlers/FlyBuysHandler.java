package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.access.webservice.WSParser;
import com.altario.access.webservice.p2g.callback.UserDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Class FlyBuysHandler.
 * Handles the Flybuys OAuth information retrieved from the P2G web service.
 */
public class FlyBuysHandler implements WSParser {
   
   /* Callback receiving the OAuth tokens result. */
   private UserDelegate delegate;
   
   /* The default code for an invalid http response. */
   private int responseCode = -1;
   
   public FlyBuysHandler(UserDelegate delegate) {
      this.delegate = delegate;
   }
   

   @Override
   public void handleResponse(HttpResponse httpResponse) throws IOException {
      responseCode = httpResponse.getStatusLine().getStatusCode();
      
      if (responseCode == 204) {
         delegate.sendOAuthTokensCallback(responseCode, null, false);
      } else {
         // Only a 204 (No Content) is expected in a successful response.
         Exception ex = new Exception();
         LogData log = new LogData(null, ex.getStackTrace()[0].getLineNumber(), new StringBuffer(this.getClass().getName()).append(" ")
               .append(ex.getStackTrace()[0].getMethodName()));
         delegate.sendOAuthTokensCallback(responseCode, log, false);
      }
   }
   
   @Override
   public void connectionFailed() {
      Exception ex = new Exception();
      LogData log = new LogData(null, ex.getStackTrace()[0].getLineNumber(), new StringBuffer(this.getClass().getName()).append(" ")
            .append(ex.getStackTrace()[0].getMethodName()));
      delegate.sendOAuthTokensCallback(responseCode, log, true);
   }

}
