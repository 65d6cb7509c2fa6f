/*
 * Describes one event media file: its file name and source, both empty strings by default, plus
 * optional video details and upload stats.
 */
package lm.app.rideviewcompanion.pojo

import androidx.annotation.Keep
import androidx.room.ColumnInfo

import com.fasterxml.jackson.annotation.JsonProperty

class MediaItems {

    @Keep
    @ColumnInfo(name = "mediaFile")
    @JsonProperty("mediaFile")
    var mediaFile: String? = ""

    @Keep
    @ColumnInfo(name = "source")
    @JsonProperty("source")
    var source: String? = ""

    @Keep
    @ColumnInfo(name = "videoDetails")
    @JsonProperty("videoDetails")
    var videoDetails: VideoDetails? = null
    @Keep
    @ColumnInfo(name = "uploadStats")
    var uploadStats: UploadStats? = null
}
