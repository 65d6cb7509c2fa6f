/*
 * Stores thumbnails and user images as JPEG files in two directories given by Util, and prunes old
 * files each time an instance is created. The constructor walks both directories and deletes files
 * last modified 31 or more days ago. getCachedFile and saveBitmap build the same path from a type
 * and a name. Both write it into the public filePath, so that field holds whichever path was built
 * last.
 */
package lm.app.rideviewcompanion.storage

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import lm.app.rideviewcompanion.util.Util

class MediaCache(context: Context) {

    companion object {
    }

    // Type 0 is a thumbnail, any other value a user image
    @Retention(AnnotationRetention.SOURCE)
    annotation class MediaType

    @Retention(AnnotationRetention.SOURCE)
    annotation class MediaPrefix

    private var appContext: Context? = null

    lateinit var filePath: String
    private val retentionDays = 31

    init {
        appContext = context
        val memoryLocation: String? = Util.getThumbnailDir(context)
        if (memoryLocation != null) {
            deleteExpired(memoryLocation)
        }
        val userMedia: String? = Util.getUserImageDir(context)
        if (userMedia != null) {
            deleteExpired(userMedia)
        }
    }

    /**
     * Recurses into directories and checks only plain files, so directories themselves are never
     * removed. A path that does not exist is skipped, and so is a null listFiles result.
     */
    private fun deleteExpired(path: String) {
        val cachePath = File(path)
        if (cachePath.exists()) {
            if (cachePath.isDirectory) {
                val files: Array<File?>? = cachePath.listFiles()
                if (files != null) {
                    for (file in files) {
                        deleteExpired(file!!.absolutePath)
                    }
                }
            } else {
                var shouldDelete = false
                if (cachePath.exists()) {
                    val fileDate = Date(cachePath.lastModified()).time
                    // The window is 31 × 86,400,000 = 2,678,400,000 ms, and the 1000L makes the
                    // final product a Long. A file modified 40 days ago is deleted. One modified
                    // exactly 31 days ago is also deleted, because the test is <=.
                    shouldDelete =
                        (fileDate <= System.currentTimeMillis() - (retentionDays * 24 * 60 * 60 * 1000L))
                }
                // The delete result is ignored, so a file that cannot be removed stays until the
                // next instance is created.
                if (shouldDelete) cachePath.delete()
            }
        }
    }

    /**
     * Type 0 maps to "thumbnail_" + name in Util.getThumbnailDir's directory, and any other type to
     * "user_image_" + name in Util.getUserImageDir's. Also overwrites filePath. Returns null when the file is
     * absent.
     */
    fun getCachedFile(fileName: String, @MediaType type: Int) : File? {
        filePath = if (type == 0) "${appContext?.let { Util.getThumbnailDir(it) }}${File.separator}${"thumbnail_"}$fileName"
                    else "${appContext?.let { Util.getUserImageDir(it) }}${File.separator}${"user_image_"}$fileName"
        val file = File(filePath);
        if (file.exists()) {
            return file
        }
        return null;
    }

    /**
     * Returns silently when Util.getRideviewDir gives null. An existing file with the same name is overwritten.
     */
    fun saveBitmap(fileName: String, @MediaType type: Int, bitmap: Bitmap) {
        val cachePath = appContext?.let { Util.getRideviewDir(it) } ?: return
        File(cachePath).freeSpace
        filePath = if (type == 0) "${Util.getThumbnailDir(appContext!!)}${File.separator}${"thumbnail_"}$fileName"
        else "${Util.getUserImageDir(appContext!!)}${File.separator}${"user_image_"}$fileName"
        try {
            val thumbnailFile = File(filePath)
            val fos = FileOutputStream(thumbnailFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close()
        } catch (e: Exception) {
            // A failed write is only printed, and the caller gets no signal that the file is
            // missing or partial.
            e.printStackTrace()
        }
    }
}
