/*
 * Shows each tag string as a button label, mapping known tag codes such as "NO_SEATBELT" to
 * readable text like "No seatbelt". A null tag list yields zero rows.
 */
package lm.app.rideviewcompanion.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import lm.app.rideviewcompanion.databinding.ItemTagBinding

class TagAdapter(
    private val context: Context,
    private val tags: ArrayList<String>?
) :
    RecyclerView.Adapter<TagAdapter.TagViewHolder?>() {
    override fun onBindViewHolder(holder: TagViewHolder, i: Int) {
        val button = holder.binding.button
        // Starting from an empty label means an unknown code shows blank text instead of a label
        // left over from a reused holder.
        var text = ""
        if (tags != null) {
            // Matching is exact and case-sensitive, so "cellphone" counts as unknown.
            when (tags[i]) {
                "CELLPHONE" -> text = "Cellphone"
                "NO_SEATBELT" -> text = "No seatbelt"
                "EATING_OR_DRINKING" -> text = "Eating/Drinking"
                "COLLISION" -> text = "Collision"
                "SMOKING" -> text = "Smoking"
                "OTHER" -> text = "Other"

            }
        }
        button.text = text
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        position: Int
    ): TagViewHolder {
        return TagViewHolder(
            ItemTagBinding.inflate(LayoutInflater.from(context), viewGroup, false)
        )
    }

    /**
     * Return number of items in list
     */
    override fun getItemCount(): Int {
        // With no list there are zero items, so onBindViewHolder is never called.
        return tags?.size ?: 0
    }

    inner class TagViewHolder(val binding: ItemTagBinding) :
        RecyclerView.ViewHolder(binding.root)
}
