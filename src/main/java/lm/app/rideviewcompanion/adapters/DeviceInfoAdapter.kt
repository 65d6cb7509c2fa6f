/*
 * Lists DeviceInfo entries by deviceId in the same item_dashcam layout and calls
 * onDeviceInfoReceived with the tapped entry. The list may be null, in which case getItemCount
 * reports 0 and no row is bound.
 */
package lm.app.rideviewcompanion.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dalladex.lib.DeviceInfo

import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.interfaces.DeviceInfoInterface

class DeviceInfoAdapter(
    private val deviceInfoList: ArrayList<DeviceInfo>?,
    private val deviceInfoInterface: DeviceInfoInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dashcam, parent, false)
        return DeviceInfoViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DeviceInfoViewHolder).apply {
            // A null list skips binding entirely. Because the count is 0 in that case, the
            // RecyclerView requests no rows anyway.
            deviceInfoList?.let {
                val info = it[position]
                deviceIdView.text = info.deviceId
                // The listener is set on every bind and captures the current item, so a recycled
                // row reports its latest item.
                deviceIdView.setOnClickListener {
                    deviceInfoInterface.onDeviceInfoReceived(info)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return deviceInfoList?.size ?: 0
    }

    /**
     * This holder reuses the dash-cam row ids, so the device id appears in the dash_cam_name view.
     */
    class DeviceInfoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val row: LinearLayout = view.findViewById(R.id.dash_cam_item_parent)
        val deviceIdView: TextView = view.findViewById(R.id.dash_cam_name)
    }
}
