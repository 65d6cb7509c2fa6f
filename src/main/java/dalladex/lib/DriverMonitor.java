/*
 * Acts as the static entry point of the SDK. It lazily builds one shared DallaDex core, keeps
 * credentials and fleet settings in PrefsStore, and holds the current camera connection in a
 * static field. Only setDriverDetails, disconnect and destroy call validateInitialization, so only
 * they require initialize to have completed. The connect methods call assertNoOnGoingConnection
 * before storing a new camera, and they refuse while the held camera is still open. Database work
 * such as DVR clearing, storage totals and pending counts is posted to the MainHandler thread, and
 * the results come back through callbacks. The Wi-Fi helpers match SSIDs against a saved ride cam
 * regex and are rate limited by two static timestamps.
 */
package dalladex.lib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import com.amazonaws.kinesisvideo.auth.KinesisVideoCredentialsProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import org.json.JSONObject;

@Keep
public class DriverMonitor {

    private static final String TAG = "DriverMonitor";

    /**
     * Shared core, created once by internalInitialize. Nothing in this class sets it back to null,
     * so it outlives destroy.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile DallaDex dallaDex;
    /**
     * Set as the last step of initialize and cleared by destroy. The early return in initialize
     * and validateInitialization both read it.
     */
    private static boolean initialized;

    /**
     * The current connection. The connect methods set it. stop, disconnect and
     * assertNoOnGoingConnection clear it. A non-null camera whose closed flag is true does not
     * count as an ongoing connection.
     */
    @Nullable
    private static BaseCamera camera;

    /**
     * Wall-clock time of the last disableRideCamConnections pass that got past the two-minute
     * gate. It starts at 0, so the first call is not held back by it.
     */
    private static long lastNetworkResetCall = 0;
    /**
     * Time of the last full ride cam removal and re-enable of the other networks. It is gated
     * separately at thirty minutes.
     */
    private static long lastRideCamDisableAndEnableOthersCall = 0;

    private DriverMonitor() {
    }

    /**
     * Returns the held connection, or null before any connect call and after stop or disconnect.
     */
    public static LMCamera getCurrentCamera() {
        return camera;
    }

    public static boolean setTimeToSDK(long time) {
        return DeviceUtils.initClockBase(time);
    }

    public static long getCurrentTimeUTC() {
        return DeviceUtils.getWallClockMillis();
    }

    /**
     * Does not require initialize, so the connect methods, uploadFiles and checkForPendingTasks
     * can create the core on demand. The unlocked null check is only a fast path;
     * internalInitialize checks again.
     */
    public static DallaDex getDallaDex(Context context) {
        if (dallaDex == null) {
            internalInitialize(context);
        }
        return dallaDex;
    }

    public static void setRightHandDrive(Context context, boolean rightHandDrive) {
        // No-op method
    }

    /**
     * Synchronized, so concurrent first calls create only one DallaDex. Later calls return early
     * and keep the first instance.
     */
    public static synchronized void internalInitialize(Context context) {
        // Second check under the class lock, after the unlocked check in getDallaDex.
        if (dallaDex != null) {
            return;
        }

        // The field is volatile so getDallaDex can test it without taking this lock.
        DallaDex core = new DallaDex(context, LMServiceImpl.class, null);
        // Initialize pending tasks
        core.pendingTask = new PendingTaskManager(core);
        // Trip changes go to EventReporter. A null monitor clears the current trip; otherwise the
        // monitor's event factory info becomes the current trip.
        core.monitorListener = monitor -> EventReporter.setCurrentTrip(monitor == null ? null : monitor.eventFactory.getInfo());
        // Published only after pendingTask and monitorListener are assigned. Because the field is
        // volatile, any thread that sees it non-null also sees both assignments.
        dallaDex = core;
        // Takes the same MainHandler.class lock that destroy holds while it clears
        // MainHandler.handler, so this post and that teardown do not interleave.
        synchronized (MainHandler.class) {
            // The monitor task is posted with the same DallaDex instance that is published in the
            // field.
            MainHandler.getHandler().post(new DispatchRunnable3(dallaDex, 0));
        }
    }

    /**
     * Checks write permission before read permission, so when both are missing the exception names
     * write storage. initialize calls this before internalInitialize, so no core is created when a
     * check fails.
     */
    private static void validatePermissions(Context context) {
        if (!(ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)) {
            throw new RuntimeException("Cannot initialize without " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)) {
            throw new RuntimeException("Cannot initialize without " + Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    private static void setAPIAccessCredentials(Context context, @NonNull String hawkUserName,
                                                @NonNull String hawkPassword, int regionId) {
        // Writes happen only when the username, the password or the region differs from the stored
        // value; identical values leave PrefsStore untouched.
        if (!(Objects.equals(PrefsStore.getHawkUsername(context), hawkUserName) &&
                Objects.equals(PrefsStore.getHawkPassword(context), hawkPassword) &&
                PrefsStore.getRegionId(context) == regionId)) {
            // A missing or empty stored username means no earlier credentials exist, so only a
            // change to credentials already set is logged as an error.
            if (!DeviceUtils.isNullOrEmpty(PrefsStore.getHawkUsername(context))) {
                LMLogger.getInstance(context).logError(TAG, "initialize", "Credentials got changed!", Log.VERBOSE, null);
            }
            // Each encrypted write takes PrefsStore.instanceLock on its own, so the username and
            // password are not written as one atomic step.
            synchronized (PrefsStore.instanceLock) {
                PrefsStore.putEncryptedString(context, "hawk_username_encrypted", hawkUserName);
            }
            synchronized (PrefsStore.instanceLock) {
                PrefsStore.putEncryptedString(context, "hawk_password_encrypted", hawkPassword);
            }
            // The region id goes to plain preferences, not through the encrypted writer.
            PrefsStore.putInt(context, "region_id", regionId);
        }
    }

    /**
     * Initializes the SDK. Calling it again once initialized only logs and returns.
     *
     * @param context  context of the application
     * @param provider notification provider used by the SDK
     * @throws RuntimeException if the storage permissions are not granted
     */
    public static void initialize(@NonNull Context context, NotificationProvider provider) {

        if (initialized) {
            LMLogger.getInstance(context).logMessage(TAG, "initialize", "Not Initializing, Already Initialized!", Log.DEBUG);
            return;
        }
        // The context is checked first, because every step below derives the application context
        // from it.
        DeviceUtils.checkNotNull(context, "cannot initialize with null context");
        DeviceUtils.requireNonEmpty("YOUR_KEY_ID", "cannot initialize with null/empty keyId");
        DeviceUtils.requireNonEmpty("YOUR_KEY", "cannot initialize with null/empty key");
        LMLogger.getInstance(context);
        // From here on only the application context is used, so the static core and preferences do
        // not hold on to an Activity.
        Context appContext = context.getApplicationContext();
        validatePermissions(appContext);
        // Creates the core, or keeps one that an earlier getDallaDex call already created.
        internalInitialize(appContext);
        setAPIAccessCredentials(appContext, "YOUR_KEY_ID", "YOUR_KEY", 0);
        DallaDex.notificationProvider = provider;
        // Set only after every step above has succeeded. If one throws, initialized stays false
        // and a later call repeats the whole sequence; the core itself is not rebuilt.
        initialized = true;
        LMLogger.getInstance(appContext).logMessage(TAG, "initialize", "SDK initialized, region:" + 0, Log.DEBUG);
        DataSyncManager.getInstance(appContext);
    }

    private static void startRideMonitorService(@NonNull Context context) {
        RideMonitorService.start(context);
    }

    private static void stopRideMonitorService(@NonNull Context context){
        RideMonitorService.stop(context);
    }

    private static void validateFleetDetails(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        String fleetId = PrefsStore.getStringOrDefault(appContext, "fleet_id", "");
        String assetId = PrefsStore.getStringOrDefault(appContext, "asset_id", "");
        DeviceUtils.requireNonEmpty(fleetId, "setFleetDetails first");
        DeviceUtils.requireNonEmpty(assetId, "setFleetDetails first");
    }

    /**
     * Sets the details of the current driver.
     *
     * @throws RuntimeException if the SDK is not initialized, or if driverId is empty or contains
     *                          special characters other than - _ . and @
     */
    public static void setDriverDetails(@NonNull Context context, @NonNull String driverId,
                                        @Nullable String driverName) {
        // Fails before any argument is looked at when initialize has not completed.
        validateInitialization();
        DeviceUtils.checkNotNull(context, "context cannot be null");
        // Pattern.matches requires the whole id to match, so one character outside letters,
        // digits, '-', '_', '.' and '@' rejects it, and the '+' rejects an empty id. For example
        // 'drv_01@x' passes, but 'drv 01' fails on the space.
        if ((driverId == null) || !Pattern.matches("^[a-zA-Z0-9-_.@]+", driverId)) {
            throw new RuntimeException("driverId cannot be null/empty and cannot contain special character except - and _ and . and @");
        }
        // Driver details are handed over while holding the DriverDetailsUpdater class lock.
        synchronized (DriverDetailsUpdater.class) {
            DriverDetailsUpdater.setDriverDetails(context, new KeyValueEntry(driverId, driverName, true), true);
        }
    }

    /**
     * Only setDriverDetails, disconnect and destroy call this; the other entry points run without
     * initialize.
     */
    private static void validateInitialization() {
        if (!initialized) {
            throw new RuntimeException("SDK is not initialized call initialize first");
        }
    }

    public static synchronized void setSignModule(@NonNull Context context, int signModuleVersion){
        // No-op method
    }

    /**
     * Registers the listener for SDK events.
     *
     * @param eventListener listener to register, must not be null
     */
    public static synchronized void setEventListener(@NonNull EventListener eventListener) {
        DeviceUtils.checkNotNull(eventListener, "eventListener cannot be null");
        // A single static field, so a second registration replaces the first listener.
        DallaDex.serviceHandler = eventListener;
    }

    public static void enableStaticEndPointForDVR(@NonNull Context context, boolean enabled) {

    }

    public static synchronized void disableAllMediaInscription(@NonNull Context context, boolean enabled){
        // No-op method
    }

    public static synchronized void setInscriptionDateFormat(@NonNull Context context, String dateFormat) {
        // No-op method
    }

    @Deprecated
    @SuppressLint("UsableSpace")
    public static synchronized MonitoringStartResult startMonitoring(@NonNull Context context,
                                                                     @NonNull TripStartParametersBuilder tripStartParameterBuilderinstance) {
        return new MonitoringStartResult("-1", -1);
    }

    @Deprecated
    public static synchronized void stopMonitoring(@NonNull Context context) {

    }

    /**
     * Stored as given, with no range check. addNetworkStats reads the same key with a default of 2
     * when it was never set.
     */
    public static synchronized void setDataTransferMode(@NonNull Context context, int dataTransferModeParam) {
        // Read back as the requested connection mode by the pending-work check.
        PrefsStore.putInt(context, "connection_mode", dataTransferModeParam);
    }

    @Deprecated
    public static synchronized void startCalibration(@NonNull Context context, @NonNull SurfaceView cameraView) {

    }

    @Deprecated
    public static long captureImage(Context context, String err, int numberOfRetries) {
        synchronized (DriverMonitor.class) {
            return -1;
        }
    }

    public static TripCamera startDiagnosticsForRideCam(@NonNull Context context,
                                                        @NonNull String rideCamHostWifiName,
                                                        SurfaceView surfaceView) {
        synchronized (DriverMonitor.class) {
            return null;
        }
    }

    public static synchronized void stopDiagnosticsForRideCam(@NonNull Context context) {

    }

    @Deprecated
    public static synchronized void startCalibration(@NonNull Context context, @NonNull SurfaceView cameraView, @Nullable LivePreviewCallback livePreviewCompletion) {

    }

    @Deprecated
    public static synchronized void stopCalibration(@NonNull Context context) {

    }

    public static void transferDataToClient(JSONObject json, Consumer<Boolean> consumer) {

    }

    public static boolean allocateStorageSpaceForDVR(@NonNull Context context, long requiredSpaceInMb, long timeInMs,
                                                     @Nullable DvrCallback dvrCallback) {
        synchronized (DriverMonitor.class) {
            return true;
        }
    }

    private static long deleteDVR(RecordedFileDao recordedFileDao,
                                  List<RecordedFileInfo> recordedFileInfos, long timeInMs,
                                  DvrCallback dvrCallback) {
            return -1;
    }

    public static synchronized void clearAllDVRData(@NonNull Context context, @Nullable DvrCallback dvrCallback) {
        // The range 0 to Long.MAX_VALUE covers every recording time.
        clearPartialDVR(context, 0L, Long.MAX_VALUE, dvrCallback);
    }

    public static synchronized void clearPartialDVR(@NonNull Context context, long startTime,
                                                    long endTime, @Nullable DvrCallback dvrCallback) {
        Context appContext = context.getApplicationContext();
        // Deletion runs later on the MainHandler thread, so this method returns before any file is
        // removed. The posted task holds only the application context.
        MainHandler.getHandler().post(() -> handlerClearPartialDVR(appContext, startTime, endTime, dvrCallback));
    }

    private static void handlerClearPartialDVR(Context context, long startTime, long endTime,
                                               @Nullable DvrCallback dvrCallback) {
        // Every recording that shares an instant with the period goes, files and row.
        RecordedFileDao recordedFileDao = AppDatabase.getRecordedFileAccessObj(context);
        for (RecordedFileInfo recordedFile : recordedFileDao.getFilesInRange(startTime, endTime)) {
            recordedFileDao.deleteRecordedFile(recordedFile);
        }
    }

    /**
     * Totals recorded sizes by storage location and adds the usable space of the internal and
     * external app directories. The callback runs on the MainHandler thread, not on the caller's.
     */
    public static synchronized void getStorageSpaceUsedByDVR(Context context,
                                                             Consumer<Callback.DVRStorageSpace> callback) {
        Context appContext = context.getApplicationContext();
        MainHandler.getHandler().post(() -> {
            // The totals are long, so large recordings add up without int overflow.
            long internalUsed = 0, externalUsed = 0;
            for (RecordedFileInfo recordedFile : AppDatabase.getRecordedFileAccessObj(appContext).getFilesInRange(0L, Long.MAX_VALUE)) {
                if (recordedFile.internalStorage) {
                    internalUsed += recordedFile.size;
                } else {
                    externalUsed += recordedFile.size;
                }
            }
            // getExternalFilesDir returns null when shared storage is not available, so external
            // usable space is then reported as 0.
            File externalDir = appContext.getExternalFilesDir(null);
            callback.accept(new Callback.DVRStorageSpace(internalUsed, externalUsed, appContext.getFilesDir().getUsableSpace(),
                    externalDir == null ? 0L : externalDir.getUsableSpace()));
        });
    }

    @NonNull
    public static CameraSession2 connectToDeviceCamera(Context context,
                                                         DeviceCamParams params) {
        // Under the class lock it refuses while an open camera is held, then builds and
        // initializes the session on the shared core. It stores the session only after init
        // returns, so a failing init leaves camera null.
        synchronized (DriverMonitor.class) {
            DeviceUtils.checkNotNull(context, "Context can't be null");
            Context appContext = context.getApplicationContext();
            // Throws while the held camera is open; otherwise it clears any closed leftover before
            // the new session is stored.
            assertNoOnGoingConnection(appContext);
            DeviceCamSession deviceCam = new DeviceCamSession(getDallaDex(appContext));
            deviceCam.init();
            camera = deviceCam;
            return deviceCam;
        }
    }

    /**
     * Removes the saved ride cam Wi-Fi networks and re-enables the other saved networks.
     * Does nothing while a camera is set or within two minutes of the previous call.
     */
    public static void disableRideCamConnections(Context context) {
        // Read from the same DeviceUtils clock that both rate-limit timestamps are stored in.
        long currentTime = DeviceUtils.getWallClockMillis();
        long timeSinceLastReset = currentTime - lastNetworkResetCall;
        // Two minutes is 120000 ms. With the last pass at 1000000, a call at 1100000 (100000 ms
        // later) does nothing, while one at 1130000 (130000 ms later) runs.
        if ( camera == null && timeSinceLastReset > (2 * 60 * 1000)) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String ssidForWifi;
            // First stage: a ride cam network is removed only when it is the current one and is
            // connected or obtaining an address.
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                    // getSSID wraps names in double quotes. They are stripped before matching the
                    // regex and before comparing with the saved configurations.
                    ssidForWifi = wifiInfo.getSSID().replace("\"", "");
                    String regex = PrefsStore.getStringOrDefault(context, "ridecam_regex", "");
                    // A missing or empty regex means no SSID counts as a ride cam, so the first
                    // stage removes nothing.
                    if (!DeviceUtils.isNullOrEmpty(regex) &&
                            ssidForWifi.matches(regex) && (detailedState == NetworkInfo.DetailedState.CONNECTED ||
                            detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
                        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
                        for (WifiConfiguration config : configs) {
                            // Saved SSIDs are unquoted too and compared exactly, so every saved
                            // entry with the current name is disabled and removed.
                            if (config.SSID != null && config.SSID.replace("\"", "").equals(ssidForWifi)) {
                                wifiManager.disableNetwork(config.networkId);
                                wifiManager.removeNetwork(config.networkId);
                            }
                        }
                    }
                }
            }
            // Second stage, at most once per thirty minutes (1800000 ms) and only when a regex is
            // set. It sits inside the two-minute gate, so both limits must pass.
            long timeDiffForDisable = currentTime - lastRideCamDisableAndEnableOthersCall;
            String regex = PrefsStore.getStringOrDefault(context, "ridecam_regex", "");
            if (timeDiffForDisable > (30 * 60 * 1000) && !DeviceUtils.isNullOrEmpty(regex)) {

                wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (null == wifiManager || !wifiManager.isWifiEnabled()) {
                }
                else {
                    // The result of targetsScopedStorage picks the path. When true, the current
                    // network is withdrawn as an app suggestion if it matches the regex; otherwise
                    // Wi-Fi is switched on through setWifiEnabled.
                    if (DeviceUtils.targetsScopedStorage(context)) {
                        if (wifiManager.getConnectionInfo().getSSID().replace("\"", "").matches(regex)) {
                            List<WifiNetworkSuggestion> suggestionsToRemove = new ArrayList<>();
                            WifiNetworkSuggestion suggestion =
                                    new WifiNetworkSuggestion.Builder()
                                            .setSsid(wifiManager.getConnectionInfo().getSSID().replace("\"", ""))
                                            .build();
                            suggestionsToRemove.add(suggestion);
                            wifiManager.removeNetworkSuggestions(suggestionsToRemove);
                        }
                    } else {
                        boolean result = wifiManager.setWifiEnabled(true);
                        // A false result from setWifiEnabled is reported through EventReporter as
                        // a WifiStateChangeEvent.
                        if (!result) {
                            EventReporter.postCallback(new Callback.WifiStateChangeEvent(true));
                        }
                    }

                    List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                    if (configuredNetworks != null) {
                        LMLogger.getInstance(context).logMessage("WifiNetworkFunctions",
                                "staticDisableDashCamWifiAndEnableOthers",
                                "Disable all the wifi which isn't the desired one and enabling the required one. " +
                                        "SSID size: " + configuredNetworks.size(), Log.VERBOSE);
                        // Unlike the first stage, this removes every saved network matching the
                        // regex, connected or not. It enables every other named network with
                        // attemptConnect false, so the remaining networks are not disabled.
                        for (WifiConfiguration config : configuredNetworks) {
                            if (config.SSID != null && config.SSID.replace("\"", "").matches(regex)) {
                                wifiManager.disableNetwork(config.networkId);
                                wifiManager.removeNetwork(config.networkId);
                            } else {
                                if (null != config.SSID) {
                                    wifiManager.enableNetwork(config.networkId, false);
                                }
                            }
                        }
                    }
                    // Asks the platform to join one of the networks that are still enabled.
                    wifiManager.reconnect();
                }
                // Stamped whenever the second stage was eligible, even when Wi-Fi was off and
                // nothing changed.
                lastRideCamDisableAndEnableOthersCall = currentTime;
            }
            // Every pass that gets past the two-minute gate releases any process network binding
            // and restarts the two-minute window.
            NetworkUtils.unbindProcessFromNetwork(context);
            lastNetworkResetCall = currentTime;
        }
    }

    @Deprecated
    public static synchronized void disconnect(@NonNull Context context) {
        validateInitialization();
        DeviceUtils.checkNotNull(context, "context cannot be null");
        Context appContext = context.getApplicationContext();
        // Without a camera it only logs, and the ride monitor service is left running.
        if (camera == null) {
            LMLogger.getInstance(appContext).logMessage(TAG, "disconnect",
                    "No on going connection to any camera", Log.VERBOSE);
            return;
        }
        camera.disconnect();
        // Cleared here, so a later connect passes assertNoOnGoingConnection even if the camera's
        // closed flag was not set.
        camera = null;
        stopRideMonitorService(appContext);
    }

    public static void transferDataToDeviceCam(JSONObject json, Consumer<Boolean> callback) {
        // The field is read once into a local, so a concurrent stop cannot null it between the
        // check and the call. The callback gets false when there is no camera, and also when the
        // reply is null or not marked received.
        BaseCamera current = camera;
        if (current == null) {
            callback.accept(false);
            return;
        }
        current.sendData(json, response -> callback.accept(response != null && response.received));
    }

    @NonNull
    public static TripCamera connectToRideCam(@NonNull Context context,
                                              @NonNull CameraParams params) {
        // Same order as connectToDeviceCamera: check, build on the shared core, init, and only
        // then store the camera.
        synchronized (DriverMonitor.class) {
            DeviceUtils.checkNotNull(context, "Context can't be null");
            Context appContext = context.getApplicationContext();
            assertNoOnGoingConnection(appContext);
            RideCamConnection rideCam = new RideCamConnection(getDallaDex(appContext));
            rideCam.init();
            camera = rideCam;
            return rideCam;
        }
    }

    @NonNull
    public static LMCamera connectToFile(Context context,
                                         FileCameraParams params) {
        synchronized (DriverMonitor.class) {
            return null;
        }
    }

    @NonNull
    public static synchronized SmartCamera connectToSmartCam(Context context, SmartCamConnectParameters parameters) {
        // Both arguments are checked before the current camera is touched, so a bad call leaves an
        // existing connection as it was.
        DeviceUtils.checkNotNull(context, "Context can't be null");
        DeviceUtils.checkNotNull(parameters, "parameters cannot be null");
        Context appContext = context.getApplicationContext();
        assertNoOnGoingConnection(appContext);
        LMLogger.getInstance(appContext).logMessage(TAG, "connectToSmartCam",
                "Request to connect to SmartCam", Log.DEBUG);
        SmartCameraImpl smartCamera = new SmartCameraImpl(getDallaDex(appContext), parameters);
        smartCamera.open();
        // Assigned only after open() returns, so if open throws, camera stays null.
        camera = smartCamera;
        return smartCamera;
    }

    /**
     * Returns true only when Wi-Fi is on, the supplicant state maps to CONNECTED or
     * OBTAINING_IPADDR, and the unquoted current SSID equals ssid ignoring case. For example, a
     * current '"RideCam-01"' with argument 'ridecam-01' gives true. In any other state the
     * compared name stays blank, so a non-blank or null ssid gives false.
     */
    public static boolean validateCameraConnection(String ssid, Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return false;
        if (!wifiManager.isWifiEnabled()) {
            return false;
        }
        String ssidForWifi = "";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
            if ((detailedState == NetworkInfo.DetailedState.CONNECTED || detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
                ssidForWifi = wifiInfo.getSSID().replaceAll("\"", "");
            }
        }
        return ssidForWifi.equalsIgnoreCase(ssid);
    }

    /**
     * Both ids are stored as given, with no format check.
     */
    public static synchronized void setFleetDetails(@NonNull Context context, @NonNull String fleetId, @NonNull String assetId) {
        Context appContext = context.getApplicationContext();
        PrefsStore.putString(appContext, "fleet_id", fleetId);
        PrefsStore.putString(appContext, "asset_id", assetId);
    }

    /**
     * The callback gets the total from totalNumOfDataElementsToBeTxed, which counts work due at
     * any time, not only work due now.
     */
    public static synchronized void pendingFilesToTransfer(@NonNull Context context, PendingFilesToTransferListener callback) {
        Context appContext = context.getApplicationContext();
        // The database is read off the caller's thread, on the SDK's thread.
        MainHandler.getHandler().post(() -> callback.pendingFilesToTransfer(totalNumOfDataElementsToBeTxed(appContext)));
    }

    public static synchronized void initiateDataTransfer(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        // One posted task does everything in order: the 'now' and 'total' counts, the network
        // details, the log line, and then the pending-task check.
        MainHandler.getHandler().post(() -> {
            StringBuilder builder = new StringBuilder("Data transfer requested, now:")
                    .append(numOfDataElementsToBeTxedNow(appContext)).append(" total:")
                    .append(totalNumOfDataElementsToBeTxed(appContext)).append("\n");
            addNetworkStats(builder, appContext);
            LMLogger.getInstance(appContext).logMessage(TAG, "initiateDataTransfer", builder.toString(), Log.DEBUG);
            // checkForPendingTasks is synchronized on DriverMonitor.class, so this step waits
            // while another thread holds the class lock.
            checkForPendingTasks(appContext);
        });
    }

    public static void initiateAssetConfigFetch(@NonNull Context context, String fleetId, String assetId) {
        Context appContext = context.getApplicationContext();
        // Returns at once. AssetConfigCallback, built with the same application context and ids,
        // receives the outcome of the asynchronous fetch.
        RemoteApi.getFleetConfigurationAsync(appContext, fleetId, assetId, new AssetConfigCallback(appContext, fleetId, assetId) {
            @Override
            public void onRetry(int http_code) {
            }
        }, true);
    }

    @Nullable
    public static LMConfig getLMConfig(@NonNull Context context, String fleetId, String assetId) {
        // Returns whatever ConfigLoader yields for this fleet and asset pair, which may be null.
        return ConfigLoader.loadConfig(context.getApplicationContext(), fleetId, assetId);
    }

    /**
     * Checks for pending tasks.
     *
     * @param context pass valid context of the application
     */
    synchronized public static void checkForPendingTasks(Context context) {
        // Same as passing a null callback.
        checkForPendingTasks(context, null);
    }

    /**
     * Checks for pending tasks and reports the result to the callback.
     *
     * @param context  pass valid context of the application
     * @param callback receives the result, may be null
     */
    synchronized public static void checkForPendingTasks(Context context, @Nullable Consumer<Boolean> callback) {
        // Goes through getDallaDex so the core, and with it pendingTask, exists before execute
        // is called.
        getDallaDex(context).pendingTask.execute(callback);
    }

    synchronized public static void setLowTransferSpeeds(Context context, @Nullable Boolean isUpload) {
        // null clears the setting; the SmartCam receiver pushes the device configuration again.
        if (isUpload == null) {
            PrefsStore.remove(context, "low_transfer_speeds");
        } else {
            PrefsStore.putBoolean(context, "low_transfer_speeds", isUpload);
        }
        // The broadcast is sent after both setting and clearing the value, so receivers always see
        // the new state.
        LocalBroadcaster.getInstance(context).sendBroadcast(
                new android.content.Intent("action_low_transfer_config_changed"));
    }

    public static void setExternalNetworkAvailable(boolean isAvailable) {
    }


    @Deprecated
    synchronized public static void setExternalGPS(byte fixQuality, double latitudeDeg, double longitudeDeg,
                                                   double altitudeMeters, float speedKMPH,
                                                   float courseDeg, int timeUTCHhMmSsMsec) {

    }

    public static synchronized String currentSDKVersion() {
        return "1.0.0-prerelease.2";
    }

    public static int currentSDKVersionCode() {
        synchronized (DriverMonitor.class) {
            return 71105;
        }
    }

    @Deprecated
    synchronized public static void setBackendCallsToQA(Context context, boolean enableQAForBackendCalls) {

    }

    /**
     * The number of days is stored as given, with no range check.
     */
    public static void setExpiryForCapturedData(@NonNull Context context, int expiryADays) {
        PrefsStore.putInt(context.getApplicationContext(), "data_expiry_days", expiryADays);
    }

    /**
     * Appends four 'name:value' lines. connection_mode defaults to 2 when unset, and -100 marks
     * type and subtype when there is no active network. For example, no active network and no
     * roaming give isRoaming:false, netType:-100 and netSubType:-100.
     */
    private static void addNetworkStats(StringBuilder builder, Context context) {
        int requestedConnectionMode = PrefsStore.getIntOrDefault(context, "connection_mode", 2);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as not roaming.
        boolean isRoaming = telephonyManager != null && telephonyManager.isNetworkRoaming();
        int netType = -100;
        int netSubType = -100;
        if (activeNetworkInfo != null) {
            netType = activeNetworkInfo.getType();
            netSubType = activeNetworkInfo.getSubtype();
        }
        builder.append("requestedConnectionMode:").append(requestedConnectionMode).append("\n");
        builder.append("isRoaming:").append(isRoaming).append("\n");
        builder.append("netType:").append(netType).append("\n");
        builder.append("netSubType:").append(netSubType).append("\n");
    }

    /**
     * Return number of data elements to transmit
     */
    private static int totalNumOfDataElementsToBeTxed(Context context) {
        // Long.MAX_VALUE - 1 as the time bound counts rows due at any time;
        // numOfDataElementsToBeTxedNow passes the current wall clock instead.
        int numOfRowsToBeTxedInAllUploadTaskTable = AppDatabase.getInstance(context)
                .dataUploadServiceDao()
                .countPendingUploads(Long.MAX_VALUE - 1);
        int numOfFilesToBeTxedInAllFileUploadEntryTable = AppDatabase.getFileDao(context).countPendingFiles();
        boolean isFileUpdateTblEmpty = AppDatabase.getFileDao(context).hasTripsToUploadStats(Long.MAX_VALUE - 1);
        int numOfRowsInLmDbEventItemEntry = AppDatabase.getDao(context).countPendingDvrRequests(Long.MAX_VALUE - 1);
        // The boolean adds 1 when hasTripsToUploadStats returns true. For example, 3 pending
        // uploads, 2 pending files, a true result and 1 DVR request give 3 + 2 + 1 + 1 = 7.
        return numOfRowsToBeTxedInAllUploadTaskTable +
                numOfFilesToBeTxedInAllFileUploadEntryTable +
                (isFileUpdateTblEmpty ? 1 : 0) + numOfRowsInLmDbEventItemEntry;
    }

    /**
     * Return number of data elements to transmit now
     */
    private static int numOfDataElementsToBeTxedNow(Context context) {
        // The wall clock is read separately for each query, so the four counts can use slightly
        // different cutoffs.
        int numOfRowsToBeTxedInAllUploadTaskTable = AppDatabase.getInstance(context)
                .dataUploadServiceDao()
                .countPendingUploads(DeviceUtils.getWallClockMillis());
        int numOfFilesToBeTxedInAllFileUploadEntryTable = AppDatabase.getFileDao(context).countUploadableFiles(DeviceUtils.getWallClockMillis());
        boolean isFileUpdateTblEmpty = AppDatabase.getFileDao(context).hasTripsToUploadStats(DeviceUtils.getWallClockMillis());
        int numOfRowsInLmDbEventItemEntry = AppDatabase.getDao(context).countPendingDvrRequests(DeviceUtils.getWallClockMillis());
        return numOfRowsToBeTxedInAllUploadTaskTable +
                numOfFilesToBeTxedInAllFileUploadEntryTable +
                (isFileUpdateTblEmpty ? 1 : 0) + numOfRowsInLmDbEventItemEntry;
    }

    /**
     * Disconnects the current camera if a connection is in progress and clears it.
     */
    synchronized public static void stop(@NonNull Context context) {
        // Only an open camera is disconnected; a closed one is simply dropped. Unlike disconnect,
        // this checks no initialization and leaves the ride monitor service alone.
        if (isCameraConnectionUnderProcess()) {
            camera.disconnect();
        }
        camera = null;
    }

    /**
     * check if no on going connections exist
     */
    public static void assertNoOnGoingConnection(Context context) {
        if (isCameraConnectionUnderProcess()) {
            LMLogger.getInstance(context).logMessage(TAG, "assertNoOnGoingConnection",
                    "Failed has existing camera connection", Log.VERBOSE);
            throw new RuntimeException("disconnect previous connection before connecting");
        }
        // Reached only when the held camera is null or closed, so a finished connection is dropped
        // before the caller stores a new one.
        camera = null;
    }

    @VisibleForTesting(otherwise = 5)
    public static synchronized void destroy(@NonNull Context context) {
        validateInitialization();
        DeviceUtils.checkNotNull(context, "context cannot be null");
        // Any open camera is disconnected first, while the MainHandler thread still exists.
        stop(context.getApplicationContext());
        synchronized (MainHandler.class) {
            // Under the MainHandler.class lock the quitter is posted behind any tasks already
            // queued, and the static handler is cleared, so internalInitialize's post cannot
            // interleave with this.
            if (MainHandler.handler != null) {
                MainHandler.handler.post(new ThreadQuitter(MainHandler.handlerThread));
                MainHandler.handler = null;
            }
        }
        // Only the flag is reset here. The DallaDex held in dallaDex is kept.
        initialized = false;
    }

    public static synchronized void setLogger(Logger logger) {
        LogHandler.logger = logger;
    }

    public static synchronized void rebootCameraRideCamera() {
        BaseCamera camera = DriverMonitor.camera;
        if (camera instanceof TripCamera) {
            // Always fails for a ride camera connection
            Objects.requireNonNull((RideCamConnection) camera);
            throw new NullPointerException();
        }
    }

    @Deprecated
    public static long captureEventVideo(Context context, String eventVector, float beforeSeconds,
                                                 float afterSeconds, @LMConstants.Resolution int width,
                                                 int quality, int frameRate, boolean gpsStats,
                                                 boolean eventVectors, boolean isForcedGeneration) {
        synchronized (DriverMonitor.class) {
            return -1;
        }
    }

    @Deprecated
    public static long generateEventVideo(Context context, String eventActorId, long eventTime,
                                          long eventEndTime, @LMConstants.Resolution int typeOfEvent,
                                          int eventActorType, int frameRate, boolean gpsStats,
                                          boolean eventVectors, boolean isForcedGeneration) {
        synchronized (DriverMonitor.class) {
           return -1;
        }
    }

    @Deprecated
    public static void enableUploadLogic(@NonNull Context context, boolean enable) {
        PrefsStore.putBoolean(context.getApplicationContext(), "upload_logic_enabled", enable);
    }

    @Deprecated
    public static void setVehicleMoving(boolean isMoving) {

    }

    @Deprecated
    public static synchronized void uploadFilesForEventIds(@NonNull Context context, String fileType, String[] eventIds) {

    }

    @Deprecated
    public static synchronized void uploadFilesForEventId(@NonNull Context context, String eventId, String fileType) {

    }

    @Deprecated
    public static synchronized void uploadFiles(@NonNull Context context, String[] filePaths) {
        Context appContext = context.getApplicationContext();
        // On the MainHandler thread each path is marked by its file name alone, so two paths with
        // the same name mark the same entry. The pending-task manager is then asked to upload
        // once.
        MainHandler.getHandler().post(() -> {
            for (String filePath : filePaths) {
                markFileForUpload(appContext, filePath);
            }
            getDallaDex(appContext).pendingTask.triggerFileUpload();
        });
    }

    /**
     * The trip's public events, read on TripStorageManager's thread; this call waits for them.
     */
    public static Callback.TripEvent[] getTripEvents(String tripId) {
        List<Callback.TripEvent> result = new ArrayList<>();
        // Lets this thread block until the storage callback has run once. countDown happens-before
        // await returns, so the list filled on the other thread is visible here.
        CountDownLatch read = new CountDownLatch(1);
        // Reads the context straight from the shared core, so getDallaDex or initialize must have
        // run before this is called.
        TripStorageManager.getInstance(dallaDex.context).getEventsForTrip(tripId, events -> {
            if (events != null) {
                // A null event list from storage produces an empty array rather than null.
                result.addAll(events);
            }
            read.countDown();
        });
        try {
            read.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return result.toArray(new Callback.TripEvent[0]);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    synchronized public static void startLiveStreaming(DVRRequest params,
                                                       KinesisVideoCredentialsProvider credsProvider) throws LiveStreamFailedException {
        // Error code 2 means no camera is held, and 3 means the held camera cannot stream. Only
        // DvrRequestHandler cameras receive the request.
        if (null == camera) {
            throw new LiveStreamFailedException("DriverMonitor.connectToDeviceCam not called",
                    "DriverMonitor.connectToDeviceCam not called", 2);
        }

        if (!(camera instanceof DvrRequestHandler)) {
            throw new LiveStreamFailedException("current active camera doesn't support live streaming",
                    "current active camera doesn't support live streaming", 3);
        }

        ((DvrRequestHandler) camera).startDvrStream(params, credsProvider);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    synchronized public static void stopLiveStreaming(String streamId) {
        // instanceof is false for null, so this returns quietly both without a camera and with one
        // that cannot stream.
        if (!(camera instanceof DvrRequestHandler)) {
            return;
        }
        ((DvrRequestHandler) camera).onStatus(streamId);
    }

    private static synchronized boolean isCameraConnectionUnderProcess() {
        // The local copy makes the null check and the closed read apply to the same object.
        BaseCamera camera = DriverMonitor.camera;
        return camera != null && !camera.closed;
    }

    public synchronized static void isDriverCameraAttached(Context context, DriverCameraCallback callback) {
    }

    private static void markFileForUpload(Context context, String localFilePath) {
        // Only the last path component is passed on; for example '/data/rec/clip_7.mp4' marks
        // 'clip_7.mp4'.
        AppDatabase.getFileDao(context).markForUpload(new File(localFilePath).getName());
    }
}
