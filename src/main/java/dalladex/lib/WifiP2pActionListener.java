/*
 * Implements WifiP2pManager.ActionListener with no effect: the constructor ignores its argument
 * and both callbacks are empty.
 */
package dalladex.lib;

import android.net.wifi.p2p.WifiP2pManager;

public class WifiP2pActionListener implements WifiP2pManager.ActionListener {

    public WifiP2pActionListener(ConnectorWifiDirect connectorWifiDirect) {

    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(int i) {
    }
}
