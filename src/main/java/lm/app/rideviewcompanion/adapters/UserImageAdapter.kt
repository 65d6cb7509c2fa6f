/*
 * Shows sample images for a user, taking each from a media cache or downloading it when it is not
 * cached. Binding builds a file name from the item's sampleId and decodes the cached file if one
 * is found. Otherwise a GetImageFromUrl task fetches the item's urlPath off the main thread,
 * caches the bitmap under the same name and sets it on the row. A shimmer placeholder stays
 * visible until either path finishes.
 */
package lm.app.rideviewcompanion.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import java.io.File
import java.io.IOException
import java.net.URL
import lm.app.rideviewcompanion.databinding.ItemPreviewimageBinding
import lm.app.rideviewcompanion.interfaces.MediaInterface
import lm.app.rideviewcompanion.pojo.UserImage

class UserImageAdapter(
    var context: Context,
    var mediaInterface: MediaInterface,
    var userImages: ArrayList<UserImage>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val userImageHolder = holder as UserImageHolder?
        userImageHolder!!.setIsRecyclable(false)
        userImageHolder.binding.secondImage.visibility = View.GONE
        userImageHolder.binding.shimmerLayout.visibility = View.VISIBLE
        val file: File?
        val filePath: String
        // A sampleId of 42 gives "42.jpg"; a null item or id gives "null.jpg".
        val fileName: String = userImages[i]?.sampleId.toString() + ".jpg"
        try {
            file = mediaInterface.getMediaCache().getCachedFile(fileName, 1)
            if (file != null) {
                filePath = file.getPath()
                val bitmap = BitmapFactory.decodeFile(filePath)
                userImageHolder.binding.shimmerLayout.visibility = View.GONE
                userImageHolder.binding.firstImage.setImageBitmap(bitmap)
            } else {
                val getImageFromUrl = GetImageFromUrl(
                    userImageHolder.binding.firstImage,
                    context,
                    userImageHolder.binding.shimmerLayout,
                    userImages[i]?.sampleId.toString(),
                    mediaInterface = mediaInterface
                )
                getImageFromUrl.execute(userImages[i]?.urlPath)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): RecyclerView.ViewHolder {
        return UserImageHolder(
            ItemPreviewimageBinding.inflate(LayoutInflater.from(context), viewGroup)
        )
    }

    override fun getItemCount(): Int {
        // The row count is fixed at five whatever the list holds, so userImages needs at least
        // five entries for the indexing in onBindViewHolder.
        return 5
    }

    inner class UserImageHolder internal constructor(val binding: ItemPreviewimageBinding) :
        RecyclerView.ViewHolder(binding.root)

    class GetImageFromUrl(
        @JvmField var imageView: ImageView, context: Context,
        @JvmField var shimmerLayout: ShimmerFrameLayout, @JvmField var sampleId: String,
        @JvmField var mediaInterface: MediaInterface
    ) :
        AsyncTask<String?, Void?, Bitmap?>() {
        override fun doInBackground(vararg strings: String?): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                // A failed download or a malformed URL ends as an IOException and leaves bitmap
                // null.
                val inputStream = URL(strings[0]).openStream()   // Download Image from URL
                bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val filename = "$sampleId.jpg"
            // Only a decoded bitmap is cached, so a later bind of that row fetches the image again
            // after a failure.
            if (bitmap != null) mediaInterface.getMediaCache().saveBitmap(filename, 1, bitmap)
            return bitmap
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)
            // The shimmer hides even when the bitmap is null, leaving the image view as it was.
            shimmerLayout.visibility = View.GONE
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap)
            }
        }
    }
}
