/*
 * Installs a SmartCam package shipped in the app's assets through NetworkInstaller. The calling
 * thread blocks until the installer's result is read back, and then for another five seconds.
 * installCallbacks is only checked for null; progress goes out through EventReporter and LMLogger.
 */
package dalladex.lib;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class SmartCamInstaller {
    public final SmartCamConnectionMonitor installCallbacks;
    public final Context context;
    private static final String LOG_TAG = "SmartCamFromAssetsInstaller";
    private static final String LOG_TITLE = "installSupportedSmartCamVersion";

    public SmartCamInstaller(Context context, SmartCamConnectionMonitor installCallbacks) {
        this.context = context;
        this.installCallbacks = installCallbacks;
    }

    /**
     * Copies the bundled smartcam.apk asset to a file in the app directory and hands it to
     * NetworkInstaller. The copy is deleted in finally whatever the outcome, once the installer has
     * answered. IOExceptions are only printed.
     */
    public void install(SmartCam smartCamToUse) {
        InputStream inputStream = null;
        File smartCamFile = null;
        try {
            LMLogger.getInstance(context).logError(LOG_TAG, LOG_TITLE, "Installing smartcam from assets",
                    2, null);
            // A null monitor throws NullPointerException before anything is copied. Only
            // IOException is caught, so it escapes after finally runs.
            Objects.requireNonNull(installCallbacks);
            EventReporter.postCallback(new Callback.InstallingSmartCamEvent());
            inputStream = context.getAssets().open("smartcam.apk");
            // The random 10-character suffix gives each install its own file name.
            String filename = "smartcam_" + DeviceUtils.randomAlphanumeric(10) + ".apk";
            smartCamFile = new File(DeviceUtils.getAppDir(context) + File.separator + filename);
            copyStream(smartCamFile, inputStream);

            NetworkInstaller installer = new NetworkInstaller(context);
            BlockingValue networkResponse = new BlockingValue<>();

            LMLogger.getInstance(context).logMessage(LOG_TAG, LOG_TITLE, "Installing bundled SmartCam",
                    2);

            installer.install(smartCamFile, smartCamToUse, new DelegatingConsumer(networkResponse, 1));
            // The finally deletes the copy only after this read of the installer's result returns.
            networkResponse.get();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (smartCamFile != null) {
                smartCamFile.delete();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        try {
            // The pause runs on every path, including after a caught IOException.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public final void copyStream(File dest, InputStream inputStream) throws IOException {
        FileOutputStream outputStream = null;
        try {
            // If the file already exists, the FileOutputStream below truncates it anyway.
            dest.createNewFile();
            outputStream = new FileOutputStream(dest);

            byte[] buffer = new byte[8192];
            // The end of input is taken from available() reaching 0, not from read returning -1.
            while (inputStream.available() > 0) {
                int responseRead = inputStream.read(buffer);
                if (responseRead > 0) {
                    outputStream.write(buffer, 0, responseRead);
                    // Each chunk is flushed as it is written.
                    outputStream.flush();
                }
            }
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }

    }
}
