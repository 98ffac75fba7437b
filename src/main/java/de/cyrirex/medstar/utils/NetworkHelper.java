/*
 * Answers two readiness checks through system services: whether an active network is connected,
 * and whether a location provider that can deliver coordinates is switched on.
 */
package de.cyrirex.medstar.utils;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

	/**
	 * Check if there is any connectivity
	 * 
	 * @param activity
	 * 
	 * @return is connected or not
	 */

	public static boolean haveInternet(Activity activity) {

		boolean result = false;

		ConnectivityManager connManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

		// No active network gives null, treated as offline; a connected network counts even while
		// roaming.
		if (networkInfo == null || !networkInfo.isConnected()) {
			result = false;
		} else {
			result = true;
			if (networkInfo.isRoaming()) {

				result = true;
			}
		}

		return result;
	}
	
	/**
	 * We need GPS or Network for coordinates
	 * @param activity
	 * @return whether the GPS or the network location provider is enabled
	 */
	public static boolean haveGPS(Activity activity) {
		LocationManager locationManager =  (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Either provider is enough, so true does not mean a GPS fix is possible, only that some
		// location source is enabled.
		return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || 
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}
}
