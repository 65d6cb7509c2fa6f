/*
 * Gives lazy, process-wide access to the private preferences file named by PREF_ALL_SMS, along
 * with one editor opened on it. getInstance builds the instance from the application context, so
 * the singleton holds no reference to the caller's own context.
 */
package dalladex.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class SmsStorage {

    static final String PREF_ALL_SMS = "dalladex_sms_storage";

    public static SmsStorage instance;

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public static synchronized SmsStorage getInstance(Context context) {
        if (instance == null) {
            instance = new SmsStorage(context.getApplicationContext());
        }
        return instance;
    }

    public SmsStorage(Context context) {
        preferences = context.getSharedPreferences(PREF_ALL_SMS, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
}
