/*
 * Satisfies WifiP2pManager's action callback by ignoring success and failure; the constructor's
 * connector is not kept.
 */
package dalladex.lib;

import android.net.wifi.p2p.WifiP2pManager;

public class WifiP2pNoopListener implements WifiP2pManager.ActionListener {
    public WifiP2pNoopListener(ConnectorWifiDirect connector) {}

    @Override
    public void onSuccess() {
        // do nothing
    }

    @Override
    public void onFailure(int i) {
        // do nothing
    }
}
