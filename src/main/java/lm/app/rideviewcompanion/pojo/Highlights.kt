/*
 * Parses a JSON object, where each key holds an array of events, into a map from that key to an
 * EventItem list. Each list is also appended to the main view model's alertEvents when both the
 * provider and its view model are non-null.
 */
package lm.app.rideviewcompanion.pojo

import lm.app.rideviewcompanion.interfaces.MainViewModelProvider
import lm.app.rideviewcompanion.util.Util

import org.json.JSONArray
import org.json.JSONObject

class Highlights {
    var eventSummaryMap: HashMap<String, ArrayList<EventItem>>
    val mainViewModelProvider: MainViewModelProvider?
    val response: String

    constructor(mainViewModelProvider: MainViewModelProvider?, response: String) {
        this.mainViewModelProvider = mainViewModelProvider
        this.response = response
        this.eventSummaryMap = HashMap<String, ArrayList<EventItem>>()
        // The constructor throws JSONException on invalid JSON or on any key whose value is not an
        // array.
        val jsonObject = JSONObject(response)
        val keysItr: Iterator<String> = jsonObject.keys()
        while (keysItr.hasNext()) {
            val key = keysItr.next()
            val value = jsonObject.getJSONArray(key)
            val eventItems = getItems(value) as ArrayList<EventItem>
            eventSummaryMap[key] = eventItems

            this.mainViewModelProvider?.getMainViewModel()?.alertEvents?.addAll(eventItems)
        }
    }

    private fun getItems(array: JSONArray): Any {
        val newItems = java.util.ArrayList<EventItem>()
        for (i in 0 until array.length()) {
            // Each element is turned back into a JSON string and decoded through the shared object
            // mapper, so an empty array yields an empty list.
            val eventItem: EventItem = Util.getObjectMapper().readValue(
                    array.get(i).toString(),
                    EventItem::class.java
            )
            newItems.add(eventItem)
        }
        return newItems
    }
}
