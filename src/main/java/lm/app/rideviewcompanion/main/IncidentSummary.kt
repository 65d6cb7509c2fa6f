/*
 * Parses a response's aggregate object into a trip count, an overall event total and per-type
 * event counts, keeping the "total" key out of the per-type map. A parse error is printed and
 * leaves the fields holding whatever was set before it.
 */
package lm.app.rideviewcompanion.main

import org.json.JSONObject

class IncidentSummary(response: String) {

    private val totalKey = "total"
    var eventCounts = HashMap<String, Int>()
    var tripCount = 0
    var eventTotal = 0

    init {
        try {
            val aggregate = JSONObject(response).getJSONObject("aggregate")
            tripCount = aggregate.getInt("tripCount")
            eventTotal = aggregate.getJSONObject("eventCount").getInt("total")
            val eventCount = aggregate.getJSONObject("eventCount")
            val keys = eventCount.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (key != totalKey) {
                    eventCounts[key] = eventCount.getInt(key)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
