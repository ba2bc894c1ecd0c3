/*
 * Builds XML request bodies and URLs for user registration, sign-in, user lookup and OAuth token
 * upload, and hands each one to WebServiceManager with a WSHandler whose parser reports the result
 * to the caller's UserDelegate. The authorization key and base URL live in static fields shared by
 * every caller, so setWebServiceCallParameters must run before any request method. The base URL is
 * used as a prefix, so it needs its trailing separator: a base of "base/" gives
 * "base/registration". Text values are escaped before they go into the XML, and free-text fields
 * go inside CDATA sections.
 */
package com.altario.access.webservice.p2g.apis;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.User;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.p2g.callback.UserDelegate;
import com.altario.access.webservice.p2g.handlers.FlyBuysHandler;
import com.altario.access.webservice.p2g.handlers.UserParser;
import com.altario.access.webservice.p2g.handlers.UserResponseParser;

public final class WSManagerUserApi {
	/**
	 * Created on the first getInstance call and reused after that. The class holds no per-instance
	 * state.
	 */
	private static WSManagerUserApi instance;
	/**
	 * Authorization key for accessing the web service
	 */
	private static String authorizationKey;
	/**
	 * Web service url
	 */
	private static String serviceUrl = null;

	/**
	 * Every call returns the same object, and callers share the static key and URL.
	 */
	public static WSManagerUserApi getInstance() {

		if (instance == null) {
			instance = new WSManagerUserApi();
		}
		return instance;
	}

	private WSManagerUserApi() {
	}

	/**
	 * Sets the authorization key and service URL used for the web service
	 * calls.
	 */
	public void setWebServiceCallParameters(String authorisedKey, String url) {
		// Overwrites the values for all callers, including requests built after this call by other
		// parts of the program.
		authorizationKey = authorisedKey;
		serviceUrl = url;
	}

	/**
	 * 
	 * method to register the user to the chain id
	 */
	public void registerUser(UserDelegate userDelegate, User user, String program, String emailSource, String chainId,
			String storeID, String countrycode) {
		// If setWebServiceCallParameters was never called, string concatenation turns the null
		// base into the text "null".
		String strUrl = serviceUrl+ "registration";
		String data = userBodyStringFromUser(user, program, emailSource, chainId, storeID, countrycode);
		
		// The parser is given the email address along with the delegate, so the response can be
		// linked to the account that was sent.
		WSHandler wsHandler = new WSHandler(new UserResponseParser(userDelegate, user.getmEmailAddress()));

		WebServiceManager.getInstance().postRequest(strUrl, authorizationKey, null, "text/xml", data, wsHandler, false);
	}

	/**
	 * Reports an unsuccessful call with status 204 without contacting the
	 * service.
	 */
	public void updateUser(UserDelegate userDelegate, User user, String pseudoChainId, String userType,
			String userguid, String program, String userEmail, String chainId, String storeID) {
		userDelegate.signInRegisterUserCallback(null, 204, null, false);
	}

	  /**
	   * Sends the email, password and chain id as an XML PUT to the credentials path, and the
	   * reply goes to signInRegisterUserCallback through UserResponseParser. The email sits in
	   * CDATA and is not trimmed here, unlike in registration.
	   */
	  public void authenticateUser(UserDelegate userDelegate, User user, String pseudoChainId,String chainId, String reason) { 
		  // A null base URL throws a NullPointerException here, before any request is sent.
		  StringBuilder strUrl = new StringBuilder(serviceUrl); 
		  strUrl.append("credentials"); 
		  String username = user.getmEmailAddress();
		  String password = user.getmPassword();
		  
		  WSHandler wsHandler = new WSHandler(new UserResponseParser(userDelegate, user.getmEmailAddress())); 
		  WebServiceManager.getInstance().putRequest(strUrl.toString(), authorizationKey,null,"text/xml","<?xml version=\"1.0\" encoding=\"utf-8\"?><User><Email><![CDATA["+ escapeCData(username) + "]]></Email><Password>" + escapeXml(password) +"</Password><ChainId>" + escapeXml(chainId) + "</ChainId></User>",wsHandler);
	  
	  }
	 

	/**
	 * 
	 * 
	 * method to send request to the API to retrieve the data of user by user
	 * guid and email address
	 */
	public void getUserCall(UserDelegate userDelegate, String userguid, String userEmail, String chainId, String cardOrMobile) {
		StringBuilder strUrl = new StringBuilder(serviceUrl);
		// With a user guid of g1 and chain id 7, the path becomes "id/g1/chainId/7?email="
		// followed by the email after DataUtils.toUTF8EncodedString. Only the email goes through
		// that method.
		strUrl.append("id/").append(userguid).append("/chainId/")
		.append(chainId).append("?").append("email=")
		.append(DataUtils.toUTF8EncodedString(userEmail));
		WSHandler wsHandler = new WSHandler(new UserParser(userDelegate,cardOrMobile));
		WebServiceManager.getInstance().getRequest(strUrl.toString(), authorizationKey, null, wsHandler);
    }
	
	/**
	 * 
	 * sending the OAuth tokens
	 */
	public void sendTokens(UserDelegate userDelegate, String userId,  String chainId, String authProviderID, String userEmail, String accessToken, String expirationDate, String refreshToken) {
		
	    StringBuilder strUrl = new StringBuilder(serviceUrl);  
	    // With user u, chain c and provider p, the path is
	    // "id/u/chainId/c/authproviderid/p?email=" followed by the encoded email.
	    strUrl.append("id/").append(userId).append("/chainId/").append(chainId).append("/authproviderid/").append(authProviderID).append("?").append("email=").append(DataUtils.toUTF8EncodedString(userEmail));  
	    
	    StringBuilder data = new StringBuilder();
	    data.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	    data.append("<OAuthToken>");
	    data.append("<AccessToken>").append(escapeXml(accessToken)).append("</AccessToken>");
	    data.append("<ExpirationDateUTC>").append(escapeXml(expirationDate)).append("</ExpirationDateUTC>");
	    data.append("<RefreshToken>").append(escapeXml(refreshToken)).append("</RefreshToken>");
	    data.append("</OAuthToken>");
  
	    // FlyBuysHandler reads the status and reports it to userDelegate.
	    WSHandler wsHandler = new WSHandler(new FlyBuysHandler(userDelegate));
	    WebServiceManager.getInstance().putRequest(strUrl.toString(), authorizationKey, null, "text/xml", data.toString(), wsHandler);
	}
	 
	 
	 
	/**
	 * 
	 * 
	 * creating the xml body string from the User object.
	 */
	private String userBodyStringFromUser(User user, String program,
			String source, String chainId, String storeID, String countrycode) {
		// Optional elements are left out when their value is null, but the element order is fixed.
		// The email, first and last names, postal code and FSN are trimmed; the password is
		// escaped but not trimmed.
		StringBuilder data = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<User>");
		if (user.getmEmailAddress() != null)
			data.append("<Email><![CDATA[")
					.append(escapeCData(user.getmEmailAddress().trim()))
					.append("]]></Email>");
		if (user.getmFirstName() != null)
			data.append("<FirstName><![CDATA[")
					.append(escapeCData(user.getmFirstName().trim()))
					.append("]]></FirstName>");
		if (user.getmLastName() != null)
			data.append("<LastName><![CDATA[")
					.append(escapeCData(user.getmLastName().trim()))
					.append("]]></LastName>");
		if (user.getmPassword() != null)
			data.append("<Password>").append(escapeXml(user.getmPassword()))
					.append("</Password>");
		if (chainId != null)
			data.append("<ChainId>").append(escapeXml(chainId)).append("</ChainId>");

		// The home phone takes priority. If both phones are set, only the home number is sent, and
		// if neither is set there is no Phone1 element.
		if (user.getPhoneHome() != null)
			data.append("<Phone1 IsMobile=\"false\">")
					.append(escapeXml(user.getPhoneHome())).append("</Phone1>");
		else if (user.getPhoneMobile() != null)
			data.append("<Phone1 IsMobile=\"true\">")
					.append(escapeXml(user.getPhoneMobile())).append("</Phone1>");
		// The secondary phone is always sent empty.
		data.append("<Phone2 IsMobile=\"false\"></Phone2>");

		// Billing address
		data.append("<Addresses>").append("<Billing>");
		
		if (user.getAddress1() != null)
			data.append("<Address1>").append(escapeXml(user.getAddress1()))
					.append("</Address1>");
		if (user.getAddress2() != null)
			data.append("<Address2>").append(escapeXml(user.getAddress2()))
					.append("</Address2>");
		if (user.getCity() != null)
			data.append("<City>").append(escapeXml(user.getCity())).append("</City>");
		
		if (user.getState() != null)
			data.append("<Region>").append(escapeXml(user.getState()))
					.append("</Region>");
		// Country code is always sent
		data.append("<CountryCode>").append(escapeXml(countrycode))
				.append("</CountryCode>");
		if (user.getmZipCode() != null)
			data.append("<PostalCode>").append(escapeXml(user.getmZipCode().trim()))
					.append("</PostalCode>");
		data.append("</Billing>").append("</Addresses>");

		// PreferredStore
		data.append("<PreferredStore>");
		// PreferredStore is always written; without a store id it is sent as an empty element.
		if (storeID != null)
			data.append("<Id>").append(escapeXml(storeID)).append("</Id>");
		data.append("</PreferredStore>");

		// EmailPreferences appears only when program is neither null nor empty, according to
		// DataUtils.isNullOrEmpty.
		if (!DataUtils.isNullOrEmpty(program)) {
			data.append("<EmailPreferences>");
			if (program != null)
				data.append("<EmailProgram>").append(escapeXml(program))
						.append("</EmailProgram>");
			data.append("</EmailPreferences>");
		}

		if (user.getFsn() != null)
			data.append("<FSN>").append(escapeXml(user.getFsn().trim())).append("</FSN>");

		if (source != null)
			data.append("<Source>").append(escapeXml(source)).append("</Source>");

		data.append("</User>");
		return data.toString();
	}

	/**
	 * Escapes the XML special characters of a text value.
	 */
	private static String escapeXml(String value) {
		// Returning null lets callers pass optional values through unchanged.
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		// Each character is handled once, so the '&' of an inserted entity is never escaped again:
		// "a<b&c" becomes "a&lt;b&amp;c".
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Splits any CDATA end marker so the value stays inside its CDATA section.
	 */
	private static String escapeCData(String value) {
		if (value == null)
			return null;
		// Each end marker closes the current section before its final '>' and opens a new one.
		// "a]]>b" becomes "a]]]]><![CDATA[>b", which a parser reads as the sections "a]]" and
		// ">b", giving back "a]]>b".
		return value.replace("]]>", "]]]]><![CDATA[>");
	}
	
	

	
}
