/*
 * Stores the current driver id and name in preferences, optionally announces a change through a
 * local broadcast, and builds the status reply for driver reset requests. resetDriverDetails
 * clears the stored driver when the reset targets it, marks the request finished and queues
 * follow-up work. sendDriverReset posts the JSON reply whose failures DriverResetCallback retries.
 * The class monitor serializes updates and resets, and the nested locks on it are reentrant.
 */
package dalladex.lib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverDetailsUpdater {

  public static boolean setDriverDetails(@NonNull Context context, @NonNull KeyValueEntry sdkParams,
                                  boolean shouldBroadcast) {
    synchronized (DriverDetailsUpdater.class) {
      DeviceUtils.checkNotNull(context, "context cannot be null");
      Context applicationContext = context.getApplicationContext();
      // The change test uses the incoming key and value even when enabled is false, so disabling
      // persistence with identical values reports no change while the stored values are still
      // cleared.
      boolean didChange = !Objects.equals(PrefsStore.getDriverId(applicationContext), sdkParams.key) ||
        !Objects.equals(PrefsStore.getDriverName(applicationContext), sdkParams.value);

      LMLogger.getInstance(applicationContext).logMessage("DriverDetailsUpdater",
        "setDriverDetails", "Driver Details driverId:" + sdkParams.key + " driverName:" + sdkParams.value +
          " homeLocationId:" + null + " didChange:" + didChange +
          " shouldPersistDriverDetails:"+sdkParams.enabled+" sendBroadCast: "+shouldBroadcast, Log.DEBUG);

      String driverId = sdkParams.key;
      String driverName = sdkParams.value;
      String homeLocationId = null;

      // Disabled entries write null for both keys rather than the supplied values.
      if(!sdkParams.enabled) {
        driverId = null;
        driverName = null;
      }

      if (!DeviceUtils.isNullOrEmpty(homeLocationId)) {
        PrefsStore.putString(applicationContext, "home_location_id", null);
      } else {
        PrefsStore.remove(applicationContext, "home_location_id");
      }

      PrefsStore.putString(applicationContext, "driver_id", driverId);
      PrefsStore.putString(applicationContext, "driver_name", driverName);

      // Broadcast extras carry the supplied values, not the possibly nulled ones written above.
      if (didChange && shouldBroadcast) {
        String changedDriverId = sdkParams.key;
        String changedDriverName = sdkParams.value;
        synchronized (DriverDetailsUpdater.class) {
          Intent intent = new Intent("action_driver_details_changed");
          intent.putExtra("extra_driver_details_changed", changedDriverId);
          intent.putExtra("extra_driver_name_changed", changedDriverName);
          intent.putExtra("extra_driver_homelocation_changed", (String) null);
          LocalBroadcaster broadcast = LocalBroadcaster.getInstance(applicationContext);
          // Pending broadcasts are delivered at once only when sendBroadcast returns true.
          if (broadcast.sendBroadcast(intent)) {
            broadcast.deliverPendingBroadcasts();
          }
        }
      }
      return didChange;
    }

  }

  public static void sendDriverReset(Context context, final RetryState u) {
    final int state = u.retryCount;

    DriverResetCallback callback = new DriverResetCallback(context, u);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("notificationId", u.value);
      // Example: a retryCount of 1 sends FINISHED, while 0, 2 or any other value sends CANCELED.
      jsonObject.put("status", u.retryCount == 1 ? "FINISHED" : "CANCELED");
    } catch (JSONException e) {
      e.printStackTrace();
    }
      RemoteApi.sendNotificationReply(context, jsonObject.toString(), callback);
  }

  public static synchronized void resetDriverDetails(@NonNull final Context context, @NonNull final RetryState u) {
    DeviceUtils.checkNotNull(context, "context cannot be null");
    final Context applicationContext = context.getApplicationContext();
    String driverId = PrefsStore.getDriverId(context);
    LMLogger.getInstance(context).logMessage("DriverDetailsUpdater",
            "resetDriverDetails", "Driver Id to reset : " + u.key + "Persisted Driver Id : " + driverId, Log.DEBUG);

    // Clears only when a driver is stored and the reset names no driver or names that same one;
    // otherwise the stored driver is kept.
    if (driverId != null && (u.key == null || u.key.equals(driverId))) {
      KeyValueEntry sdkParams = new KeyValueEntry();
      setDriverDetails(context, sdkParams, true);
    }

    // Set whether or not anything was cleared, so a reply built by sendDriverReset for this
    // request reports FINISHED.
    u.retryCount = 1;
    BackgroundExecutor.executor
            .execute(new ContextTask(applicationContext,u, 0));
  }

  public static void scheduleReset(final Context context, final RetryState u) {
    sendDriverReset(context, u);
  }
}
