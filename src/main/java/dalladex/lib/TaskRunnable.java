/*
 * Adapts a DvrNotificationReceiver to Runnable, so running it calls processPendingDvrRequests
 * whatever kind holds.
 */
package dalladex.lib;

public final class TaskRunnable implements Runnable {

  public final int kind;
  public final DvrNotificationReceiver task;

  public TaskRunnable(DvrNotificationReceiver task, int kind) {
    this.kind = kind;
    this.task = task;
  }

  @Override
  public final void run() {
    switch (kind) {
      default:
        task.processPendingDvrRequests();
    }
  }
}
