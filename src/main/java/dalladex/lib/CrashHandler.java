/*
 * Acts as the process-wide default handler for uncaught exceptions and writes crash reports.
 * install registers one shared instance and keeps the previous default handler. On a crash,
 * uncaughtException saves the report and then passes the exception on to that previous handler.
 * saveCrashReport writes three files: the stack trace, a logcat dump with a device header, and a
 * JSON detail file naming both. Later, reportSavedLog reads such a detail file, compresses the
 * logcat dump, sends a Crash event, and records both files for upload. The static lock and the
 * handlingCrash flag mean only the first crash or reportError call writes a report.
 */
package dalladex.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;
    /**
     * Set by install to the handler that was the default before this one. It is cleared just
     * before it is called.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    // Used to determine whether we are handling an error already.
    public boolean handlingCrash = false;

    /**
     * Static, so uncaughtException and reportError share one monitor when they check and set
     * handlingCrash.
     */
    public static final Object lock = new Object();
    /**
     * The singleton made by install. reportError does nothing while this is null.
     */
    public static CrashHandler instance = null;

    /** Optional tag written into the crash report file name. */
    @Nullable
    public final String extraTag;

    public CrashHandler(Context context, @Nullable String extraTag) {
        this.context = context;
        this.extraTag = extraTag;
    }

    /**
     * Only the first call creates the instance, so later context and extraTag arguments are
     * ignored. If the instance is already the default handler, the method returns at once. This
     * stops it from recording itself as defaultHandler and then forwarding each crash to itself
     * without end.
     */
    public static synchronized void install(Context context, @Nullable String extraTag) {
        if (instance == null) {
            instance = new CrashHandler(context, extraTag);
        }
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (currentHandler == instance) return;

        instance.defaultHandler = currentHandler;
        Thread.setDefaultUncaughtExceptionHandler(instance);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        synchronized (lock) {
            // The check and set happen inside the lock, so a second crash, or a crash after
            // reportError, skips report writing and goes straight to forwarding.
            if (!handlingCrash) {
                LMLogger.getInstance(context).logMessage("ExceptionHandler", "uncaughtException", "" + e.getMessage(), 2);
                handlingCrash = true;

                // Renders the full stack trace into a string for the report file. The next line
                // also prints it to stderr.
                Writer stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);

                e.printStackTrace(printWriter);
                String stackTrace = stringWriter.toString();
                e.printStackTrace();
                saveCrashReport(t, stackTrace);
            }
        }
        // Forwarding happens outside the lock and runs for repeat crashes too. The field is copied
        // to a local and nulled before the call, so this instance does not forward to that handler
        // again unless install runs again.
        Thread.UncaughtExceptionHandler handler = defaultHandler;
        if (handler != null) {
            defaultHandler = null;
            handler.uncaughtException(t, e);
        }
    }

    /**
     * Processes a detail file written by saveCrashReport. It returns without doing anything if the
     * file is empty. It throws if the file cannot be read, if the JSON is malformed, or if either
     * the logFile or logcatFile key is missing.
     */
    public static void reportSavedLog(Context context, File file) throws Exception {
        FileDao fileDao = AppDatabase.getFileDao(context);

        StringBuilder allLines = new StringBuilder();
        FileInputStream inputStream = new FileInputStream(file);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = bufferedReader.readLine();
        while (line != null) {
            allLines.append(line).append("\n");
            line = bufferedReader.readLine();
        }
        String rpt = allLines.toString();
        bufferedReader.close();
        inputStream.close();
        if (rpt.isEmpty()) {
            return;
        }

        JSONObject detail = new JSONObject(rpt);
        String stackTraceFilePath = detail.getString("logFile");
        String logcatFilePath = detail.getString("logcatFile");

        // Replaces each ".txt" in the path, so "/d/x_logcat.txt" becomes "/d/x_logcat.7z".
        String logZipFilePath = logcatFilePath.replace(".txt",".7z");

        File stackFile = new File(stackTraceFilePath);
        File logcatFile = new File(logcatFilePath);
        File zipFile = new File(logZipFilePath);

        if (!zipFile.exists()) {
            zipFile.createNewFile();
        }
        // If encoding fails with an IOException, the uncompressed logcat file is used for the
        // event and the upload record instead.
        boolean compress = true;
        try {
            StreamEncoder compressor = new StreamEncoder();
            try (FileInputStream logcatIn = new FileInputStream(logcatFile);
                 FileOutputStream zipOut = new FileOutputStream(zipFile)) {
                compressor.encode(logcatIn, zipOut);
            }
        }catch (IOException ex) {
            compress = false;
        }

        if (!compress) {
            zipFile = logcatFile;
        }

        File logzipFile = zipFile;

        //events
        Event.EventBuilder builder = new Event.EventBuilder(context,"Crash");
        String file1 = stackFile.getName();
        if (file1 != null) {
            builder.put("expLog",file1);
        }

        file1 = logzipFile.getName();
        if (file1 != null) {
            builder.put("logcatFile",file1);
        }

        //Load Extra Data to event from file
        builder.set("detail", DeviceUtils.jsonMapper.readTree(rpt));

        EventReporter.finalizeEvent(context,builder);

        LMFileInfo.Builder fileDetails = new LMFileInfo.Builder(context);
        LMFileInfo fileInfo;

        //store report info in DB
        fileDetails.setFileDetails(stackFile.getName(),stackFile.getAbsolutePath(),"text/plain","exceptionLogs");
        fileInfo =  fileDetails.setMarkedForUpload(true).build();
        fileDao.insertFileInfo(fileInfo);

        LMFileInfo.Builder zipDetails = new LMFileInfo.Builder(context);
        zipDetails.setFileDetails(zipFile.getName(),zipFile.getAbsolutePath(),"text/plain","exceptionLogs");
        fileInfo =  zipDetails.setMarkedForUpload(true).build();
        fileDao.insertFileInfo(fileInfo);

        // The plain logcat file is deleted only when the archive was produced. In the fallback
        // case the recorded file is the logcat file itself, so it is kept.
        if (zipFile.getName().endsWith(".7z")) {
            logcatFile.delete();
        }
    }


    /**
     * Writes the report text to <appDir>/<id>.txt. It then writes a header and a filtered logcat
     * dump to <appDir>/<id>_logcat.txt, and finally a JSON file in the error-log dir naming both
     * paths, which reportSavedLog reads. Each step catches its own IOException, so a failed write
     * does not stop the later files. The thread is null when called from reportError, and then
     * "null" is written as the thread name.
     */
    public final void saveCrashReport(@Nullable Thread thread, final String report) {
        String threadName = null;
        if (thread != null) {
            threadName = thread.getName();
        }

        String deviceId = DeviceUtils.getImei(context);
        String simpleStamp = DateUtils.formatNowFileTimestamp();
        StringBuilder stringBuilder = new StringBuilder();
        // The id is made of fixed words, the first seven characters of the timestamp, the device
        // id, the full timestamp, the optional tag, and ten random upper-case alphanumerics. The
        // random part keeps two reports with the same timestamp from sharing a file.
        stringBuilder
                .append("exception")
                .append("_")
                .append("release")
                .append("_")
                .append("sdk")
                .append("_")
                .append(71105)
                .append("_")
                .append(simpleStamp.substring(0, 7))
                .append("_")
                .append(deviceId)
                .append("_")
                .append(simpleStamp)
                .append("_");
        if (extraTag != null) {
            stringBuilder.append(extraTag).append("_");
        }
        stringBuilder.append(DeviceUtils.randomAlphanumeric(10).toUpperCase());
        String reportUniqueID = stringBuilder.toString();

        PackageManager pm = context.getPackageManager();
        // pi stays null when the package lookup fails. Later writes then use "(null)" in the
        // logcat header and empty strings in the JSON.
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        String model = DeviceUtils.getDeviceName();
        String logDir = DeviceUtils.getAppDir(context);
        String logFilePath = logDir + File.separator + reportUniqueID+".txt";
        String logcatFilePath = logDir + File.separator + reportUniqueID+"_logcat.txt";
        FileWriter fullLog = null;
        try {
            fullLog = new FileWriter(logFilePath);
            fullLog.write(report);
            fullLog.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fullLog != null) {
                    fullLog.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        InputStreamReader reader = null;
        FileWriter logWriter = null;
        // Holds up to 1000 chars per read when copying the logcat output.
        char [] b = new char[1000];
        pm = context.getPackageManager();
        pi = null;
        String tripId,assetId,fleetId;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        model = DeviceUtils.getDeviceName();
        File file = new File(logcatFilePath);

        try {
            int androidVersion = Build.VERSION.SDK_INT;
            // Dumps the current log buffer once, without following it (-d), with time prefixes. It
            // keeps only the MyApp and System.err tags at verbose level and silences all others.
            Process process = Runtime.getRuntime().exec("logcat -d -v time MyApp:v System.err:v *:s");
            reader = new InputStreamReader(process.getInputStream());
            fleetId = PrefsStore.getStringOrDefault(context, "fleet_id", "");
            assetId = PrefsStore.getStringOrDefault(context, "asset_id", "");
            tripId = PrefsStore.getStringOrDefault(context, "trip_id", "");
            deviceId = DeviceUtils.getImei(context);
            logWriter = new FileWriter(file);


            // write all details
            logWriter.write("deviceId: "+deviceId+"\n");
            logWriter.write("thread: "+ threadName+"\n");
            logWriter.write("Android-Version: "+ androidVersion+"\n");
            logWriter.write("Device-Model: "+ model+"\n");
            logWriter.write("AppVersionId: "+ ((pi == null)? "(null)":pi.versionCode)+"\n");
            logWriter.write("AppVersionName: "+ ((pi == null)? "(null)":pi.versionName)+"\n");
            logWriter.write("AppPackageName: "+ ((pi == null)?"(null)":pi.packageName)+"\n");
            logWriter.write("LMSDKVersion: "+ 71105 +"\n");
            logWriter.write("isTripRunning: "+ ConfigSingleton.getInstance().hasTripId() +"\n");
            logWriter.write("FleetId: "+fleetId+"\n");
            logWriter.write("AssetId: "+assetId+"\n");
            logWriter.write("TripId: "+tripId+"\n");
            // Copies the process output in chunks until read returns -1 at end of stream.
            int numRead = reader.read(b, 0, b.length);
            while (numRead != -1) {
                logWriter.write(b,0,numRead);
                numRead = reader.read(b, 0, b.length);
            }
            reader.close();
            logWriter.close();
        } catch (IOException e) {


        } finally {
            try {
                if (logWriter != null) {
                    logWriter.close();
                }
            } catch (IOException e) {
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }


        // The preference values are read again here because the earlier ones exist only inside the
        // logcat try block, which may have failed before setting them.
        String fleetId1 = PrefsStore.getStringOrDefault(context, "fleet_id", "");
        String assetId1 = PrefsStore.getStringOrDefault(context, "asset_id", "");
        String tripId1 = PrefsStore.getStringOrDefault(context, "trip_id", "");
        JSONObject detail = new JSONObject();
        try {
            detail.put("logFile",logFilePath);
            detail.put("logcatFile",logcatFilePath);
            detail.put("thread",threadName);
            detail.put("deviceModel",model);
            detail.put("android-Version",Build.VERSION.SDK_INT);
            detail.put("appVersionId",(pi == null)? "":pi.versionCode);
            detail.put("appVersionName",(pi == null)? "":pi.versionName);
            detail.put("appPackageName",(pi == null)? "":pi.packageName);
            detail.put("sdKVersionCode",71105);
            detail.put("sdKVersionName","1.0.0-prerelease.2");
            detail.put("timestamp",DateUtils.formatNowIso());
            detail.put("fleetId",fleetId1);
            detail.put("assetId",assetId1);
            detail.put("tripId",tripId1);
            detail.put("isTripRunning",ConfigSingleton.getInstance().hasTripId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The file name ends in the current wall-clock millis, so each report gets a new detail
        // file.
        File logFile = new File(DeviceUtils.getErrorLogDir(context) + File.separator+"dalladexCrashDetail" +(DeviceUtils.getWallClockMillis()));
        try {
            fullLog = new FileWriter(logFile);
            fullLog.write(detail.toString());
            fullLog.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fullLog != null) {
                    fullLog.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves a report for an error string without forwarding it anywhere. It does nothing before
     * install or once a report has been written. After it runs, the flag stays set, so a later
     * real crash writes no report but is still forwarded.
     */
    public static void reportError(String exception) {
        synchronized (lock) {
            if (instance != null && !instance.handlingCrash) {
                instance.handlingCrash = true;
                instance.saveCrashReport(null, exception);
            }
        }
    }
}
