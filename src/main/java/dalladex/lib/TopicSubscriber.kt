/*
 * Keeps the device's push topic subscriptions in step with two topics taken from the stored asset
 * config. Building a TopicSubscriber registers a local broadcast receiver and starts an endless
 * loop on the IO dispatcher. The receiver wakes the loop when the config changes and the topics
 * differ from those stored. Each pass unsubscribes the stored topics, subscribes the current ones
 * and saves them under "pushyTopics". A PushyException instead raises a back-off wait. The saved
 * set is the shared state that shouldSubscribe compares against and the loop rewrites.
 */
package dalladex.lib

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

import me.pushy.sdk.Pushy
import me.pushy.sdk.util.exceptions.PushyException

class TopicSubscriber(private val dallaDex: DallaDex) {
  private val context = dallaDex.context
  private val scheduler = DelayScheduler()
  /**
   * A value of -1 means no pending retry; each PushyException raises it by one and each successful
   * pass resets it.
   */
  private var retryIndex = -1
  /**
   * Listens for asset config changes and wakes up the subscription loop.
   */
  private val assetReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
      dallaDex.cancelPendingTask()
      if (shouldSubscribe(context)) {
        // trigger a new subscription
        scheduler.delegate.reschedule()
      }
    }
  }

  /**
   * The receiver is registered before the loop starts and is removed only when syncTopics ends,
   * which can happen only by an exception or cancellation because the loop never returns.
   */
  init {
    val job = Job()
    val scope = CoroutineScope(job + Dispatchers.IO)

    LocalBroadcaster.getInstance(context)
        .registerReceiver(assetReceiver,
            IntentFilter("asset_config_changed"))
    scope.launch {
      try {
        syncTopics()
      } finally {
        LocalBroadcaster.getInstance(context)
            .unregisterReceiver(assetReceiver)
      }
    }
  }

  private suspend fun syncTopics() {
    // Back-off waits in milliseconds: 10 s for the first three retries, then 30 s, 60 s and 180 s.
    val mutableListOf = mutableListOf(10, 10, 10, 30, 60, 180).
        map { it -> it * 1000 }
    while (true) {
      val topics = getTopics()
      // With unchanged or unreadable topics the loop blocks until the receiver calls reschedule,
      // then goes on with the sync without checking again.
      if (!shouldSubscribe(context) || topics == null) {
        // no need to subscribe
        scheduler.delegate.awaitDelay()
      }

      if (retryIndex >= 0) {
        // wait with a back off
        val index = retryIndex.coerceIn(0, mutableListOf.lastIndex)
        val duration = mutableListOf[index].toLong()
        LMLogger.getInstance(context).logMessage(
            "Timeout",
            "runWithTimeout",
            "delay for ${DurationFormatter.formatDuration(duration)}",
            2
        )
        // The back-off ends when the duration runs out or earlier if a reschedule arrives.
        withTimeoutOrNull(duration) {
          scheduler.delegate.awaitDelay()
        }
      }

      val lastAppState = HashSet(PrefsStore.getInstance(context).prefs
          .getStringSet("pushyTopics",
              HashSet<String>()))

      try {
        if (lastAppState.isNotEmpty()) {
          // unsubscribe from the previously stored topics
          LMLogger.getInstance(context).logMessage(
              "PushyTopicSubscriptionC",
              "subscribeToTopics",
              "Unsubscribing to topics $lastAppState",
              2
          )
          Pushy.unsubscribe(lastAppState.toTypedArray(),
              context)
        }

        // Topics are read again here, so the saved set matches the config at the time of
        // subscribing.
        val currentTopics = getTopics()
        if (currentTopics != null && currentTopics.isNotEmpty()) {
          LMLogger.getInstance(context).logMessage(
              "PushyTopicSubscriptionC",
              "subscribeToTopics",
              "Subscribing to topics, size:${currentTopics.size}",
              2
          )
          // subscribe to the current topics
          PushyUtil.subscribeTopics(context, currentTopics.toTypedArray())
        }
        // reset retry index
        retryIndex = -1

        // update status
        PrefsStore.getInstance(context).editor
            .putStringSet("pushyTopics", currentTopics)
            .commit()
      } catch (e: PushyException) {
        LMLogger.getInstance(context).logError(
          "PushyTopicSubscriptionC",
          "subscribeToTopics",
          "Failed to subscribe to topics ${getTopics()}. Message : ${e.message}",
          2,
          null
        )
        // The stored set is left unchanged on failure, so the next pass retries after the longer
        // wait.
        retryIndex++
      }
    }
  }

  /**
   * Checks whether the current topics differ from the stored ones.
   */
  private fun shouldSubscribe(context: Context): Boolean {
    val topics = getTopics() ?: return false

    val lastTopic = PrefsStore.getInstance(context).prefs
        .getStringSet("pushyTopics",
            HashSet<String>())
    // Set equality ignores order, so only a change in content triggers a new subscription.
    val shouldSubscribe = (HashSet(lastTopic) != topics)
    LMLogger.getInstance(context).logMessage(
        "PushyTopicSubscriptionC",
        "shouldSubscribe",
        "shouldSubscribe: $shouldSubscribe",
        2
    )

    return shouldSubscribe
  }

  private fun getTopics(): MutableSet<String>? {

    // The config string is stored under a key built from fleet_id and asset_id; an empty value is
    // passed to parse as null.
    val configValue = PrefsStore.getStringOrDefault(
        context, PrefsStore.buildKey(PrefsStore.getStringOrDefault(context,
        "fleet_id", ""), PrefsStore.getStringOrDefault(context,
        "asset_id", "")), "")
    val stateUpdateMetaData = LMConfig.parse(
        if (
            DeviceUtils.isNullOrEmpty(configValue)
        ) {
          null
        } else {
          configValue
        })
    // Both fields must be present; if they hold the same string the set has one element.
    return if (stateUpdateMetaData == null || stateUpdateMetaData.stateUpdatesCommon == null
        || stateUpdateMetaData.stateUpdatesFleetLevel == null
    ) null else {
      mutableSetOf<String>().apply {
        this.add(stateUpdateMetaData.stateUpdatesCommon)
        this.add(stateUpdateMetaData.stateUpdatesFleetLevel)
      }
    }
  }
}
