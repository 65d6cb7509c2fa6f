/*
 * Holds one sample's URL and ID, both null until Jackson fills them from the url and sampleId
 * keys.
 */
package lm.app.rideviewcompanion.pojo

import androidx.annotation.Keep
import androidx.room.ColumnInfo

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Field-level detection lets Jackson set these fields without getters or setters.
 */
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE
)
class Sampledata {
    @Keep
    @ColumnInfo(name = "url")
    @JsonProperty("url")
    var url: String? = null

    @Keep
    @ColumnInfo(name = "sampleId")
    @JsonProperty("sampleId")
    var sampleId: String? = null
}
