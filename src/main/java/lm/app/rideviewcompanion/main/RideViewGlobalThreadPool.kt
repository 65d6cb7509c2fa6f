/*
 * A process-wide pool of a fixed 30 threads over an unbounded queue, so execute queues work
 * instead of rejecting it when all threads are busy. Idle threads exit after 10 seconds.
 */
package lm.app.rideviewcompanion.main

import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object RideViewGlobalThreadPool {

    private const val POOL_SIZE = 30

    private val threadPoolExecutor: ThreadPoolExecutor

    init {
        val keepAliveTime = 10L
        val unit = TimeUnit.SECONDS

        val workQueue: BlockingQueue<Runnable> = LinkedBlockingQueue()
        threadPoolExecutor = object : ThreadPoolExecutor(POOL_SIZE,
            POOL_SIZE, keepAliveTime, unit, workQueue) {
            override fun afterExecute(r: Runnable, t: Throwable?) {
                super.afterExecute(r, t)
                // Throwing here ends that worker thread and hands the wrapped error to its
                // uncaught-exception handler.
                if (t != null) {
                    throw RuntimeException(t)
                }
            }
        }
        threadPoolExecutor.allowCoreThreadTimeOut(true)
    }

    fun execute(runnable: Runnable?) {
        threadPoolExecutor.execute(runnable)
    }
}
