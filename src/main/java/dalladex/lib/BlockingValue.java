/*
 * Passes one value between threads: set stores it, marks it set and wakes all waiters, and get
 * blocks until that has happened.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

public class BlockingValue<T> {
  public T value;
  public volatile boolean isSet;

  public void set(@Nullable T value) {
    synchronized (this) {
      this.value = value;
      this.isSet = true;
      this.notifyAll();
    }
  }

  // Blocks until a value has been set
  @Nullable
  public T get() {
    try {
      if (!isSet) {
        synchronized (this) {
          while (!isSet) {
            wait();
          }
        }
      }
      return value;
    } catch (InterruptedException e) {
      e.printStackTrace();
      Thread.currentThread().interrupt();
    }
    // Reached only when the wait is interrupted, after the thread's interrupt flag has been
    // restored.
    return null;
  }
}
