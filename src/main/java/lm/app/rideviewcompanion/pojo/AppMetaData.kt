/*
 * Holds metadata that Jackson parses from JSON and ignores fields not declared here. fleetId and
 * driverId are marked required, and @Keep stops code shrinking from removing or renaming the
 * fields.
 */
package lm.app.rideviewcompanion.pojo

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class AppMetaData {

    @JsonProperty(required = true)
    @Keep
    internal var fleetId: String? = null

    @JsonProperty(required = true)
    @Keep
    internal var driverId: String? = null

    @JsonProperty
    @Keep
    internal var userType: String? = null

    @JsonProperty
    @Keep
    internal var personId: String? = null

    @JsonProperty
    @Keep
    internal var customerName: String? = null

}
