package dalladex.lib;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Broadcast receiver that hands push intents off to the handler thread instead of handling them in
 * onReceive.
 */
public class PushReceiver extends AbstractPushReceiver {

    private void handleIntent(Context context, Intent intent) {
        dispatchIntent(DriverMonitor.getDallaDex(context), intent);
    }

    public static void receiveIntent(PushReceiver receiver, Context context, Intent intent) {
        receiver.handleIntent(context, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on the receiving thread before the task is queued, so initialization is done by the
        // time the task calls getDallaDex.
        DriverMonitor.internalInitialize(context);
        Runnable dispatchTask = () -> handleIntent(context, intent);
        // The post is made while holding the lock on MainHandler.class.
        synchronized (MainHandler.class) {
            MainHandler.getHandler().post(dispatchTask);
        }
    }

    /**
     * Sets every notification the query returns for this object to CANCELLED with a fixed message.
     * pendingTask is triggered even when nothing matched.
     */
    public final void cancelTerminalNotifications(Context context, String object) {
        DallaDexDao dao = AppDatabase.getDao(context);
        List<PushNotification> pushNotifications = dao.getPushNotificationsByObject(object, PushNotification.TERMINAL_STATES);
        if (pushNotifications.size() != 0) {
            for(PushNotification notification : pushNotifications) {
                dao.updatePushStatus(notification.notificationId, PushNotification.CANCELLED, "this is not supported for SDK");
            }
        }
        DallaDex dallaDex = DriverMonitor.getDallaDex(context);
        dallaDex.pendingTask.triggerNotificationReply();
    }
}
