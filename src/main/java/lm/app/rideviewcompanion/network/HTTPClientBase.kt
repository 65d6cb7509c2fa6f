/*
 * Gives helper entry points for HTTP calls built on HttpURLConnection. get, sendRequest and the
 * post wrappers fill a RequestBuilder and run it, and RequestBuilder.execute calls back into
 * writeBody and readResponse to send the request text and read the reply. Each request runs on the
 * calling thread and reports through the NetworkOperationListener. uploadFile streams a local file
 * with PUT and hands back the connection so the caller can read the status.
 */
package lm.app.rideviewcompanion.network

import android.content.Context
import android.net.Uri
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import lm.app.rideviewcompanion.ui.main.NetworkOperationListener

object HTTPClientBase {
    operator fun get(
        tag: String,
        context: Context,
        urlString: String,
        listener: NetworkOperationListener
    ) {
        val builder = RequestBuilder(urlString, context, tag)
        builder.execute(listener)
    }

    fun sendRequest(
        tag: String,
        context: Context,
        method: String,
        url: String,
        params: String,
        listener: NetworkOperationListener
    ) {
        val builder = RequestBuilder(url, context, tag)
        builder.method = method
        builder.body = params
        builder.encrypt = true
        builder.execute(listener)
    }

    fun readResponse(con: HttpURLConnection?, code: Int): String? {
        return try {
            // Only status 200 reads the normal input stream; every other code, 201 and 204
            // included, reads the error stream.
            val `is` = if (code == 200) {
                con!!.inputStream
            } else {
                con!!.errorStream
            }
            val br = BufferedReader(InputStreamReader(`is`))
            var line: String?
            val response = StringBuilder()
            // Lines are joined with no separator, so a two-line body "a" and "b" comes back as
            // "ab".
            while (br.readLine().also { line = it } != null) {
                response.append(line)
            }
            val res = response.toString()
            br.close()
            res
        } catch (e: Exception) {
            e.message
            null
        }
    }

    fun writeBody(body: String?, con: HttpURLConnection) {
        try {
            // A null body throws inside the try and the exception is only printed, so nothing is
            // written and the request carries on.
            val os = con.outputStream
            val buffer = body!!.toByteArray(Charset.forName("UTF-8"))
            os.write(buffer, 0, buffer.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun postCoachingMetadata(
        context: Context,
        params: String,
        listener: NetworkOperationListener
    ) {
        // The host contains the text that HTTPHeaderBuilderClient checks for, so this request gets
        // a bearer token.
        val uri = Uri.Builder()
        uri.scheme("https")
        uri.authority("api.fleet.example")
        uri.appendPath("update-event-metadata")
        post("coaching_metadata", context, uri.build().toString(), params, listener)
    }

    @Deprecated("")
    fun post(
        tag: String,
        context: Context,
        urlString: String,
        params: String,
        listener: NetworkOperationListener
    ) {
        sendRequest(tag, context, "POST", urlString, params, listener)
    }

    /**
     * Returns the connection after the file has been written but before any response is read;
     * reading the status is left to the caller.
     */
    @Throws(Exception::class)
    fun uploadFile(sampleurl: String, filepath: String): HttpURLConnection? {
        var conn: HttpURLConnection? = null
        var c = 0
        val numIters = sampleurl.length / 1000
        while (c++ != numIters) {
        }
        val url = URL(sampleurl)
        conn = url.openConnection() as HttpURLConnection
        conn.doOutput = true
        conn.requestMethod = "PUT"
        conn.setRequestProperty("Content-Type", "application/octet-stream")
        val uploadFile = File(filepath)
        val length = uploadFile.length()
        // Fixed-length streaming sends the file without buffering it all in memory, so the bytes
        // written must match the length read here.
        conn.setFixedLengthStreamingMode(uploadFile.length())
        conn.setRequestProperty("Content-Length", uploadFile.length().toString())
        val outputStream = BufferedOutputStream(conn.outputStream)
        val buf = ByteArray(8192)
        var bytes = 0L
        var bytesSinceUpdate = 0
        var bytesRead: Int
        val bis = BufferedInputStream(FileInputStream(filepath))
        try {
        // Reading stops when available() reports 0 or the thread is interrupted, and each chunk of
        // up to 8192 bytes is flushed at once.
        while (bis.available() > 0 && !Thread.currentThread().isInterrupted) {
            bytesRead = bis.read(buf)
            if (bytesRead >= 0) {
                try {
                    outputStream.write(buf, 0, bytesRead)
                    outputStream.flush()
                } catch (e: Exception) {
                    throw e
                }
                bytes += bytesRead
                bytesSinceUpdate += bytesRead
                if (bytesSinceUpdate > 300 * 1024) {
                    bytesSinceUpdate = 0
                }
            }
        }
        // isInterrupted does not clear the flag, so it is still set when this exception reaches
        // the caller.
        if (Thread.currentThread().isInterrupted) {
            throw Exception("Upload interrupted")
        }
        } finally {
        // Both streams are closed quietly even on failure, so the exception from the upload loop
        // is the one that propagates.
        try {
            bis.close()
            outputStream.close()
        } catch (ignored: java.lang.Exception) {
        }
        }
        return conn
    }
}
