package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A response callback of a SmartCam request made in the background. Besides the client's failure
 * callback, it reports the outcome once through asyncCallback: FALSE on failure (from
 * ResponseCallbackBase.onFailure), the subclass reports success.
 */
public abstract class AsyncResponseCallback extends ServerClientBase.ResponseCallbackBase {

    public interface ResultListener {
        void onResult(Boolean success);
    }

    @NonNull
    public final ResultListener asyncCallback;

    public AsyncResponseCallback(ServerClientBase client, Context context, @NonNull ResultListener asyncCallback) {
        client.super(context);
        this.asyncCallback = asyncCallback;
    }
}
