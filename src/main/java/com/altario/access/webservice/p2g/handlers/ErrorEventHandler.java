/*
 * Reports the outcome of an error-event request as broadcasts through the application context. A
 * 204 sends NTF_ERROREVENT_API_SUCCESS. A 400 and every other status send NTF_ERROREVENT_API_ERROR
 * with a LogData whose message holds the code. connectionFailed sends the same error action with
 * code -1. Nothing is read from the response body, and the only state is the log passed in.
 */
package com.altario.access.webservice.p2g.handlers;

import android.content.Intent;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.access.webservice.WSParser;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Sends results as app-wide broadcasts instead of a delegate callback. Each carries the log that
 * it answers under "Log", so that a sender tells its own reply from another log's.
 */
public class ErrorEventHandler implements WSParser {

	/**
	 * Set once at construction and echoed back under "Log" in every broadcast.
	 */
	private final String log;

	public ErrorEventHandler(String log) {
		this.log = log;
	}

	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		int responseCode = response.getStatusLine().getStatusCode();
		switch(responseCode){
		// Only 204 counts as success, and the success broadcast carries only the log.
		case 204:
			DataUtils.getApplicationContext().sendBroadcast(new Intent(WSConstants.NTF_ERROREVENT_API_SUCCESS).putExtra("Log", log));
		break;
		// A 400 gets its own message, "400 Bad request"; otherwise its broadcast matches the
		// default case.
		case 400:
			// A new Exception's first stack frame is this method, so the LogData records this line
			// and "ClassName handleResponse".
			Exception e = new Exception(); 
			LogData errorData = new LogData(String.format("%d Bad request", responseCode), e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
			Intent intent = new Intent(WSConstants.NTF_ERROREVENT_API_ERROR);
			intent.putExtra("Error event handler", errorData);
			intent.putExtra("Log", log);
			DataUtils.getApplicationContext().sendBroadcast(intent);		
		break;
		default:
			// Any other status, such as 500, produces "500 Unexpected response code"; a 200 also
			// ends up here.
			Exception e2 = new Exception(); 
			LogData errorData2 = new LogData(String.format("%d Unexpected response code", responseCode), e2.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e2.getStackTrace()[0].getMethodName()));
			Intent intent2 = new Intent(WSConstants.NTF_ERROREVENT_API_ERROR);
			intent2.putExtra("Error event handler", errorData2);
			intent2.putExtra("Log", log);
			DataUtils.getApplicationContext().sendBroadcast(intent2);		
		}
	}

	@Override
	public void connectionFailed() {
		Exception e2 = new Exception(); 
		LogData errorData2 = new LogData(String.format("No Internet connection"), e2.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e2.getStackTrace()[0].getMethodName()));
		Intent intent2 = new Intent(WSConstants.NTF_ERROREVENT_API_ERROR);
		// Only this broadcast carries "Error code", set to -1, because there is no HTTP status to
		// report.
		intent2.putExtra("Error code", -1);
		intent2.putExtra("Error event handler", errorData2);
		intent2.putExtra("Log", log);
		DataUtils.getApplicationContext().sendBroadcast(intent2);	
	}

}
