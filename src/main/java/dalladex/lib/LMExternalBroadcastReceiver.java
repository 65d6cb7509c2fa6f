/*
 * Handles broadcasts with the action "dalladex.lib.send_message" and acts on the "message" extra.
 * It can toggle the trip-simulation preference, start a config fetch, set the public-log flag and
 * rotate the log file, queue a file for upload, or request a device shutdown. For an upload,
 * onReceive hands the extras to handleUploadFile, which checks the path. A DeferredTask is then
 * passed to BackgroundExecutor, and that task calls addFileForUpload to insert a record marked for
 * upload through the file DAO.
 */
package dalladex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LMExternalBroadcastReceiver extends BroadcastReceiver{

    public static volatile boolean registered;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is taken because the receiver's own context is only valid during
        // onReceive, and the upload task uses it later.
        Context applicationContext = context.getApplicationContext();

        // Any other action is ignored without logging.
        if("dalladex.lib.send_message".equals(intent.getAction())){
            String message = intent.getStringExtra("message");
            // A missing message is logged and dropped. A message that matches no case also falls
            // through the switch and does nothing.
            if(message == null){
                LMLogger.getInstance(applicationContext).logMessage("LMExternalBroadcastRec", "onReceive", "no message", 2);
                return;
            }
            switch (message) {
                case "simulate_trip_from_file":
                    LMLogger.logWarning("LMExternalBroadcastRec", "onReceive", "Enabled simulate trip from file");
                    PrefsStore.putBoolean(applicationContext, "simulate_trip_from_file", true);
                    break;
                case "disable_simulate_trip_from_file":
                    LMLogger.logWarning("LMExternalBroadcastRec", "onReceive", "Disabled simulate trip from file");
                    PrefsStore.putBoolean(applicationContext, "simulate_trip_from_file", false);
                    break;
                case "initiate_config_fetch":
                    LMLogger.logWarning("LMExternalBroadcastRec", "onReceive", "initiate_config_fetch");
                    ConfigFetchService.start(applicationContext);
                    break;
                case "upload_file":
                    LMLogger.logWarning("LMExternalBroadcastRec", "onReceive", "upload_file");
                    // Without extras there is no file path, so nothing is queued.
                    if(intent.getExtras() == null){
                        return;
                    }
                    handleUploadFile(applicationContext, intent.getExtras());
                    break;
                case "print_log":
                    PrefsStore.putBoolean(applicationContext, "print_log_to_public_file", true);
                    LMLogger.getInstance(applicationContext).rotateLogFile();
                    break;
                case "shutdown":
                    PowerManager pm = (PowerManager) applicationContext.getSystemService(Context.POWER_SERVICE);
                    try {
                        // hidden PowerManager.shutdown(boolean confirm, String reason, boolean wait)
                        Method shutdownMethod = PowerManager.class.getMethod("shutdown", boolean.class, String.class, boolean.class);
                        // Any lookup or call failure is only printed, and onReceive returns
                        // normally. A permission error thrown inside shutdown also lands here,
                        // wrapped in InvocationTargetException.
                        shutdownMethod.invoke(pm, false, null, true);
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }

    }

    /**
     * Returns silently when "filePath" is absent or the file does not exist. Otherwise contentType
     * defaults to "text/plain" and category to "diagnosticLogs" when their extras are absent or
     * null.
     */
    public final void handleUploadFile(Context context, Bundle extras) {
        String filePath = extras.getString("filePath");
        if(filePath == null){
            return;
        }

        File file = new File(filePath);
        if(!file.exists()){
            return;
        }

        String contentType = extras.getString("contentType", "text/plain");
        String category = extras.getString("category", "diagnosticLogs");

        DeferredTask task = new DeferredTask(context, file, contentType, category, filePath);
        BackgroundExecutor.execute(task);
    }

    /**
     * Records the file's name and absolute path, which is resolved from the File. The filePath
     * argument is used only in the log line.
     */
    public static void addFileForUpload(
            Context context, File file, String contentType, String category, String filePath) {
        LMFileInfo.Builder builder = new LMFileInfo.Builder(context);
        builder.setFileDetails(file.getName(), file.getAbsolutePath(), contentType, category);
        LMFileInfo fileInfo = builder.setMarkedForUpload(true).build();
        AppDatabase.getFileDao(context).insertFileInfo(fileInfo);
        LMLogger.getInstance(context).logMessage(
                "LMExternalBroadcastRec", "uploadFile", "Added file for upload "+filePath, 2);
    }

    /**
     * Carries the upload arguments to the executor, so the database insert runs through
     * BackgroundExecutor rather than inside onReceive.
     */
    private static class DeferredTask implements Runnable {
        private Context context;
        private File file;
        private String contentType;
        private String category;
        private String filePath;

        DeferredTask(Context context, File file, String contentType, String category, String filePath) {
            this.context = context;
            this.file = file;
            this.contentType = contentType;
            this.category = category;
            this.filePath = filePath;
        }

        @Override
        public void run() {
            addFileForUpload(context, file, contentType, category, filePath);
        }
    }


}
