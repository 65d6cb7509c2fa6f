/*
 * Shows CommentItem entries in a RecyclerView, with one layout for items whose userType is
 * FLEET_MANAGER and another layout for all other items. getItemViewType picks type 0 or 1 for each
 * position. onCreateViewHolder inflates the matching binding into a LeftViewHolder or a
 * RightViewHolder. onBindViewHolder then fills both kinds of holder in the same way. The comments
 * list is a public var, and the adapter never notifies the RecyclerView itself when that list
 * changes.
 */
package lm.app.rideviewcompanion.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.databinding.ItemCommentMainBinding
import lm.app.rideviewcompanion.databinding.ItemCommentReplyBinding
import lm.app.rideviewcompanion.pojo.CommentItem
import lm.app.rideviewcompanion.util.formatApiDate

class CommentAdapter(
	private val context: Context, var comments:ArrayList<CommentItem>?
):RecyclerView.Adapter<RecyclerView.ViewHolder>() {


	/**
	 * The comment's text goes into authorText, and its formatted timestamp goes into messageText.
	 * A null item gives empty author text, and a null timestamp sets messageText to null.
	 */
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		if (holder is LeftViewHolder){
			holder.binding.authorText.text = comments?.get(position)?.text ?: ""
			holder.binding.messageText.text = comments?.get(position)?.timestamp?.let { formatApiDate(it, context) }

		} else {
			(holder as RightViewHolder).binding.authorText.text = comments?.get(position)?.text ?: ""
			holder.binding.messageText.text = comments?.get(position)?.timestamp?.let { formatApiDate(it, context) }
		}

	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		// Type 0 inflates item_comment_main and any other type inflates item_comment_reply. Both
		// pass attachToRoot false so that the RecyclerView adds the view itself.
		return if(viewType == 0){
			val binding = ItemCommentMainBinding.bind(
					LayoutInflater.from(context).inflate(
							R.layout.item_comment_main,parent,false
					)
			)
			LeftViewHolder(binding)
		}
		else {
			val binding = ItemCommentReplyBinding.bind(
					LayoutInflater.from(context).inflate(
							R.layout.item_comment_reply,parent,false
					)
			)
			RightViewHolder(binding)

		}
	}

	inner class LeftViewHolder(val binding: ItemCommentMainBinding): RecyclerView.ViewHolder(binding.root)
	inner class RightViewHolder(val binding: ItemCommentReplyBinding): RecyclerView.ViewHolder(binding.root)
	override fun getItemCount(): Int {
		return comments?.size ?: 0
	}

	override fun getItemViewType(position: Int): Int {
		// The literal-first equals handles null, so a missing userType maps to 1. For example,
		// "FLEET_MANAGER" gives 0 and the main layout, while null or "DRIVER" gives 1 and the
		// reply layout.
		val userType = comments?.get(position)?.userType
		return if ("FLEET_MANAGER" == userType) 0 else 1
	}
}
