/*
 * Adds a Cognito bearer token to requests bound for the fleet API and leaves all other requests
 * untouched.
 */
package lm.app.rideviewcompanion.network

import com.amplifyframework.auth.AuthException
import com.amplifyframework.core.Consumer
import java.net.HttpURLConnection
import lm.app.rideviewcompanion.exceptions.SessionExpiredException
import lm.app.rideviewcompanion.exceptions.UninitializedException
import lm.app.rideviewcompanion.util.CognitoUtil

open class HTTPHeaderBuilderClient : HTTPHeaderBuilder {
    @Throws(InterruptedException::class, SessionExpiredException::class, UninitializedException::class)
    fun addAuthHeader(requestBuilder: RequestBuilder, connection: HttpURLConnection) {
        val s = connection.url.toString()
        // The test runs on the connection's URL, which buildUrl has already produced, and matches
        // the text anywhere in that URL.
        if (s.contains("fleet.example")) {
            val consumer = Consumer<AuthException> { error ->
                //Handle the error
                throw error
            }
            val token = CognitoUtil.getAuthToken(consumer)
            // Without a token the caller gets SessionExpiredException, which
            // RequestBuilder.execute turns into code 0.
            if (token.isNullOrEmpty()) {
                throw SessionExpiredException()
            }
            connection.setRequestProperty(
                "Authorization",
                "Bearer " + token
            )
        }
    }
}
