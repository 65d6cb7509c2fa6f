/*
 * Handles the response to a driver reset status reply. onError only logs the request id, status
 * and failure count. onFailure bumps the counter shared through the RetryState and, while it stays
 * under five, queues a ContextTask ten seconds later.
 */
package dalladex.lib;

import android.content.Context;

public class DriverResetCallback extends PermissionReporter {
    public final RetryState resetMessage;
    public final Context context;

    public DriverResetCallback(Context context, final RetryState resetMessage) {
        this.context = context;
        this.resetMessage = resetMessage;
    }

    @Override
    public void onError(int status, String response) {
        LMLogger.getInstance(context).logMessage("NetworkOperation", "replyNotification", "Updated driver reset request " + "[" + resetMessage.value + "] status[" + resetMessage.retryCount + "] retry count:" + resetMessage.failureCount, 2);
    }

    @Override
    public void onFailure(int status, String response) {
        // Incremented before the check, so failures one through four each queue a retry and the
        // fifth stops; the count lives on the RetryState, so it carries across callback instances.
        resetMessage.failureCount++;
        LMLogger.getInstance(context).logError("NetworkOperation", "replyNotification", "Failed to update driver reset request " + "[" + resetMessage.value + "] status[" + resetMessage.retryCount + "] retry count:" + resetMessage.failureCount + " status code:" + status + " response:" + response, 2, null);
        if (resetMessage.failureCount < 5) {
            BackgroundExecutor.executeDelayed(10000L, new ContextTask(context,resetMessage, 1));
        } else {
            LMLogger.getInstance(context).logMessage("NetworkOperation", "replyNotification", "Cancelling driver reset request update " + "[" + resetMessage.value + "] status[" + resetMessage.retryCount + "] retry count:" + resetMessage.failureCount, 2);
        }
    }

    /**
     * Thin alias that builds and sends a new reply for the same RetryState through
     * DriverDetailsUpdater.
     */
    public static void sendStatusUpdate(final Context context, final RetryState u) {
        DriverDetailsUpdater.sendDriverReset(context, u);
    }
}
