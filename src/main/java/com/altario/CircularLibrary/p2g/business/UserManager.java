/*
 * UserManager is a lazily created singleton that sends user requests (register, sign-in, update,
 * profile fetch, OAuth token upload) through WSManagerUserApi, passing itself as the UserDelegate
 * that receives the results. The callbacks copy the returned user data into ConfigurationManager's
 * state configuration, save it, and broadcast intents on the application context so other
 * components learn the outcome. A successful sign-in chains into getUser, and that callback may
 * hand off to StoreManager for store details instead of broadcasting. Later requests read the user
 * guid and email back from the saved state, so they depend on an earlier successful callback.
 */
package com.altario.CircularLibrary.p2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.OAuth2ProviderConfiguration;
import com.altario.CircularData.p2g.data.OAuth2Token;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ApplicationDatabaseAdapter;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.access.webservice.p2g.apis.WSManagerUserApi;
import com.altario.access.webservice.p2g.callback.UserDelegate;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Singleton.
 * Manages the logic for the User Module.
 */
public final class UserManager implements UserDelegate {

	/**
	 * Created on the first getInstance call and never reset in this class, so every caller shares
	 * one instance and its context.
	 */
	private static UserManager mInstance = null;
	private final Context mContext;
	
	/**
	 * These static finals are evaluated once, when the class is initialized, so
	 * ConfigurationManager must already hold its configuration before UserManager is first
	 * touched, and later configuration changes are not picked up here.
	 */
	private final static String KEY_USER_API 			=	ConfigurationManager.getInstance().getWSConfigValueForKey("UserApiKey");
	private final static String USER_SERVICE_URL		=	ConfigurationManager.getInstance().getAppConfigValueForKey("UserServiceURL");
	private final static String PSEUDOCHAIN_ID			=	ConfigurationManager.getInstance().getRetailerConfigValueForKey("PseudoChainID");
	private final static String USER_TYPE				=	ConfigurationManager.getInstance().getRetailerConfigValueForKey("UserType");
	private final static String CHAIN_ID				=	ConfigurationManager.getInstance().getRetailerConfigValueForKey("ChainID");
	private final static String EMAIL_PRG_NAME			=	ConfigurationManager.getInstance().getAppConfigValueForKey("EmailProgramName");
	private final static String DEFAULT_PSEUDOSTORE_ID	=	ConfigurationManager.getInstance().getRetailerConfigValueForKey("DefaultPseudoStoreID");
	private final static String DEFAULT_STORE_ID		=	ConfigurationManager.getInstance().getRetailerConfigValueForKey("DefaultStoreId");
	private final static String SOURCE					=	ConfigurationManager.getInstance().getRetailerConfigValueForKey("RegistrationSource");
	private final static String FSN_DIGITS_COUNT		=	ConfigurationManager.getInstance().getRetailerConfigValueForKey("FSNDigitsCount");

	/**
	 * return the UserManager instance.
	 */
	public static UserManager getInstance() {
		if(mInstance == null) {
			mInstance = new UserManager();
		}
		return mInstance;
	}
	
	/**
	 * Class constructor.
	 */
	private UserManager() {
		// construct super class
		super();
		// This application context is used for the broadcasts that report callback results.
		mContext = DataUtils.getApplicationContext();
		// Gives the shared web-service singleton its key and URL once, before any request below
		// can be issued.
		WSManagerUserApi.getInstance().setWebServiceCallParameters(KEY_USER_API, USER_SERVICE_URL);
	}

	/**
	 * Register the specified user.
	 * @param user the User instance to register
	 */
	public void registerUser(User user) {
		// Stays null when no store is selected, and the null is passed on to the registration
		// call; the country code, unlike the static values, is read fresh on each call.
		String storeID=null;

		if (StoreManager.getInstance().getmCurrentStore()!=null){
			storeID=StoreManager.getInstance().getmCurrentStore().getStoreId();
		}

		WSManagerUserApi.getInstance().registerUser(this, user, EMAIL_PRG_NAME, SOURCE, CHAIN_ID, storeID, ConfigurationManager.getInstance().getRetailerConfigValueForKey("CountryCode"));
	}

	/**
	 * Authenticate the specified user.
	 * @param user the User instance to authenticate
	 */
	public void signInUser(User user) {
		// The outcome arrives in signInRegisterUserCallback, the same callback that handles
		// registration and update.
		WSManagerUserApi.getInstance().authenticateUser(this, user, PSEUDOCHAIN_ID, CHAIN_ID, USER_TYPE);
	}
	
	/**
	 * Updates the specified user.
	 * @param user the User instance to update
	 */
	public void updateUser(User user) {
		// Guid and email come from the state saved by an earlier sign-in or fetch, so calling this
		// before either succeeds sends whatever those keys currently hold.
		final String USER_GUID = ConfigurationManager.getInstance()
				.getStateConfigValueForKey("UserGuid");
		final String USER_EMAIL = ConfigurationManager.getInstance()
				.getStateConfigValueForKey("UserEmail");
		WSManagerUserApi.getInstance().updateUser(this, user, PSEUDOCHAIN_ID, USER_TYPE, 
				USER_GUID, EMAIL_PRG_NAME, USER_EMAIL, CHAIN_ID, DEFAULT_PSEUDOSTORE_ID);
	}
	
	/**
	 * One callback serves register, sign-in and update, and the status code picks the branch: 201
	 * register, 200 sign-in, 204 update. Any other code, or connectionFailed on any code, falls
	 * into the error branch; for example a 201 with connectionFailed true reaches the
	 * connectionFailed case and broadcasts NO_CONNECTION.
	 */
	@Override
	public void signInRegisterUserCallback(User user, int responseCode,
			LogData logData, boolean connectionFailed) {
		if (responseCode == HttpURLConnection.HTTP_CREATED && !connectionFailed) {
			// Registration stores only the identifiers; profile fields such as email are not saved
			// on this path.
			ConfigurationManager.getInstance().setStateConfigValue("UserGuid", user.getmGuid());
			ConfigurationManager.getInstance().setStateConfigValue("UserExternalGuid", user.getExternalGuid());
			ConfigurationManager.getInstance().setStateConfigValue("UserId", user.getmUserId());
			ConfigurationManager.getInstance().saveStateConfig();

			// The store-to-user mapping is only attempted when a current store exists.
			if (StoreManager.getInstance().getmCurrentStore()!=null) {
				StoreManager.getInstance().mapStoreToUser();
			}

			// The exception is never thrown; its first stack frame supplies this method's line
			// number and name for the log entry.
			final Exception ex = new Exception();
			LogManager.getInstance().logInfo(
				DataUtils.getApplicationContext().getResources().getString(R.string.logMessage_270003),
				BusinessConstants.LGM_EVENT_REGISTER, new StringBuffer(""),
				ex.getStackTrace()[0].getLineNumber(),
				new StringBuffer(getClass().getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()),
				ConfigurationManager.getInstance().getAppConfigValueForKey("AuthenticationLoggingEnabled"));

			//send notification about correct response
			mContext.sendBroadcast(new Intent(BusinessConstants.NTF_USM_REGISTER_DONE));
		} else if (responseCode == HttpURLConnection.HTTP_OK && !connectionFailed) {
			// Sign-in saves the identifiers and profile fields, but sends no broadcast itself; the
			// notification comes later from getUserCallback.
			ConfigurationManager.getInstance().setStateConfigValue("UserGuid", user.getmGuid());
			ConfigurationManager.getInstance().setStateConfigValue("UserExternalGuid", user.getExternalGuid());
			ConfigurationManager.getInstance().setStateConfigValue("UserId", user.getmUserId());
			ConfigurationManager.getInstance().setStateConfigValue("UserEmail", user.getmEmailAddress());
			ConfigurationManager.getInstance().setStateConfigValue("UserZipcode", user.getmZipCode());
			ConfigurationManager.getInstance().setStateConfigValue("UserFirstName", user.getmFirstName());
			ConfigurationManager.getInstance().setStateConfigValue("UserLastName", user.getmLastName());
			ConfigurationManager.getInstance().setStateConfigValue("UserFSN", user.getFsn());
			ConfigurationManager.getInstance().saveStateConfig();
			
			final Exception ex = new Exception();
			LogManager.getInstance().logInfo(
				DataUtils.getApplicationContext().getResources().getString(R.string.logMessage_270004),
				BusinessConstants.LGM_EVENT_SIGNIN, new StringBuffer(""),
				ex.getStackTrace()[0].getLineNumber(),
				new StringBuffer(getClass().getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()),
				ConfigurationManager.getInstance().getAppConfigValueForKey("AuthenticationLoggingEnabled"));
			// Chains the full profile fetch, which reads the UserGuid and UserEmail just saved
			// above.
			getUser();
		} else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT && !connectionFailed) {
			//send notification about correct response
			mContext.sendBroadcast(new Intent(BusinessConstants.NTF_USM_UPDATE_DONE));
		} else {
			final Intent intent = new Intent();
			String errorMessage;
			if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				// A 400 response may still carry identifiers; they are stored only when both guid
				// and user id are present, and the external guid is written only when non-null.
				if (user!=null && user.getmGuid() != null && user.getmUserId() != null) {
					ConfigurationManager.getInstance().setStateConfigValue("UserGuid", user.getmGuid());
					ConfigurationManager.getInstance().setStateConfigValue("UserId", user.getmUserId());
					if (user.getExternalGuid() != null) {
						ConfigurationManager.getInstance().setStateConfigValue("UserExternalGuid",
							user.getExternalGuid());
					}
					ConfigurationManager.getInstance().saveStateConfig();
				}
				if (user!=null && user.getmError()!=null) {
					// The server's error text is forwarded to receivers under the "register_error"
					// extra.
					intent.putExtra("register_error", user.getmError());
				}
				intent.setAction(BusinessConstants.NTF_USM_BAD_REQUEST);
				mContext.sendBroadcast(intent);
				errorMessage = String.format("%d Bad request", responseCode);
			} else if (responseCode == HttpURLConnection.HTTP_CONFLICT) {
				intent.setAction(BusinessConstants.NTF_USM_ALREADY_REGISTERED);
				mContext.sendBroadcast(intent);
				errorMessage = String.format("%d Conflict", responseCode);
			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				intent.setAction(BusinessConstants.NTF_USM_ACCOUNT_DOES_NOT_EXIST);
				mContext.sendBroadcast(intent);
				errorMessage = String.format("%d Conflict", responseCode);
			}
			else if (connectionFailed){ // probably no Internet connection
				intent.setAction(BusinessConstants.NTF_USM_NO_CONNECTION);
				mContext.sendBroadcast(intent);
				errorMessage = "No Internet connection"; 
			}
			else  {
				// Unexpected codes broadcast the same action as a real connection failure; only
				// the logged message tells them apart.
				intent.setAction(BusinessConstants.NTF_USM_NO_CONNECTION);
				mContext.sendBroadcast(intent);
				errorMessage = String.format("%d Unexpected response code", responseCode);
			}
			// Logs the line and method captured in logData, not this method's location.
			LogManager.getInstance().logError(errorMessage, logData.getLine(),
				logData.getMethod());
		}
	}

	/**
	 * Fetches the full profile for the stored guid and email; the result arrives in
	 * getUserCallback.
	 */
	public void getUser() {

		final String USER_GUID = ConfigurationManager.getInstance()
				.getStateConfigValueForKey("UserGuid");
		final String USER_EMAIL = ConfigurationManager.getInstance()
				.getStateConfigValueForKey("UserEmail");
		WSManagerUserApi.getInstance().getUserCall(this, USER_GUID, USER_EMAIL, CHAIN_ID, FSN_DIGITS_COUNT);
	}

	/**
	 * Success needs all three of a 200 code, a non-null user and no connection failure; anything
	 * else goes to the error branch.
	 */
	@Override
	public void getUserCallback(User user, OAuth2ProviderConfiguration providerConfig, OAuth2Token oAuth2Token,
			ArrayList<Reward> rewardsList, int responseCode, LogData logData, boolean connectionFailed) {
		//check if the response is correct
		if (responseCode == HttpURLConnection.HTTP_OK && user != null && !connectionFailed) {
			// Rewards are passed to ShoppingListManager only when the list has entries.
			if (rewardsList!=null && !rewardsList.isEmpty()) {
				ShoppingListManager.getInstance().addRewardsToRL(rewardsList);
			}
			ConfigurationManager.getInstance().setStateConfigValue("UserEmail", user.getmEmailAddress());
			ConfigurationManager.getInstance().setStateConfigValue("UserZipcode", user.getmZipCode());
			ConfigurationManager.getInstance().setStateConfigValue("UserFirstName", user.getmFirstName());
			ConfigurationManager.getInstance().setStateConfigValue("UserLastName", user.getmLastName());
			ConfigurationManager.getInstance().setStateConfigValue("UserFSN", user.getFsn());
			ConfigurationManager.getInstance().setStateConfigValue("UserPhone", user.getPhoneHome());
			ConfigurationManager.getInstance().setStateConfigValue("UserAddress", user.getAddress1());
			ConfigurationManager.getInstance().setStateConfigValue("UserState", user.getState());
			ConfigurationManager.getInstance().setStateConfigValue("UserCity", user.getCity());
			// The user's preferred store is adopted only when it is set and no store is currently
			// selected; it is written as both StoreId and PseudoStoreId.
			if (!DataUtils.isNullOrEmpty(user.getmPreferredStoreId()) &&
					StoreManager.getInstance().getmCurrentStore() == null) {
				ConfigurationManager.getInstance().setStateConfigValue("StoreId", user.getmPreferredStoreId());
				ConfigurationManager.getInstance().setStateConfigValue("PseudoStoreId", user.getmPreferredStoreId());
			}
			// The external guid is written only when the response carries a non-empty value, so an
			// earlier one is kept otherwise.
			if (!DataUtils.isNullOrEmpty(user.getExternalGuid())) {
				ConfigurationManager.getInstance().setStateConfigValue("UserExternalGuid", user.getExternalGuid());
			}
			//save date of last user retrieval
			ConfigurationManager.getInstance().setStateConfigValue("LastUserRetrievalDate", DataUtils
					.getDateStringFromDate(Calendar.getInstance().getTime(), "MM/dd/yyyy hh:mm a",
							Calendar.getInstance().getTimeZone().getID()));
			// Each provider field is written only when non-empty, so values stored earlier remain
			// when the response leaves them out.
			if (providerConfig != null) {
				if (!DataUtils.isNullOrEmpty(providerConfig.getOAuthApplicationId()))
					ConfigurationManager.getInstance().setStateConfigValue(
							"OAuthApplicationId", providerConfig.getOAuthApplicationId());
				if (!DataUtils.isNullOrEmpty(providerConfig.getOAuthProviderId()))
					ConfigurationManager.getInstance().setStateConfigValue(
							"OAuthProviderId", providerConfig.getOAuthProviderId());
				if (!DataUtils.isNullOrEmpty(providerConfig.getOAuthAuthorizationUrl()))
					ConfigurationManager.getInstance().setStateConfigValue(
							"OAuthAuthorizationUrl", providerConfig.getOAuthAuthorizationUrl());
				if (!DataUtils.isNullOrEmpty(providerConfig.getOAuthSecret()))
					ConfigurationManager.getInstance().setStateConfigValue(
							"OAuthSecret", providerConfig.getOAuthSecret());
				if (!DataUtils.isNullOrEmpty(providerConfig.getOAuthTokenRequestUrl()))
					ConfigurationManager.getInstance().setStateConfigValue(
							"OAuthTokenRequestUrl", providerConfig.getOAuthTokenRequestUrl());
			}
			// Unlike the provider fields, an empty token overwrites the stored one with "", but
			// only when a token object came back at all.
			if (oAuth2Token != null) {
				if (!DataUtils.isNullOrEmpty(oAuth2Token.getOAuthAccessToken()))
					ConfigurationManager.getInstance().setStateConfigValue(
							"OAuthAccessToken", oAuth2Token.getOAuthAccessToken());
				else
					ConfigurationManager.getInstance().setStateConfigValue("OAuthAccessToken", "");
				if (!DataUtils.isNullOrEmpty(oAuth2Token.getOAuthRefreshToken()))
					ConfigurationManager.getInstance().setStateConfigValue(
							"OAuthRefreshToken", oAuth2Token.getOAuthRefreshToken());
				else
					ConfigurationManager.getInstance().setStateConfigValue("OAuthRefreshToken", "");
			}
			// One save persists every value set above in a single write.
			ConfigurationManager.getInstance().saveStateConfig();
			//if preferred store is empty, don't get store detail
			if (!DataUtils.isNullOrEmpty(user.getmPreferredStoreId()) &&
					StoreManager.getInstance().getmCurrentStore() == null) {
				// The GET_DONE broadcast is skipped on this path, leaving the notification to the
				// store-details request.
				StoreManager.getInstance().getStoreDetails(user.getmPreferredStoreId());
			} else {
				//we've got valid response to getUserCall, send notification
				mContext.sendBroadcast(new Intent(BusinessConstants.NTF_USM_GET_DONE));
			}
		} else {
			final Intent intent = new Intent();

			String errorMessage;
			if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				intent.setAction(BusinessConstants.NTF_USM_BAD_REQUEST);
				mContext.sendBroadcast(intent);
				errorMessage = String.format("%d Bad request", responseCode);
			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				// A 404 on the profile fetch is reported as NO_CONTENT, unlike the register
				// callback, which reports ACCOUNT_DOES_NOT_EXIST.
				intent.setAction(BusinessConstants.NTF_USM_NO_CONTENT);
				mContext.sendBroadcast(intent);
				errorMessage = String.format("%d No content", responseCode);
			} else if (connectionFailed) {
				intent.setAction(BusinessConstants.NTF_USM_NO_CONNECTION);
				mContext.sendBroadcast(intent);
				errorMessage = "No Internet connection";
			} else  {
				intent.setAction(BusinessConstants.NTF_USM_NO_CONNECTION);
				mContext.sendBroadcast(intent);
				errorMessage = String.format("%d Unexpected response code", responseCode);
			}
			LogManager.getInstance().logError(errorMessage, logData.getLine(), logData.getMethod());
		}
	}

	/**
	 * Sends tokens obtained elsewhere to the user service, using the guid and email saved in state
	 * and the provider id from retailer configuration.
	 */
	public void sendOAuthTokens(String OAuthAccessToken, String OAuthExpirationDate, String OAuthRefreshToken) {
		final String USER_GUID = ConfigurationManager.getInstance()
				.getStateConfigValueForKey("UserGuid");
		final String USER_EMAIL = ConfigurationManager.getInstance()
				.getStateConfigValueForKey("UserEmail");
		final String PROVIDER_ID = ConfigurationManager.getInstance()
				.getRetailerConfigValueForKey("OAuthPointsProviderId");
		// The expiration argument must be an integer string, since Integer.valueOf throws
		// NumberFormatException for null or non-numeric text; the result is formatted with a
		// 24-hour clock and a null time-zone argument.
		final String EXPIRATION_DATE = DataUtils.getDateStringFromDate(DataUtils.getCurrentTimeInUTC(
				Integer.valueOf(OAuthExpirationDate)), "yyyy-MM-dd HH:mm:ss", null);
		WSManagerUserApi.getInstance().sendTokens(this, USER_GUID, CHAIN_ID, PROVIDER_ID, USER_EMAIL, OAuthAccessToken,
				EXPIRATION_DATE, OAuthRefreshToken);
	}

	/**
	 * Only 204 counts as success, and connectionFailed is not checked on that path.
	 */
	@Override
	public void sendOAuthTokensCallback(int responseCode, LogData logData, boolean connectionFailed) {
		//Check the response code
		if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
			DataUtils.getApplicationContext().sendBroadcast(
					new Intent(BusinessConstants.NTF_USM_OAUTH_TOKENS_SENT_DONE));
		} else {
			// Every failure cause is logged and then reported with the same SENT_ERROR broadcast;
			// the cause appears only in the log.
			String errorMessage;
			if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				errorMessage = String.format("%d Bad request", responseCode);
			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				errorMessage = "Resource not found";
			} else if (connectionFailed) {
				errorMessage = "No Internet connection";
			} else  {
				errorMessage = String.format("%d Unexpected response code", responseCode);
			}
			LogManager.getInstance().logError(errorMessage, logData.getLine(), logData.getMethod());
			mContext.sendBroadcast(new Intent(BusinessConstants.NTF_USM_OAUTH_TOKENS_SENT_ERROR));
		}
	}

	/**
	 * Get the list of states from local database.
	 * @return list of states
	 */
	public ArrayList<CharSequence> getStatesList() {
		// Reads from the local database only, with no network request and no callback.
		return ApplicationDatabaseAdapter.getInstance().fetchStates();
	}


}
