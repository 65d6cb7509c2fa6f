/*
 * Sorts the app directory's usable space into three cases: below alertThreshold, low, or enough.
 * Below alertThreshold it reports to the listener. When low, it posts delayed tasks on its own
 * HandlerThread at an interval that grows with the free space. When there is enough space, it
 * tears that thread down. Checks run when onReceive gets a storage low or OK broadcast.
 * checkStorageState and releaseHandler share the handler field under the instance lock.
 */
package dalladex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Monitors the usable storage space of the app directory.
 */
public class LowMemoryMonitor extends BroadcastReceiver {

  public Context appContext;

  /**
   * When true, checkStorageState returns at once.
   */
  public volatile boolean stopped = false;

  public final long alertThreshold;

  /**
   * Created lazily by checkStorageState and set back to null by releaseHandler, which also quits
   * its looper.
   */
  public Handler handler;

  public TripEventListener listener;
  public long monitorThreshold;

  /**
   * Monitors storage space internally if required.
   * @param context Base context
   * @param alertThreshold usable space below which the listener is notified
   * @param monitorThreshold usable space below which storage is checked periodically
   * @param listener Trip Event Listener
   */
  public LowMemoryMonitor(final Context context, final long alertThreshold, final long monitorThreshold, final TripEventListener listener) {
    super();
    this.appContext = context.getApplicationContext();
    this.alertThreshold = alertThreshold;
    this.monitorThreshold = monitorThreshold;
    this.listener = listener;
  }

  public final synchronized void checkStorageState() {
    if (stopped) {
      return;
    }

    final long usableSpace = DeviceUtils.getAppDirFile(appContext).getUsableSpace();
    // On this path the listener, which must be a RideMonitor given the cast, is told the usable
    // space. The method then returns without scheduling or releasing anything.
    if (usableSpace < alertThreshold) {
      LMLogger.getInstance(appContext).logError("LowMemoryAlert", "checkStorageState",
          "Alert threshold got hit usableSpace:" + usableSpace + ", alertThreshold" + alertThreshold, 2, null);
        if (null != listener) {
          ((RideMonitor)listener).onLowStorageSpace(usableSpace);
        }
        return;
    }

    final IntentFilter lowSpaceFilter = new IntentFilter();
    lowSpaceFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
    // Registering a null receiver registers nothing and returns the current sticky intent for the
    // filter, or null if there is none.
    final Intent stat = appContext.getApplicationContext().registerReceiver(null, lowSpaceFilter);

    boolean deviceState = false;
    if (null != stat) {
      deviceState = Intent.ACTION_DEVICE_STORAGE_LOW.equals(stat.getAction());
    }
    // Checks stay scheduled while the device reports low storage or usable space is under
    // monitorThreshold.
    final boolean allowRecording = !(deviceState || usableSpace < monitorThreshold);
    if (!allowRecording) {
      if (null == handler) {
        final HandlerThread handlerThread = NamedThreadFactory.getInstance().newHandlerThread("MemoryHandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        LMLogger.getInstance(appContext).logError("LowMemoryAlert", "checkStorageState",
                  "Starting Memory check handler, In low storage state, usableSpace:" + usableSpace + ", monitorThreshold:" + monitorThreshold + ", deviceState:" + deviceState, 2, null);
      }
      // one second of delay per 60MB of usable space, the less space left the more often we check
      final long timeInterval = usableSpace * 1000L / 62914560L;
      handler.postDelayed(new DispatchRunnable5(this, 8), timeInterval);
    } else {
      LMLogger.getInstance(appContext).logMessage("LowMemoryAlert", "checkStorageState",
          "Device has enough storage space, will cancel memory check timer if any, usableSpace" + usableSpace, 2);
      releaseHandler();
    }
  }

  /**
   * With no handler, this only clears the field. Otherwise it drops pending tasks and quits the
   * looper, which ends the thread, so the next low reading starts a new one.
   */
  public final synchronized void releaseHandler() {
    if (null != handler) {
      handler.removeCallbacksAndMessages(null);
      if (null != handler.getLooper()) {
        handler.getLooper().quit();
      }
    }
    handler = null;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    if (null == intent) {
      return;
    }
    if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(intent.getAction()) ||
        Intent.ACTION_DEVICE_STORAGE_OK.equals(intent.getAction())) {
      checkStorageState();
    }
  }
}
