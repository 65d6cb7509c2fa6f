package dalladex.lib;

import android.content.Context;

/**
 * Checks the free space of the app directory once a minute on MainHandler's thread. The listener
 * is told once when it drops below lowThresholdBytes, and is told again only after the space has
 * recovered above resumeThresholdBytes. It starts itself on construction and runs until stop.
 */
public class StorageWatcher implements Runnable {
    public static final long CHECK_INTERVAL_MS = 60000L;

    public final Context context;
    public final long lowThresholdBytes;
    public final long resumeThresholdBytes;
    public final CameraListener listener;
    public boolean lowReported = false;
    public volatile boolean stopped = false;

    public StorageWatcher(Context context, long lowThresholdBytes, long resumeThresholdBytes, CameraListener listener) {
        this.context = context;
        this.lowThresholdBytes = lowThresholdBytes;
        this.resumeThresholdBytes = resumeThresholdBytes;
        this.listener = listener;
        MainHandler.postDelayedTask(this, 0);
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        long usableBytes = DeviceUtils.getAppDirFile(context).getUsableSpace();
        if (!lowReported && usableBytes < lowThresholdBytes) {
            lowReported = true;
            listener.onLowStorageSpace(usableBytes / (1024 * 1024));
        } else if (lowReported && usableBytes > resumeThresholdBytes) {
            lowReported = false;
        }
        if (!stopped) {
            MainHandler.postDelayedTask(this, CHECK_INTERVAL_MS);
        }
    }

    public void stop() {
        stopped = true;
    }
}
