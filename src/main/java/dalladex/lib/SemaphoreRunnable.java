/*
 * Wraps a SmartCameraImpl start or stop as a Runnable that hands a Semaphore along; kind 0 starts
 * and every other kind stops.
 */
package dalladex.lib;

import java.util.concurrent.Semaphore;

public final class SemaphoreRunnable implements Runnable {
    public final int kind;
    public final SmartCameraImpl smartCamera;
    public final Semaphore semaphore;

    public SemaphoreRunnable(SmartCameraImpl smartCamera, Semaphore semaphore, int kind) {
        this.kind = kind;
        this.smartCamera = smartCamera;
        this.semaphore = semaphore;
    }

    @Override
    public final void run() {
        // The semaphore goes unchanged to startAndSignal or stopAndSignal, together with the
        // camera.
        switch (this.kind) {
            case 0:
                SmartCameraImpl.startAndSignal(this.smartCamera, this.semaphore);
                return;
            default:
                SmartCameraImpl.stopAndSignal(this.smartCamera, this.semaphore);
                return;
        }
    }
}
