/*
 * Mutable holder that Jackson fills from a JSON object with rows, limit and skip keys; any of them
 * may stay null.
 */
package lm.app.rideviewcompanion.pojo

import androidx.annotation.Keep
import androidx.room.ColumnInfo

import com.fasterxml.jackson.annotation.JsonProperty

class CoachingIncidents {
    /**
     * The JSON key is rows, while the Kotlin property is row.
     */
    @JsonProperty("rows") @Keep @ColumnInfo(name = "rows") var row: List<EventItem>? =
        null

    @JsonProperty("limit") @Keep @ColumnInfo(name = "limit") var limit: Int? = null

    @JsonProperty("skip") @Keep @ColumnInfo(name = "skip") var skip: Int? = null
}
