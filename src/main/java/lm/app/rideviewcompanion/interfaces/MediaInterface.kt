/*
 * Returns the MediaCache that the implementing class provides to its callers.
 */
package lm.app.rideviewcompanion.interfaces

import lm.app.rideviewcompanion.storage.MediaCache

interface MediaInterface {
    fun getMediaCache(): MediaCache
}
