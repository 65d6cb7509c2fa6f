/*
 * Packs a target and up to three arguments with an integer kind, so that run later makes one of
 * six fixed calls chosen by kind. The caller must build each instance with argument types that fit
 * its kind, because run casts them without checks and a mismatch throws ClassCastException on
 * whatever thread runs it.
 */
package callbacks;

import android.content.Context;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import dalladex.lib.DvrReceiver;
import dalladex.lib.DallaDexDao;
import dalladex.lib.FileUploadOnDemandService;
import dalladex.lib.LMFileInfo;
import dalladex.lib.SmartCamera;

public final class TaskRunnable implements Runnable {
  /**
   * Selects the call in run: 0 schedules a transport event, 1 reports discarded upstream media, 2
   * starts an upload, 3 stores and 4 removes a driver language, and any other value handles a file
   * name request.
   */
  public final int kind;
  public final Object owner;
  public final Object arg1;
  public final Object arg2;
  public final Object arg3;

  public TaskRunnable(Object owner, Object arg1, Object arg2, Object arg3, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.arg1 = arg1;
    this.arg2 = arg2;
    this.arg3 = arg3;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        ((DefaultScheduler) owner).schedule((TransportContext) arg1, (EventInternal) arg3, (TransportScheduleCallback) arg2);
        break;
      case 1:
        ((MediaSourceEventListener) arg1).onUpstreamDiscarded(((MediaSourceEventListener.EventDispatcher) owner).windowIndex, (MediaSource.MediaPeriodId) arg2, (MediaLoadData) arg3);
        break;
      case 2:
        ((FileUploadOnDemandService) owner).startUpload((String) arg1, (LMFileInfo) arg2, (String) arg3);
        break;
      case 3:
        SmartCamera.storeDriverLanguage((String) owner, (String) arg1, (String) arg2, (Context) arg3);
        break;
      case 4:
        // Here owner must be a Context, unlike case 3 where it is a String.
        SmartCamera.removeDriverLanguage((Context) owner, (String) arg1, (String) arg2, (Context) arg3);
        break;
      default:
        DvrReceiver.handleFileNameRequest((DvrReceiver) owner, (DallaDexDao) arg1, (String) arg2, (Context) arg3);
    }
  }
}
