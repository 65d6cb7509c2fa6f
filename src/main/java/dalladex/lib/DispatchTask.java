/*
 * A Runnable that packs a static call and up to three arguments so the call can run later on
 * another thread or handler. kind chooses which static method run() calls and how each Object
 * field is cast. The casts happen only in run(), so a wrong argument type shows up there as
 * ClassCastException, not at construction. The constructors differ only in the order they store
 * arguments.
 */
package dalladex.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;

import java.util.HashSet;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public final class DispatchTask implements Runnable {

    /**
     * Values 0 to 14 select a specific call; any other value runs invokeSetPreviewSurface.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * The Void parameter only separates this overload from the first, which has the same four
     * types. Its first argument lands in second, so new DispatchTask(receiver, dallaDex, bundle,
     * 10, null) stores the receiver where case 10 reads it.
     */
    public DispatchTask(Object second, Object first, Object third, int kind, Void unused) {
        this.kind = kind;
        this.second = second;
        this.first = first;
        this.third = third;
    }

    /**
     * Fixes kind 12 and stores the string in second and the file info in third, matching the casts
     * in case 12.
     */
    public DispatchTask(FileInfoTask task, LMFileInfo lmFileInfo, String str) {
        this.kind = 12;
        this.first = task;
        this.third = lmFileInfo;
        this.second = str;
    }

    @Override
    public final void run() {
        // Which field feeds which parameter is set per case, so a caller must fill the fields as
        // the chosen case reads them.
        switch (kind) {
            case 0:
                LMService.launchComponentService((DallaDex) this.first, (String) this.second, (NotificationData) this.third);
                return;
            case 1:
                SmartCamClient_Server.processEvents((SmartCamClient_Server) this.first, (Event[]) this.second, (HashSet) this.third);
                return;
            case 2:
                TripStorageManager.collectPathInfoFiles((Consumer) this.first, (String) this.second, (Context) this.third);
                return;
            case 3:
                SmartCameraImpl.invokeRunGenerateVideo((SmartCameraImpl) this.first, (RequestToSmartCamCallback) this.second, (GenerateVideo.Request) this.third);
                return;
            case 4:
                SmartCameraImpl.invokeRunCaptureVideo((SmartCameraImpl) this.first, (RequestToSmartCamCallback) this.second, (CaptureVideo2.Request) this.third);
                return;
            case 5:
                SmartCameraImpl.invokeRunCaptureImage((SmartCameraImpl) this.first, (RequestToSmartCamCallback) this.second, (CaptureImage.Request) this.third);
                return;
            case 6:
                SmartCameraImpl.invokeHandleCurrentStatus((SmartCameraImpl) this.first, (CurrentStatus.Request) this.second, (BlockingValue) this.third);
                return;
            case 7:
                PushReceiver.receiveIntent((PushReceiver) this.first, (Context) this.second, (Intent) this.third);
                return;
            case 8:
                // Here second is passed as the first String and first as the second.
                SmartCamera.addAccessPoint((String) this.second, (String) this.first, (Context) this.third);
                return;
            case 9:
                HandlerMonitor.waitForHandler((Handler) this.first, (Semaphore) this.second, (Context) this.third);
                return;
            case 10:
                // Here second is the receiver and first is the DallaDex instance.
                AbstractPushReceiver.forwardProcessNotification((AbstractPushReceiver) this.second, (DallaDex) this.first, (Bundle) this.third);
                return;
            case 11:
                BaseCamera.handleCalibration((BaseCamera) this.first, (SurfaceView) this.second, (LivePreviewCallback) this.third);
                return;
            case 12:
                FileInfoTask.processFile((FileInfoTask) this.first, (LMFileInfo) this.third, (String) this.second);
                return;
            case 13:
                SmartCamReceiver.handleActionFor((SmartCamReceiver) this.first, (Context) this.second, (Intent) this.third);
                return;
            case 14:
                SmartCameraImpl.invokeSendDataTransfer((SmartCameraImpl) this.first, (JSONObject) this.second, (Consumer) this.third);
                return;
            // Reached by kind 15 and by any value outside 0 to 14.
            default:
                SmartCameraImpl.invokeSetPreviewSurface((SmartCameraImpl) this.first, (SurfaceView) this.second, (LivePreviewCallback) this.third);
                return;
        }
    }
}
