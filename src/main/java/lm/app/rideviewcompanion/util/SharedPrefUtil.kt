/*
 * Keeps one private SharedPreferences file open, with a single editor created alongside it that
 * every write reuses, and offers string and alert-volume reads and writes over it.
 */
package lm.app.rideviewcompanion.util

import android.content.Context
import android.content.SharedPreferences

class SharedPrefUtil(context: Context) {

    var instance: SharedPrefUtil? = null

    var prefs: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    val alertVolumeKey: String = "alert_volume";
    val onboardingKey: String = "onboarding";

    init {
        prefs = context.getSharedPreferences(
            "rideview_companion_preference",
            Context.MODE_PRIVATE
        )
        editor = prefs?.edit()
    }

    @Synchronized
    fun getInstance(context: Context): SharedPrefUtil {
        if (instance == null) {
            instance = SharedPrefUtil(context.applicationContext)
        }
        return instance!!
    }

    fun putString(context : Context, key : String?, value : String?) {
        editor?.putString(key, value)?.apply()
    }

    fun getString(context : Context, key : String?) : String? {
        // A key with no stored value reads back as an empty string, not null.
        return prefs?.getString(key,"")
    }

    fun setAlertVolume(context : Context, volume : Int) {
        // apply() updates the in-memory preferences right away and writes to disk in the
        // background.
        editor?.putInt(alertVolumeKey, volume)?.apply()
    }

    fun getAlertVolume(context: Context) : Int? {
        // Falls back to 12 when no volume has been stored yet.
        return prefs?.getInt(alertVolumeKey, 12);
    }

}
