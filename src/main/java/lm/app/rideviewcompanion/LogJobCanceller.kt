/*
 * Cancels the running log-capture job, if there is one, and suspends until it finishes.
 */
package lm.app.rideviewcompanion

private suspend fun Application.cancelLogJob() {
    logJob?.let {
        it.cancel()
        it.join()
    }
}
