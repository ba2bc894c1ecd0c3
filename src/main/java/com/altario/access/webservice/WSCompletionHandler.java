package com.altario.access.webservice;

import com.altario.CircularData.p2g.data.WSError;

/**
 * CLASS TO HANDLE THE NEW API CALLS
 * 
 */
public interface WSCompletionHandler {

	/**
	 * METHOD THAT IS TRIGGERED WHEN AN REQUEST FINISHED WITH ERROR OR
	 * SUCCESSFULLY.
	 * 
	 * @param response
	 *            the response of the WS (its format different for each
	 *            function)
	 * @param error
	 *            the WSError
	 */
	public void onRequestFinished(Object response, WSError error);
}
