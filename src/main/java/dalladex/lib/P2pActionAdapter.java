/*
 * Wi-Fi Direct action listener whose success and failure callbacks do nothing; the connector
 * argument is not kept.
 */
package dalladex.lib;

import android.net.wifi.p2p.WifiP2pManager;

public class P2pActionAdapter implements WifiP2pManager.ActionListener {
    public P2pActionAdapter(ConnectorWifiDirect connector) {

    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(int reason) {
    }


}
