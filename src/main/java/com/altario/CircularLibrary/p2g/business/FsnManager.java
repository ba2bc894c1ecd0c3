/*
 * Checks a user's FSN against the chain's service in two broadcast-driven stages.
 * startValidationProcess stores the FSN and user, registers receivers for the lookup-field answer
 * and requests the fields; whichever answer arrives first unregisters that stage's receivers. If
 * fields are required, processLookupFields turns them into an ordered list of user values, then
 * validation receivers are registered and the FSN is sent with that list. The validation answer is
 * rebroadcast as the business-level VALID, INVALID or FAILED notification, and any lookup failure
 * also ends in FAILED.
 */
package com.altario.CircularLibrary.p2g.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.access.webservice.p2g.apis.WSManagerFsnApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FsnManager
{
	private static FsnManager instance = null;

	/**
	 * The only lookup field names processLookupFields can answer; any other name makes the whole
	 * validation fail.
	 */
	private static final String LOOKUP_FIELD_EMAIL = "Email";
	private static final String LOOKUP_FIELD_FIRST_NAME = "FirstName";
	private static final String LOOKUP_FIELD_LAST_NAME = "LastName";
	private static final String LOOKUP_FIELD_POSTAL_CODE = "PostalCode";
	private static final String LOOKUP_FIELD_STORE_NAME = "StoreName";
	/**
	 * Read from configuration once at class initialization and shared with callers as public
	 * constants.
	 */
	public final static String KEY_VALIDATION_API = ConfigurationManager.getInstance().getWSConfigValueForKey(
	        "ValidationApiKey");
	public final static String CHAIN_ID = ConfigurationManager.getInstance().getRetailerConfigValueForKey(
	        "ChainID");

	/**
	 * Each receiver and filter pair is created lazily on registration and set back to null on
	 * unregistration, so a later run builds fresh objects.
	 */
	private BroadcastReceiver lookupFieldsReadyReceiver = null;
	private IntentFilter lookupFieldsReadyFilter = null;
	private BroadcastReceiver lookupFieldsNotNeededReceiver = null;
	private IntentFilter lookupFieldsNotNeededFilter = null;
	private BroadcastReceiver lookupFieldsFailedReceiver = null;
	private IntentFilter lookupFieldsFailedFilter = null;
	private BroadcastReceiver fsnValidReceiver = null;
	private IntentFilter fsnValidFilter = null;
	private BroadcastReceiver fsnInvalidReceiver = null;
	private IntentFilter fsnInvalidFilter = null;
	private BroadcastReceiver fsnFailedReceiver = null;
	private IntentFilter fsnFailedFilter = null;
	/**
	 * Set by each startValidationProcess call and read later by the receivers; a null user is
	 * replaced from stored state values when lookup fields arrive.
	 */
	private String fsn = null;
	private User user = null;

	private Context context = null;

	public static FsnManager getInstance()
	{
		if (instance == null)
			instance = new FsnManager();

		return instance;
	}

	private FsnManager()
	{
		context = DataUtils.getApplicationContext();
	}

	public void startValidationProcess(String fsn, User user)
	{
		this.fsn = fsn;
		this.user = user;

		// Receivers go in before the request so the answering broadcast cannot arrive while
		// nothing is listening.
		registerLookupFieldsReceivers();

		WSManagerFsnApi.getInstance().getLookupFields(CHAIN_ID);
	}

	private void registerLookupFieldsReceivers()
	{
		if (lookupFieldsReadyReceiver == null)
		{
			lookupFieldsReadyReceiver = new LookupFieldsReadyReceiver();
		}

		if (lookupFieldsNotNeededReceiver == null)
		{
			lookupFieldsNotNeededReceiver = new LookupFieldsNotNeededReceiver();
		}

		if (lookupFieldsFailedReceiver == null)
		{
			lookupFieldsFailedReceiver = new LookupFieldsFailedReceiver();
		}

		if (lookupFieldsReadyFilter == null)
		{
			lookupFieldsReadyFilter = new IntentFilter(WSConstants.NTF_LOOKUP_FIELDS_READY);
		}

		if (lookupFieldsNotNeededFilter == null)
		{
			lookupFieldsNotNeededFilter = new IntentFilter(WSConstants.NTF_LOOKUP_FIELDS_NOT_NEEDED);
		}

		if (lookupFieldsFailedFilter == null)
		{
			lookupFieldsFailedFilter = new IntentFilter(WSConstants.NTF_LOOKUP_FIELDS_FAILED);
		}

		// All three outcomes are listened for at once, since only one of them is expected to
		// answer the lookup request.
		context.registerReceiver(lookupFieldsReadyReceiver, lookupFieldsReadyFilter);
		context.registerReceiver(lookupFieldsNotNeededReceiver, lookupFieldsNotNeededFilter);
		context.registerReceiver(lookupFieldsFailedReceiver, lookupFieldsFailedFilter);
	}

	/**
	 * Called first by each lookup receiver, so the first answer to arrive stops the other two from
	 * acting on the same request.
	 */
	private void unregisterLookupFieldsReceivers()
	{
		if (lookupFieldsReadyReceiver != null)
		{
			ActivityUtil.unregisterBroadcastReceiver(context, lookupFieldsReadyReceiver);
			lookupFieldsReadyReceiver = null;
		}

		if (lookupFieldsNotNeededReceiver != null)
		{
			ActivityUtil.unregisterBroadcastReceiver(context, lookupFieldsNotNeededReceiver);
			lookupFieldsNotNeededReceiver = null;
		}

		if (lookupFieldsFailedReceiver != null)
		{
			ActivityUtil.unregisterBroadcastReceiver(context, lookupFieldsFailedReceiver);
			lookupFieldsFailedReceiver = null;
		}

		// Filters are dropped along with the receivers so the next registration recreates both.
		lookupFieldsReadyFilter = null;
		lookupFieldsNotNeededFilter = null;
		lookupFieldsFailedFilter = null;
	}

	private void registerFsnValidationReceivers()
	{
		if (fsnValidReceiver == null)
		{
			fsnValidReceiver = new FsnValidReceiver();
		}

		if (fsnInvalidReceiver == null)
		{
			fsnInvalidReceiver = new FsnInvalidReceiver();
		}

		if (fsnFailedReceiver == null)
		{
			fsnFailedReceiver = new FsnFailedReceiver();
		}

		if (fsnValidFilter == null)
		{
			fsnValidFilter = new IntentFilter(WSConstants.NTF_FSN_VALID);
		}

		if (fsnInvalidFilter == null)
		{
			fsnInvalidFilter = new IntentFilter(WSConstants.NTF_FSN_INVALID);
		}

		if (fsnFailedFilter == null)
		{
			fsnFailedFilter = new IntentFilter(WSConstants.NTF_FSN_FAILED);
		}

		// Registered only after the lookup stage has answered, so validation broadcasts are
		// ignored during the lookup stage.
		context.registerReceiver(fsnValidReceiver, fsnValidFilter);
		context.registerReceiver(fsnInvalidReceiver, fsnInvalidFilter);
		context.registerReceiver(fsnFailedReceiver, fsnFailedFilter);
	}

	private void unregisterFsnValidationReceivers()
	{
		if (fsnValidReceiver != null)
		{
			ActivityUtil.unregisterBroadcastReceiver(context, fsnValidReceiver);
			fsnValidReceiver = null;
		}

		if (fsnInvalidReceiver != null)
		{
			ActivityUtil.unregisterBroadcastReceiver(context, fsnInvalidReceiver);
			fsnInvalidReceiver = null;
		}

		if (fsnFailedReceiver != null)
		{
			ActivityUtil.unregisterBroadcastReceiver(context, fsnFailedReceiver);
			fsnFailedReceiver = null;
		}

		fsnValidFilter = null;
		fsnInvalidFilter = null;
		fsnFailedFilter = null;
	}

	/**
	 * Receiver for the validation process if lookup fields are requested.
	 */
	class LookupFieldsReadyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			unregisterLookupFieldsReceivers();

			// The "Result map" extra maps numeric string keys, which give the order, to field
			// names.
			@SuppressWarnings("unchecked")
			HashMap<String, String> lookupFields = (HashMap<String, String>) intent
			        .getSerializableExtra("Result map");
			ArrayList<String> lookupFieldsArray = processLookupFields(lookupFields);

			// A null list sends FAILED without calling the validation service.
			if (lookupFieldsArray == null)
			{
				// Lookup fields contain something else than email, first name, last name, postal code
				// or store name, or no current store is set when needed.
				context.sendBroadcast(new Intent(BusinessConstants.NTF_FSN_FAILED));
			}
			else
			{
				registerFsnValidationReceivers();
				WSManagerFsnApi.getInstance().validateFsnNumber(fsn, lookupFieldsArray, CHAIN_ID);
			}
		}
	}

	/**
	 * Receiver for the validation process if no lookup fields are needed.
	 */
	class LookupFieldsNotNeededReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			unregisterLookupFieldsReceivers();
			registerFsnValidationReceivers();

			// No lookup values are needed, so a null list is passed.
			WSManagerFsnApi.getInstance().validateFsnNumber(fsn, null, CHAIN_ID);
		}
	}

	/**
	 * Receiver for the case when the retrieval of lookup fields failed.
	 */
	class LookupFieldsFailedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			unregisterLookupFieldsReceivers();

			// Uses the context handed to the receiver to report the failure at the business level.
			context.sendBroadcast(new Intent(BusinessConstants.NTF_FSN_FAILED));
		}
	}

	/**
	 * Receiver for the validation process if fsn is valid.
	 */
	class FsnValidReceiver extends BroadcastReceiver
	{
		/**
		 * The three validation receivers each translate one web-service outcome into the matching
		 * business notification after unregistering.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			unregisterFsnValidationReceivers();

			context.sendBroadcast(new Intent(BusinessConstants.NTF_FSN_VALID));
		}
	}

	/**
	 * Receiver for the validation process if fsn is invalid.
	 */
	class FsnInvalidReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			unregisterFsnValidationReceivers();

			context.sendBroadcast(new Intent(BusinessConstants.NTF_FSN_INVALID));
		}
	}

	/**
	 * Receiver for the validation process if fsn validation failed.
	 */
	class FsnFailedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			unregisterFsnValidationReceivers();

			context.sendBroadcast(new Intent(BusinessConstants.NTF_FSN_FAILED));
		}
	}

	/**
	 * Returns the user's values in ascending numeric key order, or null when any field is unknown
	 * or a store name is needed without a current store.
	 */
	private ArrayList<String> processLookupFields(HashMap<String, String> lookupFields)
	{
		// Without a supplied user, the values come from the stored e-mail, names and zip code in
		// state configuration.
		if (user == null)
		{
			user = new User();
		    user.setmEmailAddress(ConfigurationManager.getInstance().getStateConfigValueForKey("UserEmail"));
		    user.setmFirstName(ConfigurationManager.getInstance().getStateConfigValueForKey("UserFirstName"));
		    user.setmLastName(ConfigurationManager.getInstance().getStateConfigValueForKey("UserLastName"));
		    user.setmZipCode(ConfigurationManager.getInstance().getStateConfigValueForKey("UserZipcode"));
		}

		ArrayList<String> result = new ArrayList<String>();
		// An empty map gives an empty list rather than null, and a key that is not an integer
		// string makes parseInt throw.
		Object[] keys = lookupFields.keySet().toArray();
		Integer[] integerKeys = new Integer[keys.length];
		String lookupField;

		for (int i = 0; i < keys.length; i++)
		{
			integerKeys[i] = Integer.parseInt((String) keys[i]);
		}

		// Sort the keys in ascending order.
		Arrays.sort(integerKeys);

		for (Integer key: integerKeys)
		{
			lookupField = lookupFields.get(key.toString());
			// Names are matched exactly and case-sensitively.
			if (lookupField.equals(LOOKUP_FIELD_EMAIL))
			{
				result.add(user.getmEmailAddress());
			}
			else if (lookupField.equals(LOOKUP_FIELD_FIRST_NAME))
			{
				result.add(user.getmFirstName());
			}
			else if (lookupField.equals(LOOKUP_FIELD_LAST_NAME))
			{
				result.add(user.getmLastName());
			}
			else if (lookupField.equals(LOOKUP_FIELD_POSTAL_CODE))
			{
				result.add(user.getmZipCode());
			}
			else if (lookupField.equals(LOOKUP_FIELD_STORE_NAME))
			{
				// A store name can only be supplied when StoreManager has a current store.
				Store currentStore = StoreManager.getInstance().getmCurrentStore();
				if (currentStore != null)
				{
					result.add(currentStore.getName());
				}
				else
				{
					// Setting null and breaking discards any values already collected, so the
					// caller sees a failure rather than a partial list.
					result = null;
					break;
				}
			}
			else
			{
				// Lookup field contains something else than email, first name, last name,
				// postal or store name.
				result = null;
				break;
			}
		}

		return result;
	}
}
