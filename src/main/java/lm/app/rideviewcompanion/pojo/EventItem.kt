/*
 * Mutable event record that Jackson fills from JSON, with Room column names attached to each
 * field. The challenge flags carry Gson annotations, and the bitmap is kept out of JSON.
 * updateEventItem refreshes an existing record's review state from a newer copy. isSameIncident
 * matches two records by trip and index.
 */
package lm.app.rideviewcompanion.pojo

import android.graphics.Bitmap

import androidx.annotation.Keep
import androidx.room.ColumnInfo

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Jackson detects every field, private backing fields included, and ignores getters and setters,
 * so JSON keys map straight onto the fields.
 */
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE
)
class EventItem constructor() {

    @Keep
    @ColumnInfo(name = "eventType")
    @JsonProperty("eventType")
    var eventType: String? = null

    @Keep
    @ColumnInfo(name = "bookmark")
    @JsonProperty("bookmark")
    var bookmark: Boolean = true

    @Keep
    @ColumnInfo(name = "autoTags")
    @JsonProperty("autoTags")
    var autoTags: ArrayList<String>? = null

    @Keep
    @ColumnInfo(name = "tags")
    @JsonProperty("tags")
    var tags: ArrayList<String>? = null

    @Keep
    @ColumnInfo(name = "eventIndex")
    @JsonProperty("eventIndex")
    var eventIndex: Int? = -1

    @Keep
    @ColumnInfo(name = "coachingCompleted")
    @JsonProperty("coachingCompleted")
    var coachingCompleted: Boolean? = true

    /**
     * Named timestamp in Kotlin but read from and written to the timestampUTC key.
     */
    @Keep
    @ColumnInfo(name = "timestampUTC")
    @JsonProperty("timestampUTC")
    var timestamp: String? = null

    @Keep
    @ColumnInfo(name = "tripId")
    @JsonProperty("tripId")
    var tripId: String? = null

    @Keep
    @ColumnInfo(name = "driverId")
    @JsonProperty("driverId")
    var driverId: String? = null

    @Keep
    @ColumnInfo(name = "commentsV2")
    @JsonProperty("commentsV2")
    var commentsV2: ArrayList<CommentItem>? = ArrayList()

    @Keep
    @ColumnInfo(name = "mediaFiles")
    @JsonProperty("mediaFiles")
    var mediaItems: ArrayList<MediaItems>? = null

    /**
     * These three flags have no Jackson annotation, but field detection still maps them by their
     * field names.
     */
    @Expose
    @SerializedName("challengeRaised")
    var challengeRaised: Boolean? = null

    @Expose
    @SerializedName("challengeAccepted")
    var challengeAccepted: Boolean? = null

    @Expose
    @SerializedName("challengeResolved")
    var challengeResolved: Boolean? = null

    @JsonIgnore
    @Keep
    @ColumnInfo(name = "bitmap")
    var bitmap: Bitmap? = null


    /**
     * Copies the three challenge flags, coachingCompleted and the comment list, and leaves every
     * other field as it is. The list is assigned by reference, so both records then share it.
     */
    fun updateEventItem(eventItem: EventItem) {
        this.challengeAccepted = eventItem.challengeAccepted
        this.coachingCompleted = eventItem.coachingCompleted
        this.challengeRaised = eventItem.challengeRaised
        this.challengeResolved = eventItem.challengeResolved
        this.commentsV2 = eventItem.commentsV2
    }

    /**
     * Equal tripId and eventIndex give true. For a null argument both sides read null, so this
     * returns true only when this item's tripId and eventIndex are both null.
     */
    fun isSameIncident(highlightItem: EventItem?): Boolean {
        return highlightItem?.tripId == this.tripId && highlightItem?.eventIndex == this.eventIndex
    }
}
