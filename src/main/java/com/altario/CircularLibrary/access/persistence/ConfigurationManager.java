package com.altario.CircularLibrary.access.persistence;

import android.content.Context;

import com.altario.CircularData.DataUtils;
import com.altario.CircularLibrary.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Handles the app setup, loading the app, retailer, state and web service
 * configurations from the bundle and keeping sandbox copies of the app,
 * retailer and state configs.
 */
public final class ConfigurationManager {
	/**
	 * A single shared instance is created lazily; construction reads and writes the sandbox config
	 * files.
	 */
	private static ConfigurationManager mInstance = null;
	private final Context mContext = DataUtils.getApplicationContext();
	private Properties stateConfig;
	private Properties retailerConfig;
	private Properties wsConfig;
	private Properties appConfig;

	private String retailerConfigName;
	private String stateConfigName;
	private String appConfigName;

	private boolean firstAppStartAfterUpdate;

	public static ConfigurationManager getInstance() {
		if (mInstance == null) {
			mInstance = new ConfigurationManager();
		}

		return mInstance;
	}

	/**
	 * Any exception in the second block stops loading, so configs after the failing step stay null
	 * and their getters return null.
	 */
	private ConfigurationManager() {
		if (mContext != null) {
			// First we get the version number from the retailer_config file in the sandbox if it exists
			String oldVersionNumber = "";
			InputStream i;

			try {
				retailerConfigName = mContext.getResources().getResourceEntryName(R.raw.retailer_config);
				i = mContext.openFileInput(retailerConfigName);
				Properties tempRetailerConfig = new Properties();
				tempRetailerConfig.load(i);
				oldVersionNumber = (String) tempRetailerConfig.get("VersionNumber");
				i.close();
			} catch (Exception e) {
				// An unreadable sandbox retailer config (e.g. first install) counts as an update.
				// oldVersionNumber stays "", which sorts before any version.
				firstAppStartAfterUpdate = true;
			}

			try {
				// We'll recheck the app_config file from the bundle
				appConfigName = mContext.getResources().getResourceEntryName(R.raw.app_config);
				stateConfigName = mContext.getResources().getResourceEntryName(R.raw.state_config);
				// This merge runs before the version check, so it sees firstAppStartAfterUpdate
				// only when the sandbox retailer config was unreadable. The state config merge
				// below also sees the version result.
				appConfig = mergeBundleConfigIntoSandBoxConfig(R.raw.app_config, appConfigName);

				// Load the new retailer_config file from the bundle
				i = mContext.getResources().openRawResource(R.raw.retailer_config);
				retailerConfig = new Properties();
				retailerConfig.load(i);
				i.close();
				String newVersionNumber = (String) retailerConfig.get("VersionNumber");

				// If the bundle's retailer config version is newer than the sandbox's,
				// flag this as the first start after an update
				if (compareVersions(oldVersionNumber, newVersionNumber) < 0) {
					firstAppStartAfterUpdate = true;
				}
				// The sandbox retailer config is replaced by the bundle copy on every start, so
				// saved retailer changes last only until the next start.
				OutputStream out = mContext.openFileOutput(retailerConfigName, Context.MODE_PRIVATE);
				try {
					retailerConfig.store(out, "");
				} finally {
					out.close();
				}

				// State configs can persist so we won't overwrite them
				stateConfig = mergeBundleConfigIntoSandBoxConfig(R.raw.state_config, stateConfigName);

				// Load the ws_config from the bundle
				wsConfig = new Properties();
				i = mContext.getResources().openRawResource(R.raw.ws_config);
				wsConfig.load(i);
				i.close();

				validateAppConfigUrls();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Merges the bundle config into the sandbox copy; if there is no sandbox copy,
	// the bundle config is loaded and saved to the sandbox
	private Properties mergeBundleConfigIntoSandBoxConfig(int bundleConfigFile, String sandboxConfigName) {
		// The result ends up with exactly the bundle's keys. Sandbox values are kept, except in
		// the app config, where bundle values win. The file is rewritten only when something
		// changed.
		InputStream i;
		Properties bundleConfig;
		Properties sandboxConfig = null;
		try {

			// This throws FileNotFoundException when there is no sandbox copy, handled by copying
			// the bundle config. Other failures return the sandbox copy as loaded so far, or null.
			i = mContext.openFileInput(sandboxConfigName);
			sandboxConfig = new Properties();
			sandboxConfig.load(i);
			i.close();

			i = mContext.getResources().openRawResource(bundleConfigFile);

			bundleConfig = new Properties();
			bundleConfig.load(i);
			i.close();

			String key, bundleValue;
			boolean needsStore = false;
			// Get any properties from the sandboxConfig that do not already exist in the bundle and remove them.
			Enumeration<Object> e = sandboxConfig.keys();
			while (e.hasMoreElements()) {
				key = (String) e.nextElement();
				// On the first start after an update, StoreId and PseudoStoreId are dropped, so
				// the add loop below resets them to the bundle values if the bundle has them.
				// Removing while enumerating works because Hashtable enumerations are not
				// fail-fast.
				if (firstAppStartAfterUpdate) {
					//should remove pseudoStoreId and storeId from sandBoxConfig 
					//as we are deleting DB and expect user has to do location setting
					sandboxConfig.remove("PseudoStoreId");
					sandboxConfig.remove("StoreId");
				}
				if (!bundleConfig.containsKey(key)) {
					sandboxConfig.remove(key);
					needsStore = true;
				}
			}
			// add any properties in the bundle config that are not yet in the sandbox
			e = bundleConfig.keys();
			while (e.hasMoreElements()) {
				key = (String) e.nextElement();
				bundleValue = bundleConfig.getProperty(key);
				if (!sandboxConfig.containsKey(key)) {
					sandboxConfig.setProperty(key, bundleValue);
					needsStore = true;
				}
			}

			// If this is the app config then we will overwrite the sandbox copy with the values from the bundle
			if (sandboxConfigName.equals(appConfigName)) {
				// Every shared key takes the bundle value and sets needsStore, so the app config
				// is rewritten on every start and sandbox edits last only until then.
				e = bundleConfig.keys();
				while (e.hasMoreElements()) {
					key = (String) e.nextElement();
					bundleValue = bundleConfig.getProperty(key);
					if(sandboxConfig.containsKey(key)){
						sandboxConfig.setProperty(key, bundleValue);
						needsStore = true;
					}
				}
			}


			// We only save changes if necessary
			if (needsStore) {
				OutputStream out = this.mContext.openFileOutput(sandboxConfigName,
						Context.MODE_PRIVATE);
				try {
					sandboxConfig.store(out, "");
				} finally {
					out.close();
				}
			}

		} catch (FileNotFoundException e1) {
			// not available in sandbox
			sandboxConfig = loadBundleConfig(bundleConfigFile, sandboxConfigName);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return sandboxConfig;
	}

	// We need to save the bundle version to the sandbox if it doesn't exist already
	private Properties loadBundleConfig(int bundleConfigFile, String sandboxConfigName) {
		// Returns null if the bundle resource cannot be read. A failed store still returns the
		// loaded bundle values.
		InputStream i;
		Properties sandboxConfig = null;

		try {
			i = mContext.getResources().openRawResource(bundleConfigFile);

			sandboxConfig = new Properties();
			sandboxConfig.load(i);
			i.close();

			OutputStream out = mContext.openFileOutput(sandboxConfigName, Context.MODE_PRIVATE);
			try {
				sandboxConfig.store(out, "");
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sandboxConfig;
	}

	/**
	 * Like the other getters, this returns null for a missing key or when that config failed to
	 * load.
	 */
	public String getAppConfigValueForKey(String key) {
		if (appConfig != null) {
			return appConfig.getProperty(key);
		}

		return null;
	}

	public String getRetailerConfigValueForKey(String key) {
		if (retailerConfig != null) {
			return retailerConfig.getProperty(key);
		}

		return null;
	}

	public String getStateConfigValueForKey(String key) {
		if (stateConfig != null) {
			return stateConfig.getProperty(key);
		}

		return null;
	}

	public String getWSConfigValueForKey(String key) {
		if (wsConfig != null) {
			return wsConfig.getProperty(key);
		}

		return null;
	}

	/**
	 * Changes stay in memory until saveAppConfig. Unknown keys and null values are ignored.
	 */
	public void setAppConfigValue(String key, String value) {
		// only set values that are supported already in the bundle copy
		if (appConfig.containsKey(key) && value != null) {
			appConfig.setProperty(key, value);
		}
	}

	public void setRetailerConfigValue(String key, String value) {
		if (retailerConfig.containsKey(key) && value != null) {
			retailerConfig.setProperty(key, value);
		}
	}

	// Only keys that already exist in the state config are set
	public void setStateConfigValue(String key, String value) {
		if (key != null && value != null && stateConfig != null) {
			if (stateConfig.containsKey(key)) {
				stateConfig.setProperty(key, value);
			}
		}
	}

	/**
	 * Each save replaces the whole sandbox file with the in-memory copy.
	 */
	public void saveRetailerConfig() {
		try {
			OutputStream out = mContext.openFileOutput(retailerConfigName, Context.MODE_PRIVATE);
			try {
				retailerConfig.store(out, "");
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveAppConfig() {
		try {
			OutputStream out = mContext.openFileOutput(appConfigName, Context.MODE_PRIVATE);
			try {
				appConfig.store(out, "");
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveStateConfig() {
		try {
			OutputStream out = mContext.openFileOutput(stateConfigName, Context.MODE_PRIVATE);
			try {
				stateConfig.store(out, "");
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//To avoid throwing NULL pointer exception
	//if this is called before the retailer config is loaded
	public boolean isFeatureEnabled(String featureKey) {
		// Returns false unless the key exists and its value is "true", ignoring case.
		return retailerConfig != null
				&& retailerConfig.containsKey(featureKey) ? Boolean
				.parseBoolean(retailerConfig.getProperty(featureKey)) : false;
	}

	private void validateAppConfigUrls() {
		boolean didFixUrls = false;
		for (Object key : appConfig.keySet()) {
			if (key.equals("ContentServiceURL")) {
				String oldUrl = appConfig.getProperty((String) key);
				String newUrl = DataUtils.getValidUrl(oldUrl);
				if (newUrl != null && !newUrl.equals(oldUrl)) {
					appConfig.setProperty((String) key, newUrl);
					didFixUrls = true;
				}
			}
		}

		if (didFixUrls) {
			saveAppConfig();
		}
	}

	/** @return true if it is the first time the app has been loaded since an update. */
	public boolean isFirstAppStartAfterUpdate() {
		// This is also true when the bundle's retailer VersionNumber is newer than the sandbox's.
		return firstAppStartAfterUpdate;
	}

	/** Compares two dot-separated versions part by part, as numbers where both parts are numbers. */
	public static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
