/*
 * Captures the device log into a new timestamped file in the directory from Util.getRideviewDir.
 * run creates the file, then launches a coroutine on the application scope that clears logcat and
 * copies each new line until it is cancelled. The job is stored in logJob so cancelLogJob can stop
 * it.
 */
package lm.app.rideviewcompanion

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import lm.app.rideviewcompanion.util.Util

private class LogWriterTask(private val application: Application) : Runnable {

    override fun run() {
        try {
            val rootDir = Util.getRideviewDir(application)
            val logfile = File("$rootDir/" + "test_log_" + System.currentTimeMillis() + ".txt")
            logfile.createNewFile()
            val writer = BufferedWriter(FileWriter(logfile, true))

            application.logJob = application.scope.launch {
                try {
                    // Clearing first keeps older buffered lines out of the file.
                    Runtime.getRuntime().exec("logcat -c").waitFor();
                    val process = Runtime.getRuntime().exec("logcat");
                    try {
                        process.inputStream.bufferedReader().useLines { lines ->
                            lines.forEach {
                                writer.append(it)
                                writer.newLine()
                                // Cancellation is seen only here, after a line arrives, because
                                // reading blocks until logcat prints.
                                ensureActive()
                            }
                        }
                    } finally {
                        process.destroy()
                    }
                } finally {
                    writer.close()
                }
            }
        } catch (e: Exception) {

        }

    }

}
