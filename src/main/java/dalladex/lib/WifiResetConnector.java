/*
 * Connector built on ConnectorWifiDirect whose waitForLock recovers WiFi by switching it off and
 * back on. The constructor sets the tag and calls start with postWifiStateChange as its callback.
 * Where the DeviceUtils device check is true, it also disables saved networks, once at
 * construction and again after each WiFi restart.
 */
package dalladex.lib;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import java.util.ArrayList;
import java.util.List;

public class WifiResetConnector extends ConnectorWifiDirect {
    /**
     * Connection info captured just before the saved networks are disabled.
     */
    public WifiInfo connectionInfo;
    /**
     * Networks disabled by disableSavedNetworks, in list order; waitForLock's own disabling pass
     * does not add to this list.
     */
    public List<WifiConfiguration> savedNetworks = new ArrayList<WifiConfiguration>();

    public WifiResetConnector(Context context, SmartCamConnectParameters parameters,
                              ConnectorWifiDirect.ConnectionListener connectionListener,
                              ConnectorWifiDirect.GroupListener groupListener,
                              EventSink eventSink) {
        super(context, parameters, connectionListener, groupListener, eventSink);
        TAG="SCC_Connector";
        // start receives postWifiStateChange as a method reference, and when it runs is decided by
        // the superclass.
        start(this::postWifiStateChange);
        if (DeviceUtils.isCalampMdt()) {
            disableSavedNetworks();
        }
    }

    /**
     * Turns WiFi off and back on, waiting up to five seconds for each state change.
     *
     * @throws InterruptedException if a wait is interrupted.
     */
    @Override
    public void waitForLock() throws InterruptedException {
        LMLogger lmLogger = LMLogger.getInstance(context);
        lmLogger.logNotice(TAG, "disableAndEnableWIFI", "");
        wifiManager.setWifiEnabled(false);
        // Polls once a second up to five times. For example, if WiFi turns off after 2.5 s, the
        // check at 3 s breaks out; if it never turns off, the loop ends after about 5 s and
        // enabling goes ahead anyway.
        int disableRetry = 0;
        while (disableRetry++ < 5) {
            Thread.sleep(1000);
            if (!wifiManager.isWifiEnabled()) {
                LMLogger.getInstance(context).logMessage(TAG,
                        "disableAndEnableWIFI", "WIFI disabled", 2);
                break;
            }
        }
        wifiManager.setWifiEnabled(true);
        int enableRetry = 0;
        while (enableRetry++ < 5) {
            Thread.sleep(1000);
            if (wifiManager.isWifiEnabled()) {
                LMLogger.getInstance(context).logMessage(TAG,
                        "disableAndEnableWIFI", "WIFI enabled", 2);
                break;
            }
        }
        LMLogger.logWarning(TAG, "disableAndEnableWIFI",
                "Finished - wifiEnabled=" + wifiManager.isWifiEnabled());
        if (DeviceUtils.isCalampMdt()) {
            // Disable saved networks, to keep them from getting connected
            final List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            if (list == null) {
                return;
            }
            for (WifiConfiguration i : list) {
                // A null entry ends the method, so networks listed after it stay enabled.
                if (i == null) {
                    return;
                }
                // Unlike disableSavedNetworks, this pass does not record the networks in
                // savedNetworks.
                wifiManager.disableNetwork(i.networkId);
            }
        }
    }


    public final void disableSavedNetworks() {
        // Read before disabling, so it reflects the connection that existed at construction.
        connectionInfo=wifiManager.getConnectionInfo();
        final List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list == null) {
            return;
        }
        for (WifiConfiguration i : list) {
            // A null entry ends the method, so networks after it are neither disabled nor
            // recorded.
            if (i == null) {
                return;
            }
            wifiManager.disableNetwork(i.networkId);
            savedNetworks.add(i);
        }
    }

    public final void postWifiStateChange() {
        // Posts a WiFi state change event on the main thread.
        Runnable runnable = () -> EventReporter.postCallback(new Callback.WifiStateChangeEvent(true));
        DeviceUtils.mainHandler.post(runnable);
    }
}
