/*
 * Builds, stores and announces SDK events. finalizeEvent adds device info, a shared SDK version
 * node and, for independent events, trip and fleet ids to an event builder. It then saves the
 * event through AppDatabase and, for public events, re-reads the saved JSON as a callback event.
 * Callbacks and debug events are posted to DeviceUtils.mainHandler and delivered to
 * DallaDex.serviceHandler when one is set. currentTrip is the shared state that setCurrentTrip
 * writes and finalizeEvent reads.
 */
package dalladex.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteFullException;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class EventReporter {
  /**
   * Shared by all events; finalizeEvent uses it to parse a stored event value back into a
   * Callback.BaseEvent.
   */
  public static ObjectMapper objectMapper = new ObjectMapper();

  /**
   * finalizeEvent reads it once into a local, so all the ids it adds come from the same trip even
   * if the trip is replaced meanwhile.
   */
  public static @Nullable Trip currentTrip;

  public static void setCurrentTrip(final Trip trip) {
    currentTrip = trip;
  }

  /**
   * Delivery happens later on the main handler. serviceHandler is read when the task runs, not
   * when it is posted, and a null handler drops the event.
   */
  public static void postDebugEvent(final @LMConstants.DebugEvent int debugEvent) {
    DeviceUtils.mainHandler.post(
        new Runnable() {
          @Override
          public void run() {
            notifyDebugEvent(debugEvent);
          }
        });
  }

  public static void notifyDebugEvent(@LMConstants.DebugEvent int debugEvent) {
    // Copied to a local so the null check and the call use the same reference.
    final EventCallback serviceHandler = DallaDex.serviceHandler;
    if (null != serviceHandler) {
      serviceHandler.onDebugEvent(debugEvent);
    }
  }

  public static void postCallback(final Callback.BaseEvent event) {
    DeviceUtils.mainHandler.post(
        new DispatchRunnable5(event, 7));
  }

  /**
   * The event delivers itself through notifyToUser; with no service handler set, it is dropped.
   */
  public static void notifyUser(Callback.BaseEvent event) {
    final EventCallback serviceHandler = DallaDex.serviceHandler;
    if (null != serviceHandler) {
      event.notifyToUser(serviceHandler);
    }
  }

  /**
   * The stack trace is captured into a string through a PrintWriter over a StringWriter and stored
   * under stacktrace. reason is added only when non-null, and the builder is returned unfinished.
   */
  public static Event.EventBuilder createExceptionEvent(final Context context,
                                                        @Nullable final String reason,
                                                        final Throwable throwable) {
    final Event.EventBuilder eventBuilder = new Event.EventBuilder(context, "CaughtException");
    if (null != reason) {
      eventBuilder.put("reason", reason);
    }

    final StringWriter stringWriter = new StringWriter();
    throwable.printStackTrace(new PrintWriter(stringWriter));
    final String stacktrace = stringWriter.toString();
    if (null != stacktrace) {
      eventBuilder.put("stacktrace", stacktrace);
    }

    return eventBuilder;
  }

  /**
   * Logs the full JSON and timestamp, then queues the data as a ReceivedDataFromCameraDeviceEvent
   * on the main handler.
   */
  public static void reportCameraData(final Context context,
                                      final JSONObject json, final long timestamp) {
    LMLogger.getInstance(context).logMessage("EventReporter",
        "sendDataReceivedFromCameraDevice",
        "timestamp:" + timestamp
            + ", data:"
            + json.toString(), 2);
    postCallback(new Callback.ReceivedDataFromCameraDeviceEvent(json, timestamp));
  }

  public static Event finalizeEvent(final Context context, final Event.EventBuilder builder) {
    // An existing device node is merged with the device info via setAll, which overwrites any keys
    // both share. Otherwise the device info node is set as is.
    final ObjectNode deviceNode = (ObjectNode) builder.get("device");
    if (null != deviceNode) {
      final ObjectNode deviceInfo = DeviceInfoHolder.getDeviceInfo(context);
      builder.set("device", deviceNode.setAll(deviceInfo));
    } else {
      builder.set("device", DeviceInfoHolder.getDeviceInfo(context));
    }

    // SDK version info is built once and shared by all events
    if (null == JsonCache.sdkNode) {
      synchronized (EventReporter.class) {
        if (null == JsonCache.sdkNode) {
          JsonCache.sdkNode = JsonNodeFactory.instance.objectNode()
              .put("versionCode", 71105)
              .put("versionName", "1.0.0-prerelease.2");
          try {
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
          } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
          }
        }
      }
    }
    builder.set("sdk", JsonCache.sdkNode);
    // Only independent events get these ids. With a trip, the ids come from it and tripId is added
    // when non-null. Without one, the fleet, asset and driver ids come from PrefsStore. Null ids
    // are left out.
    if ("independent".equals(builder.type)) {
      final Trip trip = currentTrip;
      String fleetId, assetId, driverId;
      if (null != trip) {
        final String tripId = trip.tripId;
        if (null != tripId) {
          builder.put("tripId", tripId);
        }
        fleetId = trip.fleetId;
        assetId = trip.assetId;
        driverId = trip.driverId;
      } else {
        // no trip running, use the stored values
        fleetId = PrefsStore.getFleetId(context);
        assetId = PrefsStore.getAssetId(context);
        driverId = PrefsStore.getDriverId(context);
      }

      if (null != fleetId) {
        builder.put("fleetId", fleetId);
      }

      if (null != assetId) {
        builder.put("assetId", assetId);
      }

      if (null != driverId) {
        builder.put("driverId", driverId);
      }
    }
    final Event event = builder.toEvent();
    // A full database drops the stored copy silently, but the event is still posted, logged and
    // returned. Other exceptions propagate to the caller.
    try {
      final AppDatabase db = AppDatabase.getInstance(context);
      db.dao().insertEvent(event);
    } catch (final SQLiteFullException e) {
      // event is dropped when the database is full
    }

    // Public events become callbacks by parsing the stored JSON string. A parse error prints the
    // trace and skips only the callback.
    if (builder.isPublic) {
      final String eventValue = event.value;
      try {
        postCallback(objectMapper.readValue(eventValue, Callback.BaseEvent.class));
      } catch (final IOException e) {
        e.printStackTrace();
      }
    }

    LMLogger.getInstance(context).logMessage("EventReporter", "insertEvent",
        "Event captured, name=" + event.name, 2);
    event.toString();
    return event;
  }

  static {
    new AtomicInteger(0);
  }
}
