package lm.app.rideviewcompanion.pojo

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The metadata stored with an enrolled driver: the same email, name and user type that
 * UserEnrollMetaData sends at enrollment.
 */
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE
)
class DriverDetailMetaData {
    @Keep
    @JsonProperty("email")
    var email: String? = null

    @Keep
    @JsonProperty("name")
    var name: String? = null

    @Keep
    @JsonProperty("userType")
    var userType: String? = null
}
