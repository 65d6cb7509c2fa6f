/*
 * Displays captured images from a list of file paths, decoding the file at each position into the
 * item's image view. The row count comes from the fixedCount constructor argument rather than the
 * list length, because the flag that chooses between them is always true.
 */
package lm.app.rideviewcompanion.adapters

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import lm.app.rideviewcompanion.R

class RecaptureImageAdapter(
    imageCaptureList: ArrayList<String>,
    private val fixedCount: Int
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    private val imagePaths: ArrayList<String>
    private val useFixedCount: Boolean = true

    init {
        imagePaths = imageCaptureList
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_capture)
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context).inflate(
            R.layout.item_preview,
            viewGroup, false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val viewHolder = viewHolder as ViewHolder
        // The path list must hold at least fixedCount entries, since every position up to that
        // count indexes it directly.
        val bitmap = BitmapFactory.decodeFile(imagePaths.get(i))
        viewHolder.imageView.setImageBitmap(bitmap)
    }


    override fun getItemCount(): Int {
        return if (useFixedCount) fixedCount else imagePaths.size
    }
}
