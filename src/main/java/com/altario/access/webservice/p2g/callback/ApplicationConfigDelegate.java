package com.altario.access.webservice.p2g.callback;

import com.altario.CircularData.p2g.data.LogData;

import java.util.HashMap;

/**
 * The delegate class for [GET] requests to retrieve application config data
 * from the client API.
 * 
 */

public interface ApplicationConfigDelegate {
	/**
	 * Called after getting the result of the [GET] application config data.
	 * 
	 * <pre>
	 * NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param hmAppConfig
	 *            The application config data
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	abstract public void getAppConfigCallBack(
			HashMap<String, String> hmAppConfig, int statusCode,
			LogData logData, boolean success);

}
