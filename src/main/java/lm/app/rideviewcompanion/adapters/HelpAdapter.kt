/*
 * Shows expandable question cards from a HelpElement list, with at most one card open at a time.
 * expandedPosition stores the open index. A tap toggles it and notifyDataSetChanged rebinds every
 * row, which updates the description visibility and the arrow icon. Binding the open row reports
 * this adapter to OnExpandCallBack. elevation is a counter shared across binds, so a card's
 * elevation depends on the order in which rows are bound.
 */
package lm.app.rideviewcompanion.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.pojo.HelpElement

class HelpAdapter(private var helpElements: List<HelpElement>?, private val onExpandCallBack: OnExpandCallBack,
		private val layoutMode: Int
):RecyclerView.Adapter<HelpAdapter.HelpViewHolder>() {

	interface OnExpandCallBack {
		fun onExpand(helpAdapter: HelpAdapter)
	}
	/**
	 * A value of -1 means no card is open, and any other value is the index of the single expanded
	 * card.
	 */
	var expandedPosition = -1

	private var elevation = 4

	/**
	 * A null list and an empty list both give a count of 0.
	 */
	override fun getItemCount(): Int  = helpElements?.let {
		if(it.isNotEmpty()) it.size
		else 0
	} ?: 0

	override fun onBindViewHolder(holder: HelpViewHolder, position: Int) {
		helpElements?.let { list ->

			if(list.isNotEmpty()) {
				val isExpanded = position == expandedPosition
				val element = list[position]
				holder.questionText.text = element.question
				holder.descriptionText.text = element.description
				holder.descriptionText.visibility = if(isExpanded) View.VISIBLE else View.GONE
				holder.expandIcon.setImageResource(if(isExpanded) R.drawable.upwards_arrow else R.drawable.downwards_arrow)

				// This fires on every bind of the expanded row, including rebinds after scrolling
				// or after notifyDataSetChanged, not only when the row is tapped.
				if(isExpanded) onExpandCallBack.onExpand(this)
				holder.questionLayout.setOnClickListener {
					// isExpanded is captured at bind time. Tapping the open card sets -1 and
					// closes it, while tapping any other card opens that card, which closes the
					// previous one because only one index is stored.
					expandedPosition = if(isExpanded) -1 else position
					notifyDataSetChanged()

				}
				// Position 0 resets the counter to 0 and leaves its own card's elevation
				// unchanged, and each later bind adds 4. Binding positions 0, 1 and 2 in order
				// gives 4 and 8, but scrolling back up without binding position 0 keeps the count
				// growing.
				if(position != 0) {
					elevation += 4
					holder.parentCard.elevation = elevation.toFloat()
				} else elevation = 0

			}
		}
		// In layoutMode 1, the card at position 1 gets MATCH_PARENT width, WRAP_CONTENT height and
		// a 5-pixel bottom margin, since setMargins takes pixels.
		if(layoutMode == 1) if(position == 1) {
				val margin =
						LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT
						)
				margin.setMargins(0, 0, 0, 5)
				holder.parentCard.layoutParams = margin
			}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpViewHolder = HelpViewHolder(
			LayoutInflater.from(parent.context).inflate(R.layout.item_help, parent, false)
	)


	class HelpViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
		val questionLayout: RelativeLayout = itemView.findViewById(R.id.question_layout)
		val questionText: TextView = itemView.findViewById(R.id.tv_question)
		val descriptionText: TextView = itemView.findViewById(R.id.tv_description)
		val expandIcon: ImageView = itemView.findViewById(R.id.expand)
		val parentCard: CardView = itemView.findViewById(R.id.parent_card)
	}
}
