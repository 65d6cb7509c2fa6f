/*
 * Holds one APN configuration row that is both a Room entity in the apn_config table and a
 * Jackson-mapped object, read through its fields rather than getters or setters. The five
 * constructor values are fixed. The other columns are mutable and mostly nullable; rowId, state
 * and authType start at -1, and id starts at 0 so Room assigns it on insert. equals and hashCode
 * rest only on APN, MCC and MNC. toJsonNode builds the outgoing JSON by hand, including a state
 * value taken from the companion constants.
 */
package lm.app.rideviewcompanion

import androidx.annotation.IntDef
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import java.util.Objects
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/*
 * Model class to hold APN configuration entries.
 * */
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE
)
@Entity(tableName = "apn_config")
class APNConfigData constructor(
    @JsonProperty("name")
    @field:Keep
    @field:ColumnInfo(name = "name")
    val name: String,
    @JsonProperty("apn")
    @field:Keep
    @field:ColumnInfo(name = "apn")
    val APN: String,
    @JsonProperty("mcc")
    @field:Keep
    @field:ColumnInfo(name = "mcc")
    val MCC: String,
    @JsonProperty("mnc")
    @field:Keep
    @field:ColumnInfo(name = "mnc")
    val MNC: String,
    @JsonProperty("port")
    @field:Keep
    @field:ColumnInfo(name = "port")
    val port: String,
) {
    /**
     * Defaults to -1 when no row_id is supplied, and is kept separate from the generated primary
     * key id.
     */
    @JsonProperty("row_id")
    @ColumnInfo(name = "row_id")
    @Keep
    var rowId: Int = -1

    /*
    * State of an APN row: new, synced or deleted.
    * */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(APN_STATE_DELETED,APN_STATE_NEW,APN_STATE_SYNCED )
    annotation class APNState

    /**
     * Limited by APNState to the three companion constants and starts as APN_STATE_NEW (-1). The
     * annotation has SOURCE retention, so Room stores a plain int and nothing checks the range at
     * run time.
     */
    @APNState
    @Keep
    @ColumnInfo(name = "state")
    var state: Int = APN_STATE_NEW

    @JsonProperty("mmsc")
    @ColumnInfo(name = "mmsc")
    @Keep
    var MMSC: String? = null

    @JsonProperty("mms_proxy")
    @ColumnInfo(name = "mms_proxy")
    @Keep
    var MMSProxy: String? = null

    @JsonProperty("mms_port")
    @ColumnInfo(name = "mms_port")
    @Keep
    var MMSport: String? = null

    @JsonProperty("mvno_match_data")
    @ColumnInfo(name = "mvno_match_data")
    @Keep
    var MVNOMatchData: String? = null

    @JsonProperty("mvno_type")
    @ColumnInfo(name = "mvno_type")
    @Keep
    var MVNOType: String? = null


    @ColumnInfo(name = "numeric")
    @Keep
    var numeric: String? = null



    @JsonProperty("sub_id")
    @ColumnInfo(name = "sub_id")
    @Keep
    var subscriptionID: Long? = null


    /**
     * Defaults to -1 rather than null, so toJsonNode writes -1 for authtype unless a value is set.
     */
    @JsonProperty("authtype")
    @ColumnInfo(name = "authtype")
    @Keep
    var authType: Int? = -1

    @ColumnInfo(name = "type")
    @Keep
    var type: String? = null

    @ColumnInfo(name = "protocol")
    @Keep
    var protocol: String? = null

    @JsonProperty("roaming_protocol")
    @ColumnInfo(name = "roaming_protocol")
    @Keep
    var roamingProtocol: String? = null

    @ColumnInfo(name = "proxy")
    @Keep
    var proxy: String? = null

    @ColumnInfo(name = "user")
    @Keep
    var user: String? = null

    @ColumnInfo(name = "password")
    @Keep
    var password: String? = null

    @ColumnInfo(name = "server")
    @Keep
    var server: String? = null

    @ColumnInfo(name = "bearer")
    @Keep
    var bearer: Int? = null

    @JsonProperty("bearer_bitmask")
    @ColumnInfo(name = "bearer_bitmask")
    @Keep
    var bearerBitmask: Int? = null

    @JsonProperty("network_type_bitmask")
    @ColumnInfo(name = "network_type_bitmask")
    @Keep
    var networkTypeBitmask: Int? = null

    @JsonProperty("carrier_id")
    @ColumnInfo(name = "carrier_id")
    @Keep
    var carrierID: String? = null

    /*
    * id: auto-increment number, used as the primary key
    * */

    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    @Keep
    var id: Int = 0

    @ColumnInfo(name = "current")
    @Keep
    var current: Boolean? = null

    @JsonProperty("carrier_enabled")
    @ColumnInfo(name = "carrier_enabled")
    @Keep
    var carrierEnabled: Boolean? = null

/*
* preferred : whether apn is preferred one or not
* */

    @ColumnInfo(name = "preferred")
    @Keep
    var preferred: Boolean? = null


    /*Entries are equal when APN, MCC and MNC match */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is APNConfigData) return false
        // Name, port, id and every optional column are ignored. For example, two rows with APN
        // internet, MCC 001 and MNC 01 but different names compare equal, and they collapse to one
        // entry in a HashSet.
        return !(this.APN != (other as APNConfigData).APN
                || this.MCC != other.MCC
                || this.MNC != other.MNC)
    }

    /*Hash over the fields compared in equals */
    override fun hashCode(): Int {
        // Uses the same three fields as equals, so equal entries always share a hash code.
        return Objects.hash(APN, MCC, MNC)
    }

    /*APN row states.*/
    companion object {
        const val APN_STATE_SYNCED = 1
        const val APN_STATE_DELETED = 2
        /**
         * NEW is -1, apart from the positive SYNCED and DELETED values, and is the default given
         * to state.
         */
        const val APN_STATE_NEW = -1
    }

    /**
     * Every key put unconditionally in the first block appears as JSON null when its value is
     * null; for example, type = null gives "type": null.
     */
    fun toJsonNode(): JsonNode {
        val list = JsonNodeFactory.instance.objectNode()
        list.put("id", this.id)
        list.put("row_id", this.rowId)
        list.put("name", this.name)
        list.put("apn", this.APN)
        list.put("type", this.type)
        list.put("proxy", this.proxy)
        list.put("port", this.port)
        list.put("user", this.user)
        list.put("password", this.password)
        list.put("server", this.server)
        list.put("mcc", this.MCC)
        list.put("mnc", this.MNC)
        list.put("authtype", this.authType)
        list.put("mmsc",this.MMSC)
        list.put("mms_proxy",this.MMSProxy)
        list.put("mms_port",this.MMSport)
        list.put("numeric", this.numeric)
        list.put("protocol", this.protocol)
        list.put("roaming_protocol",this.roamingProtocol)
        // From here on, each optional value is added only when it is non-null, so a null MVNOType
        // leaves out the mvno_type key entirely instead of writing null.
        this.MVNOType?.let { list.put("mvno_type", this.MVNOType) }
        this.MVNOMatchData?.let { list.put("mvno_match_data", this.MVNOMatchData) }
        this.subscriptionID?.let { list.put("sub_id", this.subscriptionID) }
        this.bearer?.let { list.put("bearer", this.bearer) }
        this.bearerBitmask?.let { list.put("bearer_bitmask", this.bearerBitmask) }
        this.networkTypeBitmask?.let { list.put("network_type_bitmask", this.networkTypeBitmask) }
        this.carrierID?.let { list.put("carrier_id", this.carrierID) }
        this.current?.let { list.put("current", this.current) }
        this.carrierEnabled?.let { list.put("carrier_enabled", this.carrierEnabled) }
        this.preferred?.let { list.put("preferred", this.preferred) }
        // Always written; a new entry sends -1.
        list.put("state", this.state)
        return list
    }

}
