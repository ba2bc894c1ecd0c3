/*
 * Singleton that loads the chain's digital coupons from a web service, keeps the last good list,
 * and pushes coupons onto or removes them from the signed-in user's loyalty card. Each web call
 * answers asynchronously through one of the three callbacks here, which log failures and report
 * the outcome to the app by broadcasting notification intents. The cached list from
 * getCouponsCallback is what submitCouponToLoyaltyCard uses to read a coupon's current state, so
 * fetching should come first. Removal with the "all from shopping list" flag shares a countdown
 * with ShoppingListManager, and the callback that brings it to zero deletes the list's products.
 */
package com.altario.CircularLibrary.p2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ApplicationDatabaseAdapter;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.access.webservice.p2g.apis.WSManagerDigitalCouponsApi;
import com.altario.access.webservice.p2g.callback.DigitalCouponsDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the web-service delegate so that each request made here with "this" answers in the
 * matching callback below.
 */
public class DigitalCouponManager implements DigitalCouponsDelegate
{
	private static DigitalCouponManager instance = null;
	/**
	 * Null until the first 200 answer to getCouponsList; each later success replaces it, and
	 * failures leave the previous list in place.
	 */
	private ArrayList<Coupon> couponsList = null;
	private Coupon selectedCouponItem;
	private Coupon modifiedCouponItem;
	private List<Coupon> filteredCouponsList;
	
	/**
	 * These three values are read from ConfigurationManager once, when the class is first
	 * initialized, so later configuration changes are not seen.
	 */
	private final static String KEY_COUPONS_API = ConfigurationManager.getInstance().getWSConfigValueForKey(
	        "CouponsApiKey");
	private final static String COUPON_SERVICE_URL = ConfigurationManager.getInstance().getAppConfigValueForKey(
	        "CouponsServiceURL");
	private final static String CHAIN_ID = ConfigurationManager.getInstance().getRetailerConfigValueForKey(
	        "ChainID");

	private Context context = null;

	private DigitalCouponManager()
	{
		context = DataUtils.getApplicationContext();

		// Hands the API key and service URL to the web-service layer before any coupon call can be
		// made through it.
		WSManagerDigitalCouponsApi.getWebServiceCallParameters(KEY_COUPONS_API, COUPON_SERVICE_URL);
	}

	public static DigitalCouponManager getInstance()
	{
		if (instance == null)
			instance = new DigitalCouponManager();
		return instance;
	}

	// *****************
	// DIGITAL COUPONS
	// *****************

	public void getDigitalCoupons()
	{
		// The FSN and sign-in flag are read at call time; the result comes back later in
		// getCouponsCallback, not as a return value.
		String appUserFSN = ConfigurationManager.getInstance().getStateConfigValueForKey("UserFSN");

		WSManagerDigitalCouponsApi.getInstance().getCouponsList(this, appUserFSN, CHAIN_ID,
		        SignInManager.getInstance().isUserSignedIn());
	}

	/**
	 * A 200 caches the list and broadcasts VALID, a 404 broadcasts INVALID with a
	 * "coupons_not_found" extra, and any other code broadcasts INVALID without that extra.
	 */
	@Override
	public void getCouponsCallback(ArrayList<Coupon> couponsList, int responseCode, LogData logData,
	        boolean connectionFailed)
	{
		String errorMessage = "";
		if (responseCode == 200)
		{
			this.couponsList = couponsList;

			Intent intent = new Intent(BusinessConstants.NTF_DIGITAL_COUPONS_VALID);

			context.sendBroadcast(intent);
		}
		else if (responseCode == 404)
		{
			// For example, a 404 logs the message "404 No content".
			errorMessage = String.format("%d No content", Integer.valueOf(responseCode));
			LogManager.getInstance().logError(errorMessage, logData.getLine(), logData.getMethod());

			Intent intent = new Intent(BusinessConstants.NTF_DIGITAL_COUPONS_INVALID);
			intent.putExtra("coupons_not_found", "coupons_not_found");

			context.sendBroadcast(intent);
		}
		else
		{
			if (responseCode == 400)
			{
				errorMessage = String.format("%d Bad request", Integer.valueOf(responseCode));
			}
			else
			{
				// The connection flag is only consulted for codes other than 200, 404 and 400, so
				// a connection failure reported alongside a 400 still logs "400 Bad request".
				if (connectionFailed)
				{
					errorMessage = "No Internet connection";
				}
				else
				{
					errorMessage = String.format("%d Unexpected response code", Integer.valueOf(responseCode));
				}
			}

			LogManager.getInstance().logError(errorMessage, logData.getLine(), logData.getMethod());

			Intent intent = new Intent(BusinessConstants.NTF_DIGITAL_COUPONS_INVALID);

			context.sendBroadcast(intent);
		}
	}

	/**
	 * Submits coupon information to the server along with the App user's FSN.
	 * 
	 * @param args
	 *            the coupon to submit as first element.
	 */
	public void submitCouponToLoyaltyCard(Object[] args)
	{
		// Takes its coupon from an Object array so the same args can be stored in a MethodInfo and
		// replayed after sign-in; args[0] must be a Coupon or the cast throws.
		Coupon couponItem = (Coupon) args[0];

		if (SignInManager.getInstance().isUserSignedIn())
		{
			// The App User is signed in.
			if (couponsList != null)
			for (Coupon listCoupon : couponsList)
			{
				// Swaps in the cached copy with the same id so the state check below uses the
				// latest fetched data; with no cached list or no match the passed coupon is used
				// as given.
				if (listCoupon.getId() == couponItem.getId())
				{
					couponItem = listCoupon;
					break;
				}
			}

			// Only coupons in the available state are sent to the server; any other state skips
			// the call but still broadcasts SUCCESS.
			if (couponItem.getState().equals(WSConstants.STATUS_AVAILABLE))
			{
				// These tag-wrapped values go only into the info log below; the web call gets the
				// coupon object itself.
				StringBuffer params = new StringBuffer();
				params.append("<Name>").append(couponItem.getName()).append("</Name>");
				params.append("<ItemId>").append(couponItem.getId()).append("</ItemId>");
				params.append("<CategoryId>").append(couponItem.getCategoryId()).append("</CategoryId>");
				params.append("<Source>").append("DigitalCoupons").append("</Source>");
				params.append("<ListId>")
				        .append(ConfigurationManager.getInstance().getStateConfigValueForKey(
				                "ShoppingListId")).append("</ListId>");

				// The exception is never thrown; its first stack frame supplies the line number
				// and method name recorded with the log entry.
				Exception ex = new Exception();
				LogManager.getInstance().logInfo(
				        DataUtils.getApplicationContext().getString(R.string.logMessage_270009),
				        BusinessConstants.LGM_EVENT_ADD_TO_LIST, params, ex.getStackTrace()[0].getLineNumber(),
				        new StringBuffer(getClass().getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()),
				        ConfigurationManager.getInstance().getAppConfigValueForKey(
				                "ShoppingListLoggingEnabled"));

				String FSN = ConfigurationManager.getInstance().getStateConfigValueForKey("UserFSN");

				WSManagerDigitalCouponsApi.getInstance().submitCouponToLoyaltyCard(this, couponItem, FSN,
				        CHAIN_ID);
			}
			else
			{
				// Coupon is invalid, don't push it in App User's loyalty card
				// account.
				Intent intent = new Intent();
				intent.setAction(BusinessConstants.NTF_DIGITAL_COUPON_CALL_SUCCESS);

				context.sendBroadcast(intent);
			}
		}
		else
		{
			// The App User is not signed in.
			// Fill All values necessary for resuming the hold method.
			SignInManager.getInstance().getInvokedHoldMethodsList().clear();
			// Clearing first leaves this call as the only held method; the MethodInfo keeps the
			// instance, the method name DataUtils.getMethodName(2) returns, and the original args.
			SignInManager
			        .getInstance()
			        .getInvokedHoldMethodsList()
			        .add(
			                new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodName(2), args));

			// Ask the App User to sign in.
			Intent intent = new Intent("signInNeeded");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * On 200 every locally stored dirty product with source "DigitalCoupons" gets its dirty bit
	 * cleared and saved, then SUCCESS is broadcast; otherwise the error is logged and ERROR is
	 * broadcast.
	 */
	@Override
	public void loadCouponToCardCallback(int responseCode, LogData logData, boolean connectionFailed)
	{
		String errorMessage = "";
		// If the coupon has been successfully pushed to the App user's loyalty
		// card in the server.
		if (responseCode == 200)
		{
			ArrayList<Product> dirtyProducts = ApplicationDatabaseAdapter.getInstance().fetchDirtyProducts();
			if (dirtyProducts != null && !dirtyProducts.isEmpty())
			{
				for (Product dirtyProduct : dirtyProducts)
				{
					// If the dirty product was of coupon type.
					if (dirtyProduct.getSource().equals("DigitalCoupons"))
					{
						// That means the server post is successful and now
						// dirty bit must now be marked to 0.
						dirtyProduct.setDirtyBit(0);
						
						ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(dirtyProduct);
					}
				}
			}
			Intent intent = new Intent(BusinessConstants.NTF_DIGITAL_COUPON_CALL_SUCCESS);

			context.sendBroadcast(intent);
		}
		else
		{
			if (connectionFailed)
			{
				errorMessage = "No Internet connection";
			}
			// Without a connection failure the logged message stays empty.
			LogManager.getInstance().logError(errorMessage, logData.getLine(), logData.getMethod());

			Intent intent = new Intent(BusinessConstants.NTF_DIGITAL_COUPON_CALL_ERROR);

			context.sendBroadcast(intent);
		}
	}

	/**
	 * Both flags travel through the web-service layer unchanged and come back in
	 * removeCouponFromCardCallback, which uses them to choose how to react.
	 */
	public void deleteCouponFromLoyaltyCard(Coupon couponItem, boolean fromShoppingList,
	        boolean isCouponDeletionTypeAllFromShoppingList)
	{
		WSManagerDigitalCouponsApi.getInstance().removeFromLoyaltyCard(this, couponItem,
		        ConfigurationManager.getInstance().getStateConfigValueForKey("UserFSN"), CHAIN_ID, fromShoppingList,
		        isCouponDeletionTypeAllFromShoppingList);
	}

	/**
	 * Delete-all requests from the shopping list count down on success and failure alike; a single
	 * shopping-list removal deletes the product locally only on success; removals outside the list
	 * just broadcast SUCCESS or ERROR.
	 */
	@Override
	public void removeCouponFromCardCallback(Coupon couponItem, boolean fromShoppingList,
	        boolean isCouponDeletionTypeAllFromShoppingList, int responseCode, LogData logData,
	        boolean connectionFailed)
	{
		String errorMessage = "";
		// if coupon has been successfully deleted from server.
		if (responseCode == 200)
		{
			if (fromShoppingList)
			{
				if (isCouponDeletionTypeAllFromShoppingList)
				{
					// For example, a delete-all started with a count of 3 yields 2, 1, then 0, and
					// only the third answer runs the product cleanup.
					int count = ShoppingListManager.getInstance().getRemovableCouponsCount();
					count = count - 1;
					ShoppingListManager.getInstance().setRemovableCouponsCount(count);

					// Cleanup runs in whichever callback brings the count to exactly 0, success
					// or failure.
					deleteProductsAfterLastCouponRemoval();
				}
				else
				{
					ShoppingListManager.getInstance().deleteProductLocally(couponItem);
				}
			}
			else
			{
				Intent intent = new Intent(BusinessConstants.NTF_DIGITAL_COUPON_CALL_SUCCESS);

				context.sendBroadcast(intent);
			}
		}
		else
		{
			if (fromShoppingList)
			{
				if (isCouponDeletionTypeAllFromShoppingList)
				{
					int count = ShoppingListManager.getInstance().getRemovableCouponsCount();
					count = count - 1;
					ShoppingListManager.getInstance().setRemovableCouponsCount(count);

					deleteProductsAfterLastCouponRemoval();
				}
			}
			else
			{
				Intent intent = new Intent(BusinessConstants.NTF_DIGITAL_COUPON_CALL_ERROR);

				context.sendBroadcast(intent);
			}

			// Every non-200 answer is logged, whichever branch above ran.
			if (connectionFailed)
			{
				errorMessage = "No Internet connection";
			}

			LogManager.getInstance().logError(errorMessage, logData.getLine(), logData.getMethod());
		}
	}

	/**
	 * Once the last coupon of a delete-all has answered, deletes the list's products (only the
	 * checked-off ones when so asked).
	 */
	private void deleteProductsAfterLastCouponRemoval()
	{
		// Cleanup runs only at exactly zero, so a count that skips past zero into negatives never
		// triggers it.
		if (ShoppingListManager.getInstance().getRemovableCouponsCount() == 0)
		{
			// The flag passed to each call selects checked-off products only; the full delete also
			// clears the items map and removes all products through ShoppingListManager.
			if (ShoppingListManager.getInstance().isDeleteOnlyCheckedOff())
			{
				ApplicationDatabaseAdapter.getInstance().deleteOfflineAddedProducts(true);
				ApplicationDatabaseAdapter.getInstance().markProductsForDelete(true);

				FileManager.getInstance().deleteProductImages(true);

				ShoppingListManager.getInstance().updateShoppingList(new Object[]
				{ false });
			}
			else
			{
				ApplicationDatabaseAdapter.getInstance().deleteOfflineAddedProducts(false);
				ApplicationDatabaseAdapter.getInstance().markProductsForDelete(false);

				FileManager.getInstance().deleteProductImages(false);

				ShoppingListManager.getInstance().getSLItemsMap(false).clear();
				ShoppingListManager.getInstance().deleteAllProducts();
			}

		}
	}

	/**
	 * Both local persistence methods pass the coupon straight to the shopping-list table without
	 * any server call.
	 */
	public void persistDigitalCoupon(Coupon couponItem)
	{
		ApplicationDatabaseAdapter.getInstance().insertShoppingListItem(couponItem);
	}

	public void deleteDigitalCouponLocally(Coupon couponItem)
	{
		ApplicationDatabaseAdapter.getInstance().deleteShoppingListItem(couponItem);
	}

	/**
	 * Returns the cached field itself, so it is null before the first successful fetch and caller
	 * changes alter the cache.
	 */
	public ArrayList<Coupon> getDigitalCouponsList()
	{
		return couponsList;
	}

	public void setModifiedCouponItem(Coupon modifiedCouponItem)
	{
		this.modifiedCouponItem = modifiedCouponItem;
	}

	public Coupon getModifiedCouponItem()
	{
		return modifiedCouponItem;
	}

	public Coupon getSelectedCouponItem()
	{
		return selectedCouponItem;
	}

	public void setSelectedCouponItem(Coupon selectedCouponItem)
	{
		this.selectedCouponItem = selectedCouponItem;
	}

	public List<Coupon> getFilteredCouponsList()
	{
		return filteredCouponsList;
	}

	public void setFilteredCouponsList(List<Coupon> filteredCouponsList)
	{
		this.filteredCouponsList = filteredCouponsList;
	}
}
