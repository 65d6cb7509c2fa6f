/*
 * Binds a nullable list of APNConfigData into cards that show the name, APN, MCC and MNC, with a
 * preferred indicator. Tapping the card passes that item to onApnConfigLoaded, while the options
 * button passes it to onApnConfigSaved. A null list and an empty list both produce zero rows.
 */
package lm.app.rideviewcompanion.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import dalladex.lib.sdk.R

import lm.app.rideviewcompanion.APNConfigData
import lm.app.rideviewcompanion.interfaces.APNInterface

class APNListAdapter(
    private var apnList: List<APNConfigData>?,
    private var apnInterface: APNInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // A null list counts as empty, so the list shows no rows instead of failing on the size
        // lookup.
        return if (apnList.isNullOrEmpty()) {
            0
        } else {
            apnList!!.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val currHolder = holder as APNViewHolder

        // When the list is null or empty, getItemCount returns 0, so this guard only covers a bind
        // call made anyway.
        if (apnList.isNullOrEmpty())
            return

        val apnData = apnList!![position]
        currHolder.nameView.text = apnData.name
        currHolder.apnView.text = apnData.APN
        currHolder.mccView.text = apnData.MCC
        currHolder.mncView.text = apnData.MNC

        // Only a value equal to true shows the indicator. Setting GONE in every other case clears
        // an indicator left visible on a recycled card.
        if (apnData.preferred == true) {
            currHolder.preferredIndicator.visibility = View.VISIBLE
        } else {
            currHolder.preferredIndicator.visibility = View.GONE
        }

        // Both listeners are set again on each bind and capture this position's apnData.
        currHolder.optionsButton.setOnClickListener {
            apnInterface.onApnConfigSaved(apnData)
        }

        currHolder.card.setOnClickListener {
            apnInterface.onApnConfigLoaded(apnData)
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_apn, parent, false)
        return APNViewHolder(layout)
    }

    /**
     * The view lookups run once per inflated card, and binds reuse the stored references.
     */
    class APNViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = itemView.findViewById(R.id.name)
        val apnView: TextView = itemView.findViewById(R.id.value_apn)
        val mccView: TextView = itemView.findViewById(R.id.value_mcc)
        val mncView: TextView = itemView.findViewById(R.id.value_mnc)
        val optionsButton: ImageView = itemView.findViewById(R.id.btn_options)
        val preferredIndicator: ImageView = itemView.findViewById(R.id.indicator_preferred)
        val card: MaterialCardView = itemView.findViewById(R.id.apn_card)
    }

}
