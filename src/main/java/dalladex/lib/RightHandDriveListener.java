/*
 * Watches shared preferences for the right_hand_drive key and stores its value in the processing
 * task's atomic flag. It then posts work to MainHandler's thread. If the preference is absent, the
 * device configuration's setting is the default. applyRightHandDrive later copies the flag into
 * the task as isRightHandDrive.
 */
package dalladex.lib;

import android.content.SharedPreferences;

public class RightHandDriveListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final ProcessingTask processingTask;

    public RightHandDriveListener(ProcessingTask processingTask) {
        this.processingTask = processingTask;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        PrefsStore store = PrefsStore.instance;
        // Changes to every other key are ignored.
        if(key.equals("right_hand_drive")) {
            processingTask.rightHandDriveFlag.set(sp.getBoolean("right_hand_drive", processingTask.deviceInfo.getConfiguration().isRightHandDrive()));
            // The flag is set before posting, so work run later on MainHandler's thread sees
            // the new value.
            DispatchRunnable5 runnable = new DispatchRunnable5(this, 11);
            synchronized (MainHandler.class) {
                MainHandler.getHandler().post(runnable);
            }
        }
    }

    private void applyRightHandDrive() {
        processingTask.putBoolean("isRightHandDrive", processingTask.rightHandDriveFlag.get());
    }

    /**
     * Static entry point that lets code outside the class run the private applyRightHandDrive.
     */
    public static void applyRightHandDriveFor(RightHandDriveListener listener) {
        listener.applyRightHandDrive();
    }
}
