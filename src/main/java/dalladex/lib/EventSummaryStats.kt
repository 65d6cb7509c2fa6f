/*
 * Stores one eventSummaryStats row per trip, keyed by tripId, holding a custom event count and,
 * for each event kind, an embedded EmptyHolder under its own column prefix. Each holder field is
 * private and reached only through the get/set pairs below, which return null and drop their
 * input, so the holders carry no data whichever way Room moves them. tripId and customEventsCount
 * are the only members that keep a value.
 */
package dalladex.lib

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "eventSummaryStats")
class EventSummaryStats {
    /**
     * Must be assigned before insert; reading it while unset throws, as it is lateinit.
     */
    @PrimaryKey
    lateinit var tripId: String

    /**
     * Each prefix keeps this holder's columns apart from the other fifteen, which embed the same
     * EmptyHolder type and would otherwise reuse its column names.
     */
    @Embedded(prefix = "anomalies_")
    private var anomaliesEventDetails: EmptyHolder? = null

    @Embedded(prefix = "cellphoneDistraction_")
    private var cellPhoneDistractionEventDetails: EmptyHolder? = null

    @Embedded(prefix = "cornering_")
    private var corneringEventDetails: EmptyHolder? = null

    /**
     * Unlike the holders, this count has Kotlin-generated accessors and is stored and loaded as
     * given.
     */
    var customEventsCount: Int = 0

    @Embedded(prefix = "distraction_")
    private var distractionEventDetails: EmptyHolder? = null

    @Embedded(prefix = "drinkingDistraction_")
    private var drinkingDistractionEventDetails: EmptyHolder? = null

    @Embedded(prefix = "drowsiness_")
    private var drowsinessEventDetails: EmptyHolder? = null

    @Embedded(prefix = "forwardCollisionWarning_")
    private var forwardCollisionWarningEventDetails: EmptyHolder? = null

    @Embedded(prefix = "hardBraking_")
    private var hardBrakingEventDetails: EmptyHolder? = null

    @Embedded(prefix = "harshAcceleration_")
    private var harshAccelerationEventDetails: EmptyHolder? = null

    @Embedded(prefix = "laneDeparture_")
    private var laneDepartureDetails: EmptyHolder? = null

    @Embedded(prefix = "laneDrift_")
    private var laneDriftDetails: EmptyHolder? = null

    @Embedded(prefix = "smokingDistraction_")
    private var smokingDistractionEventDetails: EmptyHolder? = null

    @Embedded(prefix = "speedSignViolation_")
    private var speedSignViolationDetails: EmptyHolder? = null

    @Embedded(prefix = "stopSignViolation_")
    private var stopSignViolationDetails: EmptyHolder? = null

    @Embedded(prefix = "tailGating_")
    private var tailGatingDetails: EmptyHolder? = null

    @Embedded(prefix = "upperSpeedLimitViolation_")
    private var upperSpeedLimitViolationDetails: EmptyHolder? = null

    // The event detail accessors are no-ops: getters always return null, setters ignore the value
    fun getAnomaliesEventDetails(): EmptyHolder? = null

    /**
     * The private fields get no Kotlin-generated accessors, so these hand-written get/set names
     * cause no JVM signature clash and are what Room pairs with each field.
     */
    fun setAnomaliesEventDetails(value: EmptyHolder?) {
    }

    fun getCellPhoneDistractionEventDetails(): EmptyHolder? = null

    fun setCellPhoneDistractionEventDetails(value: EmptyHolder?) {
    }

    fun getCorneringEventDetails(): EmptyHolder? = null

    fun setCorneringEventDetails(value: EmptyHolder?) {
    }


    fun getDistractionEventDetails(): EmptyHolder? = null

    /**
     * Because the setter ignores its value, a loaded row never fills this field, even if its
     * prefixed columns hold values.
     */
    fun setDistractionEventDetails(value: EmptyHolder?) {
    }

    fun getDrinkingDistractionEventDetails(): EmptyHolder? = null

    fun setDrinkingDistractionEventDetails(value: EmptyHolder?) {
    }

    fun getDrowsinessEventDetails(): EmptyHolder? = null

    fun setDrowsinessEventDetails(value: EmptyHolder?) {
    }

    fun getForwardCollisionWarningEventDetails(): EmptyHolder? = null

    fun setForwardCollisionWarningEventDetails(value: EmptyHolder?) {
    }

    fun getHardBrakingEventDetails(): EmptyHolder? = null

    fun setHardBrakingEventDetails(value: EmptyHolder?) {
    }

    fun getHarshAccelerationEventDetails(): EmptyHolder? = null

    fun setHarshAccelerationEventDetails(value: EmptyHolder?) {
    }

    fun getLaneDepartureDetails(): EmptyHolder? = null

    fun setLaneDepartureDetails(value: EmptyHolder?) {
    }

    fun getLaneDriftDetails(): EmptyHolder? = null

    fun setLaneDriftDetails(value: EmptyHolder?) {
    }

    fun getSmokingDistractionEventDetails(): EmptyHolder? = null

    fun setSmokingDistractionEventDetails(value: EmptyHolder?) {
    }

    fun getSpeedSignViolationDetails(): EmptyHolder? = null

    fun setSpeedSignViolationDetails(value: EmptyHolder?) {
    }

    fun getStopSignViolationDetails(): EmptyHolder? = null

    fun setStopSignViolationDetails(value: EmptyHolder?) {
    }

    fun getTailGatingDetails(): EmptyHolder? = null

    fun setTailGatingDetails(value: EmptyHolder?) {
    }

    /**
     * As with every pair above, a round trip through the database yields null here.
     */
    fun getUpperSpeedLimitViolationDetails(): EmptyHolder? = null

    fun setUpperSpeedLimitViolationDetails(value: EmptyHolder?) {
    }


}
