/*
 * Static helpers around ConnectivityManager: one clears any binding of the process to a network,
 * and one reports whether a network is available.
 */
package dalladex.lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Releases the process binding to a specific network
     */
    @TargetApi(21)
    public static void unbindProcessFromNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Passing null clears the binding. Exceptions are printed and swallowed, so callers
            // get no signal of failure.
            cm.bindProcessToNetwork(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @SuppressLint("NewApi")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When targetsScopedStorage returns true, any active network counts as available;
        // otherwise the NetworkInfo check also accepts a network that is still connecting.
        if (DeviceUtils.targetsScopedStorage(context)) {
            return conMgr.getActiveNetwork() != null;
        } else {
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        }
    }
}
