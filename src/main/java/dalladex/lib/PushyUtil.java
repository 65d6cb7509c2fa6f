/*
 * Wraps the Pushy SDK. It registers the device, caches the push token in PrefsStore, and
 * subscribes to topics. registerPushy reads the cached token through fetchPushyToken and registers
 * only when that token is empty. A new token is stored, announced with a local broadcast, and then
 * the listener is started. fetchPushyToken first clears any stored developer token, so the next
 * registerPushy call registers again.
 */
package dalladex.lib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

import me.pushy.sdk.Pushy;
import me.pushy.sdk.util.exceptions.PushyException;

public class PushyUtil {

    /**
     * Monitor for fetchPushyToken only. The synchronized static methods lock the class instead, so
     * registerPushy holds both monitors while it calls fetchPushyToken.
     */
    public static final Object lock = new Object();

    /**
     * Register for pushy notifications
     */
    public static synchronized String registerPushy(Context context){

        // Every later SDK and preference call gets the application context, never the caller's own
        // context.
        context = context.getApplicationContext();

        String token = PushyUtil.fetchPushyToken(context);

        // An empty or null cached token starts a new registration. A stored token skips straight
        // to starting the listener.
        boolean isFreshRegister = DeviceUtils.isNullOrEmpty(token);

        if(isFreshRegister) {
            Pushy.setAppId("YOUR_PUSHY_APP_ID", context);
            LMLogger.getInstance(context).logMessage("PushyUtil", "fetch", "Registering pushy, isDevelopmentAccount=false", Log.VERBOSE);

            // Reset so a failed registration leaves null rather than the empty string from
            // fetchPushyToken; the method then returns null.
            token = null;
            try {
                //register
                token = Pushy.register(context);
                LMLogger.logWarning("PushyUtil", "register", "Pushy token=" + token);
            } catch (PushyException exp) {
                LMLogger.logInfo("PushyUtil", "register", "Failed to register, stacktrace=" + DeviceUtils.stackTraceToString(exp));
            }

            // Only a non-empty token is stored or broadcast, so a failed registration leaves the
            // stored token untouched.
            if (!DeviceUtils.isNullOrEmpty(token)) {
                PrefsStore.putString(context, "pushy_token", token);

                //broadcast
                Intent response = new Intent("action_notification_token_changed");
                LocalBroadcaster broadcaster = LocalBroadcaster.getInstance(context);
                boolean isSIAdded = broadcaster.sendBroadcast(response);
                // Pending broadcasts are flushed only when sendBroadcast reports true.
                if(isSIAdded) {
                    broadcaster.deliverPendingBroadcasts();
                }
            }
        }

        //start listener
        if(!DeviceUtils.isNullOrEmpty(token))
            Pushy.listen(context);

        return token;
    }

    /**
     * Fetch the already registered token.
     * This gives the stored token if token was registered.
     * This doesnt perform a fresh registration.
     */
    public static String fetchPushyToken(Context context){
        synchronized (lock) {
            // A leftover developer token makes this call unregister and clear both keys. The
            // empty-string default returned below then makes registerPushy do a fresh
            // registration.
            if (PrefsStore.getStringOrDefault(context, "pushy_token_dev", null) != null) {
                //developer token, change from developer to production
                Pushy.setAppId(null, context);
                Pushy.unregister(context);
                PrefsStore.putString(context, "pushy_token", null);
                PrefsStore.putString(context, "pushy_token_dev", null);
            }
            return PrefsStore.getStringOrDefault(context, "pushy_token", "");
        }
    }

    /**
     * Subscribe to given topics
     */
    public static synchronized void subscribeTopics(Context context, String[] topics) throws PushyException {
        LMLogger.getInstance(context).logMessage("PushyUtil", "subscribe", "Subscribing to topics " + Arrays.toString(topics), Log.VERBOSE);
        Pushy.subscribe(topics, context);
    }
}
