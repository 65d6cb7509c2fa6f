/*
 * Jackson target for an enrollment error, holding a message, the rejected samples and the ids of
 * the samples that passed.
 */
package lm.app.rideviewcompanion.pojo

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Jackson detects only fields here, so it reads and writes the backing fields directly and skips
 * getters and the private setter.
 */
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE
)
class UserEnrollmentError {

    @JsonProperty("message")
    @Keep
    @ColumnInfo(name = "message")
    private var message: String? = null

    @JsonProperty("invalidSamples")
    @Keep
    @ColumnInfo(name = "invalidSamples")
    var invalidSamples: ArrayList<InvalidSamplesError>? = null
        private set

    @JsonProperty("validSampleIds")
    @Keep
    @ColumnInfo(name = "validSampleIds")
    private var validSampleIds: ArrayList<String>? = null

}
