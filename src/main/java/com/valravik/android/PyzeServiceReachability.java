/*
 * Reports the active network as a short code: "w" for Wi-Fi, the mobile subtype name for mobile,
 * "n" otherwise, or "-1" without the network-state permission.
 */
package com.valravik.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// PYZE NETWORK REACHABILITY SERVICE
public class PyzeServiceReachability {

	public static String getReachability(Context context) { 
		int perm = context.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE",context.getPackageName());

		if(perm == PackageManager.PERMISSION_GRANTED) {
			ConnectivityManager mConnectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		    if (info != null) {
		        int netType = info.getType();
		        if(netType == ConnectivityManager.TYPE_WIFI)
		        	return "w";
		        else if(netType == ConnectivityManager.TYPE_MOBILE && info != null)
		        	return PyzeMetrics.getJSONObject(info.getSubtypeName());
		    } 
		} else{
			return "-1"; // Permissions have not been set for reachability tracking
		}
		// Also returned for other network types.
		return "n";
	}
}
