/*
 * Shared constants for the library: connection and data-source modes, region and road-sign sets,
 * camera states and LED colours, recording, event-video and live-streaming statuses, data-sync
 * states and negative event codes. Each group has a matching empty annotation type declared at the
 * top of the interface. Most groups are plain ints, and a few are strings compared by value. The
 * interface has no methods, so any class that implements or references it gets the values as
 * compile-time constants.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept from shrinking, so the constant names stay available to callers outside the library by
 * reflection or name.
 */
@Keep
public interface LMConstants {
    /**
     * The annotations marked SOURCE are dropped after compilation, while those without a Retention
     * (DiagnosticsStatus, Resolution, DebugEvent, SmartCamState, SmartCamLEDColor,
     * StartMonitoringCode, SMARTCAM_IRLEDConfig) default to CLASS retention. None has members or
     * an IntDef/StringDef, so none restricts values by itself.
     */
    @Keep @Retention(RetentionPolicy.SOURCE) @interface MediaType {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface SpeedSource {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface DataTransferMode {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface DriverIdSource {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface Region {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface ConnectionMode {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface SignMetricType {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface DeviceCameraConnection {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface WebAPIEndPoint {}
    @Keep @interface DiagnosticsStatus {}
    @Keep @interface Resolution {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface DataSyncStatus {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface SensorEventType {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface Mp4GenerationFailureReason {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface DVRStatus {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface LiveStreamingStatus {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface EventVideoCollageMode {}
    @Keep @interface DebugEvent {}
    @Keep @interface SmartCamState {}
    @Keep @interface SmartCamLEDColor {}
    @Keep @interface StartMonitoringCode {}
    @Keep @interface SMARTCAM_IRLEDConfig {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface PictureInPictureType {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface CameraType {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface DebugMediaDataTransferLevel {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface InscriptionDateFormat {}
    @Keep @Retention(RetentionPolicy.SOURCE) @interface SyncType {}

    /**
     * Web API endpoint selectors take the values 0 to 2.
     */
    int LM_WEBAPI_QA = 0;
    int LM_WEBAPI_BETA = 1;
    int LM_WEBAPI_PROD = 2;

    /**
     * The source should be GPS
     * */
    int FROM_GPS= 0;
    /**
     * The source should be the CAN bus
     * */
    int FROM_CAN_BUS = 1;

    /**
     * The MODE_ values are not in declaration order: WIFI_DIRECT is 0, AP 1, WIFI_DIRECT_ONLY 2,
     * HOTSPOT 3 and ANY 4. Compare against the names, not the order.
     */
    int MODE_AP = 1;

    /**
     * Direct WiFi connection
     * */
    int MODE_WIFI_DIRECT = 0;

    /**
     * WiFi Direct only.
     * */
    int MODE_WIFI_DIRECT_ONLY = 2;

    int MODE_HOTSPOT = 3;

    int MODE_ANY = 4;

    /**
     * Still holds 1, between ONLY_WIFI (0) and ANY (2), so that number stays taken.
     */
    @Deprecated
    int CONNECTION_MODE_ONLY_MODILE_DATA = 1;

    int CONNECTION_MODE_ANY = 2;

    int CONNECTION_MODE_ONLY_WIFI = 0;

    String MEDIA_NONE = "none";

    String MEDIA_IMAGE = "image";

    String MEDIA_VIDEO = "video";

    /**
     * Sensor event type labels compared as exact, case-sensitive strings. For example, SB is
     * "Speed-Bump".
     */
    String ANOMALY="Anomaly";
    String SB = "Speed-Bump";
    String HA="Harsh-Acceleration";
    String HB="Harsh-Braking";
    String CORNERING="Cornering";
    String IDLING = "Idling";


    String SMARTCAM_IRLED_CONFIG_OFF ="OFF"; //IR LED off
    String SMARTCAM_IRLED_CONFIG_ON = "ON"; //IR LED Always on.
    String SMARTCAM_IRLED_CONFIG_AUTO = "AUTO"; //IR LED on in night time
    /**
     * Each SMARTCAM_STATE value is a separate bit, so several can be OR-ed into one int. For
     * example, RECORDING | CONNECTED = 0x18, and each state is tested with AND.
     */
    int SMARTCAM_STATE_LOW_BATTERY = 0x01;
    int SMARTCAM_STATE_NOT_POWERED = 0x02;
    int SMARTCAM_STATE_IDLE = 0x04;
    int SMARTCAM_STATE_RECORDING = 0x08;
    int SMARTCAM_STATE_CONNECTED = 0x10;

    /**
     * LED colours are also single bits (1, 2, 4, 8), so they can be combined the same way.
     */
    int SMARTCAM_LED_COLOR_RED = 0x01;
    int SMARTCAM_LED_COLOR_GREEN = 0x02;
    int SMARTCAM_LED_COLOR_BLUE = 0x04;
    int SMARTCAM_LED_COLOR_LIGHT_BLUE = 0x08;

    int SMARTCAM_MAX_VOLUME = 15;

    /**
     * The monitoring start code NOT_ENOUGH_SPACE relates to the storage minimum below. That
     * minimum is 500*1024*1024 = 524,288,000 bytes, which is computed in int arithmetic without
     * overflow and then widened to long.
     */
    int START_MONITORING_CODE_OK = 0;

    /** Refer {@link #MINIMUM_STORAGE_SPACE_FOR_TRIP_START} for details */
    int START_MONITORING_CODE_NOT_ENOUGH_SPACE = 1;

    /**
     * Minimum free storage space, in bytes, needed to start a trip.
     * */
    long MINIMUM_STORAGE_SPACE_FOR_TRIP_START = 500*1024*1024;

    /**
     * Camera counts: DUAL_CAMERA is 2 and SINGLE_CAMERA_ROAD is 0.
     */
    int DUAL_CAMERA = 2;
    int SINGLE_CAMERA_ROAD = 0;

    /**
     * Driver ID source labels, matched as exact strings such as "faceRecognition".
     */
    String DRIVERID_FROM_NFC="NFC";
    String DRIVERID_FROM_FR="faceRecognition";
    String DRIVERID_FROM_BLE="bluetooth";
    String DRIVERID_FROM_WIFI_DIRECT ="wifiDirect";
    int REGION_INDIA = 0;
    int REGION_US = 1;
    int REGION_CANADA = 2;
    int REGION_AUSTRALIA = 3;
    int REGION_EU = 4;

    /**
     * Resolution indices rise with frame size, from 0 for 320x180 to 3 for 1920x1080.
     */
    int RESOLUTION_320x180 = 0;
    int RESOLUTION_640x360 = 1;
    int RESOLUTION_1280x720 = 2;
    int RESOLUTION_1920x1080 = 3;

    int SIGN_TYPE_US = 0;
    int SIGN_TYPE_CANADA = 1;
    int SIGN_TYPE_AUS = 2;
    int SIGN_TYPE_ISRAEL = 3;
    /**
     * The Vienna sign set takes two codes, 4 and 5, which differ only in speed unit.
     */
    int SIGN_TYPE_VIENNA_KMPH = 4;
    int SIGN_TYPE_VIENNA_MPH = 5;
    int SIGN_TYPE_SOUTH_AFRICA = 6;
    int SIGN_TYPE_SINGAPORE = 7;
    int SIGN_TYPE_MEXICO = 8;

    int COLLAGE_MODE_SIDE_BY_SIDE = 0;
    int COLLAGE_MODE_PIP = 1;

    /**
     * The event video is not ready yet. Please check again after some time
     * */
    int DVR_ACKNOWLEDGED = 1;


    int DVR_VIDEO_GENERATED = 2;

    /**
     * The event video is successfully saved in the LM cloud.
     * */
    int DVR_UPLOADED = 3;

    /**
     * The event video has not been recorded by the camera
     * */
    int DVR_UNAVAILABLE = 5;

    int DVR_VIDEO_GEN_FAILED = 6;

    /**
     * Upload of the event video has failed
     * */
    int DVR_UPLOAD_FAILED = 7;
    int DVR_CANCELLED = 8;

    /**
     * LIVE_STREAMING_STATUS_ACKNOWLEDGED (1) and CANCELLED (8) share their numbers with the DVR
     * constants. STREAMING (9) and FINISHED (10) are used only here.
     */
    int LIVE_STREAMING_STATUS_ACKNOWLEDGED = 1;

    int LIVE_STREAMING_STATUS_STREAMING= 9;

    int LIVE_STREAMING_STATUS_CANCELLED= 8;

    int LIVE_STREAMING_STATUS_FINISHED= 10;

    // video generation failure reasons

    int REASON_UNKNOWN_ERROR = 1;
    int REASON_UNAVAILABLE = 2;
    int REASON_INTERRUPTED = 3;
    int REASON_TIMEOUT = 4;

    /**
     * Diagnostics status values run from 0 to 4, with 0 meaning success.
     */
    int STATUS_SUCCESS = 0;

    int STATUS_AP_NOT_WORKING= 1;

    int STATUS_STA_NOT_WORKING = 2;

    int STATUS_STREAMING_NOT_WORKING= 3;

    int STATUS_STOPPED= 4;

    /**
     * Data sync states are declared in descending order, from COMPLETE = 7 down to NEEDED = 1.
     */
    int DATA_SYNC_COMPLETE= 7;

    int DATA_SYNC_POSTPONED= 6;
    int DATA_SYNC_FAILED= 5;

    int DATA_SYNC_ONGOING= 4;

    int DATA_SYNC_STARTED= 3;

    int DATA_SYNC_NOT_NEEDED= 2;

    int DATA_SYNC_NEEDED= 1;

    String EVENT_MEDIA_TYPE_SEPARATE = "separate";

    String EVENT_MEDIA_TYPE_PICTURE_IN_PICTURE = "pictureInPicture";

    String EVENT_MEDIA_TYPE_SIDE_BY_SIDE = "sideBySide";

    /**
     * "road" and "driver" are the same strings as PICTURE_IN_PICTURE_TYPE_ROAD and _DRIVER, so a
     * value from either group matches the other.
     */
    String EVENT_MEDIA_TYPE_ROAD = "road";

    String EVENT_MEDIA_TYPE_DRIVER = "driver";

    /**
     * Event codes are all negative. This group counts down from -2000, so TRYING_TO_CONNECT is
     * -2001, VERIFYING is -2002 and UNABLE_TO_ESTABLISH_CONNECTION is -2003.
     */
    int EVENT_SMART_CAM_FOUND = -2000;
    int EVENT_TRYING_TO_CONNECT_TO_SMARTCAM = EVENT_SMART_CAM_FOUND - 1;
    int EVENT_VERIFYING_SMARTCAM = EVENT_TRYING_TO_CONNECT_TO_SMARTCAM-1;
    int EVENT_UNABLE_TO_ESTABLISH_CONNECTION_WITH_SMARTCAM = EVENT_VERIFYING_SMARTCAM - 1;


    int EVENT_FAILED_NOT_CONNECTED_TO_DASHCAM = -7000;

    int EVENT_DIAGNOSTICS_FAILED_NOT_CONNECTED = -6000;
    int EVENT_LOCEE_INITIALIZED = -1000;
    int EVENT_LOCEE_INIT_FAILED = -1001;

    int EVENT_CONNECTING = -5000;
    int EVENT_SWITCHING_TO_STA = -5002;
    int EVENT_CANNOT_ENABLE_WIFI = -5008;

    int EVENT_UNABLE_TO_GET_GPS_SPEED = -14;

    int EVENT_SWITCH_SCREEN_ON = -8004;
    int EVENT_DISABLE_HOTSPOT = -5007;
    int EVENT_TRYING_TO_CONNECT_IN_AP = -75;
    int EVENT_DASHCAM_CONNECTED_AP = -76;
    int EVENT_CONNECTION_TIMEOUT = -85;
    int EVENT_TRYING_TO_CONNECT_IN_WD_ONLY = -5009;
    int EVENT_VIDEO_ANALYSIS_STARTED = -78;
    /**
     * Works out to -78 - 9 = -87.
     */
    int EVENT_DECODER_ERROR = EVENT_VIDEO_ANALYSIS_STARTED-9;

    int EVENT_NO_INTERNET_ACCESS = -7010;
    int EVENT_BAD_MOUNTING = -201;

    int EVENT_DARK_FRAME_DETECTED = -210;

    int EVENT_VIDEO_GENERATION_STOPPED = -356;

    int EVENT_VIDEO_GENERATION_INITIATED = -355;

    int EVENT_ALL_VIDEO_ARE_GENERATED = -354;

    int EVENT_RECORDING_ENABLED = -350;

    int EVENT_RECORDING_DISABLED = -351;

    /**
     * New recording has started.
     * */
    int EVENT_RECORDING_STARTED=-352;

    /**
     * Recording has finished.
     * */
    int EVENT_RECORDING_FINISHED=-353;

    int EVENT_INVALID_MOUNTING = -200;

    int EVENT_INVALID_MOUNTING_ROTATE_180 = -202;
    int EVENT_LOCATION_NOT_ENABLED_FOR_SCANNING = -185;

    //validation messages for application
    int EVENT_UNABLE_TO_VALIDATE_ACCOUNT = -9001;
    /**
     * Account and camera validation events share the -9001 to -9006 block.
     */
    int EVENT_UNABLE_TO_VALIDATE_CAMERA = -9002;
    int EVENT_INVALID_ACCOUNT = -9003;
    int EVENT_INVALID_CAMERA = -9004;
    int EVENT_ACCOUNT_VALIDATED = -9005;
    int EVENT_CAMERA_VALIDATED = -9006;
    int EVENT_UNABLE_TO_REACH_LM_SERVER = -7011;


    /**
     * Sync type strings are compared as exact values.
     */
    String SYNC_EVENTS_ONLY = "sync_events_only";
    String SYNC_EVENTS_AND_FILES = "sync_events_and_files";

    /**
     * Debug media data transfer levels rise from LOW (0) to HIGH (2).
     */
    int DEBUG_MEDIADATA_TRANSFER_LEVEL_LOW = 0;
    int DEBUG_MEDIADATA_TRANSFER_LEVEL_MEDIUM = 1;
    int DEBUG_MEDIADATA_TRANSFER_LEVEL_HIGH = 2;

    /**
     * Camera type names are upper-case strings that must match exactly.
     */
    String CAMERA_TYPE_RIDECAM = "RIDECAM";
    String CAMERA_TYPE_RIDECAM_PLUS = "RIDECAM_PLUS";

    String PICTURE_IN_PICTURE_TYPE_DRIVER = "driver";
    String PICTURE_IN_PICTURE_TYPE_ROAD = "road";


    // Formatting date in Inscription
    String INSCRIPTION_DATE_FORMAT_MDY = "MM-dd-yyyy";
    /**
     * These are date format patterns, where MM is the two-digit month, dd the two-digit day and
     * yyyy the four-digit year.
     */
    String INSCRIPTION_DATE_FORMAT_DMY = "dd-MM-yyyy";
    String INSCRIPTION_DATE_FORMAT_YMD = "yyyy-MM-dd";


}
