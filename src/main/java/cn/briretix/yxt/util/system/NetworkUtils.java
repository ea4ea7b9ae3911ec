/*
 * Whether the device has a network connection that reaches the internet.
 */
package cn.briretix.yxt.util.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class NetworkUtils {

    /**
     * Returns false when the context, the connectivity service, the active network or its
     * capabilities are missing; otherwise true only if the active network declares
     * NET_CAPABILITY_INTERNET, which the platform sets on networks meant to reach the internet,
     * validated or not.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
