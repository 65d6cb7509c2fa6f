/*
 * Video encoding details mapped from JSON. Only width and height can be read from outside, while
 * bitrate, quality and the PII flag are reached only through Jackson's annotated field access.
 */
package lm.app.rideviewcompanion.pojo

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import com.fasterxml.jackson.annotation.JsonProperty

class VideoDetails {

    @JsonProperty("videoBitrate")
    @Keep
    @ColumnInfo(name = "videoBitrate")
    private var videoBitrate: Int? = null

    @JsonProperty("videoWidth")
    @Keep
    @ColumnInfo(name = "videoWidth")
    var videoWidth: Int? = null
        private set

    @JsonProperty("videoHeight")
    @Keep
    @ColumnInfo(name = "videoHeight")
    var videoHeight: Int? = null
        private set

    @JsonProperty("videoQuality")
    @Keep
    @ColumnInfo(name = "videoQuality")
    private var videoQuality: Int? = null

    /**
     * The Boolean is nullable, so a missing key stays distinct from false.
     */
    @JsonProperty("includesPII")
    @Keep
    @ColumnInfo(name = "includesPII")
    private var includesPII: Boolean? = null

}
