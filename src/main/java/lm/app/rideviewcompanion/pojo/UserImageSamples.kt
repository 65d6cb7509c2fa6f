/*
 * Wraps a sample list that Jackson reads from the JSON key samples into sampleidarray.
 */
package lm.app.rideviewcompanion.pojo

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import com.fasterxml.jackson.annotation.JsonProperty

class UserImageSamples {

	@Keep
	@JsonProperty("samples")
	@ColumnInfo(name = "samples")
	var sampleidarray: List<Sampledata>? = null

}
