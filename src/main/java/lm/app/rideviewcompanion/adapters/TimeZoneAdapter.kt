/*
 * Lists time zones by name and reports a tapped item to the TimezoneInterface listener. The row
 * whose name equals selectedZone gets the bold style and the accent background. Every other row is
 * put back to the typeface, text colour, text size and background that its holder captured when
 * its views were created.
 */
package lm.app.rideviewcompanion.adapters

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.interfaces.TimezoneInterface
import lm.app.rideviewcompanion.pojo.TimeZoneItem

class TimeZoneAdapter(
    val activity: Activity?, var timeZones: ArrayList<TimeZoneItem>,
    var listener: TimezoneInterface, val selectedZone: String?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val viewHolder = viewHolder as TimezoneViewHolder
        val timeZoneItem = timeZones[i]
        viewHolder.nameView.text = timeZoneItem.name
        viewHolder.itemParent.setOnClickListener {
            listener.onTimeZoneChosen(timeZoneItem)
        }
        // setTextAppearance can change typeface, colour and size together, so the else branch
        // resets all three plus the background. Without that reset, a holder reused from the
        // selected row would keep looking selected.
        if (timeZoneItem.name.equals(selectedZone)) {
            viewHolder.nameView.setTextAppearance(R.style.bold)
            // With no activity the accent background is skipped, while the bold style still
            // applies.
            activity?.getColor(R.color.colorAccent)
                ?.let { viewHolder.itemParent.setBackgroundColor(it) }
        } else {
            viewHolder.nameView.typeface = viewHolder.defaultTypeface
            viewHolder.nameView.setTextColor(viewHolder.defaultTextColors)
            viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.defaultTextSize)
            viewHolder.itemParent.background = viewHolder.defaultBackground
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context).inflate(
            R.layout.item_timezone,
            viewGroup, false
        )
        return TimezoneViewHolder(view)
    }

    override fun getItemCount(): Int {
        return timeZones.size
    }

    class TimezoneViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var itemParent: LinearLayout = view.findViewById(R.id.timezone_item_parent)
        var nameView: TextView = view.findViewById(R.id.timezone_name)
        /**
         * These defaults are read from the freshly inflated views before any bind changes them,
         * which requires itemParent and nameView to be declared above them.
         */
        val defaultTypeface: Typeface? = nameView.typeface
        val defaultTextColors: ColorStateList = nameView.textColors
        val defaultTextSize: Float = nameView.textSize
        val defaultBackground: Drawable? = itemParent.background
    }
}
