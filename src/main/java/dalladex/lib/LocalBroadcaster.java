package dalladex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

/**
 * Delivers broadcasts to {@link BroadcastReceiver} objects registered within this process.
 */
public final class LocalBroadcaster {

  public final Context context;
  public final Handler handler;

  // The following variables must be accessed only after acquiring monitor(receiversByReceiver).
  public final HashMap<BroadcastReceiver, ArrayList<ReceiverRecord>> receiversByReceiver = new HashMap<>();
  public final HashMap<String, ArrayList<ReceiverRecord>> receiversByAction = new HashMap<>();
  public final ArrayList<PendingBroadcast> pendingBroadcasts = new ArrayList<>();

  private static final int MSG_EXEC_PENDING_BROADCASTS = 1;

  public static LocalBroadcaster instance;
  public static final Object lock = new Object();

  /**
   * The handler runs on the looper of MainHandler's handler, so queued broadcasts are delivered
   * on that thread unless a caller invokes deliverPendingBroadcasts directly.
   */
  public LocalBroadcaster(Context context) {
    this.context = context;
    Handler origHandler = MainHandler.getHandler();
    handler = new Handler(origHandler.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case MSG_EXEC_PENDING_BROADCASTS:
            deliverPendingBroadcasts();
            break;
          default:
            super.handleMessage(msg);
        }
      }
    };
  }

  /**
   * Creates singleton instance if not created yet and returns it.
   *
   * @param context Any context; its application context is used.
   */
  @NonNull
  public static LocalBroadcaster getInstance(@NonNull Context context) {
    // Locking on the static lock makes concurrent first calls create a single instance. Only the
    // application context is kept, never the caller's context.
    synchronized (lock) {
      if (instance == null) {
        instance = new LocalBroadcaster(context.getApplicationContext());
      }
      return instance;
    }
  }

  /**
   * Register a receive for any local broadcasts that match the given IntentFilter.
   *
   * @param receiver The BroadcastReceiver to handle the broadcast.
   * @param filter Selects the Intent broadcasts to be received.
   *
   * @see #unregisterReceiver
   */
  public void registerReceiver(@NonNull BroadcastReceiver receiver, @NonNull IntentFilter filter) {
    // Each record is indexed both by receiver and by every action of its filter. Both maps must
    // change together under this lock.
    synchronized (receiversByReceiver) {
      ReceiverRecord entry = new ReceiverRecord(filter, receiver);
      ArrayList<ReceiverRecord> filters = receiversByReceiver.get(receiver);
      if (filters == null) {
        filters = new ArrayList<>(1);
        receiversByReceiver.put(receiver, filters);
      }
      filters.add(entry);
      // A filter with no actions is stored by receiver only, so sendBroadcast, which looks up by
      // action, never reaches it.
      for (int i=0; i < filter.countActions(); i++) {
        String action = filter.getAction(i);
        ArrayList<ReceiverRecord> entries = receiversByAction.get(action);
        if (entries == null) {
          entries = new ArrayList<>(1);
          receiversByAction.put(action, entries);
        }
        entries.add(entry);
      }
    }
  }

  /**
   * Unregister a previously registered BroadcastReceiver.  <em>All</em>
   * filters that have been registered for this BroadcastReceiver will be
   * removed.
   *
   * @param receiver The BroadcastReceiver to unregister.
   *
   * @see #registerReceiver
   */
  public void unregisterReceiver(@NonNull BroadcastReceiver receiver) {
    // Removes every record for the receiver. An unregistered receiver is a no-op.
    synchronized (receiversByReceiver) {
      final ArrayList<ReceiverRecord> filters = receiversByReceiver.remove(receiver);
      if (filters == null) {
        return;
      }
      for (int i = filters.size()-1; i>=0; i--) {
        ReceiverRecord filter = filters.get(i);
        // Marking records dead stops delivery of broadcasts already queued for them, since
        // delivery checks this flag outside the lock.
        filter.dead = true;
        for (int j=0; j < filter.filter.countActions(); j++) {
          String action = filter.filter.getAction(j);
          ArrayList<ReceiverRecord> receivers = receiversByAction.get(action);
          if (receivers != null) {
            // Iterating backwards keeps remove(k) from shifting entries not yet visited.
            for (int k=receivers.size()-1; k>=0; k--) {
              ReceiverRecord rec = receivers.get(k);
              if (rec.receiver == receiver) {
                rec.dead = true;
                receivers.remove(k);
              }
            }
            // Empty action lists are dropped so that a null lookup in sendBroadcast means no
            // receivers.
            if (receivers.size() <= 0) {
              receiversByAction.remove(action);
            }
          }
        }
      }
    }
  }

  /**
   * Broadcast the given intent to all interested BroadcastReceivers.
   *
   * @param intent The Intent to broadcast; all receivers matching this intent
   * will receive the broadcast.
   *
   * @return true if there was at least one receiver for this intent
   */
  public boolean sendBroadcast(@NonNull Intent intent) {
    // Matching runs under the lock. Matched receivers are queued, not called, and true is returned
    // if at least one matched.
    synchronized (receiversByReceiver) {
      final String action = intent.getAction();
      final String type = intent.resolveTypeIfNeeded(context.getContentResolver());
      final Uri data = intent.getData();
      final String scheme = intent.getScheme();
      final Set<String> categories = intent.getCategories();

      final boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
      if (debug) intent.toString();

      ArrayList<ReceiverRecord> entries = receiversByAction.get(intent.getAction());
      if (entries == null) {
        // There are no registered receivers for this intent
        return false;
      }

      if (debug) entries.toString();

      ArrayList<ReceiverRecord> receivers = null;
      for (int i=0; i<entries.size(); i++) {
        final ReceiverRecord receiver = entries.get(i);
        if (debug) Objects.toString(receiver.filter);
        // A filter listing the same action twice puts its record twice in this list. The flag adds
        // it to the queue only once.
        if (receiver.delivered) {
          // Was already delivered earlier to this intent, skip
          continue;
        }

        int match = receiver.filter.match(action, type, scheme, data, categories, "LMLocalBroadcast");
        if (match >= 0) {
          if (debug) Integer.toHexString(match);
          if (receivers == null) {
            receivers = new ArrayList<>();
          }
          receivers.add(receiver);
          receiver.delivered = true;
        }
      }

      // Set back receiver's delivered flag
      if (receivers != null) {
        for (int i=0; i<receivers.size(); i++) {
          receivers.get(i).delivered = false;
        }
        pendingBroadcasts.add(new PendingBroadcast(intent, receivers));
        // At most one message is queued; a single handler run drains every pending broadcast.
        if (!handler.hasMessages(MSG_EXEC_PENDING_BROADCASTS)) {
          handler.sendEmptyMessage(MSG_EXEC_PENDING_BROADCASTS);
        }
        return true;
      }

      return false;
    }
  }

  /**
   * Copies and clears the queue under the lock, then calls onReceive with the lock released. Loops
   * until the queue is empty, so broadcasts sent from onReceive are delivered in the same call.
   */
  public final void deliverPendingBroadcasts() {
    while (true) {
      final int broadcastCount;
      final PendingBroadcast[] broadcastArray;
      synchronized (receiversByReceiver) {
        broadcastCount = pendingBroadcasts.size();
        if (broadcastCount <= 0) {
          return;
        }
        broadcastArray = new PendingBroadcast[broadcastCount];
        pendingBroadcasts.toArray(broadcastArray);
        pendingBroadcasts.clear();
      }
      for (int i=0; i<broadcastCount; i++) {
        PendingBroadcast br = broadcastArray[i];
        int N = br.receivers.size();
        for (int j=0; j<N; j++) {
          final ReceiverRecord rec = br.receivers.get(j);
          if (!rec.dead) {
            rec.receiver.onReceive(context, br.intent);
          }
        }
      }
    }
  }

  /**
   * delivered is only true during one sendBroadcast match pass. dead becomes true once the
   * receiver is unregistered.
   */
  public static final class ReceiverRecord {
    public final IntentFilter filter;
    public final BroadcastReceiver receiver;
    public boolean delivered;
    public boolean dead;

    public ReceiverRecord(IntentFilter _filter, BroadcastReceiver _receiver) {
      filter = _filter;
      receiver = _receiver;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder(128);
      builder.append("Receiver{");
      builder.append(receiver);
      builder.append(" filter=");
      builder.append(filter);
      if (dead) {
        builder.append(" DEAD");
      }
      builder.append("}");
      return builder.toString();
    }
  }

  /**
   * Holds the receivers matched when the intent was sent, not those registered at delivery.
   */
  public static final class PendingBroadcast {
    public final Intent intent;
    public final ArrayList<ReceiverRecord> receivers;

    public PendingBroadcast(Intent _intent, ArrayList<ReceiverRecord> _receivers) {
      intent = _intent;
      receivers = _receivers;
    }
  }
}
