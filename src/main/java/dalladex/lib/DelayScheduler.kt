package dalladex.lib

import kotlinx.coroutines.channels.Channel

/**
 * Lets a coroutine loop sleep until another thread asks it to run again.
 */
class DelayScheduler {
  val delegate = Delegate()

  class Delegate {
    // Conflated: several reschedule calls before the loop waits again wake it only once.
    private val signal = Channel<Unit>(Channel.CONFLATED)

    fun reschedule() {
      signal.trySend(Unit)
    }

    /**
     * Suspends until the next reschedule call, or returns at once if one is already pending.
     */
    suspend fun awaitDelay() {
      signal.receive()
    }
  }
}
