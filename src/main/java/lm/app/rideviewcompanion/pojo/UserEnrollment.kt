/*
 * Jackson maps an enrollment response's personId and thumbnail onto these fields and drops null
 * fields when serializing; outside code can read personId but can set neither field.
 */
package lm.app.rideviewcompanion.pojo

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonInclude(JsonInclude.Include.NON_NULL)
class UserEnrollment {

    @JsonProperty("personId")
    @Keep
    @ColumnInfo(name = "personId")
    var personId: String? = null
        private set

    @JsonProperty("thumbnail")
    @Keep
    @ColumnInfo(name = "thumbnail")
    private var thumbnail: String? = null

}
