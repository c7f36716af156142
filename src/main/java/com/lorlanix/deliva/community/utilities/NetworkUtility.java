/*
 * Asks the system connectivity service for the active network and reports whether it is connected.
 * It returns false when no network is active, because the null check short-circuits before
 * isConnected.
 */
package com.lorlanix.deliva.community.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtility {

	/**
	 * True when the active network is connected.
	 */
	public static boolean hasConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

}
