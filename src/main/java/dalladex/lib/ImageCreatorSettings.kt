/*
 * Holds the time zone id and the logger, plus an inscription flag that is the inverse of the
 * disable_media_inscription preference.
 */
package dalladex.lib

import android.content.Context

class ImageCreatorSettings(val context: Context, val timeZoneId: String) {
    val logTag = "LMImageCreator2"
    val logger = LMLogger.getInstance(context)
    var mediaInscriptionEnabled = !PrefsStore.getBooleanPref(context, "disable_media_inscription")
}
