/*
 * Loads the user's address book, adds addresses and requests password resets through the user
 * web-service API, reporting every outcome as a broadcast. The address calls queue a MethodInfo in
 * ServicesApiEntryManager before sending. Their callbacks discard that entry on success and on
 * ordinary errors. On 401 they keep it and request a new token so that ServicesApiEntryManager can
 * replay the call, and on 403 they keep it and stop the cart timer. The address book from a
 * successful fetch is cached for getAddressBook.
 */
package com.altario.CircularLibrary.s2g.business;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.Address;
import com.altario.CircularData.s2g.data.AddressBook;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.access.webservice.s2g.apis.WSManagerUserServiceApi;
import com.altario.access.webservice.s2g.callback.UserCallbackDelegate;

public class UserManager implements UserCallbackDelegate{
	
	/**
	 * A single shared instance, created lazily without locking.
	 */
	private static UserManager instance = null;
	
	private Context context = DataUtils.getApplicationContext();
	/**
	 * Null until getAddressBookCallback receives a 200, and replaced on each later success.
	 */
	private AddressBook addressBook;
	private Address currentDeliveryAddress;
	private Address currentBillingAddress;
	
	public static UserManager getInstance(){
		if (instance == null) {
            instance = new UserManager();
        }
        return instance;
	}
	
	private UserManager(){
		
	}
	
	public void getAddressBookFromService(){
		
		StringBuilder urlstring = new StringBuilder();
		urlstring.append(ConfigurationManager.getInstance().getAppConfigValueForKey("UserServiceURL"));
		// Builds base + "userid/G/chainId/C/addresses?email=E". The configured base must end with
		// a slash. The email is URL-encoded before it is appended.
		urlstring.append("userid/").append(ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"));
		urlstring.append("/chainId/").append(ConfigurationManager.getInstance().getRetailerConfigValueForKey("ChainID"));
		urlstring.append("/addresses?email=");
		urlstring.append(Uri.encode(ConfigurationManager.getInstance().getStateConfigValueForKey("UserEmail")));
		
		// Null arguments make the replay look up the no-argument overload of the recorded method.
		MethodInfo mInfo = new MethodInfo(this.getClass().getCanonicalName(),
    			instance, DataUtils.getMethodName(2), null);
    	
    	// Stored in the shared queue, which replaces any request still pending there.
    	ServicesApiEntryManager.getInstance().enqueueMethodInfo(mInfo);
		
    	WSManagerUserServiceApi.getInstance().requestAddressBook(this, urlstring.toString(), 
    			ConfigurationManager.getInstance().getWSConfigValueForKey("UserApiKey"));
	}

	@Override
	public void getAddressBookCallback(AddressBook addressBook, int errorCode) {
		// On success the queued entry is dropped, the book is cached and readiness is broadcast.
		if(errorCode == 200){
			
			ServicesApiEntryManager.getInstance().dequeueMethodInfo();
			
			this.addressBook = addressBook;
			context.sendBroadcast(new Intent(BusinessConstants.NTF_UM_ADDRESS_BOOK_READY));
			
		}else{
			Intent intent = new Intent(BusinessConstants.NTF_UM_ADDRESS_BOOK_ERROR);
			intent.putExtra("Error code", errorCode);
			
			// On 401 the entry is kept and a new token requested, with no error broadcast. On 403
			// the error is broadcast, but the entry stays queued.
			if(errorCode == 401 || errorCode == 403){
				
				if(errorCode == 401)
				{
					CartManager.getInstance().stopGetCartSummaryTimer();
					ServicesApiEntryManager.getInstance().createAuthorizationToken();
				}
				else
				{
					CartManager.getInstance().stopGetCartSummaryTimer();
					context.sendBroadcast(intent);
				}

				
			}else{
				// Any other failure discards the entry and broadcasts the error.
				ServicesApiEntryManager.getInstance().dequeueMethodInfo();
				context.sendBroadcast(intent);
			}
			
		}
		
	}
	
	/** The replay after a new token (see ServicesApiEntryManager) hands back the recorded arguments. */
	public void addAddress(Object[] args){
		// Precondition: args[0] is an Address and args[1] a String, in the order recorded by
		// addAddress(Address, String).
		addAddress((Address) args[0], (String) args[1]);
	}

	public void addAddress(Address address, String deliverablity){

		StringBuilder urlstring = new StringBuilder();
		urlstring.append(ConfigurationManager.getInstance().getAppConfigValueForKey("UserServiceURL"));
		urlstring.append("userid/").append(ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid"));
		urlstring.append("/chainId/").append(ConfigurationManager.getInstance().getRetailerConfigValueForKey("ChainID"));
		// Uses the singular "address" path, where the fetch uses "addresses"; otherwise the URL is
		// built the same way.
		urlstring.append("/address?email=");
		urlstring.append(Uri.encode(ConfigurationManager.getInstance().getStateConfigValueForKey("UserEmail")));
		
		// The argument order here must match the casts in the Object[] overload.
		MethodInfo mInfo = new MethodInfo(this.getClass().getCanonicalName(),
    			instance, DataUtils.getMethodName(2), new Object[] { address, deliverablity });
		
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(mInfo);
		
		WSManagerUserServiceApi.getInstance().addAddress(this, urlstring.toString(), 
    			ConfigurationManager.getInstance().getWSConfigValueForKey("UserApiKey"),
    			address, deliverablity);
	
	}

	@Override
	public void addAddressCallback(Address address, int errorCode) {
		// Same status handling as getAddressBookCallback; the returned address is not kept.
		if(errorCode == 200){
			
			ServicesApiEntryManager.getInstance().dequeueMethodInfo();
			
			context.sendBroadcast(new Intent(BusinessConstants.NTF_UM_ADD_ADDRESS_READY));
			
		}else{
			Intent intent = new Intent(BusinessConstants.NTF_UM_ADD_ADDRESS_ERROR);
			intent.putExtra("Error code", errorCode);
			
			if(errorCode == 401 || errorCode == 403){
				
				if(errorCode == 401)
				{
					CartManager.getInstance().stopGetCartSummaryTimer();
					ServicesApiEntryManager.getInstance().createAuthorizationToken();
				}
				else
				{
					CartManager.getInstance().stopGetCartSummaryTimer();
					context.sendBroadcast(intent);
				}
				
			}else{
				ServicesApiEntryManager.getInstance().dequeueMethodInfo();
				context.sendBroadcast(intent);
			}
		}


	}
	
	/**
	 * Nothing is queued, so a token failure here cannot be replayed; the base service URL is
	 * passed as configured.
	 */
	public void resetPassword(String emailAddress){
		
		WSManagerUserServiceApi.getInstance().resetPassword(
				this,
				ConfigurationManager.getInstance().getAppConfigValueForKey("UserServiceURL"),
				ConfigurationManager.getInstance().getRetailerConfigValueForKey("StoreGroupID"),
				emailAddress,
				ConfigurationManager.getInstance().getWSConfigValueForKey("UserApiKey"));
	}
	
	@Override 
	public void resetPasswordCallback(int errorCode){
		
		// 204 success
		if(errorCode == 204){
			context.sendBroadcast(new Intent(BusinessConstants.NTF_UM_RESET_PASSWORD_SUCCESS));
			
		}else{
			Intent intent = new Intent(BusinessConstants.NTF_UM_RESET_PASSWORD_ERROR);
			// Uses the extra key "ExtraErrorCode", where the other error intents use "Error code".
			intent.putExtra("ExtraErrorCode", errorCode);

			context.sendBroadcast(intent);
		}
	}

	/**
	 * The current delivery and billing addresses are only stored and read here; no request in this
	 * class sets them.
	 */
	public Address getCurrentDeliveryAddress() {
		return currentDeliveryAddress;
	}

	public void setCurrentDeliveryAddress(Address currentDeliveryAddress) {
		this.currentDeliveryAddress = currentDeliveryAddress;
	}

	public AddressBook getAddressBook() {
		return addressBook;
	}
	
	public Address getCurrentBillingAddress() {
		return currentBillingAddress;
	}

	public void setCurrentBillingAddress(Address currentBillingAddress) {
		this.currentBillingAddress = currentBillingAddress;
	}

}
