/*
 * Upload callback for FileUploadOnDemandService: onStart, onRequestError and onFailure each log
 * the relative path and upload link at level 2 and then call postStopCheck, which counts the
 * request as finished; onUpdate ignores progress.
 */
package dalladex.lib;

import android.content.Context;

public class OnDemandUploadCallback extends ContextCheckTask {

  private final String relativePath;
  private final String uploadLink;
  /**
   * Held to reach the service's context for logging and to post the stop check.
   */
  private final FileUploadOnDemandService service;

  public OnDemandUploadCallback(
    FileUploadOnDemandService service,
    LMFileInfo lmFileInfo,
    Context context,
    String relativePath,
    String uploadLink)
  {
    super(lmFileInfo, context);
    this.service = service;
    this.relativePath = relativePath;
    this.uploadLink = uploadLink;
  }

  @Override
  public void onStart() {
    // Uses service.appContext, which onCreate sets before any request is started.
    LMLogger.getInstance(service.appContext.getApplicationContext()).logMessage(
      "NetworkOperation",
      "onStartCommand",
      "File onDemand not found : relativePath: " + relativePath + ", uploadLink: " + uploadLink,
      2);
    service.postStopCheck();
  }

  @Override
  public void onRequestError(int statusCode, String message) {
    LMLogger.getInstance(service.appContext.getApplicationContext()).logMessage(
      "NetworkOperation",
      "onStartCommand",
      "File onDemand Uploaded : relativePath: " + relativePath + ", uploadLink: " + uploadLink,
      2);
    service.postStopCheck();
  }

  @Override
  public void onUpdate(long progress) {
  }

  @Override
  public void onFailure(int statusCode, String message) {
    LMLogger.getInstance(service.appContext.getApplicationContext()).logMessage(
      "NetworkOperation",
      "onStartCommand",
      "File onDemand Upload FAILED : relativePath: " + relativePath + ", uploadLink: " + uploadLink,
      2);
    service.postStopCheck();
  }
}
