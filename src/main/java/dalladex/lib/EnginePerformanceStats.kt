/*
 * Accumulates per-engine timing figures for a trip as a Room row keyed by tripId plus engineName.
 * updateEngineProcessingTimeStats folds each sample into a running mean, a running mean of
 * squares, a variance, a min, a max and a five-bucket histogram, then counts it. Min and max start
 * at sentinels so the first kept sample replaces both.
 */
package dalladex.lib

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import com.fasterxml.jackson.annotation.JsonIgnore

@Keep
@Entity(
    tableName = "enginePerformanceStats",
    primaryKeys = ["tripId", "engineName"]
)
class EnginePerformanceStats {
    /**
     * Hidden from Jackson serialization, yet still stored as part of the composite key.
     */
    @JsonIgnore
    @ColumnInfo(name = "tripId")
    lateinit var tripId: String

    @ColumnInfo(name = "engineName")
    lateinit var engineName: String

    @ColumnInfo(name = "averageProcessingTime", defaultValue = "0.0")
    var avgEngineProcessingTime: Float = 0.0f

    @ColumnInfo(name = "varOfProcessingTime", defaultValue = "0.0")
    var varOfEngineProcessingTime: Float = 0.0f

    @ColumnInfo(name = "zeroMeanVarOfProcessingTime", defaultValue = "0.0")
    var zeroMeanVarOfEngineProcessingTime: Float = 0.0f

    @ColumnInfo(name = "maxProcessingTime", defaultValue = "-1")
    var maxEngineProcessingTime: Int = -1

    @ColumnInfo(name = "minProcessingTime", defaultValue = "2147483647")
    var minEngineProcessingTime: Int = Int.MAX_VALUE

    @ColumnInfo(name = "timeHistogram")
    var timeHistogram: MutableList<Number> = mutableListOf(0, 0, 0, 0, 0)

    @ColumnInfo(name = "framesProcessed", defaultValue = "0")
    var framesProcessed: Long = 0

    @ColumnInfo(name = "framesRequired", defaultValue = "0")
    var framesRequired: Long = 0

    fun updateEngineProcessingTimeStats(processingTime: Long) {
        // Samples under 5 are discarded: no statistic changes and framesProcessed is not counted.
        if (processingTime < 5) {
            return
        }
        val prevAverage = avgEngineProcessingTime
        // Running mean: an average of 10 over 2 frames plus a sample of 40 gives (10*2+40)/3 = 20.
        avgEngineProcessingTime = (prevAverage * framesProcessed + processingTime) / (framesProcessed + 1)

        if (processingTime > maxEngineProcessingTime) {
            maxEngineProcessingTime = processingTime.toInt()
        }
        if (processingTime < minEngineProcessingTime) {
            minEngineProcessingTime = processingTime.toInt()
        }

        zeroMeanVarOfEngineProcessingTime = (zeroMeanVarOfEngineProcessingTime * framesProcessed +
                processingTime * processingTime)/ (framesProcessed + 1)
        // Variance is the mean of squares minus the squared mean, so the mean above must be
        // updated first.
        varOfEngineProcessingTime = zeroMeanVarOfEngineProcessingTime - (avgEngineProcessingTime * avgEngineProcessingTime)
        framesProcessed++

        timeHistogram[getHistogramIndexForDuration(processingTime)] =
            timeHistogram[getHistogramIndexForDuration(processingTime)].toInt() + 1
    }

    /**
     * Fifty-wide buckets: 120 maps to 2, and anything from 200 up maps to 4.
     */
    private fun getHistogramIndexForDuration(duration: Long): Int {
        return if (duration < 50L) {
            0
        } else if (duration < 100L) {
            1
        } else if (duration < 150L) {
            2
        } else if (duration < 200L) {
            3
        } else {
            4
        }
    }

}
