/*
 * Runnable that passes its stored list to a consumer when run, choosing the static helper by kind:
 * 0 goes to TripStorageManager.deliverList, 1 to SmartCamera.deliverResult, and any other value to
 * AccessPointLoader.acceptList.
 */
package dalladex.lib;

import java.util.List;

public final class ConsumerRunnable implements Runnable {
   public final int kind;
   public final Consumer consumer;
   public final List items;

   public ConsumerRunnable(Consumer consumer, List items, int kind) {
      this.kind = kind;
      this.consumer = consumer;
      this.items = items;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            TripStorageManager.deliverList(this.consumer, this.items);
            break;
         case 1:
            SmartCamera.deliverResult(this.consumer, this.items);
            break;
         default:
            AccessPointLoader.acceptList(this.consumer, this.items);
      }

   }
}
