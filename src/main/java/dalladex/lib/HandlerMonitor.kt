/*
 * Watchdog for Handler threads. Each monitored handler is checked 60 seconds after its last check:
 * a task posted to it releases a semaphore, while the shared monitor thread waits up to two
 * minutes for that permit. A response schedules the next check. No response dumps every thread's
 * stack trace to the logger and throws on the monitor thread, which ends the cycle. All checks
 * share one monitor thread and each wait blocks it, so one slow handler delays the checks of the
 * others.
 */
package dalladex.lib

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

object HandlerMonitor {
    val monitorHandler:Handler

    init {
        val monitorThread = HandlerThread("MonitorHandler")
        monitorThread.start()
        monitorHandler = Handler(monitorThread.looper)
    }

    @JvmStatic
    fun startMonitoring(context: Context, handler:Handler) {
        // Each monitored handler gets its own semaphore with zero permits, reused for every later
        // check.
        scheduleCheck(context, handler, Semaphore(0))
    }

    fun scheduleCheck(context: Context, handler:Handler, semaphore:Semaphore) {
        monitorHandler.postDelayed(
            {
                waitForHandler(
                    handler,
                    semaphore,
                    context
                )
            }, 60000L)
    }

    @JvmStatic
    fun waitForHandler(handler:Handler, semaphore:Semaphore, context: Context) {
        handler.post {
            semaphore.release()
        }

        val gotToken = semaphore.tryAcquire(2L, TimeUnit.MINUTES)
        if (!gotToken) {
            throwHandlerNotRespondingException(context, handler)
        } else {
            scheduleCheck(
                context,
                handler,
                semaphore
            )
        }
    }

    private fun throwHandlerNotRespondingException(context: Context, handler:Handler) {
        val message = StringBuilder("handler ${handler.looper.thread.name}[$handler] not responding, dumping all thread info \n")
        val allStackTraces = Thread.getAllStackTraces()
        for (pair in allStackTraces) {
            message.run {
                append("  Thread - ${pair.key}, ${pair.key.state} - StackTrace - \n")
                for
                        (line in pair.value) {
                        append("      $line")
                    append('\n')
                }

            }
        }
        LMLogger.getInstance(context).logError("HandlerMonitor", "throwHandlerNotRespondingException", message.toString(),2,null)
        try{
            Thread.sleep(3000)
        }catch(ie: InterruptedException){}
        throw Exception("handler ${handler.looper.thread.name}[$handler] not responding")
    }
}
