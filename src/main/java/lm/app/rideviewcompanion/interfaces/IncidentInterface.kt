/*
 * Asks for an incident's state to change, with a comment; the outcome is reported to the given
 * listener.
 */
package lm.app.rideviewcompanion.interfaces

import lm.app.rideviewcompanion.ui.fragment.IncidentDetailsFragment

interface IncidentInterface {
    fun updateIncidentState(incidentId: String, state: Int, comment: String, listener: IncidentDetailsFragment.IncidentStateUpdateListener)
}
