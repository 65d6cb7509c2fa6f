/*
 * Per-session upload state. It holds four FrameRecord queues, created empty, and settings read
 * once at construction from prefs and from the session's upload config. The context, session,
 * settings and file DAO are kept in final fields.
 */
package dalladex.lib;

import android.content.Context;

public class UploadState {
  public FrameRecord pendingQueue;
  public FrameRecord retryQueue;
  public FrameRecord uploadedQueue;
  public FrameRecord failedQueue;

  public final Context context;
  // Upload session
  public final ProcessingTask session;
  public final TripEventListener2 settings;
  public final FileDao fileDao;

  // Is upload control logic enabled
  public final boolean uploadLogicEnabled;
  public final int uploadBatchSize;
  public final boolean uploadOnWifiOnly;

  /**
   * uploadSession must be non-null because its upload config is read here. The batch size and
   * Wi-Fi flag are copied once and do not follow later config changes.
   */
  public UploadState(Context context, ProcessingTask uploadSession, TripEventListener2 settings) {
    this.context = context;
    this.session = uploadSession;
    this.settings = settings;
    this.uploadLogicEnabled = PrefsStore.getBooleanPref(context, "upload_logic_enabled");
    this.uploadBatchSize = uploadSession.getUploadConfig().getBatchSize();
    this.uploadOnWifiOnly = uploadSession.getUploadConfig().isUploadOnWifiOnly();

    this.pendingQueue = new FrameRecord();
    this.retryQueue = new FrameRecord();
    this.uploadedQueue = new FrameRecord();
    this.failedQueue = new FrameRecord();
    this.fileDao = AppDatabase.getFileDao(context);
  }
}
