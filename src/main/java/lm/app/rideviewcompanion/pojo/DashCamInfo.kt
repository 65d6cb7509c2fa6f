/*
 * Describes one dash cam both as a Room row in dash_cam_info keyed by id and as JSON. Equality and
 * hashing use the id alone, and toJsonNode builds the JSON by hand.
 */
package lm.app.rideviewcompanion.pojo

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode

import java.util.Objects

/**
 * Jackson reads and writes the fields directly and ignores getters and setters.
 */
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE
)

@Entity(tableName = "dash_cam_info")
class DashCamInfo(id: String, name: String?) {
    @Keep
    @ColumnInfo(name = "name")
    val name: String? = name

    @Keep
    @ColumnInfo(name = "version")
    var version: String? = ""

    @Keep
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id = id

    @Keep
    @ColumnInfo(name = "last_connected_timestamp")
    var lastConnectedTimestamp: Long = 0 // Timestamp of last connection to the dash cam.

    /**
     * Two objects with the same id but different names or versions count as equal, so a HashSet
     * keeps whichever was added first.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DashCamInfo) return false
        return this.id == other.id
    }

    // Equality is by id only, so the hash must depend on id only as well.
    override fun hashCode(): Int {
        return Objects.hash(id)
    }

    /**
     * Keys are camelCase, so lastConnectedTimestamp differs from its column name
     * last_connected_timestamp.
     */
    fun toJsonNode(): JsonNode {
        val dashCamObj = ObjectNode(JsonNodeFactory.instance)
        dashCamObj.put("id", id)
        dashCamObj.put("name", name)
        dashCamObj.put("version", version)
        dashCamObj.put("lastConnectedTimestamp", lastConnectedTimestamp)
        return dashCamObj
    }
}
