/*
 * Drives the checkout steps against a checkout web service and reports each outcome to the rest of
 * the app through broadcast intents. Each request method first enqueues a MethodInfo describing
 * itself (class name, this singleton, its method name and its arguments) with
 * ServicesApiEntryManager, then calls WSManagerCheckoutApi with this object as the callback
 * delegate. The matching callback stores any returned data in a field and broadcasts a READY
 * action, or on failure broadcasts an ERROR action carrying the code and message. On 401 it
 * instead stops the cart summary timer and asks for a new authorization token, without dequeuing
 * or broadcasting. Several requests read state left by earlier steps (the loaded checkout's
 * workflow links, the chosen district, date, time and fulfillment option), so callers must run
 * them in order.
 */
package com.altario.CircularLibrary.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.Checkout;
import com.altario.CircularData.s2g.data.DistrictOption;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Fulfillment;
import com.altario.CircularData.s2g.data.FulfillmentDate;
import com.altario.CircularData.s2g.data.FulfillmentTime;
import com.altario.CircularData.s2g.data.MyList;
import com.altario.access.webservice.s2g.apis.WSManagerCheckoutApi;
import com.altario.access.webservice.s2g.callback.CheckoutCallbackDelegate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements CheckoutCallbackDelegate so WSManagerCheckoutApi can hand each response back to the
 * callbacks below; one shared instance serves every request.
 */
public class CheckoutManager implements CheckoutCallbackDelegate
{
	/**
	 * Created lazily by getInstance and also placed inside every MethodInfo this class enqueues.
	 */
	private static CheckoutManager instance;
	/**
	 * Used here only to send the READY and ERROR broadcasts.
	 */
	private Context  context;
	/**
	 * Set only by getCheckoutCallback on a 200; its workflow links supply the URLs for
	 * putFulfillmentTime, updateBillingAddress and updateDeliveryAddress, so
	 * getCheckoutFromService must succeed before any of those.
	 */
	private Checkout checkout;
	
	/**
	 * Option map from the last successful getFulfillmentOptionsCallback, read back through
	 * getFulfillmentOptionsList.
	 */
	private HashMap<String, String> fulfillmentOptions;	
	private Fulfillment fulfillment;
	private ArrayList<FulfillmentDate> fulfillmentDates;
	private ArrayList<FulfillmentTime> fulfillmentTimes;
	
	/**
	 * Selection state written by callers through the setters and read by the request methods: the
	 * district gives the dates link, the date gives the times link, and the time and option go
	 * into the fulfillment PUT.
	 */
	private DistrictOption currentDistrict;
	private FulfillmentTime selectedFulfillmentTime;
	private FulfillmentDate selectedFulfillmentDate;
	private String selectedFulfillmentOption;
	/**
	 * Message returned with a successful checkout PUT, kept for getErrorMessage; no other callback
	 * stores its message.
	 */
	private ErrorMessage errorMessage;
	
	private CheckoutManager()
	{
		// The context comes from DataUtils rather than from a caller, which is why getInstance
		// takes no arguments.
		context = DataUtils.getApplicationContext();
	}
	
	public static CheckoutManager getInstance()
	{
		// The first call creates the object and later calls return the same one, so all fields
		// below are shared by every caller.
		if (instance == null)
			instance = new CheckoutManager();
			
		return instance;
	}
		
	public void getCheckoutFromService()
	{
		// Registers this call before the request goes out; the callback removes it on success or
		// on a non-401 failure.
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodName(2),  null));
		
		// URL and token are read from shared preferences on each call, so a token stored after a
		// 401 is used by the next request.
		WSManagerCheckoutApi.getInstance().getCheckout(this, DataUtils.getUrlFromSharedPreferences("checkout"),
				DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"), "application/vnd.altario.checkout+json");
	}
	
	@Override
	public void getCheckoutCallback(Checkout checkoutCallback, ErrorMessage errorMessage, int responseCodeFromServer)
	{
		// Example: 200 stores the checkout and broadcasts NTF_CKM_CHECKOUT_READY; 500 dequeues and
		// broadcasts NTF_CKM_CHECKOUT_ERROR with "Error code" 500; 401 sends no broadcast.
		if (responseCodeFromServer == 200)
		{
		    ServicesApiEntryManager.getInstance().dequeueMethodInfo();

			this.checkout = checkoutCallback;
			context.sendBroadcast(new Intent(BusinessConstants.NTF_CKM_CHECKOUT_READY));
		}
		else
		{
			// The error intent is built for every failure but sent only in the non-401 branch.
			Intent intent = new Intent(BusinessConstants.NTF_CKM_CHECKOUT_ERROR);
			intent.putExtra("Error code", responseCodeFromServer); 
			intent.putExtra("Error Message", errorMessage);

			// On 401 the queued MethodInfo is not dequeued here, unlike the other two branches;
			// the cart summary timer is stopped and a token request is started instead.
			if (responseCodeFromServer == 401)
			{
				CartManager.getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance().createAuthorizationToken();
			}
			else
			{
				ServicesApiEntryManager.getInstance().dequeueMethodInfo();
				context.sendBroadcast(intent);
			}
		}
	}
	
	public void updateCheckout()
	{
		// Uses the same checkout URL and media type as the GET; completion arrives in
		// putCheckoutCallback.
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodName(2),  null));		
		WSManagerCheckoutApi.getInstance().putCheckout(this, DataUtils.getUrlFromSharedPreferences("checkout"), DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"), null,"application/vnd.altario.checkout+json");
	}
	
	@Override
	public void putCheckoutCallback(ErrorMessage errorMessage, int responseCodeFromServer)
	{
		if (responseCodeFromServer == 200)
		{		
			ServicesApiEntryManager.getInstance().dequeueMethodInfo();

			// The ErrorMessage is kept even on success, so receivers of NTF_CKM_CHECKOUT_PUT_READY
			// can read it through getErrorMessage.
			this.errorMessage = errorMessage;
			context.sendBroadcast(new Intent(BusinessConstants.NTF_CKM_CHECKOUT_PUT_READY));
		}
		else
		{
			Intent intent = new Intent(BusinessConstants.NTF_CKM_CHECKOUT_PUT_ERROR);
			intent.putExtra("Error code", responseCodeFromServer); 
			intent.putExtra("Error Message", errorMessage);

			if (responseCodeFromServer == 401)
			{
				CartManager.getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance().createAuthorizationToken();
			}
			else
			{
				ServicesApiEntryManager.getInstance().dequeueMethodInfo();
				context.sendBroadcast(intent);
			}
		}
	}
	
	public void getFulfillmentOptions(Object[] options)
	{
		// The options array is stored in the MethodInfo and passed to the API unchanged; no URL is
		// read from preferences here, and the media type is plain application/json.
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodName(2),  options));		
		WSManagerCheckoutApi.getInstance().getFulfillmentOptions(this, options, DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"), "application/json");
	}
	
	@Override
	public void getFulfillmentOptionsCallback(HashMap<String, String> fulfillmentOptions, ErrorMessage errorMessage, int responseCodeFromServer)
	{
		if (responseCodeFromServer == 200)
		{
			ServicesApiEntryManager.getInstance().dequeueMethodInfo();

			this.fulfillmentOptions = fulfillmentOptions;
			context.sendBroadcast(new Intent(BusinessConstants.NTF_CKM_FULFILLMENT_OPTIONS_READY));
		}
		else
		{
			Intent intent = new Intent(BusinessConstants.NTF_CKM_FULFILLMENT_OPTIONS_ERROR);
			intent.putExtra("Error code", responseCodeFromServer); 
			intent.putExtra("Error Message", errorMessage);

			if (responseCodeFromServer == 401)
			{
				CartManager.getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance().createAuthorizationToken();
			}
			else
			{
				ServicesApiEntryManager.getInstance().dequeueMethodInfo();
				context.sendBroadcast(intent);
			}
		}
	}
	
	public void getFulfillment(Object[] parameters)
	{
		// The parameters array goes both into the MethodInfo and to the API; the result arrives in
		// getFulfillmentCallback.
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodName(2),  parameters));		
		WSManagerCheckoutApi.getInstance().getFulfillment(this, parameters, DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"), "application/vnd.altario.fulfillment-info+json");
	}
	
	@Override
	public void getFulfillmentCallback(Fulfillment fulfillments, ErrorMessage errorMessage, int responseCodeFromServer)
	{
		if (responseCodeFromServer == 200)
		{
			ServicesApiEntryManager.getInstance().dequeueMethodInfo();

			// Overwrites any Fulfillment previously placed with setFulfillment.
			fulfillment = fulfillments;
			context.sendBroadcast(new Intent(BusinessConstants.NTF_CKM_FULFILLMENT_INFORMATION_READY));
		}
		else
		{
			Intent intent = new Intent(BusinessConstants.NTF_CKM_FULFILLMENT_INFORMATION_ERROR);
			intent.putExtra("Error code", responseCodeFromServer); 
			intent.putExtra("Error Message", errorMessage);

			if (responseCodeFromServer == 401)
			{
				CartManager.getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance().createAuthorizationToken();
			}
			else
			{
				ServicesApiEntryManager.getInstance().dequeueMethodInfo();
				context.sendBroadcast(intent);
			}
		}
	}
	
	public void getFulfillmentDates()
	{
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodName(2),  null));		
		// Requires setCurrentDistrict to have been called first; with no district, getDatesLink is
		// called on null and throws NullPointerException.
		WSManagerCheckoutApi.getInstance().getFulfillmentDates(this, currentDistrict.getDatesLink(), DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"), "application/vnd.altario.fulfillment-dates+json");
	}
	
	@Override
	public void getFulfillmentDatesCallback(ArrayList<FulfillmentDate> fulfillmentDates, ErrorMessage errorMessage, int responseCodeFromServer)
	{
		if (responseCodeFromServer == 200)
		{
			ServicesApiEntryManager.getInstance().dequeueMethodInfo();

			this.fulfillmentDates = fulfillmentDates;
			context.sendBroadcast(new Intent(BusinessConstants.NTF_CKM_DATES_READY));
		}
		else
		{
			Intent intent = new Intent(BusinessConstants.NTF_CKM_DATES_ERROR);
			intent.putExtra("Error code", responseCodeFromServer); 
			intent.putExtra("Error Message", errorMessage);

			if (responseCodeFromServer == 401)
			{
				CartManager.getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance().createAuthorizationToken();
			}
			else
			{
				ServicesApiEntryManager.getInstance().dequeueMethodInfo();
				context.sendBroadcast(intent);
			}
		}
	}
	
	public void getFulfillmentTimes()
	{
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodName(2),  null));		
		// Requires a date from setSelectedFulfillmentDate, whose times URI becomes the request
		// URL; with no selection this throws NullPointerException.
		WSManagerCheckoutApi.getInstance().getFulfillmentTimes(this, getSelectedFulfillmentDate().getTimesAvailableUri(), DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"), "application/vnd.altario.fulfillment-times+json");
	}
	
	@Override
	public void getFulfillmentTimesCallback(ArrayList<FulfillmentTime> fulfillmentTimes, ErrorMessage errorMessage, int responseCodeFromServer)
	{
		if (responseCodeFromServer == 200)
		{
			ServicesApiEntryManager.getInstance().dequeueMethodInfo();

			// Stored through setFulfillmentTimesList, the same setter callers can use to replace
			// the list.
			setFulfillmentTimesList(fulfillmentTimes);
			context.sendBroadcast(new Intent(BusinessConstants.NTF_CKM_TIMES_READY));
		}
		else
		{
			Intent intent = new Intent(BusinessConstants.NTF_CKM_TIMES_ERROR);
			intent.putExtra("Error code", responseCodeFromServer); 
			intent.putExtra("Error Message", errorMessage);

			if (responseCodeFromServer == 401)
			{
				CartManager.getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance().createAuthorizationToken();
			}
			else
			{
				ServicesApiEntryManager.getInstance().dequeueMethodInfo();
				context.sendBroadcast(intent);
			}
		}
	}
	
	public void putFulfillmentTime()
	{
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodName(2),  null));		
		// Needs a loaded checkout (its "fulfillment" workflow link is the URL) and a selected time
		// whose slot id is sent together with the selected option string; a null checkout or time
		// throws NullPointerException.
		WSManagerCheckoutApi.getInstance().putFulfillmentTime(this, checkout.getWorkflowLinks().get("fulfillment"), DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"), 
				"application/vnd.altario.fulfillment-slot+json", getSelectedFulfillmentTime().getTimeSlotId(),
						selectedFulfillmentOption);
	}
	
	@Override
	public void putFulfillmentTimeCallback(ErrorMessage errorMessage, int responseCodeFromServer)
	{
		if (responseCodeFromServer == 200)
		{
			ServicesApiEntryManager.getInstance().dequeueMethodInfo();

			// Nothing is stored on success; the READY broadcast alone tells listeners the slot was
			// accepted.
			context.sendBroadcast(new Intent(BusinessConstants.NTF_CKM_PUT_TIME_READY));
		}
		else
		{
			Intent intent = new Intent(BusinessConstants.NTF_CKM_PUT_TIME_ERROR);
			intent.putExtra("Error code", responseCodeFromServer); 
			intent.putExtra("Error Message", errorMessage);

			if (responseCodeFromServer == 401)
			{
				CartManager.getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance().createAuthorizationToken();
			}
			else
			{
				ServicesApiEntryManager.getInstance().dequeueMethodInfo();
				context.sendBroadcast(intent);
			}
		}
	}
	
	public void updateBillingAddress()
	{
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodName(2),  null));
			
		// Sends UserManager's current billing address to the checkout's "address.billing" link.
		WSManagerCheckoutApi.getInstance().putCheckoutBillingAddress(this, checkout.getWorkflowLinks().get("address.billing"),
				DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"),"application/vnd.altario.address+json", 
						UserManager.getInstance().getCurrentBillingAddress());
	}
	
	@Override
	public void putCheckoutBillingAddressCallback(ErrorMessage errorMessage, int responseCodeFromServer)
	{
		// Billing success is 204, not 200; a 200 here would take the error branch and broadcast
		// NTF_CKM_BILLING_ADDRESS_PUT_ERROR.
		if (responseCodeFromServer == 204)
		{
			ServicesApiEntryManager.getInstance().dequeueMethodInfo();
			context.sendBroadcast(new Intent(BusinessConstants.NTF_CKM_BILLING_ADDRESS_PUT_READY));	
		}
		else
		{
			Intent intent = new Intent(BusinessConstants.NTF_CKM_BILLING_ADDRESS_PUT_ERROR);
			intent.putExtra("Error code", responseCodeFromServer); 
			intent.putExtra("Error Message", errorMessage);

			if (responseCodeFromServer == 401)
			{
				CartManager.getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance().createAuthorizationToken();
			}
			else
			{
				ServicesApiEntryManager.getInstance().dequeueMethodInfo();
				context.sendBroadcast(intent);
			}
		}
	}
	
	public void updateDeliveryAddress()
	{
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodName(2),  null));

		// The delivery address goes to the "address.delivery" link with the delivery-info media
		// type.
		WSManagerCheckoutApi.getInstance().putCheckoutDeliveryAddress(this, checkout.getWorkflowLinks().get("address.delivery"),
				DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"),"application/vnd.altario.delivery-info+json",
						UserManager.getInstance().getCurrentDeliveryAddress());		
	}
	
	@Override
	public void putCheckoutDeliveryAddressCallback(ErrorMessage errorMessage, int responseCodeFromServer)
	{
		// Unlike the billing PUT, this callback treats only 200 as success.
		if (responseCodeFromServer == 200)
		{
			ServicesApiEntryManager.getInstance().dequeueMethodInfo();

			context.sendBroadcast(new Intent(BusinessConstants.NTF_CKM_DELIVERY_ADDRESS_PUT_READY));	
		}
		else
		{
			Intent intent = new Intent(BusinessConstants.NTF_CKM_DELIVERY_ADDRESS_PUT_ERROR);
			intent.putExtra("Error code", responseCodeFromServer); 
			intent.putExtra("Error Message", errorMessage);

			if (responseCodeFromServer == 401)
			{
				CartManager.getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance().createAuthorizationToken();
			}
			else
			{
				ServicesApiEntryManager.getInstance().dequeueMethodInfo();
				context.sendBroadcast(intent);
			}
		}
	}
	
	public void createOrderAsList(Object[] parameter)
	{
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodName(2),  parameter));
		
		// Only parameter[0] is used, through toString, so the array must be non-empty with a
		// non-null first element; the whole array is still kept in the MethodInfo.
		WSManagerCheckoutApi.getInstance().createOrderAsList(this, DataUtils.getUrlFromSharedPreferences("list.lists"),
				DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"), 
						"application/vnd.altario.shopping-list+json","application/vnd.altario.shopping-list+json", parameter[0].toString());
	}
	
	@Override
	public void createListCallback(MyList shoppingList, ErrorMessage errorMessage, int responseCodeFromServer)
	{
		// Creation succeeds on 201 and sends no READY broadcast of its own. The new list's "self"
		// link goes straight to populateOrderList, whose callback broadcasts
		// NTF_CKM_POPULATE_LIST_READY, so one order list takes two requests.
		if (responseCodeFromServer == 201)
		{
			ServicesApiEntryManager.getInstance().dequeueMethodInfo();

			populateOrderList(new Object[] {shoppingList.getLinks().get("self")});
		}
		else
		{
			Intent intent = new Intent(BusinessConstants.NTF_CKM_CREATE_LIST_ERROR);
			intent.putExtra("Error code", responseCodeFromServer); 
			intent.putExtra("Error Message", errorMessage);

			if (responseCodeFromServer == 401)
			{
				CartManager.getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance().createAuthorizationToken();
			}
			else
			{
				ServicesApiEntryManager.getInstance().dequeueMethodInfo();
				context.sendBroadcast(intent);
			}
		}
	}
	
	public void populateOrderList(Object[] parameter)
	{
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodName(2),  parameter));
		
		// parameter[0] is the list URL (the "self" link when called from createListCallback); the
		// cart items JSON string from OrderManager is sent with it.
		WSManagerCheckoutApi.getInstance().populateOrderList(this, parameter[0].toString(),
				DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"),
						"application/vnd.altario.grocery-list+json", OrderManager.getInstance().getCartItemsJSONString());
	}
	
	@Override
	public void populateListCallback(ErrorMessage errorMessage, int responseCodeFromServer)
	{
		// Populating the list succeeds on 204.
		if (responseCodeFromServer == 204)
		{
			ServicesApiEntryManager.getInstance().dequeueMethodInfo();

			context.sendBroadcast(new Intent(BusinessConstants.NTF_CKM_POPULATE_LIST_READY));
		}
		else
		{
			Intent intent = new Intent(BusinessConstants.NTF_CKM_POPULATE_LIST_ERROR);
			intent.putExtra("Error code", responseCodeFromServer); 
			// This extra is keyed "Message", not "Error Message" as in the other error intents, so
			// receivers of NTF_CKM_POPULATE_LIST_ERROR must read that key.
			intent.putExtra("Message", errorMessage);

			if (responseCodeFromServer == 401)
			{
				CartManager.getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance().createAuthorizationToken();
			}
			else
			{
				ServicesApiEntryManager.getInstance().dequeueMethodInfo();
				context.sendBroadcast(intent);
			}
		}
	}
		
	/**
	 * Returns null until getFulfillmentOptionsCallback has succeeded once.
	 */
	public HashMap<String, String> getFulfillmentOptionsList()
	{
		return fulfillmentOptions;
	}
	
	public Fulfillment getFulfillment()
	{
		return fulfillment;
	}
	
	/**
	 * Replaces the value stored by getFulfillmentCallback; the next successful fetch overwrites it
	 * again.
	 */
	public void setFulfillment(Fulfillment fulfillments)
	{
		fulfillment = fulfillments;
	}
	
	public ArrayList<FulfillmentDate> getFulfillmentDatesList()
	{
		return fulfillmentDates;
	}

	public ArrayList<FulfillmentTime> getFulfillmentTimesList()
	{
		return fulfillmentTimes;
	}
		
	public void setFulfillmentTimesList(ArrayList<FulfillmentTime> fulfillmentTimes)
	{
		this.fulfillmentTimes = fulfillmentTimes;
	}

	public FulfillmentTime getSelectedFulfillmentTime()
	{
		return selectedFulfillmentTime;
	}
	
	/**
	 * The time set here supplies the slot id that putFulfillmentTime sends.
	 */
	public void setSelectedFulfillmentTime(FulfillmentTime selectedFulfillmentTime)
	{
		this.selectedFulfillmentTime = selectedFulfillmentTime;
	}

	public FulfillmentDate getSelectedFulfillmentDate()
	{
		return selectedFulfillmentDate;
	}
	
	/**
	 * The date set here supplies the URI getFulfillmentTimes requests.
	 */
	public void setSelectedFulfillmentDate(FulfillmentDate selectedFulfillmentDate)
	{
		this.selectedFulfillmentDate = selectedFulfillmentDate;
	}
	
	public Checkout getCheckout()
	{
		return checkout;
	}

	public DistrictOption getCurrentDistrict()
	{
		return currentDistrict;
	}
	
	/**
	 * Must be set before getFulfillmentDates, which reads the district's dates link.
	 */
	public void setCurrentDistrict(DistrictOption currentDistrict)
	{
		this.currentDistrict = currentDistrict;
	}

	public String getSelectedFulfillmentOption()
	{
		return selectedFulfillmentOption;
	}

	/**
	 * Sent unchanged with the slot id in putFulfillmentTime.
	 */
	public void setSelectedFulfillmentOption(String fulfillmentOption)
	{
		this.selectedFulfillmentOption = fulfillmentOption;
	}
	
	/**
	 * Holds the message from the last successful updateCheckout; it is null until one has
	 * completed.
	 */
	public ErrorMessage getErrorMessage()
	{
		return errorMessage;
	}

	@Override
	public void authenticationTokenCallback(ErrorMessage errorMessage, int responseCodeFromServer)
	{
		// Token results are passed to ServicesApiEntryManager, the same object the 401 branches
		// ask for a new token.
		ServicesApiEntryManager.getInstance().authenticationTokenCallback(errorMessage, responseCodeFromServer);
	}
}
