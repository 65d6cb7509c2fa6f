/*
 * Drives this device as a Wi-Fi Direct client: it discovers peers, picks one whose name fits the
 * configured pattern, joins the group that peer owns, and rescans when the link drops. Progress is
 * held in the volatile state field, which moves from SCANNING to REFRESHING_PEERS and back while
 * peers are read, then to CONNECTING and CONNECTED, and through DISCONNECTING or DISCONNECTED back
 * to SCANNING. Most methods return early unless the state is the one they expect, so late platform
 * callbacks have no effect. Broadcasts, p2p callbacks and delayed tasks all go through the shared
 * handler and channel, which are bound to the looper of the thread that built the connector. start
 * brings Wi-Fi up, and registerReceivers subscribes to the broadcasts that push the state forward.
 */
package dalladex.lib;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * All the boring work related to connecting and disconnecting is done by this class
 */
@SuppressLint("MissingPermission")
public class ConnectorWifiDirect{
    /**
     * Static single-permit semaphore shared by every connector. Each constructor takes the permit,
     * so building a second connector blocks until the permit is released.
     */
    public static final Semaphore connectionLock = new Semaphore(1);
    public static String TAG = "Connector";
    public final IntentFilter intentFilter = new IntentFilter();
    /**
     * searchForDevice reposts this task 60 s ahead on every call, so discovery repeats at most a
     * minute apart while the state stays SCANNING. The loop ends once a call finds another state,
     * because searchForDevice returns before reposting.
     */
    public Runnable rescanTask = new Runnable() {
        @Override
        public void run() {
            LMLogger.getInstance(context).logMessage(TAG, "searchForDevice", "Rescanning...", 2);
            searchForDevice();
        }
    };
    /**
     * Every device seen during scans, found by MAC address through getOrCreateDeviceInfo. Entries
     * carry each device's lastConnectionAttempt from one scan to the next; this class adds and
     * renames entries but does not remove them.
     */
    public List<DeviceInfo> knownDevices = new ArrayList<>();
    /**
     * Set by onConnected. When the parameters ask to always connect to the same device,
     * connectToPeers accepts only names containing this device's id.
     */
    public DeviceInfo lastConnectedDevice = null;
    public BaseConnectParameters connectParameters;
    public WifiManager wifiManager;
    /**
     * Exact device names that connectToPeers skips before any pattern check; the list starts
     * empty.
     */
    public ArrayList<String> ignoredDeviceNames;
    public Context context;
    public GroupListener groupListener;
    public ConnectionListener connectionListener;
    public EventSink progressListener;
    /**
     * Android API to handle WifiP2p
     */
    @NonNull
    public WifiP2pManager p2pManager;
    @NonNull
    public WifiP2pManager.Channel p2pChannel;

    /**
     * Bound to the constructing thread's looper. The p2p channel, the broadcast receiver and every
     * delayed task use it, so their state changes happen on that one thread.
     */
    public Handler handler;

    @Nullable
    public WifiManager.WifiLock wifiLock;
    /**
     * Records whether Wi-Fi was on when start ran, before start tries to enable it.
     */
    public boolean wifiWasEnabled;
    /**
     * While false, connectToPeers and onGroupInfoAvailable report progress codes to
     * progressListener.
     */
    public volatile boolean ready;
    /**
     * current state of connection or discovery
     */
    public volatile State state = State.SCANNING;

    /**
     * set once the connector is closed; broadcasts are ignored from then on
     */
    public volatile boolean closed = false;
    /**
     * Broadcast receiver for wifip2p action intents
     */
    public WifiP2pBroadcastReceiver wifiP2pReceiver;

    /**
     * Sets up the Wi-Fi Direct manager, its channel and the wifi lock
     */
    public ConnectorWifiDirect(Context context, BaseConnectParameters connectParameters,
                               ConnectionListener connectionListener,
                               GroupListener groupListener,
                               EventSink progressListener) {

        // The shared permit is taken first. If the wait is interrupted, the trace is printed and
        // construction continues without holding the permit.
        try {
            connectionLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.context = context;

        this.connectParameters = connectParameters;

        this.progressListener = progressListener;

        // Looper.myLooper returns the calling thread's looper, so the connector has to be
        // constructed on a looper thread. The channel below is then given that same looper.
        handler = new Handler(Looper.myLooper());
        p2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        p2pChannel = p2pManager.initialize(context, handler.getLooper(),
                () -> LMLogger.getInstance(context).logNotice(
                        TAG,
                        "WiFiDirect_Client_Connector",
                        "testConnection: channel disconnected"));

        this.connectionListener = connectionListener;
        this.groupListener = groupListener;


        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The isHeld check matters because Wi-Fi locks are reference-counted by default, so a
        // second acquire would need a second release; start applies the same check.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);

        ignoredDeviceNames = new ArrayList<>();

        //noinspection ConstantConditions
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    /**
     * LeaveAndSearchAgain for other devices
     */
    public static void restartScanning(ConnectorWifiDirect connector) {

        // Failure and disconnect callbacks use this to force SCANNING from any state and start
        // discovery at once. The LibUtils check decides whether waitForLock runs first.
        if (LibUtils.shouldWaitForLock()) {
            try {
                connector.waitForLock();
            } catch (InterruptedException ignored) {
            }
        }
        connector.state = State.SCANNING;
        connector.searchForDevice();
    }

    /**
     * Tries to enable wifi and gives the callback if that is not possible
     */
    public final void enableWifi() {
        LMLogger.getInstance(context).logMessage(TAG, "P2pGroupCreator",
                "Wifi is Disabled, enabling it back", 3);
        // A false return from setWifiEnabled fires wifiEnableCallback, but only after start has
        // stored one and LibUtils allows the report for this context.
        boolean enabling = wifiManager.setWifiEnabled(true);
        if (!enabling && LibUtils.shouldReportWifiFailure(context) && wifiEnableCallback != null) {
            LMLogger.getInstance(context).logNotice(TAG, "enableWifi", "Unable to enable wifi giving callback");
            wifiEnableCallback.execute();
        }
    }

    /**
     * method to register broadcast receivers for Wifip2p actions
     */
    public void registerReceivers() {
        // Indicates a change in the Wi-Fi Direct status.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addCategory("");
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);


        wifiP2pReceiver = new WifiP2pBroadcastReceiver();
        // Passing the handler makes onReceive run on the handler's thread, the same thread as the
        // p2p callbacks. Call this once: each call adds the actions to the shared filter again and
        // registers one more receiver.
        context.registerReceiver(wifiP2pReceiver, intentFilter, null, handler);
        handler.post(new DispatchRunnable(this, 0));
    }

    public void waitForLock() throws InterruptedException {
        // Throws unconditionally
        throw null;
    }

    /**
     * method to refresh the peers
     */
    public final void refreshPeers() {
        // Peer-change broadcasts can arrive mid-connection, so a read starts only while scanning.
        // REFRESHING_PEERS makes later broadcasts wait until onPeersAvailable has used this
        // answer. Setting the state after the request is enough, because the answer is delivered
        // on this same looper after the method returns.
        if (state != State.SCANNING) {
            return;
        }
        LMLogger.getInstance(context).logMessage(TAG, "refreshPeers", "Refreshing peers", 2);
        p2pManager.requestPeers(p2pChannel, this::onPeersAvailable);
        state = State.REFRESHING_PEERS;
    }

    /**
     * Leaves the current group when connected, or starts scanning again when disconnected
     */
    public void reset() {
        // Any state other than CONNECTED or DISCONNECTED makes this call a logged no-op.
        LMLogger.getInstance(context).logMessage(TAG, "reset", "LeaveAndSearchAgain: running", 2);

        if (state == State.CONNECTED) {
            // DISCONNECTING keeps the receiver's lost-link path from also rescanning, since that
            // path acts only on CONNECTED or CONNECTING.
            state = State.DISCONNECTING;
            p2pManager.removeGroup(p2pChannel, new WifiP2pManager.ActionListener() {

                @Override
                public void onFailure(int reason) {
                    LMLogger.getInstance(context).logNotice(TAG, "onFailure", "Failed to leave group");

                    // This check and the one in onSuccess skip the rescan if a broadcast moved the
                    // state on while the removal was pending.
                    if (state == State.DISCONNECTING) {
                        restartScanning(ConnectorWifiDirect.this);
                    }
                }

                @Override
                public void onSuccess() {
                    LMLogger.getInstance(context).logMessage(TAG, "onSuccess", "Left group", 2);
                    if (state == State.DISCONNECTING) {
                        restartScanning(ConnectorWifiDirect.this);
                    }
                }

            });
            LMLogger.getInstance(context).logMessage(TAG, "reset", "RemoveGroup: requested", 2);
        } else if (state == State.DISCONNECTED) {

            if (LibUtils.shouldWaitForLock()) {
                try {
                    waitForLock();
                } catch (InterruptedException ignored) {
                }
            }
            state = State.SCANNING;
            searchForDevice();
        }
    }

    /**
     * Starts peer discovery while scanning and schedules a rescan
     */
    public final void searchForDevice() {
        if (state != State.SCANNING) {
            LMLogger.getInstance(context).logNotice(TAG, "searchForDevice",
                    "Request for discover peers ignored, state:" + state);
            return;
        }

        LMLogger.getInstance(context).logMessage(TAG, "searchForDevice",
                "Initiating discovering peers", 2);
        LMLogger.logWarning(TAG, "searchForDevice",
                "Connected wifi - " + wifiManager.getConnectionInfo());
        // Removing before posting keeps exactly one pending rescan, and each call pushes it back
        // to 60 s from now.
        handler.removeCallbacks(rescanTask);
        handler.postDelayed(rescanTask, 60000);

        // DiscoverPeersListener handles a failed start. Peers found later arrive as a
        // peers-changed broadcast and reach connectToPeers through refreshPeers.
        p2pManager.discoverPeers(p2pChannel, new DiscoverPeersListener(this));
    }

    /**
     * Null until start stores it; enableWifi skips the failure report while it is null.
     */
    public VoidTask wifiEnableCallback;

    public void start(VoidTask twayCallback) {

        wifiEnableCallback = twayCallback;

        //noinspection ConstantConditions
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        wifiWasEnabled = wifiManager.isWifiEnabled();

        // Only WIFI_STATE_ENABLED counts as enabled, so a radio that is still switching on gets
        // another enable request.
        boolean enabled = isWifiEnabled(this);

        if (!enabled) {
            enableWifi();
        }
    }

    private void onPeersAvailable(WifiP2pDeviceList peersList) {
        // Answers are dropped unless they reply to refreshPeers. SCANNING is restored before the
        // hand-off, because connectToPeers and connectToDevice act only in that state.
        if (state != State.REFRESHING_PEERS) {
            return;
        }

        state = State.SCANNING;
        Collection<WifiP2pDevice> devices = peersList.getDeviceList();
        List<WifiP2pDevice> listOfDevices = new ArrayList<>(devices);
        connectToPeers(listOfDevices);
    }

    /**
     * find a device to which the application should connect to from the a list of devices.
     * The matching devices are handed to the device picker of the connect parameters
     */
    public final void connectToPeers(@NonNull List<WifiP2pDevice> deviceList) {
        // Every peer is logged, even when the state check below then stops the method.
        for (WifiP2pDevice device : deviceList) {
            LMLogger.getInstance(context).logMessage(TAG, "findDeviceAndConnect",
                    "Peer name:" + device.deviceName + " addr:" + device.deviceAddress, 2);
        }

        if (state != State.SCANNING) {
            LMLogger.getInstance(context).logMessage(TAG, "findDeviceAndConnect",
                    "Not searching for device since state:" + state, 2);
            return;
        }

        ArrayList<DeviceInfo> deviceToConnect = new ArrayList<>();
        DeviceInfo bestDeviceFromPast = null;

        // A name that matches ignoredDeviceNames exactly is rejected. Otherwise the whole name
        // must fit the regex, since String.matches anchors both ends. When always connecting to
        // the same device and one is known, the name need only contain that device's id anywhere.
        for (WifiP2pDevice device : deviceList) {
            String pattern = device.deviceName;
            boolean match;
            if (ignoredDeviceNames.contains(pattern)) {
                match = false;
            } else {
                if(connectParameters.isAlwaysConnectToSameDevice()) {

                    if (lastConnectedDevice != null)
                        match = pattern.contains(lastConnectedDevice.getDeviceId());
                    else match = pattern.matches(connectParameters.wifiDirectGroupNameRegex());
                } else {
                    match = pattern.matches(connectParameters.wifiDirectGroupNameRegex());
                }
            }

            if (match) {
                // Only names with exactly one underscore give an id. For example, Cam_A1 gives A1,
                // while Cam_A_1 splits into three parts and the device is dropped even though its
                // name matched.
                String[] parts = device.deviceName.split("_");
                String deviceId;
                if (parts.length == 2) {
                    deviceId = parts[1];
                } else {
                    deviceId = null;
                }

                if (deviceId != null) {
                    DeviceInfo deviceFound = getOrCreateDeviceInfo(device.deviceName, deviceId, device.deviceAddress);
                    // devices attempted just now are kept aside, the oldest of them as a fallback
                    if (LibUtils.now() - deviceFound.lastConnectionAttempt > 0L) {
                        deviceToConnect.add(deviceFound);
                    } else if (bestDeviceFromPast == null ||
                            bestDeviceFromPast.lastConnectionAttempt > deviceFound.lastConnectionAttempt) {
                        bestDeviceFromPast = deviceFound;
                    }
                }
            }
        }

        // With no fresh candidate, the earliest-attempted fallback is retried after a delay of its
        // last attempt time minus now. Without a fallback, a DispatchRunnable is posted two
        // seconds out.
        if (deviceToConnect.size() == 0) {
            LMLogger.getInstance(context).logNotice(TAG, "findDeviceAndConnect", "Device not found in discovered list");
            if (bestDeviceFromPast != null) {
                long connectionAttemptDelay = 0L - (LibUtils.now() - bestDeviceFromPast.lastConnectionAttempt);
                LMLogger.getInstance(context).logMessage(TAG, "findDeviceAndConnect",
                        "Posting connection to an old device:" + bestDeviceFromPast + " with delay:" + connectionAttemptDelay + "ms",
                        2);
                handler.removeCallbacks(new DispatchRunnable(this, 1));
                handler.postDelayed(new DispatchRunnable(this, 2), connectionAttemptDelay);
            } else {
                LMLogger.getInstance(context).logNotice(TAG, "findDeviceAndConnect",
                        "No Device found, initiating discover peer again");
                handler.postDelayed(new DispatchRunnable(this, 3), 2000);
            }
        } else {

            // The progress code is reported only while the connector is not ready.
            if (progressListener != null && !ready) {
                progressListener.setResult(-2000);
            }

            DeviceInfo deviceToConnectTo;
            try {
                // The picker may block. If it is interrupted, the method returns with the state
                // still SCANNING, so a later peers broadcast or the rescan task starts over.
                deviceToConnectTo = connectParameters.getPickDevice().getWhichDeviceToConnect(deviceToConnect);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            // A null choice also leaves the state at SCANNING, so later broadcasts or the rescan
            // task can try again.
            if (deviceToConnectTo == null) {
                LMLogger.getInstance(context).logNotice(TAG, "findDeviceAndConnect",
                        "Null was returned for getWhichDeviceToConnect, Not connecting to any Device now :(");
            } else {
                connectToDevice(deviceToConnectTo);
            }
        }
    }

    /**
     * Entries are matched on MAC address only, and the loop runs to the end, so if two entries
     * shared an address the last would win. A new entry is stored with the given id. An existing
     * entry keeps its stored id and only has its name updated: a peer renamed from Cam_A to Cam_B
     * stays one entry with the new name.
     */
    @NonNull
    public final DeviceInfo getOrCreateDeviceInfo(String deviceName, String deviceId, String macAddress) {
        DeviceInfo deviceFound = null;
        for (DeviceInfo device : knownDevices) {
            if (macAddress.equals(device.deviceAddress)) {
                deviceFound = device;
            }
        }
        if (deviceFound == null) {
            deviceFound = new DeviceInfo(deviceName, deviceId, macAddress);
            knownDevices.add(deviceFound);
        }

        if (!deviceFound.deviceName.equals(deviceName)) {
            //patch DeviceInfo with updated name
            deviceFound.setDeviceName(deviceName);
        }
        return deviceFound;
    }

    /**
     * try to connect to the device
     *
     * @param deviceToConnect info about the device to which we want to connect
     */
    public final void connectToDevice(final DeviceInfo deviceToConnect) {
        // The SCANNING check and the switch to CONNECTING stop a second pick while this one is
        // pending. Group info is requested first to learn whether we already sit in a group owned
        // by the target.
        if (state != State.SCANNING) {
            LMLogger.getInstance(context).logNotice(TAG, "connect", "Ignoring request to connect to:"
                    + deviceToConnect + ", since current status:" + state.name() + " is not SCANNING");
            return;
        }
        this.state = State.CONNECTING;
        LMLogger.getInstance(context).logMessage(TAG, "connect", "Requested group info before connecting", 2);

        p2pManager.requestGroupInfo(p2pChannel, group -> onGroupInfoAvailable(deviceToConnect, group));
    }

    private void onGroupInfoAvailable(DeviceInfo deviceToConnect, @Nullable WifiP2pGroup group) {

        // Only a current group owned by the target's address counts. No group, or a group owned by
        // another device, leads to a fresh connect request.
        boolean connectedWithUsAsClient = group != null && group.getOwner().deviceAddress.equals(deviceToConnect.deviceAddress);

        if (connectedWithUsAsClient) {
            LMLogger.getInstance(context).logNotice(TAG, "connect",
                    "Got request for connection to:" + deviceToConnect.deviceAddress + " but already connected");
            // onConnected accepts this because connectToDevice already set CONNECTING.
            onConnected(group);
            return;
        }

        final WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = deviceToConnect.deviceAddress;
        config.wps.setup = WpsInfo.PBC;
        // A group-owner intent of 0, the lowest in the 0 to 15 range, asks the framework to make
        // this device the client so the peer owns the group, which the receiver later requires.
        // PBC is push-button WPS and needs no PIN.
        config.groupOwnerIntent = 0;
        LMLogger.getInstance(context).logMessage(TAG, "connect",
                "Connect requested to:" + deviceToConnect, 2);
        if (progressListener != null && !ready) {
            progressListener.setResult(-2001);
        }
        // Success of this call only means the request was accepted; the CONNECTED transition comes
        // from the connection-changed broadcast.
        p2pManager.connect(p2pChannel, config, new ConnectActionListener(this, deviceToConnect));
    }

    /**
     * Marks the group as joined and hands the group owner to the connection listener
     */
    public final void onConnected(WifiP2pGroup group) {

        // Only a pending attempt is completed. Repeated connection broadcasts while already
        // CONNECTED stop here.
        if (state != State.CONNECTING) {
            return;
        }
        state = State.CONNECTED;
        // This uses the same underscore rule as connectToPeers, but a null id is still passed on,
        // and getOrCreateDeviceInfo keeps the id of an existing entry.
        String[] parts = group.getOwner().deviceName.split("_");
        String deviceId;
        if (parts.length == 2) {
            deviceId = parts[1];
        } else {
            deviceId = null;
        }

        DeviceInfo deviceConnectedTo = getOrCreateDeviceInfo(group.getOwner().deviceName,
                deviceId, group.getOwner().deviceAddress);
        lastConnectedDevice = deviceConnectedTo;
        // connectToPeers later compares this timestamp with now when it sorts devices into fresh
        // candidates and fallbacks.
        lastConnectedDevice.lastConnectionAttempt = LibUtils.now();

        LMLogger.getInstance(context).logMessage(TAG, "groupJoined", "Connected to Device:" + deviceConnectedTo, 2);

        ((SmartCameraImpl) connectionListener).connect(deviceConnectedTo, SmartCameraImpl.cameraHost());
    }

    public static boolean isWifiEnabled(ConnectorWifiDirect connector) {
        return connector.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    public interface ConnectionListener {}

    public interface GroupListener {}


    /**
     * The receiver ignores every broadcast while IDLE. DISCONNECTED is held only briefly when the
     * receiver sees a lost link, before SCANNING is restored.
     */
    public enum State {
        SCANNING,
        REFRESHING_PEERS,
        CONNECTING,
        CONNECTED,
        IDLE,
        DISCONNECTING,
        DISCONNECTED
    }

    /**
     * Handles Wi-Fi and Wi-Fi Direct broadcasts and logs important changes in network and discovery
     */
    public class WifiP2pBroadcastReceiver extends BroadcastReceiver {
        /**
         * Both the closed flag and IDLE stop every action, so the connector then neither rescans
         * nor re-enables Wi-Fi.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            LMLogger.getInstance(context).logMessage(TAG, "onReceive",
                    "WifiP2pBroadcast received:" + action, 2);
            if (closed) {
                LMLogger.getInstance(context).logNotice(TAG, "onReceive", "Closed returning...");
                return;
            }

            if (state == State.IDLE) {
                LMLogger.getInstance(context).logNotice(TAG, "onReceive", "State idle, ignoring intent action");
                return;
            }
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // This local int shadows the state field in this branch and the next, so
                // comparisons there are against Wi-Fi codes, not the connector's State.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                LMLogger.getInstance(context).logNotice(TAG, "onReceive", "Wifi state:" + state);
                // If Wi-Fi is switched off while the connector is active, it is switched straight
                // back on.
                if (state == WifiManager.WIFI_STATE_DISABLED) {
                    boolean enabled = isWifiEnabled(ConnectorWifiDirect.this);

                    if (!enabled)
                        enableWifi();
                }

            } else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                // Log whether Wifi P2P mode is enabled or not
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                LMLogger.getInstance(context).logMessage(TAG, "onReceive",
                        "WifiDirect state:" + (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED ? " on " : " off "), 2);

            } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {

                // refreshPeers ignores the change unless the state is SCANNING.
                refreshPeers();

            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                WifiP2pInfo p2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

                WifiP2pGroup group = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
                if (networkInfo != null) {
                    LMLogger.getInstance(context).logMessage(TAG, "onReceive",
                            "Network state:" + networkInfo.getDetailedState(), 2);
                }

                if (networkInfo == null || group == null) {
                    LMLogger.getInstance(context).logMessage(TAG, "onReceive",
                            "is Network object null:" + (networkInfo == null)
                                    + " : is groupInfo object null:" + (group == null), 2);
                }

                // Missing extras count as a lost link, as do the failed, blocked, disconnecting,
                // disconnected and suspended states. Interim states such as CONNECTING match
                // neither branch and are ignored.
                if (networkInfo == null || group == null ||
                        networkInfo.getDetailedState() == NetworkInfo.DetailedState.FAILED ||
                        networkInfo.getDetailedState() == NetworkInfo.DetailedState.BLOCKED ||
                        networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED ||
                        networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTING ||
                        networkInfo.getDetailedState() == NetworkInfo.DetailedState.SUSPENDED) {

                    // A drop while CONNECTED passes through DISCONNECTED, calls onConnectionLost
                    // only if the camera still has an active connection, resets the camera and
                    // rescans at once. groupListener has to be a SmartCameraImpl for the cast to
                    // succeed.
                    if (state == State.CONNECTED) {
                        LMLogger.getInstance(context).logNotice(TAG, "onReceive",
                                "Disconnected from Device ?");
                        state = State.DISCONNECTED;
                        SmartCameraImpl cam = (SmartCameraImpl) groupListener;
                        if (cam.activeConnection != null) {
                            cam.statusCache.onConnectionLost();
                        }
                        cam.resetState();
                        state = State.SCANNING;
                        searchForDevice();
                    } else if (state == State.CONNECTING) {
                        LMLogger.getInstance(context).logNotice(TAG, "onReceive",
                                "Looks like connecting failed, scanning again");
                        restartScanning(ConnectorWifiDirect.this);
                    }

                } else if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {

                    // only groups owned by a matching device are accepted
                    if (!group.getOwner().deviceName.matches(connectParameters.wifiDirectGroupNameRegex())) {
                        // The group is left either way, and both outcomes call searchForDevice,
                        // which acts only while the state is SCANNING.
                        LMLogger.getInstance(context).logNotice(TAG, "onReceive",
                                "Unsupported connection, smart cam was not owner, trying again: " + group.getOwner().deviceName);

                        p2pManager.removeGroup(p2pChannel, new WifiP2pManager.ActionListener() {
                            @Override
                            public void onFailure(int reason) {
                                LMLogger.getInstance(context).logNotice(TAG, "onFailure", "Remove group due to smart not owner, failed");
                                searchForDevice();
                            }

                            @Override
                            public void onSuccess() {
                                LMLogger.getInstance(context).logMessage(TAG, "onSuccess", "Remove group due to smart not owner,  success", 2);
                                searchForDevice();

                            }
                        });

                    } else {

                        onConnected(group);
                    }
                }

            } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                LMLogger.getInstance(context).logMessage(TAG, "onReceive",
                        "Current info:" + device, 2);

            }
        }
    }
}
