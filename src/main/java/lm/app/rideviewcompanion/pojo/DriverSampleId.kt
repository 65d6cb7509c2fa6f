/*
 * Holds one driver sample parsed from JSON, with Jackson reading and writing the fields directly
 * rather than through accessors.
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
class DriverSampleId {
    /**
     * sampleId and url can be read outside the class, but their setters are private.
     */
    @Keep
    @JsonProperty("sampleId")
    @ColumnInfo(name = "sampleId")
    var sampleId: String? = null
        private set

    /**
     * metadata, createdAt and lastUpdatedAt have no public accessor, so their values can be
     * reached only through field access such as Jackson's.
     */
    @Keep
    @JsonProperty("metadata")
    @ColumnInfo(name = "metadata")
    private var metadata: String? = null

    @Keep
    @JsonProperty("url")
    @ColumnInfo(name = "url")
    var url: String? = null
        private set

    @Keep
    @JsonProperty("createdAt")
    @ColumnInfo(name = "createdAt")
    private var createdAt: String? = null

    @Keep
    @JsonProperty("lastUpdatedAt")
    @ColumnInfo(name = "lastUpdatedAt")
    private var lastUpdatedAt: String? = null
}
