/*
 * Receives the result of the discoverPeers request made in searchForDevice. Success is only
 * logged. Failure is acted on only while the connector is still SCANNING. For the generic ERROR
 * code, retryDiscovery runs on the thread that delivered the callback. Any other code replaces the
 * pending rescan with a DispatchRunnable posted ten seconds later.
 */
package dalladex.lib;

import android.net.wifi.p2p.WifiP2pManager;

public class DiscoverPeersListener implements WifiP2pManager.ActionListener {
    public final ConnectorWifiDirect connector;

    public DiscoverPeersListener(ConnectorWifiDirect i) {
        connector = i;
    }

    public static void discoverPeers(ConnectorWifiDirect connector) {
        connector.searchForDevice();
    }

    @Override
    public void onSuccess() {
        LMLogger.getInstance(connector.context).logMessage(ConnectorWifiDirect.TAG, "onSuccess", "Discover peers initialized", 2);
    }

    @Override
    public void onFailure(int reason) {
        //Retry after 10 seconds if fails
        LMLogger.getInstance(connector.context).logNotice(ConnectorWifiDirect.TAG, "onFailure", "Discover peer Failed:" + reason);

        if (connector.state != ConnectorWifiDirect.State.SCANNING) {
            return;
        }
        if (reason == WifiP2pManager.ERROR) {
            retryDiscovery(connector);
        } else {

            // Removing rescanTask keeps the 60 s rescan from firing alongside the ten-second
            // retry.
            connector.handler.removeCallbacks(connector.rescanTask);
            connector.handler.postDelayed(new DispatchRunnable(connector, 4), 10000);
        }
    }

    private static void retryDiscovery(ConnectorWifiDirect connector) {
        try {
            connector.waitForLock();
            Thread.sleep(3000L);
        } catch (InterruptedException ignored) {
        }
        connector.searchForDevice();
    }
}
