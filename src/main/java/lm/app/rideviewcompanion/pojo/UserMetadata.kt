/*
 * User display and locale settings read from JSON. Null fields are left out when the object is
 * written back, and only this class can change the values.
 */
package lm.app.rideviewcompanion.pojo

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonInclude(JsonInclude.Include.NON_NULL)
class UserMetadata {
    /**
     * The no-argument constructor lets Jackson create the object before it fills the annotated
     * backing fields.
     */
    constructor()

    @JsonProperty("dateFormat")
    @Keep
    var dateFormat: String? = null
        private set

    @JsonProperty("driverSeatSide")
    @Keep
    var driverSide: String? = null
        private set

    @JsonProperty("metricUnit")
    @Keep
    var metricUnit: String? = null
        private set

    @JsonProperty("timezone")
    @Keep
    var timezone: String? = null
        private set

    @JsonIgnore
    @Keep
    private val additionalProperties: MutableMap<String, Any> = HashMap()

}
