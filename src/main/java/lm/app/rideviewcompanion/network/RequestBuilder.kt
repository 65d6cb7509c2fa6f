/*
 * Holds one HTTP request's settings and runs it with execute. execute opens the connection from
 * buildUrl and applies the timeouts and the auth header. For non-GET methods it also sets the JSON
 * headers and writes the body, and then it adds any extra headers. It reads the reply through
 * HTTPClientBase. The listener is called once, after the connection is closed, with the status
 * code and either the response text or the failure message.
 */
package lm.app.rideviewcompanion.network

import android.content.Context
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import lm.app.rideviewcompanion.ui.main.NetworkOperationListener

class RequestBuilder(
    val url: String,
    val context: Context, val tag: String?
) {
    var method = "GET"
    var body: String? = null
    val headers: HashMap<String, String> = HashMap()
    var encrypt = false
    /**
     * The value is in milliseconds and is used for both the connect and the read timeout, so 60000
     * gives one minute each.
     */
    var timeout = 60000
    /**
     * The value is taken from the companion at construction, so replacing defaultHeaderBuilder
     * only affects builders created afterwards.
     */
    var headerBuilder: HTTPHeaderBuilderClient =
        defaultHeaderBuilder

    fun execute(listener: NetworkOperationListener) {
        val id = this.hashCode().toString()
        toString()
        var con: HttpURLConnection? = null
        var code = 0
        var response: String? = null
        try {
            con = buildUrl().openConnection() as HttpURLConnection
            con.readTimeout = timeout
            con.connectTimeout = timeout
            con.requestMethod = method
            con.doOutput = method != "GET"
            con.doInput = true
            headerBuilder.addAuthHeader(this, con)
            if (method != "GET") {
                con.setRequestProperty("Content-Type", "application/json")
                con.setRequestProperty("Accept", "application/json")
                HTTPClientBase.writeBody(body, con)
            }
            for (key in headers.keys) {
                con.setRequestProperty(key, headers[key])
            }
            con.connect()
            code = con.responseCode
            response = HTTPClientBase.readResponse(con, code)
        } catch (e: Exception) {
            e.message
            response = e.message
        } finally {
            if (con != null) con.disconnect()
        }
        listener.onResult(context, code, response, tag)
    }

    fun buildUrl(): URL {
        val oldUrl = URL(url)
        // The setting fleet.api.url (e.g. http://127.0.0.1:8089) sends the fleet web API's
        // *.example hosts to a server of this machine's.
        val fleetApi = System.getProperty("fleet.api.url")?.takeIf { oldUrl.host.endsWith(".example") }?.let { URL(it) }
        // Only protocol, host and port come from the override; a path such as
        // /update-event-metadata keeps its path, query and fragment. When the override has no
        // port, getPort gives -1 and the URI uses the protocol's default.
        val uris = URI(
            fleetApi?.protocol ?: oldUrl.protocol,
            oldUrl.userInfo,
            fleetApi?.host ?: oldUrl.host,
            fleetApi?.port ?: oldUrl.port,
            oldUrl.path,
            oldUrl.query,
            oldUrl.ref
        )
        return uris.toURL()
    }

    override fun toString(): String {
        return "RequestBuilder{" +
                "url='" + url + '\'' +
                ", context=" + context +
                ", method=" + method +
                ", body='" + body + '\'' +
                ", encrypt=" + encrypt +
                ", timeout=" + timeout +
                '}'
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class Method

    companion object {
        var defaultHeaderBuilder = HTTPHeaderBuilderClient()
    }
}
