/*
 * Manages one live connection to a camera reached over Wi-Fi Direct and turns public camera
 * requests into named messages sent over that connection. open starts two handler threads and has
 * the connect thread build the Wi-Fi connector. connect then performs the handshake, stores the
 * resulting SmartCam in activeConnection and posts the camera's first status to the monitor
 * thread. Most requests are posted to monitorHandler, some first through MainHandler. There each
 * task reads activeConnection, sends a message and reports success through a callback posted to
 * DeviceUtils.mainHandler. Status pushes pass through handleCurrentStatusChanged, which posts only
 * changed events and may start trip monitoring or the preview. open must run before anything that
 * posts, and awaitCameraClose waits for both threads' release tasks before quitting their loopers.
 */
package dalladex.lib;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartCameraImpl extends BaseCamera
        implements SmartCamera,
        ConnectorWifiDirect.ConnectionListener,
        ConnectorWifiDirect.GroupListener,
        SmartCamClient_Server.ClientCallback {

    /**
     * Passed straight to the Wi-Fi connector in initializeConnection; this class reads nothing
     * else from it.
     */
    public final SmartCamConnectParameters connectParameters;
    /**
     * Created on the connect thread by initializeConnection and null until then. connect,
     * cleanupConnection and releaseResources all read it.
     */
    public WifiResetConnector wifiConnector;
    /**
     * Acquired in initializeConnection and released in releaseResources during close.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Looper of the "SCC_Monitor" thread created in open. Nearly every camera request and all
     * status handling run here one at a time, so these tasks need no locking between themselves.
     */
    public Handler monitorHandler;
    /**
     * Looper of the "ConnectHandler" thread created in open. It runs initializeConnection,
     * onConnectionClosed and, during close, clearTripState.
     */
    public Handler connectHandler;

    /**
     * Holds the last posted status, account and LTE events and the last debug code.
     * handleCurrentStatusChanged compares against these so that unchanged values are not posted
     * again.
     */
    public SmartCamConnectionMonitor statusCache;
    /**
     * Non-null only between a successful handshake in connect and resetState. Readers copy it into
     * a local first because another thread can clear it at any moment. Writes happen under
     * synchronized(this).
     */
    @Nullable
    public volatile SmartCam activeConnection;
    /**
     * Created only when DeviceUtils.isCalampMdt() is true; otherwise it stays null and isConnected
     * always returns false.
     */
    @Nullable
    public volatile SmartCamConnectionResetter connectionResetter;
    /**
     * Set by setTripParameters and cleared by stopTripMonitoring and clearTripState. While it is
     * non-null, status updates keep trying to start monitoring until runningTripRequestId gets a
     * value.
     */
    public volatile TripStartParametersBuilder tripStartParameters;
    /**
     * True between setPreviewSurface and stopPreview. While the camera reports a running trip,
     * each status update then calls startPreview again.
     */
    public volatile boolean previewRequested;
    /**
     * Trip request id returned by startMonitoring2. While it is non-null, requestStartMonitoring
     * sends nothing. It is also sent in every connect request.
     */
    public String runningTripRequestId = null;
    /**
     * Shared with the Wi-Fi connector and with every SccLivePreview that startPreview creates.
     */
    public ThrowableReporter p2pManager;

    /**
     * Kept together with previewCallback so that startPreview can rebuild the preview for a new
     * connection after a reconnect.
     */
    public SurfaceView previewSurface;
    @Nullable
    public LivePreviewCallback previewCallback;

    /**
     * Does no networking and creates no threads; open must be called afterwards to create both
     * handlers and the connector.
     */
    public SmartCameraImpl(@NonNull DallaDex dallaDex,
                           SmartCamConnectParameters connectParameters) {
        super(dallaDex);
        // The application context is kept instead of the caller's context, so this long-lived
        // object does not hold on to an activity.
        this.context = dallaDex.getContext().getApplicationContext();
        this.host = dallaDex;
        this.statusCache = new SmartCamConnectionMonitor(dallaDex);
        DeviceUtils.keepWifiAwake(context.getApplicationContext());
        AppDatabase.getFileDao(context);
        this.connectParameters = connectParameters;
        this.p2pManager = new ThrowableReporter(this.context, null);
    }

    /**
     * The camera's address: the Wi-Fi Direct group owner's usual address, unless the system
     * property dalladex.smartcam.host names another host.
     */
    public static String cameraHost() {
        return System.getProperty("dalladex.smartcam.host", "192.168.49.1");
    }

    /**
     * Runs on the connect thread, posted by open after both handlers exist. The resetter is given
     * monitorHandler and connectHandler, so running this earlier would pass it nulls.
     */
    private void initializeConnection() {
        wakeLock = DeviceUtils.acquireWakeLock(context, "SmartCameraClientConnection");
        // This object is passed as both the connection listener and the group listener.
        wifiConnector = new WifiResetConnector(context, connectParameters, this, this, p2pManager);
        wifiConnector.registerReceivers();
        // Only on these devices does a resetter exist. Without it, isConnected is false and
        // connect skips the reconnection timer.
        if (DeviceUtils.isCalampMdt()) {
            connectionResetter = new SmartCamConnectionResetter(this,
                    wifiConnector,
                    statusCache,
                    monitorHandler,
                    connectHandler);
        }
    }

    /**
     * Runs on the caller's thread and blocks through up to six connect sends. Any failure shuts
     * down the new SmartCam and calls cleanupConnection; success publishes it as activeConnection.
     */
    public void connect(DeviceInfo deviceInfo, String ipAddress) {
        // A second call while a session exists is ignored, so there is only ever one SmartCam at a
        // time.
        if (activeConnection != null) return;
        String deviceName = deviceInfo.deviceName;
        int defaultMode = SmartCam.DEFAULT_VALUE;

        // modelNo stays -1 for names that do not match, which makes the device count as legacy
        // below.
        int modelNo = -1;
        // The name must be "SC", optional digits, "_", then 14 or 15 digits at the end. For
        // "SC2031_123456789012345", substring(2, 6) gives "2031". For "SC_12345678901234", the
        // substring is empty, parseInt throws, the exception is logged and modelNo stays -1.
        if (deviceName.matches("(SC)([0-9]*_)([0-9]{14,15})$")) {
            try {
                modelNo = Integer.parseInt(deviceName.substring(2, deviceName.indexOf("_")));
            } catch (Exception e) {
                LMLogger.logStackTrace(e);
            }
        }
        // Example: modelNo 2031 is not legacy, while 1500 or the fallback -1 is.
        boolean legacy = modelNo < 2000;

        // Searches only the asset root for "smartcam.apk". If listing fails with an IOException,
        // the flag stays false.
        boolean smartCamFoundInAssets = false;
        try {
            for (String file : context.getAssets().list("")) {
                if (file.equals("smartcam.apk")) {
                    smartCamFoundInAssets = true;
                    break;
                }
            }
        } catch (IOException e) {
            // pass
        }
        // Legacy devices can only be handled when the SmartCam app is bundled in the assets.
        if (legacy && !smartCamFoundInAssets) {
            // The device name is added to ignoredDeviceNames and lastConnectedDevice is cleared
            // before cleanupConnection resets the connector.
            EventReporter.postCallback(new Callback.SmartCamUnsupportedEvent(deviceInfo.deviceName));
            wifiConnector.ignoredDeviceNames.add(deviceInfo.deviceName);
            wifiConnector.lastConnectedDevice = null;
            cleanupConnection();
            return;
        }

        // The probe targets the address given to this call on port 4545, whereas connectToGateway
        // probes cameraHost().
        ConnectionChecker.checkConnection(context, ipAddress, 4545);
        // Both branches test isConnected, which is true only while a resetter exists and reports
        // resetting.
        if (!isConnected()) {
            Objects.requireNonNull(statusCache);
            EventReporter.postDebugEvent(-2002);
        }
        if (isConnected()) {
            LMLogger.logWarning("SmartCameraImpl", "joined",
                    "Silently verifying!!");
        }

        // Example: modelNo 2031 gives 0, while 2028 or the fallback -1 gives 9823.
        int deviceType = modelNo >= 2029 ? 0 : 9823;
        SmartCam sl = new SmartCam(host, modelNo, ipAddress, this, deviceType);
        // Every event from this connection, whatever its code, goes to connectToGateway. That
        // method ends up cleaning up if this SmartCam is still the active one.
        sl.setCallback((event, data) -> handleConnectionEvent(sl, event, data));

        // The phone's wall clock goes in the request, and the camera's own time comes back in the
        // response; the time check further down compares them.
        Connect.Request connectRequest = new Connect.Request();
        connectRequest.currentTimeMillis = DeviceUtils.getWallClockMillis();
        connectRequest.timeZone = TimeZone.getDefault().getID();
        connectRequest.sdkVersion = "1.0.0-prerelease.2(71105)";
        connectRequest.runningTripRequestId = runningTripRequestId;
        connectRequest.apiVersion = SmartCamServerAndClient.SMARTCAM_AND_SDK_API_VERSION;
        connectRequest.deviceName = Build.MANUFACTURER + "_" + Build.MODEL;
        connectRequest.deviceOS = Build.VERSION.RELEASE;

        // Hawk credentials and region are sent only when cameraApiVersion is below 2026.
        if (sl.cameraApiVersion >= SmartCamServerAndClient.MINIMUM_API_VERSION_FOR_LIMITED_SMARTCAM_REQUEST) {
            // cameraApiVersion here is still the value set by the SmartCam constructor, before any
            // response exists.
            connectRequest.hawkId = null;
            connectRequest.hawkKey = null;
            connectRequest.regionId = null;
        } else {
            connectRequest.hawkId = PrefsStore.getHawkUsername(context);
            connectRequest.hawkKey = PrefsStore.getHawkPassword(context);
            connectRequest.regionId = PrefsStore.getInt(context, "region_id");
        }
        // The port is 0 when the SmartCam has no VPN server, and hasVPNServer is true only for a
        // positive bound port.
        VpnServer vpnServer = sl.vpnServer;
        connectRequest.vpnServerPort = vpnServer == null ? 0 : vpnServer.serverSocket.getLocalPort();
        connectRequest.hasVPNServer = connectRequest.vpnServerPort > 0;

        // When no APK is bundled, bundledSmartCamVersion keeps whatever value the request type
        // gives it by default.
        if (smartCamFoundInAssets) {
            connectRequest.bundledSmartCamVersion = SmartCamServerAndClient.SMARTCAM_AND_SDK_API_VERSION;
        }
        Connect.Response connectResponse = null;
        // Up to five attempts without a callback.
        for (int tries = 0; tries < 5; ++tries) {
            // A null reply counts as a failed attempt and the loop sends again right away, with no
            // delay.
            connectResponse = (Connect.Response) sl.sendMessage("connect", connectRequest, null);
            if (connectResponse != null) {
                break;
            }
        }
        // Last attempt passes the connection's callback.
        if (connectResponse == null) {
            connectResponse = (Connect.Response) sl.sendMessage("connect", connectRequest, sl.callback);
        }

        // After six null replies the SmartCam is shut down and the connector reset; this method
        // makes no further retry.
        if (connectResponse == null) {
            sl.shutdown();
            cleanupConnection();
            return;
        }

        // The response's deviceName is the camera's own report, not the Wi-Fi Direct name parsed
        // above.
        String name = connectResponse.deviceName;
        // Compatible when the name is null, empty or contains "MSCAM". Only legacy devices can be
        // refused here; a legacy camera replying "MSCAM1" stays, while one replying "X200" is
        // ignored from then on.
        boolean compatible = ((name == null) || (name.isEmpty())) || (name.contains("MSCAM"));
        if (legacy && !compatible) {
            LMLogger.getInstance(context).logError("SmartCameraImpl", "joined",
                    "Cannot connect to " + name  + " blacklisting the device" + deviceInfo.deviceName,
                    2, null);
            EventReporter.postCallback(new Callback.SmartCamUnsupportedEvent(deviceInfo.deviceName));
            wifiConnector.ignoredDeviceNames.add(deviceInfo.deviceName);
            wifiConnector.lastConnectedDevice = null;
            sl.shutdown();
            cleanupConnection();

            return;
        }
        // When the bundled APK is newer than the camera's reported apiVersion, the installer is
        // handed this SmartCam before it is shut down. This session is then dropped without being
        // published.
        if (compatible && smartCamFoundInAssets && (connectResponse.apiVersion < SmartCamServerAndClient.SMARTCAM_AND_SDK_API_VERSION)) {
            new SmartCamInstaller(context, statusCache).install(sl);
            sl.shutdown();
            cleanupConnection();
            return;
        }

        // The receivers and watchdog are built only after the handshake, and they need
        // monitorHandler, so open must have run.
        Handler handler = monitorHandler;
        sl.serverAddress = connectResponse.id;
        sl.cameraAppVersion = connectResponse.appVersion;
        // From here on cameraApiVersion holds the camera's reported apiVersion rather than the
        // value known from its name; fetchSimDetails compares it against 2030.
        sl.cameraApiVersion = connectResponse.apiVersion;
        sl.volume = connectResponse.volume;
        sl.maxVolume = connectResponse.maxVolume;
        sl.wifiName = connectResponse.wifiName;
        sl.statusRequest = connectResponse.currentStatus;
        sl.descriptor = connectResponse;
        sl.resources = new SmartCamReceiver(sl.appContext, handler, sl);
        sl.receiver = new DvrNotificationReceiver(sl.appContext, handler, sl);
        sl.worker = new SmartCamWatchdog(sl);
        // Publishing happens last so that other threads never see a SmartCam whose fields are
        // still being filled. The lock pairs with the clearing in resetState.
        synchronized (this) {
            activeConnection = sl;
        }

        // resetting is sampled after publishing. The analytics event is always finalized, but the
        // SmartCamConnectedEvent callback is skipped while a reset is in progress.
        SmartCamConnectionMonitor monitor = statusCache;
        boolean resetting = isConnected();
        Context monitorContext = monitor.context;
        Event.EventBuilder eventBuilder = new Event.EventBuilder(monitorContext, "SmartCamConnected");
        String cameraId = sl.serverAddress;
        if (cameraId != null) {
            eventBuilder.put("cameraId", cameraId);
        }
        String wifiName = sl.wifiName;
        if (wifiName != null) {
            eventBuilder.put("wifiName", wifiName);
        }
        String version = sl.cameraAppVersion;
        if (version != null) {
            eventBuilder.put("version", version);
        }
        // connectionTime is the wall clock minus the monitor's lastUpdateTime.
        eventBuilder.put("connectionTime", DeviceUtils.getWallClockMillis() - monitor.lastUpdateTime);
        EventReporter.finalizeEvent(monitorContext, eventBuilder);
        // The identifier is the reported imei when present, otherwise the camera's Wi-Fi name.
        if (!resetting) {
            String imei = sl.descriptor.imei;
            String identifier = imei == null ? sl.wifiName : imei;
            EventReporter.postCallback(new Callback.SmartCamConnectedEvent(identifier, sl.cameraAppVersion, sl.volume,
                    sl.maxVolume, sl.statusRequest.isSmartCamLTE, sl.statusRequest.isDirectUploadEnabled));
        }

        // timeGap is positive when the phone's clock is ahead of the camera's. A camera 90000 ms
        // off logs nothing; 300000 ms logs the first error; 7200000 ms logs both.
        long timeGap = DeviceUtils.getWallClockMillis() - connectResponse.currentTimeMillis;

        if (Math.abs(timeGap) > 120000L) {
            LMLogger.getInstance(context)
                    .logError("SmartCameraImpl", "checkTime",
                            "SmartCam seems to have Incorrect time:" + connectResponse.currentTimeMillis,
                            2, null);
            if (Math.abs(timeGap) > 3600000L) {
                LMLogger.getInstance(context)
                        .logError("SmartCameraImpl", "checkTime",
                                "This SmartCam and client have a time difference of:" + timeGap
                                        + "ms,  This might cause unknown issues, Please verify this!!!",
                                2, null);
            }
        }
        // Threads waiting on the resetter are woken, and any pending reset is replaced by one due
        // 600000 ms from now, so at most one reset is ever scheduled.
        if (connectionResetter != null) {
            SmartCamConnectionResetter resetter = connectionResetter;
            synchronized (resetter) {
                resetter.notifyAll();
            }
            LMLogger.logWarning("SmartCamConnectionResetter", "connected",
                    "Resetting connection in 600000");
            resetter.mainHandler.removeCallbacks(resetter.resetRunnable);
            resetter.mainHandler.postDelayed(resetter.resetRunnable, 600000L);
        }

        // The first status is handled later on the monitor thread through the same path as pushed
        // updates. It can therefore start a pending trip or preview.
        final Connect.Response response = connectResponse;
        monitorHandler.post(() -> handleConnectResponse(response));
    }

    /**
     * Disconnect from the SmartCam and
     * shut down the handlers.
     */
    @Override
    public void awaitCameraClose() throws InterruptedException {
        // Zero permits to start with: each of the two posted tasks releases one, and acquire(2)
        // returns only after both have run.
        final Semaphore semaphore = new Semaphore(0);
        long start = DeviceUtils.getWallClockMillis();
        try {
            connectHandler.getLooper().getThread().interrupt();
        } catch (Exception e) {
        }
        try {
            monitorHandler.getLooper().getThread().interrupt();
        } catch (Exception e) {
        }

        // Wi-Fi, lock and session teardown run on the monitor thread, while trip state is cleared
        // on the connect thread.
        monitorHandler.post(() -> releaseResources(semaphore));
        connectHandler.post(() -> clearTripState(semaphore));
        // Blocks the caller and throws InterruptedException if the caller is interrupted while
        // waiting.
        semaphore.acquire(2);

        // The loopers are quit only after both tasks have signalled, so neither task is dropped
        // from its queue.
        monitorHandler.getLooper().quit();
        connectHandler.getLooper().quit();
        Objects.requireNonNull(statusCache);
        EventReporter.postCallback(new Callback.SmartCamConnectionClosedEvent());
        LMLogger.getInstance(context).logMessage("SmartCameraImpl", "handlerClose",
                "LMHandler blocked for:" + (DeviceUtils.getWallClockMillis() - start),
                2 );
    }

    /**
     * Clearing both fields stops status updates from restarting a trip or the preview after close;
     * the semaphore release lets awaitCameraClose continue.
     */
    private void clearTripState(Semaphore semaphore) {
        tripStartParameters = null;
        previewRequested = false;
        semaphore.release();
    }

    /**
     * True whenever a handshake has completed and resetState has not yet run, regardless of the
     * resetter.
     */
    public boolean isSmartCamConnected() {
        return activeConnection != null;
    }

    /**
     * Reflects the resetter's resetting flag, not whether a session exists. It is always false
     * when no resetter was created.
     */
    public final boolean isConnected() {
        return connectionResetter != null && connectionResetter.resetting;
    }

    @Override
    public void refreshAssetConfig(RefreshConfigSmartCamCallback refreshConfigSmartCamCallback) {
        // The result comes back later through the callback, from runRefreshAssetConfig on the
        // monitor thread.
        monitorHandler.post(()->
                runRefreshAssetConfig(refreshConfigSmartCamCallback));
    }

    /**
     * The identity check means an event from an older, replaced SmartCam does not tear down the
     * current session.
     */
    private void onConnectionClosed(SmartCam smartCam) {
        if (activeConnection == smartCam) {
            cleanupConnection();
        }
    }

    /**
     * Can be called from any thread. It shuts the session down before clearing the reference.
     * runningTripRequestId is left unchanged, so it is sent with the next connect.
     */
    public void resetState() {
        SmartCam smartCam = activeConnection;
        if (smartCam != null) {
            smartCam.shutdown();
        }

        synchronized (this) {
            activeConnection = null;
        }
        // Cancels only the scheduled reset runnable; threads waiting on the resetter are not woken
        // here.
        SmartCamConnectionResetter resetter = connectionResetter;
        if (resetter != null) {
            LMLogger.logWarning("SmartCamConnectionResetter", "disconnected",
                    "Cancelling any previous reconnection requests");
            resetter.mainHandler.removeCallbacks(resetter.resetRunnable);
        }
    }

    /**
     * Does nothing once the camera is closed. Otherwise it tells the monitor, ends the session and
     * resets the connector so another connection can be attempted.
     */
    public final void cleanupConnection() {
        if (closed) {
            return;
        }
        SmartCamConnectionMonitor monitor = statusCache;
        SmartCam smartCam = activeConnection;
        Objects.requireNonNull(monitor);
        // onConnectionLost is called only when a session actually existed, so repeated cleanups
        // report a single loss.
        if (smartCam != null) {
            monitor.onConnectionLost();
        }
        resetState();
        // The null check matters because connect failures can reach here before
        // initializeConnection has set wifiConnector.
        ConnectorWifiDirect connector = wifiConnector;
        if (connector != null) {
            connector.reset();
        }
    }

    /**
     * Called from the SmartCam callback on whatever thread raised the event. The probe runs there,
     * and the cleanup decision is posted to the connect thread.
     */
    public final void connectToGateway(SmartCam smartCam) {
        if (closed) {
            return;
        }

        // The probe uses cameraHost() on port 4545, not the address the session was opened with.
        ConnectionChecker.checkConnection(context, cameraHost(), 4545);
        connectHandler.post(() -> onConnectionClosed(smartCam));
    }

    /**
     * Runs on the MainHandler thread and only hops on to the monitor thread.
     */
    private void captureVideoOnHandler(long requestId, CaptureEventVideoRequest request,
                                       @Nullable RequestToSmartCamCallback callback) {
        captureVideoWithCallback(requestId, request, callback);
    }

    /**
     * The apply and captureEventVideo paths both end here. Building the request on the caller's
     * thread fixes requestId before the task is queued.
     */
    public final void captureVideoWithCallback(long requestId,
                                          CaptureEventVideoRequest request,
                                          @Nullable RequestToSmartCamCallback callback) {
        CaptureVideo2.Request body = new CaptureVideo2.Request();
        body.captureEventVideoRequest = request;
        body.requestId = requestId;
        monitorHandler.post(() -> runCaptureVideo(callback, body));
    }

    private void captureStillOnHandler(CaptureImageRequest request,
                                       long requestId,
                                       @Nullable RequestToSmartCamCallback callback) {
        captureStillWithCallback(request, requestId, callback);
    }

    public final void captureStillWithCallback(CaptureImageRequest captureImageRequest,
                                          long requestId,
                                          @Nullable RequestToSmartCamCallback callback) {
        CaptureImage.Request captureImageRequest1 = new CaptureImage.Request();
        captureImageRequest1.captureImageRequest = captureImageRequest;
        captureImageRequest1.requestId = requestId;
        monitorHandler.post(() -> runCaptureImage(callback, captureImageRequest1));
    }

    /**
     * Runs on the monitor thread. The request is saved before startPreview, so if no session
     * exists yet, a later status update with a running trip starts the preview.
     */
    private void setPreviewSurface(SurfaceView previewSurface, LivePreviewCallback livePreviewCallback) {
        previewRequested = true;
        this.previewSurface = previewSurface;
        previewCallback = livePreviewCallback;
        startPreview();
    }

    /**
     * Fields are copied into locals first because other threads may change them. Locking on the
     * SmartCam keeps this check-and-create from racing with other code that locks the same object.
     */
    public final void startPreview() {
        SmartCam smartCam = activeConnection;
        if (smartCam != null) {
            SurfaceView surface = previewSurface;
            LivePreviewCallback callback = previewCallback;
            ThrowableReporter reporter = p2pManager;
            synchronized (smartCam) {
                // Only one preview processor per connection.
                if (!smartCam.closed && smartCam.processor == null) {
                    // For a session that is closed or already has a processor, nothing happens, so
                    // repeated calls from status updates are harmless.
                    smartCam.processor = new SccLivePreview(smartCam.appContext, surface, callback,
                            smartCam.sender, reporter);
                    smartCam.processor.startPreview(smartCam);
                }
            }
        }
    }

    /**
     * Clearing previewRequested first keeps a later status update from starting a new preview
     * after this one stops.
     */
    private void stopPreview() {
        previewRequested = false;
        previewSurface = null;
        previewCallback = null;
        SmartCam smartCam = activeConnection;
        if (smartCam != null) {
            smartCam.stopProcessor();
        }
    }

    @Override
    public void applyEventVideoCapture(long requestId, CaptureEventVideoRequest request) {
        // Skips MainHandler and passes no callback, so notifyFinished only logs the outcome.
        captureVideoWithCallback(requestId, request, null);
    }

    @Override
    public long captureEventVideo(CaptureEventVideoRequest request,
                                  RequestToSmartCamCallback callback) {
        DeviceUtils.checkNotNull(request, "request cannot be null");
        // The id is returned before the capture runs, and the result arrives later through the
        // callback. The task goes through the static MainHandler and then this camera's
        // monitorHandler.
        long requestId = SystemClock.elapsedRealtimeNanos();
        logger.logMessage("SmartCameraImpl", "captureEventVideo(request,callback)",
                "requestId=" + requestId,
                2);
        Runnable task = () -> captureVideoOnHandler(requestId, request, callback);
        // Posting is done while holding the MainHandler class lock, the same lock used by
        // captureImage, generateEventVideo and startTrip.
        synchronized (MainHandler.class) {
            MainHandler.getHandler().post(task);
        }
        return requestId;
    }

    @Override
    public void applyImageCapture(CaptureImageRequest request, long l) {
        // Like applyEventVideoCapture, this goes straight to the monitor thread with no callback.
        captureStillWithCallback(request, l, null);
    }

    @Override
    public long captureImage(CaptureImageRequest request,
                             final RequestToSmartCamCallback callback) {
        // Unlike captureEventVideo and generateEventVideo, the request is not checked for null
        // before it is queued.
        long requestId = SystemClock.elapsedRealtimeNanos();
        logger.logMessage("SmartCameraImpl", "captureImage(request,callback)",
                "requestId=" + requestId,
                2);
        final Runnable task2 = () -> captureStillOnHandler(request, requestId, callback);
        synchronized (MainHandler.class) {
            Handler monitorHandler = MainHandler.getHandler();
            monitorHandler.post(task2);
        }
        return requestId;
    }

    @Override
    public void getSIMDetails(final Consumer<SIMDetails> simDetailsConsumer) {
        // The consumer is called on the monitor thread, and may receive null when there is no
        // session or no details.
        monitorHandler.post(() -> fetchSimDetails(simDetailsConsumer));
    }

    @Override
    public void applyGenerateEventVideo(long l, CaptureEventVideoRequest request) {
        // Posts straight to the monitor thread, with no callback and no MainHandler hop.
        postGenerateVideo(l, request, null);
    }

    @Override
    public long generateEventVideo(CaptureEventVideoRequest request, RequestToSmartCamCallback callback) {
        DeviceUtils.checkNotNull(request, "request cannot be null");
        // The id is returned at once, and the outcome arrives through the callback after two hops:
        // MainHandler, then monitorHandler.
        long requestId = SystemClock.elapsedRealtimeNanos();
        logger.logMessage("SmartCameraImpl", "generateEventVideo(request,callback)",
                "requestId=" + requestId,
                2);
        Runnable task = () -> generateVideoWithCallback(requestId, request, callback);
        synchronized (MainHandler.class) {
            MainHandler.getHandler().post(task);
        }
        return requestId;
    }

    /**
     * Runs on the MainHandler thread and forwards the work to the monitor thread.
     */
    private void generateVideoWithCallback(long requestId,
                                           CaptureEventVideoRequest request,
                                           RequestToSmartCamCallback callback) {
        postGenerateVideo(requestId, request, callback);
    }

    @Override
    public void modifyAPN(@Nullable List<APNConfig> list, @Nullable List<APNConfig> list1, @Nullable APNConfig preferred, @Nullable RequestToSmartCamCallback callback) {
        // Any of the four arguments may be null; applyApnChanges refuses the request when there is
        // nothing to send.
        monitorHandler.post(() -> applyApnChanges(list, list1, preferred, callback));
    }

    @Override
    public String assetCameraType() {
        // A fixed value that depends neither on the connection nor on the camera's reply.
        return "RIDECAM_PLUS";
    }

    @Override
    public void sendData(JSONObject payload, @Nullable Consumer<DeviceCamTransferData.Response> callback) {
        // The result is delivered from the monitor thread through the consumer.
        monitorHandler.post(() -> sendDataTransfer(payload, callback));
    }

    /**
     * The consumer gets true when a session and a payload exist and the camera replies, and false
     * otherwise. A null consumer is allowed.
     */
    private void sendDataTransfer(JSONObject payload,
                                  Consumer<DeviceCamTransferData.Response> dataTransferConsumer) {
        SmartCam smartCam = activeConnection;
        if (smartCam != null && payload != null) {
            DataTransfer.Response transferResponse =
                    (DataTransfer.Response) smartCam.sendMessage(
                            "dataTransfer",
                            new DataTransfer.Request(payload, DeviceUtils.getWallClockMillis()),
                            null);
            if (dataTransferConsumer != null) {
                // Success means only that some reply object arrived; none of its content is
                // checked.
                dataTransferConsumer.accept(new DeviceCamTransferData.Response(DeviceUtils.getWallClockMillis(),
                        transferResponse != null));
            }
        } else {
            if (dataTransferConsumer != null) {
                dataTransferConsumer.accept(new DeviceCamTransferData.Response(DeviceUtils.getWallClockMillis(), false));
            }
        }
    }

    /**
     * Failure codes passed on: 0 when there is no session or no running trip, -111 when the camera
     * gives no reply, and otherwise the camera's own errorCode. The callback may be null.
     */
    private void runRefreshAssetConfig(RefreshConfigSmartCamCallback refreshConfigSmartCamCallback) {
        SmartCam sl = activeConnection;
        LMLogger.getInstance(context).logMessage("SmartCameraImpl", "refreshAssetConfig",
                "API called",
                2 );

        // Needs a running trip on the camera, judged by the last status stored in statusRequest.
        if (sl == null || sl.statusRequest.runningTripId == null) {
            LMLogger.getInstance(context).logMessage("SmartCameraImpl", "refreshAssetConfig",
                    "SMART_CAM_NOT_CONNECTED",
                    2 );

            if (refreshConfigSmartCamCallback != null) {
                refreshConfigSmartCamCallback.onConfigUpdateFailed(0);
            }
            return;
        }
        String assetId = PrefsStore.getAssetId(context);
        String fleetId = PrefsStore.getFleetId(context);
        RefreshAssetConfig.Response refreshConfigResponse =
                (RefreshAssetConfig.Response) sl.sendMessage(
                    "refreshAssetConfig",
                    new RefreshAssetConfig.Request(assetId, fleetId),
                    sl.callback);

        Objects.toString(refreshConfigResponse);
        // A null reply is logged and reported, and the camera's answer is not waited for again.
        if (refreshConfigResponse == null) {
            LMLogger.getInstance(context).logError("SmartCameraImpl", "refreshAssetConfig",
                    "refresh failed, response : null",
                    2, null);

            if (refreshConfigSmartCamCallback != null) {
                refreshConfigSmartCamCallback.onConfigUpdateFailed(-111);
            }
            return;
        }
        LMLogger.getInstance(context).logMessage("SmartCameraImpl", "refreshAssetConfig",
                "refresh complete, isConfigUpdated: " + refreshConfigResponse.isConfigUpdated +
                        ", errorCode: " + refreshConfigResponse.errorCode,
                2);

        // Without a callback the result is only logged.
        if (refreshConfigSmartCamCallback == null) {
            return;
        }

        if (refreshConfigResponse.isConfigUpdated) {
            refreshConfigSmartCamCallback.onConfigUpdated();
        } else {
            refreshConfigSmartCamCallback.onConfigUpdateFailed(
                    refreshConfigResponse.errorCode);
        }
    }

    /**
     * The lists may be any List; they are copied before conversion. The request is refused when
     * there is no session or there is nothing to add, delete or prefer.
     */
    private void applyApnChanges(List list,
                                 List list1,
                                 APNConfig config,
                                 RequestToSmartCamCallback callback) {
        // Example: both lists empty and no preferred entry means the request is refused with false
        // and nothing is sent.
        SmartCam smartCam = activeConnection;
        if (smartCam == null || (DeviceUtils.isNullOrEmpty(list) && DeviceUtils.isNullOrEmpty(list1)
                && config == null)) {
            notifyFinished(callback, false);
            return;
        }
        // The "type" field is set to 718 and sent through the generic dataTransfer message, the
        // same one sendData uses.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 718);
            if (!DeviceUtils.isNullOrEmpty(list)) {
                jsonObject.put("apn_list_add",
                        apnListToJson(new ArrayList<APNConfig>(list)));
            }

            if (!DeviceUtils.isNullOrEmpty(list1)) {
                jsonObject.put("apn_list_del",
                        apnListToJson(new ArrayList<APNConfig>(list1)));
            }

            if (config != null) {
                // The preferred entry goes as its toString() text, the same form used for each
                // list element.
                jsonObject.put("apn_preferred", config.toString());
            }
            DataTransfer.Response transferResponse =
                    (DataTransfer.Response) smartCam.sendMessage("dataTransfer",
                            new DataTransfer.Request(jsonObject, DeviceUtils.getWallClockMillis()),
                            null);
            // Reports true as soon as any reply arrives, whatever its content.
            notifyFinished(callback, (transferResponse != null));
        } catch (JSONException e) {
            e.getMessage();
        }

    }

    /**
     * Returns the JSON array serialized as a string, so the payload fields hold text, not nested
     * arrays.
     */
    public final String apnListToJson(@Nullable ArrayList<APNConfig> apnList) {
        // Null or empty input gives null; the callers only call this for non-empty lists.
        if (apnList == null || apnList.size() < 1) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (APNConfig config : apnList) {
            if (config != null) {
                // Null entries are skipped, so [A, null, B] becomes an array of two strings.
                jsonArray.put(config.toString());
            }
        }
        return jsonArray.toString();
    }


    @Override
    public void stopRecording() {
        // Runs stopPreview on the monitor thread; it does not touch trip monitoring.
        monitorHandler.post(this::stopPreview);
    }

    @Override
    public MonitoringStartResult startTrip(TripStartParametersBuilder tripStartParameters) {
        // The result is built at once with the request id and code 0, before any message is sent,
        // so it cannot show whether the camera accepted the trip.
        MonitoringStartResult result = new MonitoringStartResult(tripStartParameters.requestId, 0);
        Runnable task = () -> startTripMonitoring(tripStartParameters);
        synchronized (MainHandler.class) {
            MainHandler.getHandler().post(task);
        }
        return result;
    }

    public void open() {
        // Each call creates two new threads. Both handler fields must be set before
        // initializeConnection runs, because the resetter captures them.
        final HandlerThread worker = new HandlerThread("SCC_Monitor");
        worker.start();
        this.monitorHandler = new Handler(worker.getLooper());
        final HandlerThread connectHandlerThread = new HandlerThread("ConnectHandler");
        connectHandlerThread.start();
        this.connectHandler = new Handler(connectHandlerThread.getLooper());
        // initializeConnection runs asynchronously, so wifiConnector may still be null for a short
        // time after open returns.
        connectHandler.post(this::initializeConnection);
    }

    @Override
    public void stopTrip() {
        // Runs after any trip start already queued on the monitor thread.
        monitorHandler.post(this::stopTripMonitoring);
    }

    @Override
    public void applyVehicleMoving(boolean isMoving) {
        // The vehicle configuration sent comes from PrefsStore on the monitor thread.
        monitorHandler.post(this::updateVehicleConfiguration);
    }

    @Override
    public void applyExternalGPS(byte gpsState,
                                 double latitude,
                                 double longitude,
                                 double bearing,
                                 float speed,
                                 float altitude,
                                 int accuracy) {
        // Values are clamped before posting. Example: latitude 95.0 becomes 89.0, longitude -200.0
        // becomes -180.0, and bearing 400.0 becomes 360.0.
        latitude = Math.max(-89.0, Math.min(89.0, latitude));
        longitude = Math.max(-180.0, Math.min(180.0, longitude));
        bearing = Math.max(0.0, Math.min(360.0, bearing));
        // Final copies are needed because the lambda cannot capture the reassigned parameters.
        final double finalLatitude = latitude;
        final double finalLongitude = longitude;
        final double finalBearing = bearing;
        monitorHandler.post(() -> applyExternalGps(finalLatitude, finalLongitude, gpsState, finalBearing, speed, altitude, accuracy));
    }

    @Override
    public void applyCalibration(@NonNull SurfaceView previewSurface,
                                 @Nullable LivePreviewCallback livePreviewCallback) {
        // The preview surface and callback are stored on the monitor thread, and the preview
        // starts as soon as a session exists.
        monitorHandler.post(() -> setPreviewSurface(previewSurface, livePreviewCallback));
    }

    /**
     * Runs on the monitor thread during awaitCameraClose. It undoes what the connector and
     * initializeConnection set up and releases the permit only at the end.
     */
    private void releaseResources(Semaphore semaphore) {
        WifiResetConnector connector = wifiConnector;
        // Marking the connector closed comes before any of the other undo steps.
        connector.closed = true;
        // Only the step matching the current state runs: stop discovery, cancel a pending connect,
        // or remove the formed group.
        if (connector.state == ConnectorWifiDirect.State.SCANNING) {
            connector.p2pManager.stopPeerDiscovery(connector.p2pChannel, new WifiP2pActionListener(connector));
        } else if (connector.state == ConnectorWifiDirect.State.CONNECTING) {
            connector.p2pManager.cancelConnect(connector.p2pChannel, new WifiP2pNoopListener(connector));
        } else if (connector.state == ConnectorWifiDirect.State.CONNECTED) {
            connector.p2pManager.removeGroup(connector.p2pChannel, new WifiP2pNoopListener(connector));
        }
        // Restores the Wi-Fi enabled state the connector recorded in wifiWasEnabled.
        connector.wifiManager.setWifiEnabled(connector.wifiWasEnabled);
        connector.handler.removeCallbacks(connector.rescanTask);
        ConnectorWifiDirect.WifiP2pBroadcastReceiver receiver = connector.wifiP2pReceiver;
        if (receiver != null) {
            // Cleared so that a second release does not unregister it again and throw.
            connector.wifiP2pReceiver = null;
            connector.context.unregisterReceiver(receiver);
        }
        WifiManager.WifiLock wifiLock = connector.wifiLock;
        if (wifiLock != null && wifiLock.isHeld()) {
            connector.wifiLock.release();
        }
        // The lock is static on ConnectorWifiDirect, so it is shared with any other connector
        // instance.
        ConnectorWifiDirect.connectionLock.release();
        // Re-enable the saved networks; only the previously active one may take over.
        for (WifiConfiguration configuration : connector.savedNetworks) {
            // disableOthers is true only for the network that was active before, so that network
            // alone may take back the connection.
            WifiInfo connectionInfo = connector.connectionInfo;
            boolean disableOthers = connectionInfo != null
                    && connectionInfo.getNetworkId() == configuration.networkId;
            connector.wifiManager.enableNetwork(configuration.networkId, disableOthers);
        }
        // This balances the wake lock acquired in initializeConnection.
        DeviceUtils.releaseWakeLock(wakeLock);
        resetState();
        SmartCamConnectionResetter resetter = connectionResetter;
        // Setting cancelled before notifyAll lets waiting resetter threads see the cancellation
        // once they wake.
        if (resetter != null) {
            resetter.cancelled = true;
            synchronized (resetter) {
                resetter.notifyAll();
            }
        }
        // Released last so that awaitCameraClose cannot quit this looper while teardown is still
        // running.
        semaphore.release();
    }

    /**
     * Runs on the monitor thread. If no session exists or the camera cannot run a trip yet, the
     * stored parameters wait for a later status update to retry.
     */
    private void setTripParameters(TripStartParametersBuilder tripStartParameters) {
        this.tripStartParameters = tripStartParameters;
        requestStartMonitoring(activeConnection);
    }

    /**
     * Clearing the parameters first keeps the next status update from starting monitoring again.
     */
    private void stopTripMonitoring() {
        tripStartParameters = null;
        SmartCam smartCam = activeConnection;
        if (smartCam != null) {
            String requestId = runningTripRequestId;
            // A stop request is sent only for a trip this client started. runningTripRequestId is
            // cleared after the send whether or not a reply arrived.
            if (requestId != null) {
                StopMonitoring.Response response = (StopMonitoring.Response) smartCam.sendMessage(
                        "stopMonitoring",
                        new StopMonitoring.Request(requestId),
                        smartCam.callback);
                runningTripRequestId = null;
            }
        }
    }

    /**
     * Sends startMonitoring2 at most once per trip: it gives up when the camera is closed, there
     * are no parameters, there is no session, or a trip id is already held.
     */
    public final void requestStartMonitoring(SmartCam smartCamLink) {
        if (closed || tripStartParameters == null
                || smartCamLink == null
                || runningTripRequestId != null) {
            return;
        }
        // canRunTrip comes from the last status received, either from connect or a later push.
        boolean runTrip = smartCamLink.statusRequest.canRunTrip;
        if (!runTrip) {
            return;
        }

        StartMonitoring2.Request request = new StartMonitoring2.Request(tripStartParameters);
        LMLogger.getInstance(context).logMessage("SmartCameraImpl", "requestStartMonitoring",
                "Requesting start monitoring:" + request.tripStartParametersBuilder.requestId,
                2);
        // A synchronous send on the calling thread, which is the monitor thread in every path
        // shown.
        StartMonitoring2.Response startMonitoringResponse =
                (StartMonitoring2.Response) smartCamLink.sendMessage("startMonitoring2", request,
                        smartCamLink.callback);
        LMLogger.getInstance(context).logMessage("SmartCameraImpl", "requestStartMonitoring",
                "StartMonitoring response:" + startMonitoringResponse,
                2);

        // On a null reply the id stays null, so the next status update with canRunTrip tries
        // again. Example: no reply leaves null; a reply carrying "T1" stores "T1".
        if (startMonitoringResponse != null) {
            String currentRequestId = this.runningTripRequestId;
            if (currentRequestId == null
                    || !currentRequestId.equals(startMonitoringResponse.tripRequestId)) {
                runningTripRequestId = startMonitoringResponse.tripRequestId;
            }
        }
    }

    private void fetchSimDetails(final Consumer<SIMDetails> detailsConsumer) {
        // Uses the session's reported apiVersion to decide whether the camera understands
        // getSIMDetails.
        SmartCam sl = activeConnection;
        SIMDetails simDetails = null;

        // With no session, a present consumer still gets an answer (null) rather than being
        // dropped.
        if (sl == null && detailsConsumer != null) {
            detailsConsumer.accept(null);
            return;
        }

        // Only a null consumer reaches this point, since a null session with a consumer has
        // already returned.
        if (sl == null || detailsConsumer == null) {
            logger.logMessage("SmartCameraImpl", "getSIMDetails",
                    "Rejecting request as either smartCam or " +
                            "SIMDetails Consumer is null.", 3);
            return;
        }

        // Below GET_SIM_DETAILS_START_VERSION nothing is sent and the consumer receives null.
        if (sl.cameraApiVersion >= SmartCamServerAndClient.GET_SIM_DETAILS_START_VERSION) {
            GetSIMDetails.Response simDetailsResponse = (GetSIMDetails.Response) sl.sendMessage("getSIMDetails",
                    new GetSIMDetails.Request(DeviceUtils.getWallClockMillis()), sl.callback);
            if (simDetailsResponse == null) {
                LMLogger.getInstance(context).logError("SmartCameraImpl", "getSIMDetails",
                        "Request failed, response : null", 2, null);
            } else {
                simDetails = simDetailsResponse.simDetails;
            }
        } else {
            logger.logMessage("SmartCameraImpl", "getSIMDetails", "To be implemented yet.", 3);
        }

        // The consumer also gets null when the camera does not reply.
        detailsConsumer.accept(simDetails);
    }

    /**
     * The caller waits until the monitor thread has produced the response through BlockingValue.
     * The result is null when there is no session.
     */
    public CurrentStatus.Response getCurrentStatus(CurrentStatus.Request request) {
        BlockingValue<CurrentStatus.Response> blockData = new BlockingValue<>();
        monitorHandler.post(() -> handleCurrentStatusAsync(request, blockData));
        return blockData.get();
    }

    private void handleCurrentStatusAsync(CurrentStatus.Request request,
                                          BlockingValue<CurrentStatus.Response> blockData) {
        blockData.set(handleCurrentStatusChanged(request));
    }

    /**
     * The stored statusRequest drives other methods: runningTripId gates the capture and generate
     * tasks and refreshAssetConfig, while canRunTrip gates requestStartMonitoring.
     */
    public final CurrentStatus.Response handleCurrentStatusChanged(CurrentStatus.Request request) {
        SmartCam sl = activeConnection;
        if (sl == null) {
            return null;
        }
        // Storing the request replaces the previous status whole, so fields absent from this push
        // are lost.
        sl.statusRequest = request;
        LMLogger.getInstance( context)
                .logMessage("SmartCameraImpl", "handlerOnCurrentStatusChanged",
                        "CurrentStatus:" + request, 2);
        SmartCamConnectionMonitor monitor = statusCache;
        Objects.requireNonNull(monitor);
        // Each callback event is only posted when it differs from the last one sent.
        Callback.SmartCamCurrentStatusChangedEvent statusEvent = new Callback.SmartCamCurrentStatusChangedEvent(
                request.ignitionOn, request.powerPlugged, request.canRunTrip, request.isShuttingDown,
                request.pendingTrips, request.pendingFiles, request.runningTripId,
                request.provisionedDeviceDetails, request.driverIdSource, request.ridecamPlusPlan);
        // Equality with the monitor's cached event decides whether to post, so sending the same
        // status twice posts nothing the second time.
        if (!statusEvent.equals(monitor.currentStatus)) {
            EventReporter.postCallback(statusEvent);
            monitor.currentStatus = statusEvent;
        }
        // Missing fleet or driver details become null fields, and that null-filled event is still
        // compared and posted like any other.
        FleetDetails fleetDetails = request.fleetDetails;
        DriverDetails driverDetails = request.driverDetails;
        String fleetId;
        String assetId;
        if (fleetDetails != null) {
            fleetId = fleetDetails.fleetId;
            assetId = fleetDetails.assetId;
        } else {
            assetId = null;
            fleetId = null;
        }
        String driverId;
        String driverName;
        if (driverDetails != null) {
            driverId = driverDetails.driverId;
            driverName = driverDetails.driverName;
        } else {
            driverName = null;
            driverId = null;
        }
        Callback.SmartCamAccountInfoEvent accountEvent = new Callback.SmartCamAccountInfoEvent(fleetId, assetId,
                driverId, driverName);
        if (!accountEvent.equals(monitor.accountInfo)) {
            EventReporter.postCallback(accountEvent);
            monitor.accountInfo = accountEvent;
        }
        // The LTE event is only built when simState is present; an absent simState leaves the
        // cached LTE event unchanged.
        SimState simState = request.simState;
        if (simState != null) {
            Callback.SmartCamLteConnectivityChangedEvent lteEvent = new Callback.SmartCamLteConnectivityChangedEvent(
                    simState.state, simState.signalStrength, simState.downstreamBandwidthKbps,
                    simState.upstreamBandwidthKbps);
            if (!lteEvent.equals(monitor.lteStatus)) {
                EventReporter.postCallback(lteEvent);
                monitor.lteStatus = lteEvent;
            }
        }
        // The debug code is -350 when the camera reports a running trip and -351 otherwise, and it
        // is posted only when it changes.
        int tripState;
        if (request.runningTripId != null) {
            tripState = -350;
        } else {
            tripState = -351;
        }
        if (tripState != monitor.lastErrorCode) {
            EventReporter.postDebugEvent(tripState);
            monitor.lastErrorCode = tripState;
        }
        // Example: this client holds "T1" but the camera reports null or "T2", so the local id is
        // cleared. That lets the check below start monitoring again.
        if (!Objects.equals(runningTripRequestId, request.runningTripRequestId)) {
            runningTripRequestId = null;
        }
        // Monitoring is restarted only when the camera can run a trip, parameters are waiting and
        // no trip id is held.
        boolean reportTripRunning =
                request.canRunTrip
                && tripStartParameters != null
                && runningTripRequestId == null;
        if (reportTripRunning) {
            requestStartMonitoring(activeConnection);
        }

        // Called on every status update with a running trip while a preview is requested; the
        // guard in startPreview keeps repeated calls from creating a second processor.
        if (request.runningTripId != null && previewRequested) {
            startPreview();
        }

        // The reply is always a success response once a session exists.
        return new CurrentStatus.Response(true);
    }

    /**
     * event and packetId are not inspected: every callback from the session triggers the same
     * probe-and-cleanup path.
     */
    private void handleConnectionEvent(SmartCam smartCam, int event, String packetId) {
        connectToGateway(smartCam);
    }

    /**
     * Runs on the monitor thread after connect has returned.
     */
    private void handleConnectResponse(Connect.Response connectResponse) {
        handleCurrentStatusChanged(connectResponse.currentStatus);
    }

    /**
     * Runs on the monitor thread with values already clamped by applyExternalGPS.
     */
    private void applyExternalGps(double latitude, double longitude, byte gpsState, double bearing, float speed, float altitude, int accuracy) {
        final SmartCam connectedSmartCam = activeConnection;
        if (connectedSmartCam == null) {
            return;
        }
        // A fix with latitude or longitude exactly 0.0 is not sent; for example, (0.0, 10.0) is
        // dropped.
        if (latitude != 0.0 && longitude != 0.0) {
            UpdateGPS.Response response = (UpdateGPS.Response) connectedSmartCam.sendMessage(
                    "updateGPS",
                    new UpdateGPS.Request(
                            gpsState,
                            latitude,
                            longitude,
                            bearing,
                            speed,
                            altitude,
                            accuracy),
                    connectedSmartCam.callback);
        }
    }

    /**
     * Does nothing without a session; otherwise it sends the stored sign module and metrics with
     * the flag set to true.
     */
    public final void updateVehicleConfiguration() {
        SmartCam sl = activeConnection;
        if (sl == null) {
            return;
        }
        // Both values are read from preferences on each call, so a change to them is picked up by
        // the next update.
        int smartCamSignModule = PrefsStore.getSignModule(context);
        int smartCamMetrics = PrefsStore.getMetrics(context);
        Object lock = DallaDex.lock;

        UpdateVehicleConfiguration.Response updateConfigurationResponse
                = (UpdateVehicleConfiguration.Response) sl.sendMessage(
                    "updateVehicleConfiguration",
                    new UpdateVehicleConfiguration
                            .Request(
                        smartCamSignModule,
                        smartCamMetrics,
                        true),
                    sl.callback);
    }

    /**
     * Runs on the monitor thread. The camera is only asked when the last status shows a running
     * trip.
     */
    private void runCaptureVideo(RequestToSmartCamCallback callback, CaptureVideo2.Request request) {
        SmartCam activeConnection = this.activeConnection;
        // Success is false without a session or a running trip, and otherwise true only if the
        // camera replies.
        boolean success = (activeConnection != null)
                && (activeConnection.statusRequest.runningTripId != null);
        if (success) {
            success = (activeConnection.sendMessage("captureVideo2", request, activeConnection.callback) != null);
        }
        notifyFinished(callback, success);
    }

    /**
     * Called from the monitor thread. The outcome is always logged, but the callback itself runs
     * on DeviceUtils.mainHandler.
     */
    public final void notifyFinished(@Nullable RequestToSmartCamCallback callback,
                                   boolean success) {
        logger.logMessage("SmartCameraImpl", "sendFinishedStatus", "status=" + success,
                2);
        // A null callback ends here, after logging; this is the apply* paths.
        if (callback == null) {
            return;
        }
        Runnable finishedTask = () -> invokeFinished(callback, success);
        // The callback is queued, not called directly, so it runs after this monitor task has
        // finished.
        DeviceUtils.mainHandler.post(finishedTask);
    }

    /**
     * Runs on the main handler's thread, posted by notifyFinished.
     */
    public static void invokeFinished(RequestToSmartCamCallback callback, boolean status) {
        callback.onFinished(status);
    }


    /**
     * Same gating as runCaptureVideo: no session or no running trip means false with no message
     * sent.
     */
    private void runCaptureImage(RequestToSmartCamCallback callback, CaptureImage.Request request) {
        SmartCam sl = activeConnection;
        boolean imageRequested = sl != null && sl.statusRequest.runningTripId != null;
        CaptureImage.Response response = null;
        if (imageRequested) {
            response = (CaptureImage.Response) sl.sendMessage("captureImage", request, sl.callback);
        }
        notifyFinished(callback, response != null);
    }

    /**
     * Same gating as the capture tasks: the running trip id from the last status must be present.
     */
    private void runGenerateVideo(RequestToSmartCamCallback callback, GenerateVideo.Request request) {
        SmartCam sl = activeConnection;
        boolean videoRequested = sl != null && sl.statusRequest.runningTripId != null;
        GenerateVideo.Response response = null;
        if (videoRequested) {
            response = (GenerateVideo.Response) sl.sendMessage("generateVideo", request, sl.callback);
        }
        notifyFinished(callback, response != null);
    }

    /**
     * Builds the request on the caller's thread and runs the send on the monitor thread.
     */
    public final void postGenerateVideo(long l, CaptureEventVideoRequest captureEventVideoRequest, RequestToSmartCamCallback callback) {
        GenerateVideo.Request generateVideoRequest = new GenerateVideo.Request();
        generateVideoRequest.captureEventVideoRequest = captureEventVideoRequest;
        generateVideoRequest.requestId = l;
        monitorHandler.post(() -> runGenerateVideo(callback, generateVideoRequest));
    }

    /**
     * Runs on the MainHandler thread and hands the parameters on to the monitor thread, where
     * setTripParameters stores them.
     */
    private void startTripMonitoring(TripStartParametersBuilder tripStartParametersBuilder) {
        monitorHandler.post(() -> setTripParameters(tripStartParametersBuilder));
    }

    // Static entry points for the posted task classes (DispatchTask, DispatchRunnable4,
    // DeferredTask, TaskRunnable2, TripStartTask, SemaphoreRunnable).

    public static void invokeApplyApnChanges(SmartCameraImpl camera, List list, List list1,
                                             APNConfig config, RequestToSmartCamCallback callback) {
        // Each of these static methods only forwards to the matching instance method, on whatever
        // thread calls it.
        camera.applyApnChanges(list, list1, config, callback);
    }

    public static void invokeFetchSimDetails(SmartCameraImpl camera, Consumer<SIMDetails> consumer) {
        camera.fetchSimDetails(consumer);
    }

    public static void invokeHandleConnectResponse(SmartCameraImpl camera, Connect.Response response) {
        camera.handleConnectResponse(response);
    }

    public static void invokeHandleCurrentStatus(SmartCameraImpl camera, CurrentStatus.Request request,
                                                 BlockingValue<CurrentStatus.Response> blockData) {
        camera.handleCurrentStatusAsync(request, blockData);
    }

    /**
     * This must run after open has set both handlers, just as the open path ensures.
     */
    public static void invokeInitComponents(SmartCameraImpl camera) {
        camera.initializeConnection();
    }

    /**
     * The identity check inside onConnectionClosed still applies, so a stale SmartCam leaves the
     * current session alone.
     */
    public static void invokeOnConnectionClosed(SmartCameraImpl camera, SmartCam smartCam) {
        camera.onConnectionClosed(smartCam);
    }

    public static void invokeRunCaptureImage(SmartCameraImpl camera, RequestToSmartCamCallback callback,
                                             CaptureImage.Request request) {
        camera.runCaptureImage(callback, request);
    }

    public static void invokeRunCaptureVideo(SmartCameraImpl camera, RequestToSmartCamCallback callback,
                                             CaptureVideo2.Request request) {
        camera.runCaptureVideo(callback, request);
    }

    public static void invokeRunGenerateVideo(SmartCameraImpl camera, RequestToSmartCamCallback callback,
                                              GenerateVideo.Request request) {
        camera.runGenerateVideo(callback, request);
    }

    public static void invokeRunRefreshAssetConfig(SmartCameraImpl camera,
                                                   RefreshConfigSmartCamCallback callback) {
        camera.runRefreshAssetConfig(callback);
    }

    public static void invokeSendDataTransfer(SmartCameraImpl camera, JSONObject payload,
                                              Consumer<DeviceCamTransferData.Response> consumer) {
        camera.sendDataTransfer(payload, consumer);
    }

    public static void invokeSetPreviewSurface(SmartCameraImpl camera, SurfaceView surfaceView,
                                               LivePreviewCallback callback) {
        camera.setPreviewSurface(surfaceView, callback);
    }

    public static void invokeSetTripParameters(SmartCameraImpl camera, TripStartParametersBuilder builder) {
        camera.setTripParameters(builder);
    }

    public static void invokeStartTrip(SmartCameraImpl camera, TripStartParametersBuilder builder) {
        camera.startTripMonitoring(builder);
    }

    public static void invokeStopTripMonitoring(SmartCameraImpl camera) {
        camera.stopTripMonitoring();
    }

    /**
     * Clears trip state and releases one permit on the given semaphore, as the connect-thread half
     * of awaitCameraClose.
     */
    public static void startAndSignal(SmartCameraImpl camera, Semaphore semaphore) {
        camera.clearTripState(semaphore);
    }

    /**
     * Runs the full teardown and releases one permit, as the monitor-thread half of
     * awaitCameraClose.
     */
    public static void stopAndSignal(SmartCameraImpl camera, Semaphore semaphore) {
        camera.releaseResources(semaphore);
    }
}
