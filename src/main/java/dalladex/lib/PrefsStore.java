/*
 * Keeps one lazily created PrefsStore over a private preferences file, and nearly every static
 * helper reaches it through getInstance. Creating the instance runs migrate, so every helper sees
 * migrated keys. Credentials are stored encrypted by a native routine and kept as Base64 text.
 * getHawkUsername and getHawkPassword also move any plaintext value they find into the encrypted
 * key. Writes mostly use commit, so they are on disk before the call returns.
 */
package dalladex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.Charset;

/**
 * Wraps the private "dalladex_preference" file; all writes go through one shared editor.
 */
public class PrefsStore {

  public SharedPreferences prefs;
  /**
   * A single Editor is shared by every write, and any change pending on it is saved by the next
   * commit or apply, whichever method issued it.
   */
  public SharedPreferences.Editor editor;
  /**
   * Only getInstance assigns this; registerListener reads it directly, so getInstance must have
   * run before a listener is registered.
   */
  public static PrefsStore instance;
  public static final Object instanceLock = new Object();

  public PrefsStore(Context context) {
    this.prefs = context.getSharedPreferences("dalladex_preference", Context.MODE_PRIVATE);
    this.editor = this.prefs.edit();
    migrate();
  }

  /**
   * Synchronized on the class, so concurrent first callers create only one instance.
   */
  public synchronized static PrefsStore getInstance(Context context) {
    //Use application context to ensure we dont leak activity context.
    if (instance == null) {
      instance = new PrefsStore(context.getApplicationContext());
    }
    return instance;
  }

  public final void migrate() {
    //Check for versions and migrate accordingly
    int version = prefs.getInt("shared_pref_version", 0);
    // The version steps are chained. A new file at version 0 goes to 1 here, and the next check
    // then sees 1 and moves it to 2 in the same call. At version 2 both steps are skipped.
    if (version == 0) {
      //Migrate from version 0 ==> 1, remove the "imei" key
      editor.remove("imei").commit();
      editor.putInt("shared_pref_version", 1).commit();
    }

    if (prefs.getInt("shared_pref_version", 0) == 1) {
      editor.remove("pending_trips_for_trip_stats").commit();
      editor.putInt("shared_pref_version", 2).commit();
    }

    // This key rename has no version gate and runs on every construction. The value is copied only
    // when the old key exists, and the old key is then removed, so later runs find nothing to
    // copy.
    String prevKey = "diver_calibrated_pose";
    String newKey = "driver_calibrated_pose";
    String calibratedPose = prefs.getString(prevKey, null);
    if (calibratedPose != null) {
      editor.putString(newKey, calibratedPose).apply();
      editor.remove(prevKey).apply();
    }
    editor.remove("face_calib_box").apply();
  }

  public static String getHawkUsername(Context context) {
    String hawkUsername;
    //First, check if we have encrypted Hawk Username
    hawkUsername = getEncryptedString(context, "hawk_username_encrypted");
    // The fast path reads without the lock; most calls end here once the encrypted value exists.
    if (!DeviceUtils.isNullOrEmpty(hawkUsername)) {
      return hawkUsername;
    }
    synchronized (instanceLock) {
      //Check again now that the lock is held
      hawkUsername = getEncryptedString(context, "hawk_username_encrypted");
      if (!DeviceUtils.isNullOrEmpty(hawkUsername)) {
        return hawkUsername;
      }
      //Fall back to the plaintext value, then encrypt and save it
      hawkUsername = getStringOrDefault(context, "hawk_username", "");
      if (!DeviceUtils.isNullOrEmpty(hawkUsername)) {
        //Remove the plaintext key from preferences
        putString(context, "hawk_username", null);
        synchronized (instanceLock) {
          putEncryptedString(context, "hawk_username_encrypted", hawkUsername);
        }
      }
    }
    // The plaintext value just found is returned directly; later calls get it by decrypting the
    // stored copy.
    return hawkUsername;
  }

  public static String getHawkPassword(Context context) {

    String hawkPassword;
    //First, check if we have encrypted Hawk Password
    hawkPassword = getEncryptedString(context, "hawk_password_encrypted");
    if (!DeviceUtils.isNullOrEmpty(hawkPassword)) {
      return hawkPassword;
    }
    // The same double-checked upgrade as getHawkUsername, applied to the password keys.
    synchronized (instanceLock) {
      //Check again now that the lock is held
      hawkPassword = getEncryptedString(context, "hawk_password_encrypted");
      if (!DeviceUtils.isNullOrEmpty(hawkPassword)) {
        return hawkPassword;
      }
      //Fall back to the plaintext value, then encrypt and save it
      hawkPassword = getStringOrDefault(context, "hawk_password", "");
      if (!DeviceUtils.isNullOrEmpty(hawkPassword)) {
        //Remove the plaintext key from preferences
        putString(context, "hawk_password", null);
        synchronized (instanceLock) {
          putEncryptedString(context, "hawk_password_encrypted", hawkPassword);
        }
      }
    }
    return hawkPassword;
  }

  public static void putEncryptedString(Context context, String key, String value) {
    //Convert to bytes
    byte[] array = value.getBytes(Charset.defaultCharset());
    //Use JNI functions to encrypt and decrypt
    int encryptedArrayLength = NativeLMLibFunc.getEncryptFileSize(array.length);
    byte[] encryptedArray = new byte[encryptedArrayLength];
    NativeLMLibFunc.performEncrypt(array, array.length, encryptedArray, encryptedArrayLength);
    //Base 64 encoding
    String base64encoded = Base64.encodeToString(encryptedArray, Base64.DEFAULT);
    putString(context, key, base64encoded);
    LMLogger.getInstance(context).logMessage("SharedPrefUtil", "setEncrypted", "key:"+ key, Log.DEBUG);
  }

  /**
   * Reads the Base64 value stored under key and decrypts it.
   * @param context
   * @param key
   * @return the decrypted value, or an empty string if none is stored
   */
  public static String getEncryptedString(Context context, String key) {
    String base64encoded = getStringOrDefault(context, key, "");
    // A missing or empty value returns "" without calling into the native code.
    if (DeviceUtils.isNullOrEmpty(base64encoded)) {
      return "";
    }
    byte[] encryptedBytes = Base64.decode(base64encoded, Base64.DEFAULT);
    // The plaintext length comes from the encrypted bytes themselves, not from any stored length.
    int decryptFileSize = NativeLMLibFunc.getDecryptFileSize(encryptedBytes);
    byte[] decryptedBytes = new byte[decryptFileSize];
    NativeLMLibFunc.performDecrypt(encryptedBytes, encryptedBytes.length, decryptedBytes, decryptFileSize);
    return new String(decryptedBytes, Charset.defaultCharset());
  }

  public static void putString(Context context, String key, String value) {
    PrefsStore prefsStore = getInstance(context);
    // commit writes synchronously, so the value is on disk when this returns.
    prefsStore.editor.putString(key, value).commit();
  }

  public static String getStringOrDefault(Context context, String key, String def) {
    PrefsStore prefsStore = getInstance(context);
    return prefsStore.prefs.getString(key, def);
  }

  public static void putStringWithDate(Context context, String prefixKey, String suffixKey, String value) {
    putString(context, buildKey(prefixKey, suffixKey), value);
    // The date is stored under the built key plus "_date": prefix "cam" and suffix "fps" give
    // "lmConfig_cam_fps" and "lmConfig_cam_fps_date".
    putLong(context, buildKey(prefixKey, suffixKey) + "_date", DeviceUtils.getWallClockMillis());
  }

  public static String buildKey(String prefixKey, String suffixKey) {
    return "lmConfig_" + prefixKey + "_" + suffixKey;
  }

  public static long getKeyDate(Context context, String prefixKey, String suffixKey) {
    PrefsStore prefsStore = getInstance(context);
    // Returns 0 when putStringWithDate was never called for this key pair.
    return prefsStore.prefs.getLong(buildKey(prefixKey, suffixKey) + "_date", 0L);
  }

  public static void putLong(Context context, String key, long value) {
    PrefsStore prefsStore = getInstance(context);
    prefsStore.editor.putLong(key, value).commit();
  }

  public static long getLong(Context context, String key, long def) {
    PrefsStore prefsStore = getInstance(context);
    return prefsStore.prefs.getLong(key, def);
  }

  public static void putInt(Context context, String key, int value) {
    PrefsStore prefsStore = getInstance(context);
    prefsStore.editor.putInt(key, value).commit();
  }

  public static int getInt(Context context, String key) {
    PrefsStore prefsStore = getInstance(context);
    return prefsStore.prefs.getInt(key, 0);
  }

  public static int getIntOrDefault(Context context, String key, int def) {
    PrefsStore prefsStore = getInstance(context);
    return prefsStore.prefs.getInt(key, def);
  }

  public static void putBoolean(Context context, String key, boolean value) {
    PrefsStore prefsStore = getInstance(context);
    prefsStore.editor.putBoolean(key, value).commit();
  }

  public static boolean getBooleanPref(@NonNull Context context, String key) {
    PrefsStore prefsStore = getInstance(context);
    return prefsStore.prefs.getBoolean(key, false);
  }

  @Nullable
  public static Boolean getBooleanOrNull(@NonNull Context context, String key) {
    // Three possible results: null when the key is absent, otherwise the stored boolean.
    return contains(context, key) ? getBooleanPref(context, key) : null;
  }

  public static void remove(Context context, String key) {
    PrefsStore prefsStore = getInstance(context);
    prefsStore.editor.remove(key).commit();
  }

  public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener) {
    // This goes through the static instance directly, unlike the other helpers.
    instance.prefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
  }

  public static float getFloat(Context context, String key) {
    PrefsStore prefsStore = getInstance(context);
    return prefsStore.prefs.getFloat(key, 0.0f);
  }

  public static boolean contains(Context context, String key) {
    PrefsStore prefsStore = getInstance(context);
    return prefsStore.prefs.contains(key);
  }

  public static String getDriverId(Context context) {
    return getStringOrDefault(context, "driver_id", null);
  }

  public static String getDriverName(Context context) {
    return getStringOrDefault(context, "driver_name", null);
  }

  public static String getFleetId(Context context) {
    return getStringOrDefault(context, "fleet_id", null);
  }

  public static String getAssetId(Context context) {
    return getStringOrDefault(context, "asset_id", null);
  }

  public static boolean getRightHandDrive(Context context, boolean defaultValue) {
    if (contains(context, "right_hand_drive")) {
      // A stored value wins even when it is false; the default applies only when the key is
      // absent.
      return getBooleanPref(context, "right_hand_drive");
    }
    return defaultValue;
  }

  public static int getMetrics(Context context) {
    return getIntOrDefault(context, "metrics", 1);
  }

  public static int getSignModule(Context context) {
    return getIntOrDefault(context, "sign_module", 1);
  }

  public static int getRegionId(Context context) {
    return getIntOrDefault(context, "region_id", 1);
  }

  public static boolean isLowTransferSpeedEnabled(Context context) {
    // True when either of the two flags is set.
    return getBooleanPref(context, "low_transfer_speeds") || getBooleanPref(context,
        "enable_low_transfer_speed_through_push");
  }

  public static synchronized String getMediaInscriptionDateFormat(Context context) {
    return getStringOrDefault(context, "media_inscription_date_format", "yyyy-MM-dd");
  }

  public static boolean isLiveTelematicsEnabled(Context context) {
    return getBooleanPref(context, "enableLiveTelematics");
  }

  @Trip.DVRFrameRate
  public static int getPrimaryDvrFrameRateId(Context context) {
    return getInstance(context).prefs.getInt("primary_dvr_frame_rate_id", 0);
  }

  @Trip.DVRFrameRate
  public static int getSecondaryDvrFrameRateId(Context context) {
    return getInstance(context).prefs.getInt("secondary_dvr_frame_rate_id", 0);
  }
}
