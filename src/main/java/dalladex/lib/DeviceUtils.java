/*
 * Static helpers for an Android app. They keep a process-wide clock base that turns
 * SystemClock.elapsedRealtime into wall-clock millis, and they lazily create and cache the app's
 * storage directories in static fields. They also derive a SHA-1-hashed device identifier that is
 * cached in memory and in PrefsStore, probe how many H.264 codecs the device can run, and estimate
 * bitrates. The directory getters build on getAppDir, so its first result fixes the root for the
 * rest of the process. getWallClockMillis returns the class-load System.currentTimeMillis plus
 * elapsed time unless initClockBase is accepted within 50 ms of class initialization.
 */
package dalladex.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;

public class DeviceUtils {
    /**
     * Root app directory; written once by getAppDir and then returned unchanged for the life of
     * the process.
     */
    public static String appDir;
    public static String rawRecordingDir;
    /**
     * Internal-storage root used only by getTileDataDir, separate from appDir, which may sit on
     * external storage.
     */
    public static String baseDir;
    /**
     * Monitor for the double-checked lazy computation of imei in getImei.
     */
    public static final Object imeiLock = new Object();
    public static String imei;
    public static String audioAlertsDir;
    public static DeviceConfig sink = new DefaultCameraParams();

    /**
     * The clock base is captured at class load. getWallClockMillis adds the realtime elapsed since
     * elapsedBase, so wall-clock changes made after this point do not move it.
     */
    public static boolean clockSynced = false;
    public static long wallClockBase = System.currentTimeMillis();
    public static long elapsedBase = SystemClock.elapsedRealtime();

    /**
     * Accepts a new wall-clock base at most once, and only while less than 50 ms of realtime has
     * passed since elapsedBase was set. For example, with elapsedBase at 1000, a call at 1030 is
     * applied and returns true, while a call at 1060 returns false, as does every later call.
     */
    public static boolean initClockBase(long wallClockBase) {
        boolean indeed = false;
        if (!clockSynced && (SystemClock.elapsedRealtime() - elapsedBase) < 50) {
            DeviceUtils.clockSynced = true;
            DeviceUtils.wallClockBase = wallClockBase;
            // elapsedBase is re-read so that the supplied wall-clock value corresponds to this
            // instant rather than to class load.
            elapsedBase = SystemClock.elapsedRealtime();
            indeed = true;
        }
        return indeed;
    }

    /**
     * Reads up to four bytes big-endian into an int, and returns -1 when len is above 4; four 0xFF
     * bytes also give -1. The index wraps modulo the array length, so for {0x01,0x02,0x03} with
     * start 2 and len 2 the bytes read are 0x03 then 0x01, giving 0x0301 = 769.
     */
    public static int bytesToInt(byte[] array, int start, int len) {
        if (len > 4) return -1;

        int value = 0;
        int i = start;
        while(i < start + len) {
            value = (value << 8) | (array[i % array.length] & 0xff);
            i++;
        }
        return value;
    }

    /**
     * Keeps the low 28 bits of epoch millis, so the result is never negative and wraps every
     * 268,435,456 ms (about 74.5 hours).
     */
    public static int getShortTimestamp() {
        long time = System.currentTimeMillis();
        return (int) (time & 0xfffffff);
    }

    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Random random = new Random();
    public static Random randomBits = new Random();

    /**
     * Adds a random value from the full signed int range to System.nanoTime, so a result can be
     * above or below the current nanoTime. The method is synchronized because the Random instance
     * is shared.
     */
    public static synchronized long uniqueLong() {
        return System.nanoTime() + random.nextInt();
    }

    /**
     * mkdir creates only the last level; the parent exists because getAppDir creates it with
     * mkdirs first.
     */
    public static synchronized File getFirmwareDir(Context ctx) {
        String fwDir = getAppDir(ctx) + File.separator + "rc_firmware";
        File file = new File(fwDir);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    public static ObjectMapper jsonMapper;

    static {
        // The mapper reads and writes fields directly at any visibility and ignores getters,
        // setters and creators. Unknown or missing properties do not fail deserialization, and
        // field-less objects serialize as {}.
        jsonMapper = new ObjectMapper();
        jsonMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        jsonMapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.NONE);
        jsonMapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE);
        jsonMapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
        jsonMapper.configure(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES, false);
        jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        jsonMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    /**
     * Builds a region of interest in pixels as a JSON node with topLeftX, topLeftY, width and
     * height. It returns null for "road", and all zeros for an unknown camera. camera must be
     * non-null, and for "pictureInPicture" secondaryCamera must also be non-null because equals is
     * called on it.
     */
    public static ObjectNode buildRoiNode(String camera, String secondaryCamera, int width, int height) {
        ObjectNode node = jsonMapper.createObjectNode();
        int[] roiValues = new int [4];
        switch (camera) {
            // sideBySide selects the right half of the frame.
            case "sideBySide":
                roiValues[0] = width / 2; // Top left x
                roiValues[1] = 0; // Top left y
                roiValues[2] = width / 2; // Width
                roiValues[3] = height; // Height
                break;
            case "pictureInPicture":
                if (secondaryCamera.equals("driver")) {
                    roiValues[0] = 0; // Top left x
                    roiValues[1] = 0; // Top left y
                    roiValues[2] = width; // Width
                    roiValues[3] = height; // Height
                } else {
                    // Places an inset of a quarter width by a quarter height in the top-right
                    // corner. The padding comes from the width and is used on both axes: at
                    // 1280x720, pad is 80, the size is 320x180, x is 1280-(80+320)=880 and y is
                    // 80.
                    int pad = width / 16;
                    roiValues[2] = width / 4;
                    roiValues[3] = height / 4;
                    roiValues[0] = width - (pad + roiValues[2]);
                    roiValues[1] = pad;
                }
                break;
            case "driver":
                roiValues[0] = 0; // Top left x
                roiValues[1] = 0; // Top left y
                roiValues[2] = width; // Width
                roiValues[3] = height; // Height
                break;
            case "road":
                roiValues = null;
                break;
            default:
                break;
        }
        return roiValues != null ? node
                .put("topLeftX", roiValues[0])
                .put("topLeftY", roiValues[1])
                .put("width", roiValues[2])
                .put("height", roiValues[3]) : null;
    }

    /**
     * Assembles four bytes little-endian. Each shifted byte is masked so sign extension from
     * negative bytes cannot spill into the higher bytes. For example, 01 02 03 04 gives
     * 0x04030201. offset+3 must lie within the array.
     */
    public static int readIntLittleEndian(byte[] arr, int offset) {
        return (0x000000FF & (arr[offset + 0])) |
               (0x0000FF00 & (arr[offset + 1] << 8)) |
               (0x00FF0000 & (arr[offset + 2] << 16)) |
               (0xFF000000 & (arr[offset + 3] << 24));
    }

    /**
     * Bounds v to [min, max]. When min exceeds max, min wins because Math.max is applied last.
     */
    public static float clampFloat(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    public static int clampInt(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Adds monotonic realtime to the base, so results never step backwards when the system clock
     * is changed.
     */
    public static long getWallClockMillis() {
        return wallClockBase + (SystemClock.elapsedRealtime() - elapsedBase);
    }

    @SuppressLint("WakelockTimeout")
    public static PowerManager.WakeLock acquireWakeLock(Context ctx, String tag) {
        PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            wakeLock.acquire();
            return wakeLock;
        }
        return null;
    }

    /**
     * Accepts null and wake locks that are not held. Any exception from release is printed and
     * swallowed.
     */
    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses with the zlib wrapper, at best compression with the FILTERED strategy. setInput
     * takes the whole array, and len only sizes the staging buffer. The full result is built in
     * memory and then written once. The target stream is neither flushed nor closed here.
     */
    public static void deflateTo(byte[] data, int len, BufferedOutputStream bufferedOutputStream) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setLevel(Deflater.BEST_COMPRESSION);
        deflater.setStrategy(Deflater.FILTERED);
        deflater.setInput(data);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(len);
        deflater.finish();
        byte[] buffer = new byte[1024];
        // finish() has already been called, so this loop drains everything in 1024-byte chunks
        // until the deflater reports completion.
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            byteArrayOutputStream.write(buffer, 0, count);
        }
        byte[] output = byteArrayOutputStream.toByteArray();
        bufferedOutputStream.write(output, 0, output.length);
        deflater.end();
        byteArrayOutputStream.close();
    }

    /**
     * Decides by the name alone: any name containing "storage_id" matches, and the File argument
     * is not consulted.
     */
    public static boolean isStorageIdFile(File file, String name) {
        return name.contains("storage_id");
    }

    @Nullable
    public static synchronized String getStorageId(@Nullable String path) {
        if (path == null) {
            return null;
        }

        File baseDir = new File(path);
        String[] files = baseDir.list(FileNameFilterType.DEFAULT_FILTER);

        if (files == null || files.length == 0) {
            File file = new File(baseDir + File.separator + SystemClock.elapsedRealtimeNanos() + "_storage_id");
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            files = new String[] {file.getName()};
        }

        return files[0].split("_")[0];
    }

    /**
     * length counts only the random characters. They are appended after the realtime nanos and the
     * getImei value, so length 4 yields something like "<nanos><imei>aZ3k". The shared randomBits
     * instance supplies the characters.
     */
    public static String generateRandomId(int length, Context ctx) {
        StringBuilder sb = new StringBuilder();
        sb.append(SystemClock.elapsedRealtimeNanos());
        sb.append(DeviceUtils.getImei(ctx));
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder randomSb = new StringBuilder();
        int cl = length;
        while (cl-- != 0) {
            randomSb.append(str.charAt(randomBits.nextInt(str.length())));
        }
        sb.append(randomSb.toString());
        return sb.toString();
    }

    /**
     * Treats null and "" alike and throws an unchecked exception carrying message.
     */
    public static void requireNonEmpty(String x, String message) {
        if (isNullOrEmpty(x)) {
            throw new RuntimeException(message);
        }
    }

    public static void checkNotNull(Object x, String message) {
        if (x == null) {
            throw new RuntimeException(message);
        }
    }

    /**
     * Unzip a gzipped string
     * @param zippedBytes Byte array containing gzip data
     * @return uncompressed string, or "no response" if the bytes are not gzipped
     * @throws IllegalArgumentException if the byte array is empty
     * @throws IOException if the gzip data is corrupted
     */
    public static String gunzip(byte[] zippedBytes) throws IllegalArgumentException, IOException {
        // Input must hold at least two bytes. The gzip magic constant 0x8b1f is compared low byte
        // first, against 0x1f then 0x8b. An empty array throws; data without the magic returns the
        // text "no response".
        if (zippedBytes.length == 0) throw new IllegalArgumentException("Cannot unzip null or empty bytes");
        if (!(zippedBytes[0] == (byte) (GZIPInputStream.GZIP_MAGIC) && zippedBytes[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8)))
            return "no response";

        StringBuilder builder = new StringBuilder();

        GZIPInputStream mGZIPInputStream = new GZIPInputStream(new ByteArrayInputStream(zippedBytes));
        BufferedReader bf = new BufferedReader(new InputStreamReader(mGZIPInputStream, StandardCharsets.UTF_8));

        String line;
        // readLine strips line terminators and the lines are appended with no separator, so
        // multi-line content comes back joined.
        while ((line = bf.readLine()) != null) {
            builder.append(line);
        }
        mGZIPInputStream.close();
        bf.close();

        return builder.toString();
    }

    public static ObjectMapper getJsonMapper() {
        return jsonMapper;
    }

    /**
     * Inverse of the default branch of {@link #estimateBitrateBps(int, int, int)}.
     */
    @Deprecated
    public static int estimateBitrate(int rId, int bitrateBps) {
        // Solves the default-branch formula of estimateBitrateBps for fps, using integer division.
        // At rId 1 the subtracted term is 500 and the divisor is 50, so 1,000,000 bps gives
        // (1000-500)/50 = 10.
        float x = rId;
        return (bitrateBps / 1000 - (int) (450.0f * x * x + -33.33f * x * x * x - x * 116.67f + 200.0f + 0.5f))
                / (int) (31.67f * x + (x * 10.0f * x + -1.67f * x * x * x) + 10.0f + 0.5f);
    }

    public static boolean isNullOrEmpty(String text) {
        return (text == null || text.length() == 0);
    }

    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Returns a 40-character uppercase hex SHA-1 of the UTF-8 bytes. If SHA-1 is unavailable, the
     * input is returned unchanged.
     */
    public static String sha1Hex(String s) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte [] bytes = null;
        if (md != null) {
            try {
                bytes = md.digest(s.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            StringBuilder hexBuilder = new StringBuilder();
            for (byte b : bytes) {
                hexBuilder.append(String.format("%02X", b));
            }
            return hexBuilder.toString();
        }
        return s;
    }

    /**
     * Generates the id on first use: a UUID without dashes, uppercased, with "RAND" appended, 36
     * characters in all. It is persisted in PrefsStore, so it stays the same across restarts until
     * preferences are cleared.
     */
    public static String getRandomDeviceId(Context ctx) {
        String key = "random_device_id";
        String randomDeviceId = PrefsStore.getStringOrDefault(ctx, key, "");
        if (isNullOrEmpty(randomDeviceId)) {
            randomDeviceId = UUID.randomUUID().toString().replace("-", "");
            randomDeviceId = randomDeviceId.toUpperCase() + "RAND";
            PrefsStore.putString(ctx, key, randomDeviceId);
        }
        return randomDeviceId;
    }

    /**
     * True only when the device runs API 29 or later and the app also targets 29 or later.
     */
    public static boolean targetsScopedStorage(Context ctx) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ctx.getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
    }

    /**
     * Resolves the id in this order: the static cache, then PrefsStore, then the telephony IMEI or
     * device id (only when the app does not target scoped storage), then
     * Settings.Secure.ANDROID_ID. A value found in that lookup is SHA-1 hashed and persisted under
     * "imei". If nothing is found, the unhashed random id from getRandomDeviceId is used and is
     * not stored under "imei". Double-checked locking on imeiLock runs this once per process.
     */
    public static String getImei(Context ctx) {
        if (imei == null) {
            synchronized (DeviceUtils.imeiLock) {
                if (imei == null) {
                    String key = "imei";
                    // This local shadows the static field. The static field is assigned separately
                    // after the lookup.
                    String imei = PrefsStore.getStringOrDefault(ctx, key, "");
                    if (isNullOrEmpty(imei)) {
                        String deviceId = null;
                        boolean hasAndroidId = false;

                        // Any exception from the telephony calls, such as a missing permission,
                        // leaves deviceId null and falls through to ANDROID_ID.
                        if (!DeviceUtils.targetsScopedStorage(ctx)) {
                            Context appCtx = ctx.getApplicationContext();
                            TelephonyManager telephonyManager = (TelephonyManager)
                                    appCtx.getSystemService(Context.TELEPHONY_SERVICE);
                            if (telephonyManager != null) {
                                try {
                                    deviceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                            ? telephonyManager.getImei()
                                            : telephonyManager.getDeviceId();
                                } catch (Exception e) {
                                    deviceId = null;
                                }
                            }
                        }


                        String android_id = deviceId;
                        if (isNullOrEmpty(deviceId)) {
                            try {
                                android_id = Settings.Secure.getString(ctx.getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                            } catch (Exception e) {
                                android_id = null;
                            }
                        } else {
                            hasAndroidId = true;
                        }

                        // From here deviceId holds whichever source produced a value, the
                        // telephony id or ANDROID_ID. hasAndroidId ends up true whenever it is
                        // non-empty.
                        deviceId = android_id;

                        if (!isNullOrEmpty(deviceId)) {
                            hasAndroidId = true;
                        }

                        // Only the SHA-1 hex of the identifier is stored and returned. It is
                        // hashed and persisted only when a source id was found.
                        if (hasAndroidId) {
                            deviceId = sha1Hex(deviceId);
                            PrefsStore.putString(ctx, key, deviceId);
                        }

                        if (isNullOrEmpty(deviceId)) {
                            deviceId = getRandomDeviceId(ctx);
                        }
                        imei = deviceId;
                    }
                    DeviceUtils.imei = imei;
                }
            }
        }
        return imei;
    }

    /**
     * Not cached: Settings.Secure is read on each call, and null is returned when no ANDROID_ID is
     * available.
     */
    public static String getAndroidIdHash(Context context) {
        String androidId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            androidId = sha1Hex(androidId);
        }
        return androidId;
    }

    /**
     * Creates the errorLogs directory and any missing parents under the app directory, and returns
     * its path.
     */
    public static synchronized String getErrorLogDir(Context ctx) {
        String error_log_dir = getAppDir(ctx) + File.separator + "errorLogs";
        File file = new File(error_log_dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return error_log_dir;
    }

    @Nullable
    public static synchronized String getExternalRawRecordingDir(Context context) {
        final File[] externalCacheDirs = ContextCompat.getExternalFilesDirs(context.getApplicationContext(), null);
        if (externalCacheDirs.length >= 2 && externalCacheDirs[1] != null) {
            String rawRecDir = externalCacheDirs[1].getAbsolutePath() +
                    File.separator + "dalladex" + File.separator + "raw_recording";
            File rawRecordingFolder = new File(rawRecDir);
            if (!rawRecordingFolder.isDirectory()) rawRecordingFolder.mkdirs();
            File nomedia = new File(rawRecDir + File.separator + ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return rawRecDir;
        }
        return null;
    }

    /**
     * Prefers the primary external files directory and falls back to internal files when it is
     * null. The first result is cached and kept even if storage availability changes later. A
     * .nomedia marker is created alongside.
     */
    public static synchronized String getAppDir(Context ctx) {
        if (appDir == null) {
            final File[] externalCacheDirs = ContextCompat.getExternalFilesDirs(ctx.getApplicationContext(), null);
            if (externalCacheDirs.length > 0 && externalCacheDirs[0] != null) {
                appDir = externalCacheDirs[0].getAbsolutePath() + File.separator + "dalladex";
            } else {
                appDir = ctx.getFilesDir().getAbsolutePath() + File.separator + "dalladex";
            }

            new File(appDir).mkdirs();
            File nomedia = new File(appDir + File.separator + ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return appDir;
    }

    public static synchronized File getAppDirFile(Context ctx) {
        return new File(getAppDir(ctx));
    }

    /**
     * Deletes children before the parent so that the directory is empty when its own delete runs.
     * Failures from delete are not reported.
     */
    @Deprecated
    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Places the "temp_" + suffix directory under the audio alerts directory and creates it when
     * missing.
     */
    public static synchronized String getTempDir(Context ctx, String suffix) {
        String tempDir = getAudioAlertsDir(ctx) + File.separator + "temp_" + suffix;
        File tmpDirFile = new File(tempDir);
        if (!tmpDirFile.exists()) tmpDirFile.mkdirs();
        return tmpDirFile.getAbsolutePath();
    }

    /**
     * Double-checked on the class monitor, which is also the monitor of the static synchronized
     * methods, so this initialization cannot interleave with them.
     */
    public static String getAudioAlertsDir(Context ctx) {
        if (audioAlertsDir == null) {
            synchronized (DeviceUtils.class) {
                if (audioAlertsDir == null) {
                    audioAlertsDir = getAppDir(ctx) + "/audio_alerts";
                    new File(audioAlertsDir).mkdirs();
                }
            }
        }
        return audioAlertsDir;
    }

    /**
     * Tile data always lives under internal storage. baseDir is checked and set inside the class
     * lock, while the tileData subdirectory is created outside it.
     */
    public static String getTileDataDir(Context ctx) {
        String tileData;
        synchronized (DeviceUtils.class) {
            if (baseDir == null) {
                baseDir = ctx.getFilesDir().getAbsolutePath() + File.separator + "dalladex";

                new File(baseDir).mkdirs();

                File nomedia = new File(baseDir + File.separator + ".nomedia");
                if (!nomedia.exists()) {
                    try {
                        nomedia.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            tileData = baseDir + File.separator + "tileData";
        }
        File tileDataDir = new File(tileData);
        if (!tileDataDir.exists()) tileDataDir.mkdirs();
        return tileDataDir.getAbsolutePath();
    }

    /**
     * Computed once and cached, unlike getExternalRawRecordingDir.
     */
    public static synchronized String getRawRecordingDir(Context ctx) {
        if (rawRecordingDir == null) {
            String rawRecDir = getAppDir(ctx) + File.separator + "raw_recording";
            File rawRecordingFolder = new File(rawRecDir);
            if (!rawRecordingFolder.exists()) rawRecordingFolder.mkdirs();
            rawRecordingDir = rawRecordingFolder.getAbsolutePath();
        }
        return rawRecordingDir;
    }

    public static synchronized String getAudioAlertPath(Context context, String file) {
        return new File(getAudioAlertsDir(context) + File.separator + file).getAbsolutePath();
    }

    /**
     * Returns the SHA-1 hex of the SIM serial. It returns null when there is no TelephonyManager,
     * no serial, or the caller lacks permission (the SecurityException is swallowed).
     */
    public static String getSimSerial(Context ctx) {
        Context appCtx = ctx.getApplicationContext();
        TelephonyManager telephonyManager = (TelephonyManager)
                appCtx.getSystemService(Context.TELEPHONY_SERVICE);
        String simSerial = null;
        try {
            if (telephonyManager != null) simSerial = telephonyManager.getSimSerialNumber();
        } catch (SecurityException ignored) {

        }
        if (simSerial != null) {
            simSerial = DeviceUtils.sha1Hex(simSerial);
        }
        return simSerial;
    }

    /**
     * Avoids repeating the manufacturer when the model already starts with it, using a
     * case-sensitive test. For example, manufacturer "Acme" and model "X1" give "Acme X1", while
     * model "Acme X1" is returned as is.
     */
    public static String getDeviceName() {
        String manufacturedBy = Build.MANUFACTURER;
        String model = Build.MODEL;
        return model.startsWith(manufacturedBy) ? model : manufacturedBy + " " + model;
    }

    public static String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * String.split drops trailing empty fields and handles no quoting. So "a,,b" gives
     * ["a","","b"], while "a,b,," gives ["a","b"].
     */
    public static String csvToJsonArray(String csv) {
        String[] csvArray = csv.split(",");
        JSONArray jsonArray = new JSONArray();
        for (String s : csvArray) {
            jsonArray.put(s);
        }
        return jsonArray.toString();
    }

    /**
     * Below API 24 the check actually opens two 720p H.264 decoders and then two encoders. From
     * API 24 on it instead reads getMaxSupportedInstances, requiring at least 4 each. Both paths
     * also require at least 4 CPU cores, and both log the result before returning.
     */
    public static boolean canHaveMultipleCodecs(Context ctx) {
        boolean ret = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            boolean canCreateAll = true;
            ArrayList<MediaCodec> instances = new ArrayList<>();

            MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
            // Stops at the first failure and releases the codec that failed. Codecs already
            // started remain in instances for the cleanup below.
            for (int cl = 0; cl < 2; cl++) {
                MediaCodec codec = null;
                try {
                    codec = MediaCodec.createDecoderByType("video/avc");
                    codec.configure(format, null, null, 0);
                    codec.start();
                    instances.add(codec);
                } catch (Exception e) {
                    canCreateAll = false;
                    e.printStackTrace();
                    if (codec != null) {
                        codec.release();
                    }
                    break;
                }
            }

            if (canCreateAll) {
                MediaFormat encoderFormat = MediaFormat.createVideoFormat("video/avc", 1280, 720);
                // 25*1000000/10 is 2,500,000 bps, and 1000/100 sets a 10-second key-frame
                // interval.
                encoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, 25 * 1000000 / 10);
                encoderFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
                encoderFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1000 / 100);
                for (int cl = 0; cl < 2; cl++) {
                    MediaCodec codec = null;
                    try {
                        codec = MediaCodec.createEncoderByType("video/avc");
                        MediaCodecInfo codecInfo = codec.getCodecInfo();
                        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
                        // Takes the first color format the encoder advertises so that configure
                        // can succeed without a Surface input.
                        encoderFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, capabilities.colorFormats[0]);
                        codec.configure(encoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        codec.start();
                        instances.add(codec);
                    } catch (Exception e) {
                        canCreateAll = false;
                        e.printStackTrace();
                        if (codec != null) {
                            codec.release();
                        }
                        break;
                    }
                }
            }

            // Stops and releases every started codec, whatever the outcome, so the probe holds no
            // hardware codecs afterwards.
            for (MediaCodec codec : instances) {
                try {
                    codec.stop();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                try {
                    codec.release();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
            ret = canCreateAll && Runtime.getRuntime().availableProcessors() >= 4;
        } else {
            MediaCodecInfo codecInfo;
            boolean decoderInstances = true;
            boolean encoderInstances = true;

            MediaCodec decoderCodec = null;
            try {
                decoderCodec = MediaCodec.createDecoderByType("video/avc");
                codecInfo = decoderCodec.getCodecInfo();
                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
                int maxInstances = capabilities.getMaxSupportedInstances();
                if (maxInstances < 4) {
                    decoderInstances = false;
                }
            } catch (Exception e) {
                decoderInstances = false;
                e.printStackTrace();
            } finally {
                if (decoderCodec != null) {
                    decoderCodec.release();
                }
            }

            // The encoder is queried only when the decoder passed. Otherwise encoderInstances
            // keeps its initial true, but decoderInstances already forces a false result.
            if (decoderInstances) {
                MediaCodec encoderCodec = null;
                try {
                    encoderCodec = MediaCodec.createEncoderByType("video/avc");
                    codecInfo = encoderCodec.getCodecInfo();
                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
                    int videoEncoderInstances = capabilities.getMaxSupportedInstances();
                    if (videoEncoderInstances < 4) {
                        encoderInstances = false;
                    }
                } catch (Exception e) {
                    encoderInstances = false;

                    e.printStackTrace();
                } finally {
                    if (encoderCodec != null) {
                        encoderCodec.release();
                    }
                }
            }
            int cores = Runtime.getRuntime().availableProcessors();

            ret = (encoderInstances && decoderInstances && cores >= 4);
        }
        LMLogger.getInstance(ctx).logMessage("Util", "canHaveMultipleMediaCodecInstance", "value:" + ret, 2);
        return ret;
    }

    public static boolean isPreOreo() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /**
     * Only id 1 maps to "h265"; every other value, including 0 and negatives, maps to "h264".
     */
    public static String codecName(int id) {
        switch (id) {
            case 1: return "h265";
            default: return "h264";
        }
    }

    /**
     * The date segment uses the GMT calendar and the format in DateUtils.dateFormat. Segments are
     * joined with "/" regardless of File.separator.
     */
    public static String buildDatedPath(String fileName, String dir1name, String dir2name) {
        String dateDir;
        // the shared date format is not thread-safe
        synchronized (DateUtils.class) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            dateDir = DateUtils.dateFormat.format(calendar.getTime());
        }
        return dir1name + "/" + dir2name + "/" + dateDir + "/" + fileName;
    }

    /**
     * Sums pending work: the trips-to-upload flag counts as 0 or 1, and three DAO counts are added
     * to it. Each query reads getWallClockMillis separately.
     */
    public static int countPendingUploads(Context ctx) {
        int result =  AppDatabase.getFileDao(ctx).hasTripsToUploadStats(getWallClockMillis()) ? 1 : 0;
        result += AppDatabase.getInstance(ctx).dataUploadServiceDao().countPendingUploads(getWallClockMillis());
        result += AppDatabase.getFileDao(ctx).countUploadableFiles(getWallClockMillis());
        return result += AppDatabase.getDao(ctx).countPendingDvrRequests(getWallClockMillis());
    }

    /**
     * Only "640x360" maps to 0; "1280x720", null and any other string map to 1.
     */
    public static int resolutionToId(String resolution) {
        if (resolution != null) {
            if (resolution.equals("1280x720")) {
                return 1;
            } else if (resolution.equals("640x360")) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Case-insensitive: "low" gives 0, "medium" gives 1, and any other string gives 2. A null
     * level throws.
     */
    public static int levelFromName(String level) {
        return level.equalsIgnoreCase("low") ? 0 : level.equalsIgnoreCase("medium") ? 1 : 2;
    }

    /**
     * Math.random()*62 truncates to an index from 0 to 61 into the 62-character alphabet. count
     * should be zero or more; zero returns "".
     */
    public static String randomAlphanumeric(int count) {
        StringBuilder builder = new StringBuilder();
        while (count-- != 0) {
            int character = (int)(Math.random()*62);
            builder.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(character));
        }
        return builder.toString();
    }

    /**
     * Writes the never-sleep Wi-Fi policy through Settings.System using the Settings.Global key
     * names.
     */
    public static void keepWifiAwake(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_NEVER);
        Settings.System.putInt(context.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_NEVER);
    }

    /**
     * Case-insensitive substring match on both the build manufacturer and the model; both must
     * match.
     */
    public static boolean isCalampMdt() {
        return Build.MANUFACTURER.toLowerCase().contains("calamp") && Build.MODEL.toLowerCase().contains("mdt");
    }

    /**
     * The in-vehicle Calamp MDT tablet is the one phone-side device that asks the camera for the
     * low-bitrate live preview.
     */
    public static boolean isLowBitrateDevice() {
        return isCalampMdt();
    }

    /**
     * Decodes with the platform default charset. Line terminators are dropped, so lines are
     * concatenated.
     */
    public static String readStream(InputStream stream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder stringBuilder = new StringBuilder();
        String line = bufferedReader.readLine();
        while (line != null) {
            stringBuilder.append(line);
            line = bufferedReader.readLine();
        }
        String result = stringBuilder.toString();
        bufferedReader.close();
        return result;
    }

    /**
     * Secondary ids apply only when collageMode is 2. In that mode, sideBySide uses the smaller of
     * the two ids, while driver, or pictureInPicture with a driver secondary, uses the secondary
     * id. Every other case uses the primary id.
     */
    public static int getDvrResolutionId(Trip tripMeta, String metaKey, @Nullable String secondaryCamera) {
        if (tripMeta.collageMode == 2) {
            if (metaKey.equals("sideBySide")) {
                return Math.min(tripMeta.dvrResolutionIdPrimary, tripMeta.dvrResolutionIdSecondary);
            } else if (metaKey.equals("driver") || (secondaryCamera != null && metaKey.equals("pictureInPicture") && secondaryCamera.equals("driver"))) {
                return tripMeta.dvrResolutionIdSecondary;
            }
        }
        return tripMeta.dvrResolutionIdPrimary;
    }

    /**
     * Each wmAdoption case fits two cubics in rId, both rounded by adding 0.5 before truncation.
     * The bitrateAudio term is multiplied by fps and added to bitrateKbpsVideo, and the kbps total
     * is scaled to bps. For example, with rId 1 and fps 10, the default case gives
     * (50*10+500)*1000 = 1,000,000 and case 15 gives (50*10+600)*1000 = 1,100,000.
     */
    public static int estimateBitrateBps(int rId, int fps, int wmAdoption) {
        int bitrateAudio;
        int bitrateKbpsVideo;
        float x = rId;
        switch (wmAdoption) {
            case 15: {
                bitrateAudio = (int) (9.83f * x + (36.0f * x * x + -6.83f * x * x * x) + 11.0f + 0.5f);
                bitrateKbpsVideo = (int) (x * 63.33f + (320.0f * x * x + -3.33f * x * x * x) + 220.0f + 0.5f);
                break;
            } case 30: {
                bitrateAudio = (int) (70.0f * x * x + -14.17f * x * x * x - 20.83f * x + 15.0f + 0.5f);
                bitrateKbpsVideo = (int) (x * 108.33f + (350.0f * x * x + -8.33f * x * x * x) + 250.0f + 0.5f);
                break;
            } default: {
                bitrateAudio = (int) (31.67f * x + (x * 10.0f * x + -1.67f * x * x * x) + 10.0f + 0.5f);
                bitrateKbpsVideo = (int) (450.0f * x * x + -33.33f * x * x * x - x * 116.67f + 200.0f + 0.5f);
                break;
            }
        }
        return (bitrateAudio * fps + bitrateKbpsVideo) * 1000;
    }

    /**
     * Starts from adoption and scales it in steps. For collageMode 2, sideBySide doubles it and
     * pictureInPicture adds 20%. A single DVR halves it, rounding up, and rotation adds 20%. For
     * example, 1000 in sideBySide becomes 2000, then 1000 with one DVR, then 1200 with rotation.
     */
    public static int computeBitrate(int adoption, int collageMode, String camera, int numDvrs , boolean rotation) {
        int result = adoption;
        if (collageMode == 2) {
            if (camera.equals("sideBySide")) {
                result *= 2;
            } else if (camera.equals("pictureInPicture")) {
                result = (int) (result * 1.2);
            }
        }
        if (numDvrs == 1) {
            result = (int) Math.ceil(result * 0.5f);
        }
        return rotation ? (int) (result * 1.2f) : result;
    }
}
