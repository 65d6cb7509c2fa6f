package dalladex.lib;

import android.content.Context;
import android.os.Build;

/**
 * Helpers of the Wi-Fi Direct connector.
 */
public class LibUtils {

    public static long now() {
        return DeviceUtils.getWallClockMillis();
    }

    /**
     * Whether the connector should reset Wi-Fi (WifiResetConnector.waitForLock) before scanning
     * again. Apps can switch Wi-Fi off and on only below Android 10.
     */
    public static boolean shouldWaitForLock() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * Whether a refused request to enable Wi-Fi must be reported, so the user can enable it. From
     * Android 10 on, an app targeting it cannot enable Wi-Fi by itself.
     */
    public static boolean shouldReportWifiFailure(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
    }
}
