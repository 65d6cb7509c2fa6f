/*
 * Records retry bookkeeping for one HTTP request as a Room row in failed_http_request, keyed by
 * its request id. The row holds the last and next attempt times, the attempt count, the last
 * response code and a drop flag. Room builds rows with the one-argument constructor because the
 * empty one is marked @Ignore.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Keep
@Entity(tableName = "failed_http_request")
public class FailedHTTPRequest {

    @PrimaryKey
    @ColumnInfo(name = "request_id")
    @NonNull
    public String requestId;

    @ColumnInfo(name = "last_attempt_timestamp")
    public long lastAttemptTimestamp;

    @ColumnInfo(name = "next_attempt_timestamp")
    public long nextAttemptTimestamp;

    @ColumnInfo(name = "attempt_count")
    public int attemptCount;

    @ColumnInfo(name = "last_attempt_response_code")
    public int lastAttemptResponseCode;

    @ColumnInfo(name = "drop_request")
    public boolean dropRequest;

    @Ignore
    public FailedHTTPRequest() {
    }

    @Override
    public String toString() {
        return "FailedHTTPRequest{" +
                "requestId='" + requestId + '\'' +
                ", lastAttemptTimestamp=" + lastAttemptTimestamp +
                ", nextAttemptTimestamp=" + nextAttemptTimestamp +
                ", attemptCount=" + attemptCount +
                ", lastAttemptResponseCode=" + lastAttemptResponseCode +
                ", dropRequest=" + dropRequest +
                '}';
    }

    /**
     * Only the key is set. Timestamps, attempt count and response code start at 0 and dropRequest
     * at false until assigned.
     */
    public FailedHTTPRequest(String requestId) {
        this.requestId = requestId;
    }
}
