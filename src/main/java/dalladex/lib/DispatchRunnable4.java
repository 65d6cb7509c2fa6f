/*
 * Deferred call carrier: a kind code picks one of eighteen calls across camera, trip, VPN, upload
 * and live-stream classes, and the two stored objects become its arguments. Arguments are stored
 * untyped and cast only when run() executes, so the caller must pair each kind with the right
 * argument types.
 */
package dalladex.lib;

import android.content.Context;
import android.content.Intent;

import java.net.Socket;
import java.util.concurrent.Semaphore;

public final class DispatchRunnable4 implements Runnable {
  /**
   * Selects cases 0 to 16; any other value, including negatives, falls to the
   * LivePreviewController default.
   */
  public final int kind;
  /**
   * Cast per case to the type that case expects; in most cases it is the object the call acts on.
   */
  public final Object first;
  public final Object second;

  public DispatchRunnable4(Object first, Object second, final int kind) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public final void run() {
    // A wrong kind and argument pairing surfaces here as a ClassCastException, not at
    // construction; each case returns right after its single call.
    switch (kind) {
      case 0: NativeVpnConnection.runTunnel((NativeVpnConnection)first, (Socket)second);
        return;
      case 1: SmartCamClient_Server.processFileList((SmartCamClient_Server)first, (LMFileInfo[])second);
        return;
      case 2: TripStorageManager.deliverDetails((Consumer)first, (TripDetails)second);
        return;
      case 3: ((TripStorageManager)first).getTrips((Consumer)second);
        return;
      case 4: TripCameraBase.applyMonitoring((TripCameraBase)first, (TripStartParameters)second);
        return;
      case 5: SmartCameraImpl.invokeHandleConnectResponse((SmartCameraImpl)first, (Connect.Response)second);
        return;
      case 6: SmartCamera.fetchDriverLanguages((Context)first, (Consumer)second);
        return;
      case 7: SmartCamera.removeAccessPoint((Context)first, (String)second);
        return;
      case 8: UploadDBService.checkpointWal((UploadDBService)first, (Intent)second);
        return;
      case 9: AudioAlertDownloadService.runThenFinish((AudioAlertDownloadService)first, (ServiceComponent.Finish)second);
        return;
      case 10: SmartCamConnectionResetter.runFinishReset((SmartCamConnectionResetter)first, (Semaphore)second);
        return;
      case 11: SmartCamReceiver.registerReceiverFor((SmartCamReceiver)first, (Context)second);
        return;
      case 12: PendingTaskManager.invokeRunPendingWork((PendingTaskManager)first, (Consumer)second);
        return;
      case 13: SmartCameraImpl.invokeOnConnectionClosed((SmartCameraImpl)first, (SmartCam)second);
        return;
      case 14: SmartCameraImpl.invokeFetchSimDetails((SmartCameraImpl)first, (Consumer)second);
        return;
      case 15: SmartCameraImpl.invokeRunRefreshAssetConfig((SmartCameraImpl)first, (RefreshConfigSmartCamCallback)second);
        return;
      case 16: LiveStreamStopHandler.stopLiveStreamingAndLog((LiveStreamStopHandler)first, (String)second);
        return;
      default: LivePreviewController.invokeHandleRequest((LivePreviewController)first, (Marker)second);
        return;
    }
  }
}
