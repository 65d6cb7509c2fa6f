/*
 * Holds one private status string with no accessor, which Jackson reaches through its annotation.
 */
package lm.app.rideviewcompanion.pojo

import androidx.annotation.Keep
import androidx.room.ColumnInfo

import com.fasterxml.jackson.annotation.JsonProperty

class UploadStats {

    @Keep
    @ColumnInfo(name = "status")
    @JsonProperty("status")
    private var status: String? = null

}
