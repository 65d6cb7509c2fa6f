/*
 * Shows captured UserImage files as thumbnails in item_capture rows by decoding each file path
 * into a bitmap when a row binds.
 */
package lm.app.rideviewcompanion.adapters

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.pojo.UserImage

class ImageCaptureAdapter(private val images:ArrayList<UserImage>, private val countLimit: Int):RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	/**
	 * Because useCountLimit is false, getItemCount returns images.size, and countLimit would only
	 * set the count if this flag were true.
	 */
	private val useCountLimit: Boolean = false

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.item_capture, parent, false)
		return ViewHolder(view)
	}

	/**
	 * The file is decoded at full size on every bind, with no cached bitmap. When decodeFile
	 * cannot read the file it returns null, and the image view is left blank.
	 */
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		(holder as ViewHolder).captureImage.setImageBitmap(
				BitmapFactory.decodeFile(images[position]?.filePath)
		)
	}

	override fun getItemCount(): Int {
		return if (useCountLimit) countLimit else images.size
	}


	class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
		val captureImage:ImageView = itemView.findViewById(R.id.iv_capture)
	}
}
