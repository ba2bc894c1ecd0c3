/*
 * Fetches the user's shopping lists from the lists web service and keeps the last successful
 * result for callers. getMyListsFromService enqueues a MethodInfo with ServicesApiEntryManager and
 * issues the request. getLists then stores the lists and broadcasts NTF_LM_LISTS_READY on 200, or
 * broadcasts NTF_LM_LISTS_ERROR for other codes. On 401 it instead stops the cart summary timer
 * and requests a new token, without dequeuing or broadcasting.
 */
package com.altario.CircularLibrary.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.MyList;
import com.altario.access.webservice.s2g.apis.WSManagerMyListsApi;
import com.altario.access.webservice.s2g.callback.MyListsCallbackDelegate;

import java.util.ArrayList;

public class ListsManager implements MyListsCallbackDelegate
{
	private static ListsManager instance;
	private Context  context;
	private ArrayList<MyList> myLists;
	
	private ListsManager()
	{
		context = DataUtils.getApplicationContext();
	}
	
	public static ListsManager getInstance()
	{
		if (instance == null)
			instance = new ListsManager();
			
		return instance;
	}
	
	public void getMyListsFromService()
	{
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodName(2),  null));
		// Uses the same "list.lists" URL that CheckoutManager posts new lists to, but asks for the
		// plural shopping-lists media type.
		WSManagerMyListsApi.getInstance().getMyLists(this, DataUtils.getUrlFromSharedPreferences("list.lists"), DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"), "application/vnd.altario.shopping-lists+json");
	}
	
	@Override
	public void getLists(ArrayList<MyList> myLists, ErrorMessage errorMessage, int responseCodeFromServer)
	{
		if (responseCodeFromServer == 200)
		{
			ServicesApiEntryManager.getInstance().dequeueMethodInfo();

			this.myLists = myLists;
			context.sendBroadcast(new Intent(BusinessConstants.NTF_LM_LISTS_READY));
		}
		else
		{
			Intent intent = new Intent(BusinessConstants.NTF_LM_LISTS_ERROR);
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
	
	/**
	 * Returns null until a 200 response arrives; each later success replaces the stored list.
	 */
	public ArrayList<MyList> getMyLists()
	{
		return myLists;
	}

	@Override
	public void authenticationTokenCallback(ErrorMessage errorMessage, int responseCodeFromServer)
	{
		ServicesApiEntryManager.getInstance().authenticationTokenCallback(errorMessage, responseCodeFromServer);
	}
}
