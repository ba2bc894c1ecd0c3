package com.altario.access.webservice.p2g.callback;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.OAuth2ProviderConfiguration;
import com.altario.CircularData.p2g.data.OAuth2Token;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.User;

import java.util.ArrayList;

/**
 * The delegate class for requests on user data of the client API.
 * 
 */

public interface UserDelegate {

	/**
	 * This method will be called when getting the result of a register or sign
	 * in user call. The caller is given the requested user data along with the
	 * status code the the HTTP status header and the user data. These should be
	 * inspected to ensure that the operation was successful. This method will
	 * be called even if there was an error in the HTTP status code but the
	 * server sent the body data back. The caller should inspect both of these
	 * values.
	 * 
	 * <pre>
	 * NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param user
	 *            The user data.
	 * @param statusCode
	 *            The HTTP status code.
	 * @param logData
	 *            The log data associated to the call (including any error).
	 *            Will be null if an error was not encountered and something
	 *            was sent back or if the connection did not execute.
	 * @param success
	 *            Indicates whether or not the call was successful.
	 */
	public abstract void signInRegisterUserCallback(User user, int statusCode,
			LogData logData, boolean success);

	/**
	 * Called after getting result from the [GET] user call.
	 * 
	 * <pre>
	 * NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param user
	 *            The user data.
	 * @param oAuth2ProviderConfig
	 *            The OAuth2 provider configuration.
	 * @param oAuth2Token
	 *            The OAuth2 token.
	 * @param rewardArr
	 *            The list of rewards.
	 * @param statusCode
	 *            The HTTP status code.
	 * @param logData
	 *            The log data associated to the call (including any error).
	 *            Will be null if an error was not encountered and something
	 *            was sent back or if the connection did not execute.
	 * @param success
	 *            Indicates whether or not the call was successfully completed
	 */
	public abstract void getUserCallback(User user,
			OAuth2ProviderConfiguration oAuth2ProviderConfig,
			OAuth2Token oAuth2Token, ArrayList<Reward> rewardArr,
			int statusCode, LogData logData, boolean success);

	/**
	 * Used to inform the caller of the result for a [PUT] request to send OAuth
	 * tokens to the client API.
	 * 
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void sendOAuthTokensCallback(int statusCode,
			LogData logData, boolean success);
}
