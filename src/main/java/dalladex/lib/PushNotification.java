/*
 * Maps one push_notification row, keyed by notificationId, and defines the string constants that
 * the rest of the library compares against its class, action, object and status columns. A new
 * notification is made with the seven-argument constructor, which fills only the request side.
 * Room ignores that constructor and loads rows through the empty one and the public fields. Status
 * is checked with isTerminalStatus or matched in queries against TERMINAL_STATES, and both treat
 * only FINISHED and CANCELLED as terminal.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Arrays;
import java.util.List;

@Keep
@Entity(tableName = "push_notification")
public class PushNotification {
    public static final String CLASS_REMOTE_CONTROL = "remoteControl";
    public static final String CLASS_FILE_SYSTEM = "fileSystem";
    public static final String CLASS_DEVICE_METRICS = "metrics";

    public static final String ACTION_UPLOAD = "upload";
    public static final String ACTION_UNBLOCK = "unblock";
    public static final String ACTION_BLOCK = "block";
    public static final String ACTION_LIST_FILES = "listFiles";
    public static final String ACTION_ENABLE_LOW_TRANSFER_SPEED = "enableLowTransferSpeed";
    public static final String ACTION_DISABLE_LOW_TRANSFER_SPEED = "disableLowTransferSpeed";
    public static final String ACTION_FORCE_DEVICE_EVENT_UPLOAD = "forceDeviceEventUpload";
    public static final String ACTION_END_CURRENT_LOG = "endCurrentLog";
    public static final String ACTION_UPLOAD_FILE = "uploadFile";

    public static final String STARTED = "STARTED";
    public static final String FINISHED = "FINISHED";
    /**
     * The stored text is spelled CANCELED with one L, so rows written through this constant and
     * any query on raw text must use that spelling, not the constant's name.
     */
    public static final String CANCELLED = "CANCELED";
    /**
     * FAILED, STARTED and ACKNOWLEDGED are not in TERMINAL_STATES, and isTerminalStatus returns
     * false for them.
     */
    public static final String FAILED = "FAILED";
    public static final String ACKNOWLEDGED = "ACKNOWLEDGED";
    public static final String OBJECT_NAME_PROVISIONING_FETCH = "provisioningInfo";
    public static final String OBJECT_NAME_CONFIG_FETCH = "assetConfiguration";
    public static final String OBJECT_NAME_DELETE_DATA = "deleteData";
    public static final String OBJECT_NAME_FILE = "file";
    public static final String OBJECT_NAME_HEALTH_EVENTS = "healthEvents";
    public static final String OBJECT_NAME_DATA_UPLOAD = "dataUpload";
    public static final String OBJECT_NAME_DEVICE_REBOOT = "reboot";
    public static final String OBJECT_APP_LEVEL_NETWORK_USAGE = "appLevelNetworkUsage";
    public static final String OBJECT_NAME_FORMAT_SDCARD = "formatSDCard";
    public static final String OBJECT_NAME_FILE_UPLOAD = "fileUpload";
    public static final String OBJECT_NAME_DIR = "dir";
    public static final String OBJECT_LANE_CALIB_OVERRIDE = "laneCalibrationOverride";
    public static final String OBJECT_NAME_LOGS = "logs";
    
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException. isTerminalStatus checks the same two values separately, so a
     * change here does not reach it.
     */
    public static final List<String> TERMINAL_STATES = Arrays.asList(FINISHED, CANCELLED);

    // General information about push notification
    @ColumnInfo(name = "notification_id")
    @PrimaryKey @NonNull
    public String notificationId;

    @ColumnInfo(name = "class")
    @NonNull
    public String requestClass;

    @ColumnInfo(name = "object")
    @NonNull
    public String requestObject;

    @ColumnInfo(name = "request_action")
    @Nullable
    public String requestAction;

    @ColumnInfo(name = "status")
    @NonNull
    public String status;

    @ColumnInfo(name = "message")
    @Nullable
    public String message;

    @ColumnInfo(name = "request_data")
    @Nullable
    public String requestData;

    @ColumnInfo(name = "reply_data")
    @Nullable
    public String replyData;

    /**
     * Stays 0 after either constructor; nothing in this class changes it.
     */
    @ColumnInfo(name = "reply_retry_count")
    public int replyRetryCount = 0;

    @ColumnInfo(name = "last_updated_status")
    @Nullable
    public String lastUpdatedStatus;

    @ColumnInfo(name = "time_stamp")
    public long timeStamp;

    @ColumnInfo(name = "num_of_attempts")
    public long numOfAttempts;

    /**
     * Calls equals on the field, so a null status, which the empty constructor leaves, throws
     * NullPointerException. For example, status FAILED returns false and CANCELED returns true.
     */
    public boolean isTerminalStatus() {
        return this.status.equals(FINISHED) || this.status.equals(CANCELLED);
    }

    @Override
    public String toString() {
        return "PushNotification{" +
                "notificationId='" + notificationId + '\'' +
                ", requestClass='" + requestClass + '\'' +
                ", requestObject='" + requestObject + '\'' +
                ", requestAction='" + requestAction + '\'' +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", requestData='" + requestData + '\'' +
                ", replyData='" + replyData + '\'' +
                ", replyRetryCount=" + replyRetryCount +
                ", lastUpdatedStatus='" + lastUpdatedStatus + '\'' +
                ", timeStamp=" + timeStamp +
                ", numOfAttempts=" + numOfAttempts +
                '}';
    }

    @Ignore
    public PushNotification(@NonNull String notificationId, @NonNull String requestClass, @NonNull String requestObject, @Nullable String requestAction, @NonNull String status, @Nullable String requestData, long timeStamp) {
        this.notificationId = notificationId;
        this.requestClass = requestClass;
        this.requestObject = requestObject;
        this.status = status;
        this.requestData = requestData;
        this.requestAction = requestAction;
        this.timeStamp = timeStamp;
    }

    public PushNotification() {
    }
}
