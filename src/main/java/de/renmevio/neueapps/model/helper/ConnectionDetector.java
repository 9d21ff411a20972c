/*
 * Reports whether the device has a connected network that counts as fast. isConnectingToInternet
 * walks every network known to ConnectivityManager and stops at the first connected one that
 * isConnectionFast accepts. Wi-Fi always counts as fast, mobile counts as fast unless its subtype
 * is EDGE, CDMA or iDEN, and any other network type does not count.
 */
package de.renmevio.neueapps.model.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectionDetector {

	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean result = false;
		
		// If the connectivity service or its network list is null, the result stays false.
		if (connectivity != null) {
			NetworkInfo[] connections;
			connections = connectivity.getAllNetworkInfo();
			
			if (connections != null) {
				for (int i = 0; i < connections.length; i++) {
					if (connections[i].isConnected()) {
						if (isConnectionFast(connections[i].getType(),connections[i].getSubtype())) {
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}
    
    public static boolean isConnectionFast(int type, int subType){
        if(type==ConnectivityManager.TYPE_WIFI){
            return true;
        }else if(type==ConnectivityManager.TYPE_MOBILE){
            // only these mobile network types count as slow
            switch(subType){
            case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
            default:
                    return true;
            }
        }else{
            // Other types, such as TYPE_ETHERNET, are not counted as fast, so a device connected
            // only that way makes isConnectingToInternet return false.
            return false;
        }
  }
}
