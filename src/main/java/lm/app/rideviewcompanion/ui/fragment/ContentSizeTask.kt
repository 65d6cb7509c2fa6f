/*
 * Background job that builds a URL from a local nullable string, opens a connection and reads its
 * content length. It prints the stack trace of any IOException.
 */
package lm.app.rideviewcompanion.ui.fragment

import java.io.IOException
import java.net.URL

internal class ContentSizeTask :Runnable {
    override fun run() {
        try {
            val downloadUrl: String? = null
            val url = URL(downloadUrl)
            val connection = url.openConnection()
            // The content length is read but not used
            connection.contentLength
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
