/*
 * Shows one preview row per UserImage and decodes each image from its local file path into the
 * first image view. The enrollment type given at construction decides whether a second status icon
 * appears. For "image_type_new" and "image_type_already_enrolled_faulty" the icon stays hidden.
 * For any other value it shows a close icon on pending images and a check icon otherwise.
 */
package lm.app.rideviewcompanion.adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.databinding.ItemPreviewimageBinding
import lm.app.rideviewcompanion.pojo.UserImage

class PreviewImageAdapter(
    var context: Context,
    var images: ArrayList<UserImage>,
    var enrollType: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val previewImageHolder = holder as PreviewImageHolder
        // Holders bound here are not recycled, so each row keeps its own views.
        previewImageHolder.setIsRecyclable(false)

        val image = images[i]
        // decodeFile yields null when the file is missing or cannot be decoded, which leaves the
        // first image empty.
        val bitmap = BitmapFactory.decodeFile(image?.filePath)
        previewImageHolder.binding.firstImage.setImageBitmap(bitmap)

        previewImageHolder.binding.secondImage.visibility = View.GONE

        if (enrollType == "image_type_new" || enrollType == "image_type_already_enrolled_faulty") {
            previewImageHolder.binding.secondImage.visibility = View.GONE
        } else {
            previewImageHolder.binding.secondImage.visibility = View.VISIBLE
            // Only the pending status gets the close icon; every other status gets the check icon.
            if (images[i]?.status == UserImage.USER_IMAGE_STATUS_PENDING) {
                previewImageHolder.binding.secondImage.setImageResource(R.drawable.ic_close_black_24dp)
            } else {
                previewImageHolder.binding.secondImage.setImageResource(R.drawable.ic_check_circle_black_24dp)
            }
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): RecyclerView.ViewHolder {
        return PreviewImageHolder(
            ItemPreviewimageBinding.inflate(LayoutInflater.from(context), viewGroup)
        )
    }

    override fun getItemCount(): Int {
        return images.size
    }

    inner class PreviewImageHolder internal constructor(val binding: ItemPreviewimageBinding) :
        RecyclerView.ViewHolder(binding.root) {
    }
}
