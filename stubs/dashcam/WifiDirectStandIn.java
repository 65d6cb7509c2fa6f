// Stand-in for Wi-Fi Direct (the phone's WifiP2pManager and the radio around it, not to be had here): a Robolectric shadow of WifiP2pManager that keeps the peers in range and the group joined.
package dashcam;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Registered in src/test/resources/robolectric.properties. Peers are added with addPeer (e.g. the
 * dashcam stand-in's Wi-Fi Direct name). As on a phone: discovery answers on the channel's looper
 * and then broadcasts WIFI_P2P_PEERS_CHANGED; requestPeers lists the peers in range; connect to a
 * peer in range forms a group that the peer owns and broadcasts WIFI_P2P_CONNECTION_CHANGED
 * (connected); removeGroup leaves it and broadcasts the disconnection.
 */
@Implements(WifiP2pManager.class)
public class WifiDirectStandIn {
    private static final List<WifiP2pDevice> peers = new ArrayList<>();
    private static final Map<WifiP2pManager.Channel, Handler> channels = new WeakHashMap<>();
    private static WifiP2pGroup group;
    private static Context context;
    /** connect requests received, by peer address, oldest first. */
    public static final List<String> connectRequests = new ArrayList<>();

    /** A device in range that advertises itself under this Wi-Fi Direct name. */
    public static synchronized void addPeer(String deviceName, String deviceAddress) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = deviceName;
        device.deviceAddress = deviceAddress;
        device.status = WifiP2pDevice.AVAILABLE;
        peers.add(device);
    }

    /** The group the phone has joined, or null. */
    public static synchronized WifiP2pGroup group() {
        return group;
    }

    @Resetter
    public static synchronized void reset() {
        peers.clear();
        channels.clear();
        connectRequests.clear();
        group = null;
        context = null;
    }

    @Implementation
    protected WifiP2pManager.Channel initialize(Context ctx, Looper looper, WifiP2pManager.ChannelListener listener) {
        WifiP2pManager.Channel channel = new WifiP2pManager.Channel(ctx, looper, listener, null, null);
        synchronized (WifiDirectStandIn.class) {
            channels.put(channel, new Handler(looper));
            context = ctx.getApplicationContext();
        }
        return channel;
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(channel, listener);
        Intent intent = new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intent.putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, peerList());
        broadcast(channel, intent);
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        WifiP2pDeviceList list = peerList();
        post(channel, () -> listener.onPeersAvailable(list));
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(channel, listener);
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(channel, listener);
    }

    @Implementation
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        WifiP2pDevice owner = null;
        synchronized (WifiDirectStandIn.class) {
            connectRequests.add(config.deviceAddress);
            for (WifiP2pDevice peer : peers) {
                if (peer.deviceAddress.equals(config.deviceAddress)) owner = new WifiP2pDevice(peer);
            }
        }
        if (owner == null) {
            if (listener != null) post(channel, () -> listener.onFailure(WifiP2pManager.ERROR));
            return;
        }
        owner.status = WifiP2pDevice.CONNECTED;
        WifiP2pGroup joined = new WifiP2pGroup();
        joined.setOwner(owner);
        joined.setIsGroupOwner(false);
        joined.setNetworkName("DIRECT-" + owner.deviceName);
        synchronized (WifiDirectStandIn.class) {
            group = joined;
        }
        succeed(channel, listener);
        broadcast(channel, connectionChanged(NetworkInfo.DetailedState.CONNECTED, joined));
    }

    @Implementation
    protected void requestGroupInfo(WifiP2pManager.Channel channel, WifiP2pManager.GroupInfoListener listener) {
        WifiP2pGroup current = group();
        post(channel, () -> listener.onGroupInfoAvailable(current));
    }

    @Implementation
    protected void requestConnectionInfo(WifiP2pManager.Channel channel, WifiP2pManager.ConnectionInfoListener listener) {
        WifiP2pInfo info = info(group());
        post(channel, () -> listener.onConnectionInfoAvailable(info));
    }

    @Implementation
    protected void removeGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        WifiP2pGroup left;
        synchronized (WifiDirectStandIn.class) {
            left = group;
            group = null;
        }
        if (left == null) {
            if (listener != null) post(channel, () -> listener.onFailure(WifiP2pManager.ERROR));
            return;
        }
        succeed(channel, listener);
        broadcast(channel, connectionChanged(NetworkInfo.DetailedState.DISCONNECTED, null));
    }

    private static synchronized WifiP2pDeviceList peerList() {
        ArrayList<WifiP2pDevice> copy = new ArrayList<>();
        for (WifiP2pDevice peer : peers) copy.add(new WifiP2pDevice(peer));
        return new WifiP2pDeviceList(copy);
    }

    private static WifiP2pInfo info(WifiP2pGroup joined) {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = joined != null;
        info.isGroupOwner = false;
        return info;
    }

    private static Intent connectionChanged(NetworkInfo.DetailedState state, WifiP2pGroup joined) {
        // Robolectric's NetworkInfo answers from its shadow, so it is made there.
        NetworkInfo network = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI_P2P, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        Intent intent = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intent.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info(joined));
        intent.putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network);
        if (joined != null) intent.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, joined);
        return intent;
    }

    private static void succeed(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        if (listener != null) post(channel, listener::onSuccess);
    }

    /** Listener callbacks arrive on the channel's looper, as from the system service. */
    private static void post(WifiP2pManager.Channel channel, Runnable r) {
        Handler handler;
        synchronized (WifiDirectStandIn.class) {
            handler = channels.get(channel);
        }
        if (handler != null) handler.post(r);
    }

    /** Sent after the callbacks already posted, as the system service does. */
    private static void broadcast(WifiP2pManager.Channel channel, Intent intent) {
        Context target;
        synchronized (WifiDirectStandIn.class) {
            target = context;
        }
        if (target != null) post(channel, () -> target.sendBroadcast(intent));
    }
}
