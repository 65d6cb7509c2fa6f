/*
 * Holds per-trip recording counters as one Room row in the dvrStats table, keyed by tripId: frames
 * previewed, recorded and skipped by an fps cap, and byte sizes for the primary video.
 * Secondary-video figures are kept as lists rather than as single numeric columns.
 */
package dalladex.lib

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "dvrStats")
class DvrStats {
    /**
     * tripId must be assigned before the row is inserted; reading it while unset throws, as it is
     * lateinit.
     */
    @PrimaryKey
    lateinit var tripId: String

    @ColumnInfo(defaultValue = "0")
    var noOfDriverFramesPreviewed: Int = 0

    @ColumnInfo(defaultValue = "0")
    var noOfRoadFramesPreviewed: Int = 0

    @ColumnInfo(defaultValue = "0")
    var totalNoOfFramesRecorded: Int = 0

    @ColumnInfo(defaultValue = "0")
    var totalDataSize: Long = 0L


    @ColumnInfo(defaultValue = "0")
    var primaryVideoDataSize: Long = 0L

    @ColumnInfo(defaultValue = "0")
    var primaryFramesRecorded: Int = 0



    @ColumnInfo(defaultValue = "0")
    var noOfRoadFramesSkippedByFpsCap: Int = 0

    @ColumnInfo(defaultValue = "0")
    var noOfDriverFramesSkippedByFpsCap: Int = 0

    @ColumnInfo(defaultValue = "0")
    var totalFramesAboveAcceptableFramerateForPrimaryVideo: Int = 0

    var secondaryVideoDataSize: MutableList<Number>? = mutableListOf()

    var secondaryFramesRecorded: MutableList<Number>? = mutableListOf()

    var totalFramesAboveAcceptableFramerateForSecondaryVideo: MutableList<Number>? = mutableListOf()
}
