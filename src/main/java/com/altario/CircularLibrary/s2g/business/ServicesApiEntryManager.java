/*
 * Fetches a store's service URLs and manages authorization tokens, and replays one pending request
 * after a new token arrives. Each request method records a MethodInfo in invokedMethodsList before
 * calling the web-service API, passing this object as the callback delegate. A success callback
 * drops that entry. A 401 keeps it and calls createAuthorizationToken, and a successful token
 * callback then calls invokeErrorResponseMethod, which re-invokes the recorded method by
 * reflection. UserManager uses the same queue through enqueueMethodInfo and dequeueMethodInfo.
 * Callers learn results only through broadcast intents, and the cart summary timer is stopped
 * while a token is missing and restarted after a replay.
 */
package com.altario.CircularLibrary.s2g.business;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.access.webservice.s2g.apis.WSManagerAuthorizationApi;
import com.altario.access.webservice.s2g.apis.WSManagerServicesEntryApi;
import com.altario.access.webservice.s2g.callback.AuthorizationCallbackDelegate;
import com.altario.access.webservice.s2g.callback.ServicesApiEntryCallbackDelegate;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;

public class ServicesApiEntryManager implements ServicesApiEntryCallbackDelegate, AuthorizationCallbackDelegate{

	/**
	 * Created lazily on the first getInstance call, with no locking, so all callers share one
	 * queue and one set of flags.
	 */
	private static ServicesApiEntryManager instance = null;
	
	private Context context = DataUtils.getApplicationContext();
	/**
	 * Holds at most one entry, because enqueueMethodInfo clears the list before adding; that entry
	 * is the request to replay once a token is obtained.
	 */
	private LinkedList<MethodInfo> invokedMethodsList = new LinkedList<MethodInfo>();
	
	/**
	 * Set from params[1] on each getServiceUrls call and read when getServices runs, so a second
	 * call made before the first callback overwrites it.
	 */
	private boolean saveStoreLink;
	private boolean isSignIn;
	
	public static ServicesApiEntryManager getInstance(){
		if (instance == null) {
            instance = new ServicesApiEntryManager();
        }
        return instance;
    }
	
	private ServicesApiEntryManager(){

    }
	
    /**
     * Helper method to make a call to the servicesEntry api
     * @param params - the store and whether the service urls should be saved
     */
    public void getServiceUrls(Object[] params){
    	// Precondition: params[0] is a Store and params[1] a Boolean; a null in params[1] throws
    	// on unboxing.
    	Store store = (Store)params[0];
    	saveStoreLink = (Boolean)params[1];
    	
    	//Stop the cart summary timer while the service urls are requested
    	CartManager.getInstance().stopGetCartSummaryTimer();
    	
    	// Example: a template ending "/{userid}/store/{storeid}", with UserGuid G and pseudostore
    	// id 7, becomes "/G/store/7".
    	String servicesEntryUrlString = ConfigurationManager.getInstance().getAppConfigValueForKey("ShoppingApiEntryResourceURL");
    	servicesEntryUrlString = servicesEntryUrlString.replace("{userid}", ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"));
    	servicesEntryUrlString = servicesEntryUrlString.replace("{storeid}", store.getPseudostoreId());
    	
    	// Keeps the same params array, so a replay can pass identical arguments to a method that
    	// takes a single Object[].
    	MethodInfo mInfo = new MethodInfo(this.getClass().getCanonicalName(),
    			instance, DataUtils.getMethodName(2), params);
    	
    	// Queued before the request is sent so that the 401 path still finds the entry to replay.
    	enqueueMethodInfo(mInfo);
    	
    	WSManagerServicesEntryApi.getInstance().getServiceUrls(this, servicesEntryUrlString, DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"),
				"application/json");
    }

    /**
     * Overrides callback to return list of service urls
     * @param servicesUrlsDictionary - the resource urls
     */
	@Override
	public void getServices(HashMap<String, String> servicesUrlsDictionary,
			ErrorMessage errorCause, int errorCode) {
    	//Handle incoming request....
    	if(errorCode == 200){

    		// The request succeeded, so its entry is discarded and will not be replayed.
    		dequeueMethodInfo();
    		
    		// When true, all thirteen URLs are persisted in the private "service.urls"
    		// preferences; otherwise only the fulfillments link is handed to StoreManager and
    		// nothing is saved.
    		if(saveStoreLink){
    			SharedPreferences prefs = this.context.getSharedPreferences("service.urls", 0);
    			SharedPreferences.Editor prefsEditor = prefs.edit();

    			// Every value is stored wrapped in double quotes; a key missing from the map
    			// becomes the quoted text "null".
    			prefsEditor.putString("products.search", ("\""+servicesUrlsDictionary.get("products.search")+"\""));
    			prefsEditor.putString("products.suggest", ("\""+servicesUrlsDictionary.get("products.suggest")+"\""));
    			prefsEditor.putString("product.sku", ("\""+servicesUrlsDictionary.get("product.sku")+"\""));
    			prefsEditor.putString("categories", ("\""+servicesUrlsDictionary.get("categories")+"\""));
    			prefsEditor.putString("categories.special", ("\""+servicesUrlsDictionary.get("categories.special")+"\""));
    			prefsEditor.putString("cart", ("\""+servicesUrlsDictionary.get("cart")+"\""));
    			prefsEditor.putString("cart.merge", ("\""+servicesUrlsDictionary.get("cart.merge")+"\""));
    			prefsEditor.putString("list.past-purchases", ("\""+servicesUrlsDictionary.get("list.past-purchases")+"\""));
    			prefsEditor.putString("list.lists", ("\""+servicesUrlsDictionary.get("list.lists")+"\""));
    			prefsEditor.putString("orders", ("\""+servicesUrlsDictionary.get("orders")+"\""));
    			prefsEditor.putString("payments", ("\""+servicesUrlsDictionary.get("payments")+"\""));
    			prefsEditor.putString("checkout", ("\""+servicesUrlsDictionary.get("checkout")+"\""));
    			prefsEditor.putString("fulfillments", ("\""+servicesUrlsDictionary.get("fulfillments")+"\""));

    			// commit writes synchronously, so receivers of the ready broadcast below already
    			// read the new URLs.
    			prefsEditor.commit();
    		}else{
    			StoreManager.getInstance().setStoreFulfillmentLink(servicesUrlsDictionary.get("fulfillments"));
    		}
    		
    		//Send broadcast to show ready
    		context.sendBroadcast(new Intent(BusinessConstants.NTF_SEM_SERVICE_URLS_READY));
    		
    		//When on Shop2Grow with a cart url available, start the timer that calls getCartSummary
    		if(ConfigurationManager.getInstance().getStateConfigValueForKey("OnShop2Grow").equalsIgnoreCase(Boolean.toString(true))
    				&& !DataUtils.isNullOrEmpty(DataUtils.getUrlFromSharedPreferences("cart"))){
    			CartManager.getInstance().startGetCartSummaryTimer();
    		}
    		
    	}else{
    		// Built before the branch but sent only for codes other than 401.
    		Intent intent = new Intent(BusinessConstants.NTF_SEM_SERVICE_URLS_ERROR);
    		intent.putExtra("Error code", errorCode);
    		intent.putExtra("Error Message", errorCause);
    		 
    		// On 401 the queued entry is kept so the token callback can replay this request, and
    		// no error is broadcast.
    		if(errorCode == 401){
    			
    			CartManager.getInstance().stopGetCartSummaryTimer();
    			
    			createAuthorizationToken();
    			
    		}else{
    			// Any other failure drops the entry, so it is never replayed.
    			dequeueMethodInfo();
    			context.sendBroadcast(intent);
    		}
    	}
	}
	
    /**
     * Requests an unauthenticated token for the stored UserGuid; the queued entry is left
     * untouched for the token callback.
     */
    public void createAuthorizationToken(){
    	
		WSManagerAuthorizationApi.getInstance().
			createAuthorizationToken(this,
					ConfigurationManager.getInstance().getAppConfigValueForKey("AuthorizationTokenURL"),
					ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"),
					ConfigurationManager.getInstance().getWSConfigValueForKey("AuthorizationApiKey"),
					"vnd.altario.session+json",
					"application/json");

    }
    
    /**
     * Sends the user's credentials plus the three flags to the API; getAuthorizationTokenCallback
     * branches on flags with the same names.
     */
    public void createAuthenticatedUserToken(String user, String password, boolean isFirstApplicationStart, boolean isFromSignIn, boolean isFromRegistration){
    	  	
		WSManagerAuthorizationApi.getInstance().
		createAuthenticatedUserToken(this,
				ConfigurationManager.getInstance().getAppConfigValueForKey("AuthenticatedAuthorizationTokenURL"),
				user,
				password,
				ConfigurationManager.getInstance().getRetailerConfigValueForKey("StoreGroupID"),
				isFirstApplicationStart,
				isFromSignIn,
				isFromRegistration,
				ConfigurationManager.getInstance().getWSConfigValueForKey("AuthorizationApiKey"),
				"vnd.altario.session+json",
				"application/json");
    	
    }

	@Override
	public void getAuthorizationTokenCallback(HashMap<String, String> authorizationTokenList, boolean isFirstApplicationStart, boolean isFromSignIn, boolean isFromRegistration, ErrorMessage errorCause, int errorCode) {

		//Handle incoming request....
    	if(errorCode == 201){
    		SharedPreferences prefs = this.context.getSharedPreferences("authorization.token.preferences", 0);
    		SharedPreferences.Editor prefsEditor = prefs.edit();

    		prefsEditor.putString("authorization.token", authorizationTokenList.get("authorization_token"));
    		prefsEditor.putString("authorization.secret", authorizationTokenList.get("authorization_secret"));

    		prefsEditor.commit();

    		// Order matters: with isFromSignIn and isFirstApplicationStart both true, this test
    		// fails and the next branch handles it as a first start.
    		if(isFromSignIn && !isFirstApplicationStart){
				context.sendBroadcast(new Intent(BusinessConstants.NTF_UM_AUTHENTICATION_READY));
				// Replays the request that was waiting for a token, after announcing
				// authentication.
				invokeErrorResponseMethod();
		    	CartManager.getInstance().startGetCartSummaryTimer();
    		}else if(isFromRegistration || isFirstApplicationStart){
				// Records that the user is authenticated and saves the state config before the
				// broadcast.
				ConfigurationManager.getInstance().setStateConfigValue("UserAlreadyAuthenticated", String.valueOf(true));
				ConfigurationManager.getInstance().saveStateConfig();
				context.sendBroadcast(new Intent(BusinessConstants.NTF_UM_AUTHENTICATION_READY));
    		}else{
    			//Coming here from a service call that needed to have an auth token
    			if(invokedMethodsList.isEmpty()){
    				context.sendBroadcast(new Intent(BusinessConstants.NTF_SEM_CREATE_AUTHORIZATION_TOKEN_READY));
    			}else{
    				invokeErrorResponseMethod();
        			CartManager.getInstance().startGetCartSummaryTimer();
    			}
    		}
    	}else{
    		// Failure branches follow the same flag order; only the sign-in case attaches both
    		// code and cause, registration or first start attaches nothing, and the remaining case
    		// attaches only the code.
    		if(isFromSignIn && !isFirstApplicationStart){
    			Intent intent = new Intent(BusinessConstants.NTF_UM_AUTHENTICATION_ERROR);
    			intent.putExtra("Error code", errorCode);
        		intent.putExtra("Error Message", errorCause);
    			context.sendBroadcast(intent);
    		}else if(isFromRegistration || isFirstApplicationStart){
    			context.sendBroadcast(new Intent(BusinessConstants.NTF_UM_AUTHENTICATION_ERROR));
    		}else{
    			Intent intent = new Intent(BusinessConstants.NTF_SEM_CREATE_AUTHORIZATION_TOKEN_ERROR);
    			intent.putExtra("Error code", errorCode);
        		context.sendBroadcast(intent);
    		}
    	}
	}
	
    /**
     * Upgrades the stored token: the URL gets it in place of "{authorizationtoken}", and the
     * stored secret is sent with the credentials.
     */
    public void authenticateUserToken(String userEmail, String password){
    	
    	String authenticatedUserToken = ConfigurationManager.getInstance().getAppConfigValueForKey("AuthenticateExistingTokenURL");
    	authenticatedUserToken = authenticatedUserToken.replace("{authorizationtoken}", DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"));
    	
		WSManagerAuthorizationApi.getInstance().
		authenticateUserToken(this, 
				authenticatedUserToken,
				userEmail,
				password,
				ConfigurationManager.getInstance().getRetailerConfigValueForKey("StoreGroupID"),
				DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.secret"),
				"application/json");
    }
    
    // 204 success
    @Override
    public void authenticateUserCallback(ErrorMessage errorCause, int errorCode) {

    	// 204 is success here; the queued request is replayed and the cart timer restarted.
    	if(errorCode == 204){
			
			context.sendBroadcast(new Intent(BusinessConstants.NTF_UM_AUTHENTICATION_READY));
	    	invokeErrorResponseMethod();
	    	CartManager.getInstance().startGetCartSummaryTimer();
		}else{
			Intent intent = new Intent(BusinessConstants.NTF_UM_AUTHENTICATION_ERROR);
			intent.putExtra("Error code", errorCode);
    		intent.putExtra("Error Message", errorCause);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * A non-null errorCause keeps the queued entry and stops the timer; null drops the entry. Both
	 * cases broadcast the code.
	 */
	@Override
	public void authenticationTokenCallback(ErrorMessage errorCause, int errorCode) {
		
		Intent intent = new Intent(BusinessConstants.NTF_SEM_AUTHENTICATION_TOKEN_REQUIRED);
		intent.putExtra("Error code", errorCode);
		if(errorCause != null){
			Bundle bundle = new Bundle();
			bundle.putSerializable("requiresAuthentication", errorCause);
			intent.putExtras(bundle);
	    	CartManager.getInstance().stopGetCartSummaryTimer();
		}else{
			dequeueMethodInfo();
		}
		
		context.sendBroadcast(intent);
	}
	
	/**
	 * Takes the queued entry and calls its method by name on the recorded instance: with one
	 * Object[] parameter when arguments were recorded, otherwise with none. Any exception is
	 * printed and swallowed.
	 */
	public void invokeErrorResponseMethod(){
		try {
			MethodInfo item = dequeueMethodInfo();
			//get the class of the method that was waiting for authorization
			Class<?> class1;
			class1 = Class.forName(item.getInvokedMethodClassName());
			//if we have arguments it means we need to pass them back to the method that called the service
			if(item.getInvokedMethodArgs() != null){
				Class[] types = {Object[].class};
				Method method;
				method = class1.getDeclaredMethod(item.getInvokedMethodName(), types);
				// invoke takes varargs, so the argument array is wrapped once more; passing it
				// directly would spread its elements into separate arguments.
				method.invoke(item.getInvokedMethodClassInstance(), new Object[]{item.getInvokedMethodArgs()});
			}else{
				Method method = class1.getDeclaredMethod(item.getInvokedMethodName());
				method.invoke(item.getInvokedMethodClassInstance());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds new information to the end of the queue, after clearing previous items
	 * @param methodInfo
	 */
	public void enqueueMethodInfo(MethodInfo methodInfo){
		// Clearing first means a newer request replaces any pending one, and only the latest one
		// is replayed.
		clearInvokedMethodsList();
		
		invokedMethodsList.addLast(methodInfo);
	}
	
	/**
	 * Removes information from the head of the queue
	 * @return the removed information, or null if the queue is empty
	 */
	public MethodInfo dequeueMethodInfo(){
		// Returns null on an empty queue, so callers may dequeue without checking first.
		if(!invokedMethodsList.isEmpty()){
			return invokedMethodsList.removeFirst();
		}
		return null;
	}
	
	public void clearInvokedMethodsList(){
		invokedMethodsList.clear();
	}
	
	public boolean isSignIn() {
		return isSignIn;
	}

	public void setSignIn(boolean isSignIn) {
		this.isSignIn = isSignIn;
	}
}
