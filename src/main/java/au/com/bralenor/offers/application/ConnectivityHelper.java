/*
 * Answers whether the device is online right now by asking the system connectivity service each
 * time it is called.
 */
package au.com.bralenor.offers.application;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityHelper {

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean checkConnectivity(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, and so does a network that exists
        // but is not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
