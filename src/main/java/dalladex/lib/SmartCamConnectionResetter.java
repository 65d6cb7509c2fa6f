package dalladex.lib;

import android.os.Handler;

import java.util.concurrent.Semaphore;

/**
 * This class resets the connection to the smart camera.
 */
public class SmartCamConnectionResetter {

    private static final String TAG = "SmartCamConnectionResetter";
    public final SmartCameraImpl connectionMonitor;
    public SmartCamConnectionMonitor resetCallback;
    public final Handler mainHandler;
    public final Handler backgroundHandler;
    public ConnectorWifiDirect streamController;
    public volatile boolean resetting;
    public volatile boolean cancelled = false;
    /**
     * checkAndResetConnection removes this from the main handler before running, so a queued post
     * does not repeat a check.
     */
    public Runnable resetRunnable = new DispatchRunnable5(this, 9);

    public SmartCamConnectionResetter(SmartCameraImpl connectionMonitor, ConnectorWifiDirect streamController, SmartCamConnectionMonitor resetCallback, Handler mainHandler, Handler backgroundHandler) {
        this.connectionMonitor = connectionMonitor;
        this.resetCallback = resetCallback;
        this.mainHandler = mainHandler;
        this.backgroundHandler = backgroundHandler;
        this.streamController = streamController;
    }

    /**
     * Check and reset the connection to SmartCam
     */
    public final void checkAndResetConnection() {
        mainHandler.removeCallbacks(resetRunnable);
        if (cancelled) { return; }
        // Blocks the caller for the reset plus up to 20 seconds. An interrupt is logged and the
        // thread's interrupt status is restored.
        try {
            resetConnection();
        } catch (InterruptedException e) {
            LMLogger.logInfo(TAG, "checkAndResetConnection", "Interrupted while resetting");
            Thread.currentThread().interrupt();

        }
    }

    /**
     * Resets connection and blocks until reset succeeded or failed
     * @throws InterruptedException if the thread was interrupted while waiting for reset
     */
    public final void resetConnection() throws InterruptedException {
        if (!connectionMonitor.isSmartCamConnected()) {
            LMLogger.logWarning(TAG, "resetConnection", "Not connected to SmartCam, no need");
            return;
        }
        LMLogger.logWarning(TAG, "resetConnection", "Resetting connection!");
        resetting = true;
        streamController.ready = true;
        // Make sure disconnect, connect flow runs on the background handler
        Semaphore releaseReset =  new Semaphore(0);
        backgroundHandler.post(new DispatchRunnable4(this, releaseReset, 10));
        try {
            releaseReset.acquire(); // Wait for reset to complete
        } catch (InterruptedException e) {
            resetting = false;
            streamController.ready = false;
            throw e;
        }
        if (cancelled) { return; }

        long start = DeviceUtils.getWallClockMillis();
        synchronized (this) {
            // The total wait is capped at 20000 ms. The remainder is recomputed each pass, so
            // after a wakeup at 5000 ms it waits at most 15000 more.
            try {
                while (!cancelled && !connectionMonitor.isSmartCamConnected() && DeviceUtils.getWallClockMillis() - start < 20000L) {
                    wait(20000L - (DeviceUtils.getWallClockMillis() - start));
                }
            } catch (InterruptedException e) {
                resetting = false;
                streamController.ready = false;
                throw e;
            }
        }
        // Cleared even on timeout. When cancelled, the method returns without invoking the
        // callback.
        resetting = false;
        streamController.ready = false;
        if (cancelled) { return; }

        LMLogger.logWarning(TAG, "resetConnection", "connected=" + connectionMonitor.isSmartCamConnected() + ", timeTaken=" + (DeviceUtils.getWallClockMillis() - start));
        // onConnectionLost fires only if still disconnected after the wait.
        if(!connectionMonitor.isSmartCamConnected()){
            resetCallback.onConnectionLost();
        }
    }

    private void finishReset(Semaphore lock) {
        connectionMonitor.resetState();
        streamController.reset();
        lock.release();
    }

    public static void runFinishReset(SmartCamConnectionResetter resetter, Semaphore lock) {
        resetter.finishReset(lock);
    }
}
