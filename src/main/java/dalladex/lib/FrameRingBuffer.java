/*
 * Keeps a fixed ring of frame slots guarded by one lock. take blocks until the slot at the read
 * position holds a frame and returns it without advancing. release then recycles that slot and
 * moves the read position on one step, wrapping at the array end.
 */
package dalladex.lib;

public class FrameRingBuffer<T extends FrameBuffer> {

  public static class Slot {
    public boolean free = true;
    public FrameBuffer frame;
    public long timestamp;

    public Slot() {
    }

    public void recycle() {
      if (!free && frame != null) {
        // Only an occupied slot with a frame is cleared, and its stored timestamp is handed to the
        // frame before the reference is dropped.
        frame.isExpired(timestamp);
        frame = null;
        free = true;
      }
    }
  }

  public final Slot[] slots;

  public int writeIndex = 0;
  public int readIndex = 0;
  public int count = 0;

  public final Object lock = new Object();

  public boolean blocking;

  public FrameRingBuffer(int maxSlots, boolean blocking) {
    this.slots = new Slot[maxSlots];
    for (int i = 0; i < slots.length; i++) {
      this.slots[i] = new Slot();
    }
    this.blocking = blocking;
  }

  @SuppressWarnings("unchecked")
  public T take() throws InterruptedException {
    synchronized (lock) {
      while (slots[readIndex].free) {
        lock.wait();
      }
      return (T) slots[readIndex].frame;
    }
  }

  public void release() throws InterruptedException {
    synchronized (lock) {
      // Calling take first makes release wait for an occupied slot; the lock is re-entrant, so the
      // nested synchronized block does not deadlock.
      take();
      slots[readIndex].recycle();
      // Adding slots.length keeps the sum non-negative; with 10 slots, (9 + 1 + 10) % 10 wraps
      // index 9 to 0.
      readIndex = (readIndex + 1 + slots.length) % (slots.length);
      --count;
    }

  }
}
