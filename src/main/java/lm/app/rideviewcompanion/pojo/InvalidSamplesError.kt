/*
 * Holds the sampleId of one rejected sample. Jackson fills the field directly, because getter and
 * setter detection is switched off.
 */
package lm.app.rideviewcompanion.pojo

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One entry of a 400 enroll reply's invalidSamples list.
 */
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE
)
class InvalidSamplesError {
    @Keep
    @JsonProperty("sampleId")
    var sampleId: String? = null
}
