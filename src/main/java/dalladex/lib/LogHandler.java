/*
 * Formats log lines on the calling thread and passes them to the external Logger on one background
 * "logger" thread that all instances share. logMessage stamps each line with the time, process id
 * and thread name, then posts it as a Message to this handler. handleMessage runs on the logger
 * thread and sends the line to the error or info method. A line handled while no logger is set is
 * dropped.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class LogHandler extends Handler {

    public static HandlerThread loggerThread;

    static {
        // Starting the thread during class loading lets each constructor take its looper through
        // getLooper().
        loggerThread = new HandlerThread("logger");
        loggerThread.start();
        loggerThread.setUncaughtExceptionHandler(CrashHandler2.serviceHandler);
    }

    /**
     * The caller's logger (DriverMonitor.setLogger), given every line; null when none is set.
     */
    public static volatile Logger logger;

    public int pid;
    public Context context;

    public LogHandler(Context context) {
        // Binding to the logger thread's looper makes handleMessage run there, not on the thread
        // that logs.
        super(loggerThread.getLooper());
        new AtomicInteger(0);
        pid = android.os.Process.myPid();
        this.context = context;
    }

    public static void onUncaughtException(Thread thread, Throwable throwable) {

    }

    public void logMessage(String tag_, String level, String message, Boolean appMsg) {
        Message msg = Message.obtain(this);
        String logTag = tag_;
        String logLevel = level;

        String threadName = Thread.currentThread().getName();
        // With pid 123, thread "main", tag "Net", level "I" and message "up", the line reads
        // "<time>:[MSG]:[123,main]:Net:I:up" plus a newline.
        msg.obj = String.format(Locale.US, "%s:[MSG]:[%s,%s]:%s:%s:%s\n", DateUtils.formatNowIso(), pid, threadName,
                logTag, logLevel, message);

        // appMsg is unboxed here, so it must not be null.
        if(appMsg) {
            msg.what = 1;
        } else {
            msg.what = 0;
        }

        sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        // Reading the volatile field once keeps the null check and the call on the same logger,
        // even if it changes meanwhile.
        Logger external = logger;
        if (external != null && msg.obj != null) {
            // Lines from LMLogger.logError are marked [ERR]; every other line is information.
            String line = msg.obj.toString();
            if (line.contains(":[ERR]:")) {
                external.e(line);
            } else {
                external.i(line);
            }
        }
    }
}
