/*
 * Uploads one file from the app directory per start request. onStartCommand counts the request in
 * activeCount, checks the relativePath and uploadLink extras, and hands a DriverTask to
 * BackgroundExecutor.executor, whose thread calls HttpRequests.uploadFileSync with an
 * OnDemandUploadCallback. Rejected requests and the callback outcomes call postStopCheck, which
 * decrements activeCount on the main looper and calls stopSelf when it reaches zero. The wake lock
 * taken in onCreate is held until onDestroy.
 */
package dalladex.lib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public class FileUploadOnDemandService extends Service {

  public static final int START_FLAGS = 0;
  /**
   * Requests started but not yet finished; it is incremented in onStartCommand and decremented
   * through the main looper, so both changes happen on the main thread.
   */
  public int activeCount = 0;
  public PowerManager.WakeLock wakeLock;
  public Context appContext;

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means clients can only start this service, not bind to it.
    return null;
  }

  public void startUpload(
    String uploadLink,
    LMFileInfo lmFileInfo,
    String relativePath)
  {
    HttpRequests.uploadFileSync(
      appContext,
      uploadLink,
      lmFileInfo,
      new OnDemandUploadCallback(this, lmFileInfo, appContext, relativePath, uploadLink));
  }

  /**
   * Static entry for the dispatch trampolines; same as MainLooperCallback.run.
   */
  public static void runUpload(FileUploadOnDemandService service) {
    service.releaseAndStopIfIdle();
  }

  // Stops the service once every started request has finished.
  private void releaseAndStopIfIdle() {
    // Example: two pending requests give a count of 2; the first finish drops it to 1 and the
    // service keeps running, the second drops it to 0 and stops it.
    this.activeCount--;
    if (this.activeCount == 0) {
      this.stopSelf();
    }
  }

  public final void postStopCheck() {
    // Posting to the main looper keeps the decrement on the same thread as the increment in
    // onStartCommand, so no lock is needed.
    Handler handler = new Handler(getMainLooper());
    handler.post(new MainLooperCallback(this));
  }

  static class MainLooperCallback implements Runnable {
    private final FileUploadOnDemandService service;

    MainLooperCallback(FileUploadOnDemandService svc) {
      this.service = svc;
    }

    @Override
    public void run() {
      this.service.releaseAndStopIfIdle();
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    this.appContext = getApplicationContext();
    this.wakeLock = DeviceUtils.acquireWakeLock(
      getApplicationContext(), "FileUploadOnDemand:UploadingData");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    DeviceUtils.releaseWakeLock(this.wakeLock);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Counted first so that each early return below can balance it with postStopCheck.
    this.activeCount++;
    String relativePath = intent.getStringExtra("relativePath");
    String uploadLink = intent.getStringExtra("uploadLink");
    if (DeviceUtils.isNullOrEmpty(relativePath) ||
        DeviceUtils.isNullOrEmpty(uploadLink))
    {
      this.postStopCheck();
      return START_NOT_STICKY;
    }

    File baseDir = new File(String.valueOf(DeviceUtils.getAppDir(appContext)));
    // Example: a relativePath of "../x" joins to a path outside the app directory, and isInsideDir
    // rejects it.
    File f = new File(DeviceUtils.getAppDir(appContext) + File.separator + relativePath);
    if (!isInsideDir(baseDir, f)) {
      this.postStopCheck();
      return START_NOT_STICKY;
    }
    LMFileInfo.Builder builder = new LMFileInfo.Builder(appContext);
    builder.setFileDetails(f.getName(),
        f.getAbsolutePath(),
        "text/plain",
        "diagnosticLogs");
    LMFileInfo lmFileInfo = builder.build();
    LMLogger.getInstance(appContext.getApplicationContext()).logMessage(
      "FileUploadOnDemandService",
      "onStartCommand",
      "sending a file onDemand : relativePath: " + relativePath + ", uploadLink: " + uploadLink,
      2);
    Executor executor = BackgroundExecutor.executor;
    executor.execute(new DriverTask(this, uploadLink, lmFileInfo, relativePath));
    // Accepted requests ask the system to redeliver the intent if the process dies before the
    // service stops; rejected ones return START_NOT_STICKY and are dropped.
    return START_REDELIVER_INTENT;
  }

  private static boolean isInsideDir(File baseDir, File file) {
    try {
      // Canonical paths resolve ".." segments and symbolic links before the comparison; an
      // IOException counts as outside.
      String basePath = baseDir.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      // The trailing separator keeps a sibling such as /data/app2 from matching a base of
      // /data/app.
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      return filePath.equals(basePath) || filePath.startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }

  static class DriverTask implements Runnable {
    private final FileUploadOnDemandService service;
    private final String uploadLink;
    private final LMFileInfo fileInfo;
    private final String relativePath;

    DriverTask(
      FileUploadOnDemandService service,
      String uploadLink,
      LMFileInfo fileInfo,
      String relativePath)
    {
      this.service = service;
      this.uploadLink = uploadLink;
      this.fileInfo = fileInfo;
      this.relativePath = relativePath;
    }

    @Override
    public void run() {
      service.startUpload(uploadLink, fileInfo, relativePath);
    }
  }
}
