package lm.app.rideviewcompanion.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

public class NetworkUtil {
    /**
     * @param activity main activity
     * @return whether device's wifi is successfully turned on.
     */
    public static boolean ensureWifiEnabled(Activity activity) {
        // Turning on WiFi is no longer allowed on API 29+
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm.isWifiEnabled()) return true;

        // For below API 29, programmatically enable Wifi
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        } else {
            wm.setWifiEnabled(true);
            // Enabling is asynchronous, so this may still read false while the radio is turning
            // on.
            return wm.isWifiEnabled();
        }
    }

    /**
     *
     * @param context app state
     * @return whether a connection is established
     */
    public static boolean isNetworkConnected(Context context){
        ConnectivityManager conMgr = (ConnectivityManager)context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no default network at all.
        return (conMgr.getActiveNetworkInfo()!=null &&
                conMgr.getActiveNetworkInfo().isConnected());
    }
}
