/*
 * Runnable that, when run, calls LivePreviewController.invokeNotifyPreviewStart on its target if
 * kind is 0, and invokeNotifyPreviewEnded for any other kind.
 */
package dalladex.lib;

public final class DelegatingRunnable implements Runnable {
   public final int kind;
   public final LivePreviewController target;

   public DelegatingRunnable(LivePreviewController target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            LivePreviewController.invokeNotifyPreviewStart(this.target);
            break;
         default:
            LivePreviewController.invokeNotifyPreviewEnded(this.target);
      }

   }
}
