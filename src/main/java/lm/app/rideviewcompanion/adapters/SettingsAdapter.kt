/*
 * Lists settings entries, each showing a SettingsConfig's key as the name, its text as the value
 * and its icon when one is set. Tapping a row hands that row's config to the SettingsInterface
 * listener. The divider is hidden only on the last item, so the list ends without a trailing line.
 */
package lm.app.rideviewcompanion.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.interfaces.SettingsInterface
import lm.app.rideviewcompanion.main.SettingsConfig

class SettingsAdapter(
    context: Context,
    var settings: ArrayList<SettingsConfig>,
    var listener: SettingsInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder1 = holder as SettingsViewHolder
        val config = settings[position]
        holder1.nameView.text = config?.key
        holder1.valueView.text = config?.text
        config?.iconResId?.let { holder1.iconView.setImageResource(it) }
        // The listener is set again on every bind, so a reused holder reports the config of its
        // current position rather than an earlier one.
        holder1.itemParent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                config?.let { listener.onSettingsChanged(it) }
            }
        })
        // With three settings, positions 0 and 1 show the divider and position 2 hides it; the
        // else branch restores the divider on holders reused from the last row.
        if (position == itemCount - 1) {
            holder1.divider.visibility = View.GONE
        } else {
            holder1.divider.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        position: Int
    ): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context).inflate(
            R.layout.item_settings,
            viewGroup, false
        )
        return SettingsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return settings.size
    }

    class SettingsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var itemParent: RelativeLayout
        var nameView: TextView
        var valueView: TextView
        var iconView: ImageView
        var divider: View

        init {
            itemParent = view.findViewById(R.id.settings_item_parent)
            nameView = view.findViewById(R.id.setting_name)
            iconView = view.findViewById(androidx.media.R.id.icon)
            valueView = view.findViewById(R.id.setting_value)
            divider = view.findViewById(R.id.divider)
        }
    }
}
