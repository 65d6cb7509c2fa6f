/*
 * Formats and parses timestamps, using three shared SimpleDateFormat instances fixed to GMT: an
 * ISO-style form ending in a literal Z, an underscore-separated form for file names, and a plain
 * date. SimpleDateFormat keeps mutable state, so each method that touches a shared format is
 * static synchronized. That locks on the class, so only one thread uses the shared formats at a
 * time.
 */
package dalladex.lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static SimpleDateFormat isoFormat;
    public static SimpleDateFormat fileTimestampFormat;
    public static SimpleDateFormat dateFormat;

    static {
        isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        fileTimestampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US);
        fileTimestampFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    static synchronized public long parseIsoTime(String timestamp) throws ParseException {
        return isoFormat.parse(timestamp).getTime();
    }

    static synchronized public String formatNowFileTimestamp() {
        return fileTimestampFormat.format(new Date(DeviceUtils.getWallClockMillis()));
    }

    static synchronized public String formatFolderTimestamp(long timeMillis) {
        // Builds a fresh formatter on each call with no time zone set, so it uses the device's
        // default zone rather than GMT; the Calendar round trip yields the same instant.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US);
        Date date = new Date(timeMillis);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return simpleDateFormat.format(cal.getTime());
    }

    static synchronized public String formatNowIso() {
        return isoFormat.format(new Date(DeviceUtils.getWallClockMillis()));
    }

    static synchronized public String formatIso(long timeMillis) {
        return isoFormat.format(timeMillis);
    }

    public static int msToMinutes(int ms) {
        // Integer division truncates toward zero: 119999 ms gives 1, and -59999 gives 0.
        return ms / 60000;
    }
}
