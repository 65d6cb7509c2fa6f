/*
 * Lazily creates one shared background Handler on a named HandlerThread, started on the first
 * request and reused after that.
 */
package dalladex.lib;

import android.os.Handler;
import android.os.HandlerThread;

public class AsyncHandlers {

    public static Handler asyncHandler;

    /**
     * Synchronized so that two first calls cannot each start a thread.
     */
    public synchronized static Handler getAsyncHandler() {
        if (asyncHandler == null) {
            HandlerThread thread = NamedThreadFactory.getInstance().newHandlerThread("DallaDexAsyncHandler");
            thread.start();
            asyncHandler = new Handler(thread.getLooper());
        }
        return asyncHandler;
    }

}
