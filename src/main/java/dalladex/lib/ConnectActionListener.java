/*
 * Receives the platform's answer to the connect request sent from onGroupInfoAvailable. Success is
 * only logged, because the connected state arrives later through a connection-changed broadcast.
 * Failure sends the connector back to scanning, but only while it is still waiting on this
 * attempt.
 */
package dalladex.lib;

import android.net.wifi.p2p.WifiP2pManager;

public class ConnectActionListener implements WifiP2pManager.ActionListener {
    public final ConnectorWifiDirect connector;
    public final DeviceInfo deviceInfo;

    public ConnectActionListener(ConnectorWifiDirect i, DeviceInfo info) {
        connector = i;
        deviceInfo = info;
    }

    @Override
    public void onSuccess() {
        LMLogger.getInstance(connector.context).logMessage(ConnectorWifiDirect.TAG, "onSuccess", "Connecting:" + deviceInfo, 2);
    }

    @Override
    public void onFailure(int reason) {

        LMLogger.getInstance(connector.context).logNotice(ConnectorWifiDirect.TAG, "onFailure", "Couldn't initialize connect:" + reason);
        // The check skips the restart when a broadcast has already moved the connector past
        // CONNECTING.
        if (connector.state == ConnectorWifiDirect.State.CONNECTING) {
            ConnectorWifiDirect.restartScanning(connector);
        }
    }
}
