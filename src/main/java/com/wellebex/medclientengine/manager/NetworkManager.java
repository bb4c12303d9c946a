package com.wellebex.medclientengine.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {

	/**
	 * True when the active network is connected. No network, no ConnectivityManager or any
	 * exception (such as a SecurityException without ACCESS_NETWORK_STATE) gives false.
	 */
	@SuppressWarnings("deprecation")
	public static boolean checkConnected(Context context) {
		if (context == null) {
			return false;
		}
		try {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn != null) {
				NetworkInfo info = conn.getActiveNetworkInfo();
				return info != null && info.isConnected();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
