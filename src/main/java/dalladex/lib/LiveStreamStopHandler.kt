/*
 * Stops a live stream off the caller's thread: requestStopLiveStreaming posts a Runnable to the
 * shared main handler, and that Runnable calls the static stopLiveStreamingAndLog. That method
 * stops the stream through DriverMonitor, times the call and logs the elapsed duration under this
 * handler's tag.
 */
package dalladex.lib

import android.content.Context

internal open class LiveStreamStopHandler(val context: Context) {
    val tag = "LiveStreamRequestHandle"

    private fun postStopLiveStreaming(liveStreamingRequestId: String) {
        val r = Runnable { stopLiveStreamingAndLog(this, liveStreamingRequestId) }
        // The post happens while holding the lock on the MainHandler class object.
        synchronized(MainHandler::class.java) {
            MainHandler.getHandler().post(r)
        }
    }

    fun requestStopLiveStreaming(liveStreamingRequestId: String) {
        postStopLiveStreaming(liveStreamingRequestId)
    }

    companion object {
        @JvmStatic
        fun stopLiveStreamingAndLog(handler: LiveStreamStopHandler, liveStreamingRequestId: String) {
            val start = System.currentTimeMillis()
            DriverMonitor.stopLiveStreaming(liveStreamingRequestId)
            // Elapsed wall-clock milliseconds of the DriverMonitor call only.
            val duration = System.currentTimeMillis() - start
            val logger = LMLogger.getInstance(handler.context)
            val durationNow = DurationFormatter.formatDuration(duration)
            logger.logMessage(handler.tag, "postStopLiveStreamingToHandler", "stopLiveStreaming($liveStreamingRequestId) done, took=$durationNow", 2)
        }
    }
}
