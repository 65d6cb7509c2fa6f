/*
 * Lists DashCamInfo entries by id in item_dashcam rows and passes the tapped entry to a
 * DashCamInfoInterface. Each bind captures that position's item in a new click listener, so a
 * recycled row reports the item it was last bound to.
 */
package lm.app.rideviewcompanion.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.interfaces.DashCamInfoInterface
import lm.app.rideviewcompanion.pojo.DashCamInfo

class DashCamInfoAdapter(
        private val dashCamList: ArrayList<DashCamInfo>,
        private val dashCamInfoInterface: DashCamInfoInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dashcam, parent, false)
        return DashCamViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DashCamViewHolder).apply {
            val info = dashCamList[position]
            nameView.text = info.id
            // Only the name view is clickable, not the row container. The listener is replaced on
            // every bind, so it never keeps a previous position's item.
            nameView.setOnClickListener {
                dashCamInfoInterface.onDashCamInfoLoaded(info)
            }
        }
    }

    override fun getItemCount(): Int {
        return dashCamList.size
    }

    class DashCamViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val row: LinearLayout = view.findViewById(R.id.dash_cam_item_parent)
        val nameView: TextView = view.findViewById(R.id.dash_cam_name)
    }
}
