/*
 * Shows one guide page per entry in guideImages. Each page has a fixed first image chosen by
 * position and a second image taken from the list at that same index.
 */
package lm.app.rideviewcompanion.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.databinding.ItemPreviewimageBinding

class GuideImageAdapter(private val context: Context, private val guideImages: ArrayList<Drawable>):
	RecyclerView.Adapter<GuideImageAdapter.GuideImageHolder>() {
	override fun onBindViewHolder(holder: GuideImageHolder, position: Int) {
		// Marking the holder non-recyclable keeps it out of the recycled pool, so no later
		// position receives a holder that still shows this page's images.
		holder.setIsRecyclable(false)
		// Positions 0, 1, 2, 4 and 5 show img_dashlydash, while position 3 and every position from
		// 6 onward show img_galaxymount.
		when(position) {
			0 , 1 , 2 , 4 , 5 -> holder.binding.firstImage.setImageResource(R.drawable.img_dashlydash)
			else ->  holder.binding.firstImage.setImageResource(R.drawable.img_galaxymount)
		}

		holder.binding.secondImage.setImageDrawable(guideImages[position])
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuideImageHolder {
		val binding =  ItemPreviewimageBinding.inflate(LayoutInflater.from(context), parent)
		return GuideImageHolder(binding)
	}


	inner class GuideImageHolder(val binding: ItemPreviewimageBinding):RecyclerView.ViewHolder(binding.root)

	override fun getItemCount(): Int {
		return guideImages.size
	}
}
