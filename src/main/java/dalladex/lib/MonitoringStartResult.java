package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

/**
 * Outcome of a start-monitoring request: the trip request id it was made for, and code 0 when the
 * trip was started (or handed to the camera), any other code otherwise.
 */
@Keep
public class MonitoringStartResult {
    @Nullable
    public final String requestId;
    public final int code;

    public MonitoringStartResult(@Nullable String requestId, int code) {
        this.requestId = requestId;
        this.code = code;
    }

    @Nullable
    public String getRequestId() {
        return requestId;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "MonitoringStartResult{requestId=" + requestId + ", code=" + code + "}";
    }
}
