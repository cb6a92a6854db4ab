/*
 * Asks the system connectivity service for the active network and reports whether one exists and
 * is connected; no network yields false.
 */
package victor.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetOper {
	// true when the device has a connected network
	public boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
