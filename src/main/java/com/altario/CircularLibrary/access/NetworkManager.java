/*
 * Keeps one cached snapshot of the device's connection kind, IP address and Wi-Fi SSID, which the
 * getters read back. updateNetworkInfo refreshes all three only when shouldUpdateNetworkInfo finds
 * that the period has run out since lastSaved. The period comes from the app config key
 * NetworkStatusCheckPeriod, in minutes; until it runs out, the previous snapshot stays. Wi-Fi
 * connections take their address and SSID from WifiManager, while other connections take the first
 * non-loopback interface address.
 */
package com.altario.CircularLibrary.access;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.altario.CircularData.DataUtils;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;

public class NetworkManager {

	public static final String NETWORK_CONNECTION_NOT_AVAILABLE = "Network Connection Not Available";
	public static final String NETWORK_CONNECTION_VIA_WIFI = "Network Connection via WiFi";
	public static final String NETWORK_CONNECTION_VIA_CELLULAR = "Network Connection via Cellular";

	private String status;
	private String ipAddress;
	private String ssid;
	/**
	 * Time of the last refresh; it is null until the first one, so the first call with a positive
	 * period refreshes at once.
	 */
	private Date lastSaved;

	private static NetworkManager instance = null;

	private NetworkManager() {
	}

	public static NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}

		return instance;
	}

	public String getStatus() {
		return status;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getSsid() {
		return ssid;
	}

	public void updateNetworkInfo() {
		if (shouldUpdateNetworkInfo()) {
			// The fields are reset first, so no active network, or one that is not connected,
			// leaves NOT_AVAILABLE with a null address and SSID.
			status = NETWORK_CONNECTION_NOT_AVAILABLE;
			ipAddress = null;
			ssid = null;

			ConnectivityManager connectivityManager =
					(ConnectivityManager) DataUtils.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				// Any connected type other than Wi-Fi is reported as cellular, not only mobile
				// data.
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					status = NETWORK_CONNECTION_VIA_WIFI;
					ipAddress = getWifiIpAddress();
					ssid = getSSID();
				} else {
					status = NETWORK_CONNECTION_VIA_CELLULAR;
					ipAddress = getLocalIpAddress();
					ssid = null; // Not used for mobile connections
				}
			}

			// This is stamped even when nothing is connected, so a disconnected state is also kept
			// for the whole period.
			lastSaved = new Date();
		}
	}

	// The network info is only updated if the configured check period
	// has passed since it was last saved in memory
	private boolean shouldUpdateNetworkInfo() {
		boolean shouldUpdate = true;

		// This stays 0 when the key is missing or is not an integer, and then no refresh ever
		// happens; getStatus keeps returning whatever was last set, or null if nothing ever was.
		int networkStatusCheckPeriodInSeconds = 0;
		String networkStatusCheckPeriodInMinutes = ConfigurationManager.getInstance().getAppConfigValueForKey("NetworkStatusCheckPeriod");
		if (networkStatusCheckPeriodInMinutes != null) {
			try {
				networkStatusCheckPeriodInSeconds = Integer.parseInt(networkStatusCheckPeriodInMinutes) * 60;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		if (networkStatusCheckPeriodInSeconds <= 0) {
			shouldUpdate = false;
		} else if (lastSaved != null) {
			Date now = new Date();
			// Math.abs counts a clock moved backwards as time passed. Example: a period of "5"
			// gives 300 seconds, so the old values are kept 200 seconds after the last save and
			// refreshed 301 seconds after it.
			long elapsedSeconds = Math.abs(now.getTime() - lastSaved.getTime()) / 1000;
			if (elapsedSeconds <= networkStatusCheckPeriodInSeconds) {
				shouldUpdate = false;
			}
		}

		return shouldUpdate;
	}

	private String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements();) {
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				for (Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses(); inetAddresses.hasMoreElements();) {
					InetAddress inetAddress = inetAddresses.nextElement();
					// Returns the first non-loopback address across all interfaces, which may be
					// IPv6 depending on enumeration order; it returns null when there is none or
					// when enumeration throws.
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private String getWifiIpAddress() {
		WifiManager wifiManager = (WifiManager) DataUtils.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				int ip = wifiInfo.getIpAddress();
				return String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
			}
		}
		return null;
	}
	
	private String getSSID() {
		WifiManager wifiManager = (WifiManager) DataUtils.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				// The SSID comes wrapped in double quotes when it is a readable name, so
				// "\"Home\"" becomes Home.
				return wifiInfo.getSSID().replaceAll("\"","");
			}
		}
		return null;
	}
}
