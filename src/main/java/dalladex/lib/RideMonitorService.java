/*
 * Starts and stops RideMonitorService through BackgroundService, passing the notification and id
 * from the static DallaDex.notificationProvider. start throws NullPointerException with a message
 * when the provider is null or returns a null notification.
 */
package dalladex.lib;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.Keep;

import java.util.Objects;

@Keep
public class RideMonitorService extends BackgroundService {

    private static final String TAG = "RideMonitorService:";

    public static void start(Context context) {
        NotificationProvider provider = DallaDex.notificationProvider;
        Objects.requireNonNull(provider, "Notification provider was null");
        Notification notification = provider.notificationForTrip();
        Objects.requireNonNull(notification, "notification for trip is null");
        // Passes 12345 as the last argument, and stop passes the same value.
        BackgroundService.startService(context, RideMonitorService.class,
            new NotificationData(notification, provider.getId()), 12345);
    }

    public static void stop(Context context) {
        BackgroundService.stopService(context, RideMonitorService.class, 12345);
    }

    @Override
    public int getID() {
        // Returns 0, separately from the 12345 that start and stop pass.
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
