/*
 * Bundles many deferred calls into one Runnable type: the constructor stores a target and a kind,
 * and run casts the target to the type that kind expects and makes one call. A target of the wrong
 * type fails with ClassCastException when run, not when built. DataSyncManager posts kind 14 with
 * itself for its delayed sync recheck.
 */
package dalladex.lib;

import java.util.concurrent.Semaphore;

public final class DispatchRunnable5 implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * obj must match the type that kind is cast to in run; nothing is checked here.
     */
    public DispatchRunnable5(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((TileUpdateService) this.target).updateTiles();
                return;
            case 1:
                TripStorageManager.deliverNull((Consumer) this.target);
                return;
            case 2:
                BackgroundService.performStop((BackgroundService) this.target);
                return;
            case 3:
                FileUploadOnDemandService.runUpload((FileUploadOnDemandService) this.target);
                return;
            case 4:
                LMService.requestStop((LMService) this.target);
                return;
            case 5:
                ((VpnServer) this.target).acceptConnections();
                return;
            case 6:
                ((Semaphore) this.target).release();
                return;
            case 7:
                EventReporter.notifyUser((Callback.BaseEvent) this.target);
                return;
            case 8:
                ((LowMemoryMonitor) this.target).checkStorageState();
                return;
            case 9:
                ((SmartCamConnectionResetter) this.target).checkAndResetConnection();
                return;
            case 10:
                ((ProcessingTask) this.target).process();
                return;
            case 11:
                RightHandDriveListener.applyRightHandDriveFor((RightHandDriveListener) this.target);
                return;
            case 12:
                ((UploadUrlFetcher) this.target).fetch();
                return;
            case 13:
                ((SmartCamWatchdog) this.target).watch();
                return;
            case 14:
                // Runs the counting pass of DataSyncManager after the delay it was posted with.
                DataSyncManager.triggerDelayedSync((DataSyncManager) this.target);
                return;
            case 15:
                ((PostUploadStatsService) this.target).runUploadsLocked();
                return;
            case 16:
                // The wrapped Runnable is passed on to BackgroundExecutor.execute.
                BackgroundExecutor.execute((Runnable) this.target);
                return;
            // Every kind not listed above, including negative ones, calls
            // DataUploadService.runAndFinish.
            default:
                ((DataUploadService) this.target).runAndFinish();
                return;
        }
    }
}
