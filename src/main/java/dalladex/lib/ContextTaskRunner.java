/*
 * Runs one of two data migrations with the Context supplied at construction; task id 0 selects
 * trip data and any other id selects video data.
 */
package dalladex.lib;

import android.content.Context;

public final class ContextTaskRunner implements Runnable {
  public final int taskId;
  public final Context context;

  public ContextTaskRunner(Context context, int taskId) {
    this.taskId = taskId;
    this.context = context;
  }

  @Override
  public final void run() {
    switch (taskId) {
      case 0:
        TripUploadManager.processOldData(context);
        return;
      default:
        VideoDataStore.migrateOldVideoData(context);
    }
  }
}
