/*
 * Base for server link clients. It passes the versions, SSL choice, message handlers and key store
 * configuration to HttpLinkClient, and keeps the context and an optional failure callback. Its
 * inner ResponseCallbackBase sends each failure to that callback, when set, then reports a false
 * result.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.List;

public abstract class ServerClientBase extends HttpLinkClient {
    public final Context appContext;
    @Nullable
    public FailureCallback callback;

    public ServerClientBase(Context context, List<VersionedJsonHandler> messages, int apiVersion, int peerApiVersion, boolean useSSL, @Nullable KeyStoreConfig storeConfig) {
        super(context, apiVersion, peerApiVersion, useSSL, messages, storeConfig);
        this.appContext = context;
        this.useSsl = useSSL;
        AppDatabase.getFileDao(context);
    }

    public abstract class ResponseCallbackBase extends LocationAwareTask {
        public ResponseCallbackBase(Context context) {
            super(context);
        }

        /**
         * The callback is read once into a local, so the null check and the call see the same
         * value. Any subclass that is not an AsyncResponseCallback throws ClassCastException at
         * the cast below.
         */
        @Override
        public final void onFailure(int status, String message) {
            FailureCallback failureCallback = callback;
            if (failureCallback != null) {
                failureCallback.onFailure(status, message);
            }
            ((AsyncResponseCallback) this).asyncCallback.onResult(Boolean.FALSE);
        }
    }
}
