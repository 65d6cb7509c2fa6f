/*
 * A task that, once finished, posts one of two debug codes through EventReporter, choosing by
 * whether NetworkUtils2 reports internet available for the given context.
 */
package dalladex.lib;

import android.content.Context;

public abstract class ContextCheckTask extends LocationAwareTask {

    @Override
    public void onFinished(final Context context) {
        Object lock = DallaDex.lock;
        NetworkUtils2.NetworkMarker networkState = DallaDex.listener;
        // -7010 is posted when no connection is found and -7011 otherwise; nothing else is
        // returned or stored.
        if (!NetworkUtils2.isInternetAvailable(context)) {
            EventReporter.postDebugEvent(-7010);
        } else {
            EventReporter.postDebugEvent(-7011);
        }
    }

    public ContextCheckTask(LMFileInfo fileInfo, Context context) {
        super(fileInfo, context);
    }

}
