/*
 * Wraps Amplify's auth category in a singleton that refuses every auth call until configure has
 * registered the Cognito plugin and configured Amplify. getAuthToken turns the asynchronous
 * session fetch into a blocking call. Its callback stores the ID token in an AtomicReference and
 * releases a semaphore that the caller waits on for up to three seconds. getUserAttributes and
 * signOut hand the caller's callbacks straight to Amplify and return at once. The initialized flag
 * is the only shared state, and it is set only after configure finishes.
 */
package lm.app.rideviewcompanion.util

import android.content.Context
import com.amplifyframework.AmplifyException
import com.amplifyframework.auth.AuthException
import com.amplifyframework.auth.AuthSession
import com.amplifyframework.auth.AuthUserAttribute
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin
import com.amplifyframework.auth.cognito.AWSCognitoAuthSession
import com.amplifyframework.core.Action
import com.amplifyframework.core.Amplify
import com.amplifyframework.core.Consumer
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import lm.app.rideviewcompanion.exceptions.UninitializedException

object CognitoUtil {

    /**
     * Set only by configure. While it is false, getAuthToken, getUserAttributes and signOut throw
     * UninitializedException.
     */
    private var initialized = false

    /** True once configure has returned without an exception. */
    val isInitialized: Boolean get() = initialized

    @Throws(UninitializedException::class, InterruptedException::class)
    fun getAuthToken(consumerFail: Consumer<AuthException>): String? {
        if (!initialized) throw UninitializedException()

        // Carries the token from the Amplify callback to the waiting caller. It stays null when
        // the user is not signed in, the session holds no user pool tokens, or the fetch fails.
        val authToken = AtomicReference<String>(null)
        // Released by the session callback once the token has been read
        val semaphore = Semaphore(0)

        // On failure only consumerFail runs and the semaphore is never released, so the caller
        // waits the full three seconds and then gets null.
        Amplify.Auth.fetchAuthSession(
            { result: AuthSession ->
                if (result.isSignedIn) {
                    // The cast relies on the session coming from AWSCognitoAuthPlugin, which
                    // configure installs.
                    val cognitoAuthSession = result as AWSCognitoAuthSession
                    val cognitoTokens = cognitoAuthSession.userPoolTokens
                    cognitoTokens.value?.let {
                        authToken.set(it.idToken)
                    }
                }
                semaphore.release()
            }, consumerFail
        )
        // Wait at most 3 seconds for the session callback
        semaphore.tryAcquire(3, TimeUnit.SECONDS)

        // Returns whatever was stored when the wait ended. If the callback fires after the
        // three-second timeout, its token is set but no longer returned to anyone.
        return authToken.get()
    }

    /**
     * Calls consumerSuccess with a list of AuthUserAttributes
     */
    @Throws(UninitializedException::class)
    fun getUserAttributes(
        consumerSuccess: Consumer<List<AuthUserAttribute>>,
        consumerFail: Consumer<AuthException>
    ) {
        if (!initialized) throw UninitializedException()
        // Does not block. Results arrive only through the two callbacks.
        Amplify.Auth.fetchUserAttributes(consumerSuccess, consumerFail)
    }

    @Throws(AmplifyException::class)
    fun configure(context: Context) {
        // The plugin must be added before Amplify.configure. The flag is set only if both calls
        // return without throwing.
        Amplify.addPlugin(AWSCognitoAuthPlugin())
        Amplify.configure(context.applicationContext)
        initialized = true
    }

    @Throws(UninitializedException::class)
    fun signOut(
        consumerSuccess: Action,
        consumerFail: Consumer<AuthException>
    ) {
        if (!initialized) throw UninitializedException()
        // Does not block and does not change the initialized flag. Completion is reported only
        // through the callbacks.
        Amplify.Auth.signOut(consumerSuccess, consumerFail)
    }
}
