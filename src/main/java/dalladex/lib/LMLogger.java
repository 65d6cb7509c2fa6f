/*
 * Process-wide logger that filters messages by level and hands formatted error lines to a
 * LogHandler as queued messages. Instances come from a lazily created singleton. When the
 * print_log_to_public_file preference is set, construction also prepares a dalladex_log directory
 * and moves current_log aside once it passes 10 MB.
 */
package dalladex.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public class LMLogger {
  public LogHandler logWriter;

  @SuppressLint("StaticFieldLeak")
  public static volatile LMLogger instance;

  public LMLogger(Context context) {
    logWriter = new LogHandler(context);
    boolean storeLogsToPublicFolder = PrefsStore.getBooleanPref(context, "print_log_to_public_file");
    if (storeLogsToPublicFolder) {
      rotateLogFile();
    }
  }

  /**
   * The size check runs before the file is recreated, with a limit of 10485760 bytes, so a file of
   * exactly 10 MB stays put; opening and closing an appending FileWriter leaves existing contents
   * intact.
   */
  public void rotateLogFile() {
    LogHandler handler = this.logWriter;
    String separator = File.separator;
    String logDir = DeviceUtils.getAppDir(handler.context) + separator + "dalladex_log";
    File dir = new File(logDir);
    if (!dir.exists()) {
      dir.mkdir();
    }
    File currentLog = new File(logDir + separator + "current_log");
    // Move the current log aside once it exceeds 10 MB
    if (currentLog.exists() && currentLog.length() > 10485760L) {
      currentLog.renameTo(new File(logDir + separator + "finished_log"));
    }
    File logFile = new File(logDir + separator + "current_log");
    try {
      if (!logFile.exists()) {
        logFile.createNewFile();
      }
      new FileWriter(logFile, true).close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Double-checked locking over the volatile field; only the application context is passed on, so
   * a caller's short-lived context is not retained.
   */
  public static LMLogger getInstance(Context context) {
    if (instance == null) {
      synchronized (LMLogger.class) {
        if (instance == null) {
          instance = new LMLogger(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  @Nullable
  public static LMLogger getInstanceOrNull() {
    if (instance == null) {
      synchronized (LMLogger.class) {
        return instance;
      }
    }
    return instance;
  }

  public static void logWarning(String tag, String method, String message) {
    LMLogger logger = getInstanceOrNull();
    if (logger == null) return;
    logger.logMessage(tag, method, message, 2);
  }

  /**
   * Writes an [ERR] line through logError at level 2 with no throwable.
   */
  public static void logInfo(String tag, String method, String message) {
    LMLogger logger = getInstanceOrNull();
    if (logger == null) return;
    logger.logError(tag, method, message, 2, null);
  }

  /**
   * Sends the message and full stack trace as one entry through logInfo, so it is dropped when no
   * logger exists.
   */
  public static void logStackTrace(Throwable e) {
    String stacktrace = DeviceUtils.stackTraceToString(e);
    LMLogger.logInfo("LMLog","PRINT_STACKTRACE","message="+e.getMessage()+", stacktrace="+stacktrace);
  }

  public void logException(String tag, String eventId, String s, Throwable throwable) {
    logError(tag, eventId, s, 2, throwable);
  }

  public void logTagged(String tag, String message) {
    logError(tag, null, message, 0, null);
  }

  public void logWarningTagged(String tag, String eventId, String message) {
    logError(tag, eventId, message, 2, null);
  }

  public void logNotice(String tag, String eventId, String message) {
    // Log.DEBUG is 3, which has bit value 2 set, so these messages pass the filter.
    logMessage(tag, eventId, message, Log.DEBUG);
  }

  public void logDebug(String tag, String eventId, String message) {
    logMessage(tag, eventId, message, 2);
  }

  /**
   * Only levels with bit value 2 set pass: 2, 3, 6 and 7 are written, while 0, 1, 4 and 5 are
   * dropped.
   */
  public final void logMessage(@Nullable String tag, @Nullable String eventId, @NonNull String message, int logLevel) {
    if ((logLevel & 2) == 2) {
      logWriter.logMessage(tag, eventId, message, Boolean.FALSE);
    }
  }

  public final void logError(String tag, String eventId, String message,
                        int logLevel, @Nullable Throwable throwable) {
    if ((logLevel & 2) == 2) {
      LogHandler handler = this.logWriter;
      // Obtained from the message pool with the handler as target, so sendMessage queues the
      // formatted line for the handler's thread.
      Message message1 = Message.obtain(handler);
      String threadName = Thread.currentThread().getName();
      if (throwable == null) {
        message1.obj = String.format(Locale.US, "%s:[ERR]:[%s,%s]:%s:%s:%s\n", DateUtils.formatNowIso(),
                Integer.valueOf(handler.pid), threadName, tag, eventId, message);
      } else {
        message1.obj = String.format(Locale.US, "%s:[ERR]:[%s,%s]:%s:%s:%s\n%s", DateUtils.formatNowIso(),
                Integer.valueOf(handler.pid), threadName, tag, eventId, message, Log.getStackTraceString(throwable));
      }
      handler.sendMessage(message1);
    }
  }
}
