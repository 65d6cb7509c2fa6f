/*
 * Read-only view of one comment parsed from JSON, with a nullable id, name, text, timestamp and
 * userType.
 */
package lm.app.rideviewcompanion.pojo

import androidx.annotation.Keep
import androidx.room.ColumnInfo

import com.fasterxml.jackson.annotation.JsonProperty

class CommentItem {
    /**
     * Every setter here is private, so code outside the class can read these values but cannot
     * change them after parsing; timestamp stays a raw string.
     */
    @Keep
    @JsonProperty("commentId")
    @ColumnInfo(name = "commentId")
    var commentId: String? = null
        private set

    @Keep
    @JsonProperty("name")
    @ColumnInfo(name = "name")
    var name: String? = null
        private set

    @Keep
    @JsonProperty("text")
    @ColumnInfo(name = "text")
    var text: String? = null
        private set

    @Keep
    @JsonProperty("timestamp")
    @ColumnInfo(name = "timestamp")
    var timestamp: String? = null
        private set

    @Keep
    @JsonProperty("userType")
    @ColumnInfo(name = "userType")
    var userType: String? = null
        private set
}
