package lm.app.rideviewcompanion.pojo

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Body of a 409 enroll reply; the message names the enrolled person id after "personId- ".
 */
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE
)
class AlreadyEnrolledResponse {
    @Keep
    @JsonProperty("message")
    var message: String? = null
}
