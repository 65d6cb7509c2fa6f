/*
 * Holds a user's sample list, thumbnails, metadata, and creation and update times, filled by
 * Jackson from the matching keys.
 */
package lm.app.rideviewcompanion.pojo

import androidx.annotation.Keep
import androidx.room.ColumnInfo

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonProperty

@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE
)
class UserDetail {

    /**
     * Null, not empty, when the key is absent.
     */
    @Keep
    @ColumnInfo(name = "samples")
    @JsonProperty("samples")
    var samples: ArrayList<DriverSampleId>? = null

    @Keep
    @ColumnInfo(name = "thumbnail")
    @JsonProperty("thumbnail")
    var thumbnail:String? = null


    /**
     * Code outside this class cannot read these private fields, but field detection still lets
     * Jackson fill and write them, and their Room column names stay attached.
     */
    @Keep
    @ColumnInfo(name = "thumbnailSmall")
    @JsonProperty("thumbnailSmall")
    private var thumbnailSmall:String? = null

    @Keep
    @ColumnInfo(name = "metadata")
    @JsonProperty("metadata")
    private var metadata: DriverDetailMetaData? = null

    @Keep
    @ColumnInfo(name = "createdAt")
    @JsonProperty("createdAt")
    private var createdAt:String? = null

    @Keep
    @ColumnInfo(name = "lastUpdatedAt")
    @JsonProperty("lastUpdatedAt")
    private var lastUpdatedAt: String? = null
}
