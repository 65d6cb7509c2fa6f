package dalladex.lib

import android.content.Context

internal open class LiveStreamStopHandler(val context: Context) {
    val tag = "LiveStreamRequestHandle"

    private fun postStopLiveStreaming(liveStreamingRequestId: String) {
        // Runs on the monitor handler's thread. The logged time covers only the stop call, not the
        // time spent waiting in the queue.
        val r = Runnable {
            val start = System.currentTimeMillis()
            DriverMonitor.stopLiveStreaming(liveStreamingRequestId)
            val duration = System.currentTimeMillis() - start
            val logger = LMLogger.getInstance(context)
            val durationNow = DurationFormatter.formatDuration(duration)
            logger.logMessage(tag, "postStopLiveStreamingToHandler", "stopLiveStreaming($liveStreamingRequestId) done, took=$durationNow", 2)
        }
        synchronized(MonitorHandler::class.java) {
            MonitorHandler.getHandler().post(r)
        }
    }

    fun requestStopLiveStreaming(liveStreamingRequestId: String) {
        // Returns as soon as the stop is posted, without waiting for it to finish.
        postStopLiveStreaming(liveStreamingRequestId)
    }

}
