/*
 * Binds coaching event items to rows that show a title, a date, coaching and challenge badges and
 * a video thumbnail. addItems merges new items, sorts them by date and rebinds every row. For the
 * thumbnail, onBindViewHolder first uses a bitmap the item already holds. Failing that, it reads a
 * file from the media cache named by trip and event index. Failing that, it extracts a frame from
 * the chosen clip on a shared thread pool, posts it back to the UI thread and saves it to the
 * cache. An item whose load fails keeps the adapter's placeholder bitmap, so later binds show the
 * no-media state without trying again.
 */
package lm.app.rideviewcompanion.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.activities.MainActivity
import lm.app.rideviewcompanion.databinding.ItemAllIncidentsBinding
import lm.app.rideviewcompanion.interfaces.MediaInterface
import lm.app.rideviewcompanion.main.RideViewGlobalThreadPool
import lm.app.rideviewcompanion.pojo.EventItem
import lm.app.rideviewcompanion.pojo.MediaItems
import lm.app.rideviewcompanion.util.DateUtil
import lm.app.rideviewcompanion.util.Util
import lm.app.rideviewcompanion.util.extractVideoFrame
import lm.app.rideviewcompanion.util.formatApiDate
import lm.app.rideviewcompanion.util.whenFirstLaidOut

class CoachingAdapter(
    val context: Context,
    val mediaInterface: MediaInterface,
    private val onItemClick: (EventItem, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The list backing the rows, in sorted order once addItems has run; getItemCount and
     * onBindViewHolder read it directly.
     */
    var items: ArrayList<EventItem> = ArrayList()
    // Marks items whose thumbnail could not be loaded
    private val placeholderBitmap: Bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)

    /**
     * Holds the inflated row binding; the adapter creates only this holder type.
     */
    inner class DataViewHolder(val binding: ItemAllIncidentsBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Adds the new items to the existing ones and reorders the whole list by parsed timestamp,
     * newest first. An item with no timestamp gets a null key, which sorts below every date, so it
     * ends up last.
     */
    fun addItems(newData: ArrayList<EventItem>) {
        items.addAll(newData)
        if(items.size > 1){
            items.sortByDescending { it.timestamp?.let { timestamp -> DateUtil.parseApiDate(timestamp) } }
        }
        // The sort can move earlier rows too, so every row is rebound.
        notifyDataSetChanged()
    }


    /**
     * There is a single view type. The row is inflated with the parent but not attached to it,
     * because the RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return DataViewHolder(
                ItemAllIncidentsBinding.inflate(
                    LayoutInflater.from(context),
                    viewGroup,
                    false
                )
            )
    }
    // Picks the driver-facing clip for distraction events, otherwise the road-facing one; defaults to the first item
    private fun findMediaIndex(list: ArrayList<MediaItems>?, eventType: String?): Int {
        // With no list, or with one clip, index 0 is the only choice.
        if (list.isNullOrEmpty() || list.size == 1)
            return 0

        // With clips [ROAD_FACING, DRIVER_FACING], a "Distracted-Driving" event gets 1 and any
        // other type gets 0.
        val index = when (eventType) {
            "Distracted-Driving" -> list.indexOfFirst { it.source == "DRIVER_FACING" }
            else                -> list.indexOfFirst { it.source == "ROAD_FACING" }
        }
        // indexOfFirst returns -1 when no clip matches; that falls back to 0.
        return if (index < 0) 0 else index
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dataViewHolder = holder as DataViewHolder
        // Keeps the holder out of reuse while a thumbnail load started by this bind may still
        // write into its views.
        dataViewHolder.setIsRecyclable(false)
        // An exception anywhere in the bind ends it silently, and the row keeps whatever was set
        // up to that point.
        try{
            var isSbs = false
            val item = items.get(position)
            val dynamicEvents = MainActivity.getEventDetails()

            // The title uses the display name from the event details map when the event type has
            // an entry there; otherwise it shows the raw type.
            val details = dynamicEvents[item.eventType]
            if (details == null)
                dataViewHolder.binding.tvIncidentTitle.text = item.eventType.toString()
            else
                dataViewHolder.binding.tvIncidentTitle.text = details?.displayName

            dataViewHolder.binding.tvIncidentDate.text = item.timestamp?.let { formatApiDate(it,context) }
            // This hides the challenge badge for completed coaching, but the challenge block below
            // runs afterwards, so a raised challenge shows the badge again.
            if(item.coachingCompleted == true){
                dataViewHolder.binding?.ivCoachingCompleted?.visibility = View.VISIBLE
                dataViewHolder.binding.lPriority.visibility = View.INVISIBLE
            }else{
                dataViewHolder.binding?.ivCoachingCompleted?.visibility = View.GONE
            }
            // The badge reads accepted (green), rejected (red) or pending (yellow, raised but not
            // resolved). When no challenge is raised, it is hidden.
            if(item.challengeRaised == true){
                if(item.challengeResolved == true){
                    if(item.challengeAccepted == true){
                        dataViewHolder.binding.lPriority.visibility = View.VISIBLE
                        dataViewHolder.binding.lPriority.background.setTint(context.resources.getColor(R.color.greenA))
                        dataViewHolder.binding.tvPriority.text = context.resources.getString(R.string.challenge_accepted)
                        dataViewHolder.binding.tvPriority.setTextColor(context.resources.getColor(R.color.greenA700))
                    }else{
                        dataViewHolder.binding.lPriority.visibility = View.VISIBLE
                        dataViewHolder.binding.lPriority.background.setTint(context.resources.getColor(R.color.red))
                        dataViewHolder.binding.tvPriority.text = context.resources.getString(R.string.challenge_rejected)
                        dataViewHolder.binding.tvPriority.setTextColor(context.resources.getColor(R.color.red700))
                    }
                }else{
                    dataViewHolder.binding.lPriority.visibility = View.VISIBLE
                    dataViewHolder.binding.lPriority.background.setTint(context.resources.getColor(R.color.yellow))
                    dataViewHolder.binding.tvPriority.text = context.resources.getString(R.string.challenge_pending)
                    dataViewHolder.binding.tvPriority.setTextColor(context.resources.getColor(R.color.yellow700))
                }
            } else{
                dataViewHolder.binding.lPriority.visibility = View.INVISIBLE
            }

            // There are three thumbnail paths: a real bitmap already on the item, the placeholder
            // that marks an earlier failure, or no bitmap yet.
            if(item.bitmap != null){
                if(item.bitmap != placeholderBitmap){
                    // Media counts as video only when the first clip has videoDetails, even though
                    // the chosen clip may be a different one.
                    if(item.mediaItems?.isNotEmpty() == true && item.mediaItems!![0].videoDetails != null){
                        Glide.with(context).load(R.drawable.play_text_icon).into(dataViewHolder.binding.ivLoader)
                        val index = findMediaIndex(item.mediaItems, item.eventType)
                        val aspectRatio = Util.getAspectRatio(item.mediaItems?.get(index))
                        // The height is the view width divided by the aspect value. A width of 900
                        // and a value of 1.5 give 600. Before the view is laid out its width is 0,
                        // so the height is 0 too until its first layout, after which it is set again.
                        var height: Float = dataViewHolder.binding.ivIncident.width / aspectRatio
                        // Side-by-side clips keep their current scale type; every other source is
                        // stretched to fill the view.
                        if(item.mediaItems!![index].source == "SIDE_BY_SIDE"){
                            isSbs = true
                        }else{
                            dataViewHolder.binding.ivIncident.scaleType = ImageView.ScaleType.FIT_XY
                        }
                        dataViewHolder.binding.rlContainer.layoutParams.height = height.toInt()
                        dataViewHolder.binding.rlContainer.requestLayout()
                        applyHeightOnLayout(dataViewHolder, position, aspectRatio)
                        dataViewHolder.binding.ivIncident.setImageBitmap(item.bitmap)
                        hidePlaceholder(dataViewHolder)
                    }else{
                        showNoMedia(dataViewHolder)
                    }
                }else{
                    showNoMedia(dataViewHolder)
                }
            }else{
                // A missing event type becomes an empty string, which picks the road-facing clip.
                val index = findMediaIndex(item.mediaItems, item.eventType ?: "")
                if(item.mediaItems.isNullOrEmpty().not() && item.mediaItems?.isNotEmpty() == true && item.mediaItems!![0].videoDetails != null) {
                    Glide.with(context).load(R.drawable.play_text_icon).into(dataViewHolder.binding.ivLoader)
                    val aspectRatio = Util.getAspectRatio(item.mediaItems?.get(index))
                    val height: Float = dataViewHolder.binding.ivIncident.width / aspectRatio
                    if(item.mediaItems!![index].source == "SIDE_BY_SIDE"){
                        isSbs = true
                    }else{
                        dataViewHolder.binding.ivIncident.scaleType = ImageView.ScaleType.FIT_XY
                    }
                    // The trip and event index form the cache key: trip 42 and event 3 give
                    // "42_3.jpg". The save at the end of the frame callback uses the same key.
                    val fileName = "${item.tripId.toString()}_${item.eventIndex.toString()}.jpg"
                    // On a cache hit, the file is decoded right here on the calling thread; on a
                    // miss, frame extraction moves to the thread pool.
                    val cacheFile = mediaInterface.getMediaCache().getCachedFile(fileName, 0)
                    try {
                        if (cacheFile != null) {
                            setContainerHeight(dataViewHolder, height.toInt())
                            applyHeightOnLayout(dataViewHolder, position, aspectRatio)
                            item.bitmap = BitmapFactory.decodeFile(cacheFile.path)
                            dataViewHolder.binding.ivIncident.setImageBitmap(item.bitmap)
                        } else {
                            // The view width is read when the pool task runs and passed to the
                            // extractor, which may produce a frame at width 0 if the row is not
                            // laid out yet.
                            RideViewGlobalThreadPool.execute {
                                try{
                                    if(item.mediaItems!![index].mediaFile != null && item.mediaItems!![index].mediaFile!!.isNotEmpty()){
                                        val videoUrl = item.mediaItems!![index].mediaFile!!
                                        val viewWidth = dataViewHolder.binding.ivIncident.width
                                        extractVideoFrame(videoUrl, viewWidth,isSbs) { thumbnail, frameHeight ->
                                            (context as Activity).runOnUiThread {
                                                if (thumbnail != null) {
                                                    try {
                                                        // The second callback value becomes the container
                                                        // height. It is 0 for a frame extracted at width 0; then
                                                        // the current width, or the first layout, gives it.
                                                        setContainerHeight(dataViewHolder, if (frameHeight > 0) frameHeight else (dataViewHolder.binding.ivIncident.width / aspectRatio).toInt())
                                                        applyHeightOnLayout(dataViewHolder, position, aspectRatio)
                                                        item.bitmap = thumbnail
                                                        dataViewHolder.binding.ivIncident.setImageBitmap(item.bitmap)
                                                        // Saving here means the next bind of this item finds
                                                        // the file at the cache lookup and skips extraction.
                                                        mediaInterface.getMediaCache().saveBitmap(fileName, 0, item.bitmap!!)
                                                    } catch (e: Exception) {
                                                        // Setting the placeholder routes every later bind of
                                                        // this item to the no-media state.
                                                        item.bitmap = placeholderBitmap
                                                        showNoMedia(dataViewHolder)
                                                        e.printStackTrace()
                                                    }
                                                }else{
                                                    item.bitmap = placeholderBitmap
                                                    showNoMedia(dataViewHolder)
                                                }
                                            }
                                        }
                                    }
                                }catch(e:Exception){
                                    (context as? Activity)?.runOnUiThread {
                                        item.bitmap = placeholderBitmap
                                        showNoMedia(dataViewHolder)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                    // Both cache paths immediately get the width-derived height. On a miss, the
                    // frame callback replaces it when the thumbnail arrives.
                    dataViewHolder.binding.rlContainer.layoutParams.height = height.toInt()
                }else{
                    showNoMedia(dataViewHolder)
                }
            }

            // The listener captures the item and position from this bind.
            dataViewHolder.binding.root.setOnClickListener{
                onItemClick(item, position)
            }
        }catch (e:Exception){

        }
    }
    /**
     * Hides both the no-media text and the placeholder layout, which are shown before a thumbnail
     * is ready.
     */
    fun hidePlaceholder(dataViewHolder: DataViewHolder){
        dataViewHolder.binding?.tvNoMedia?.visibility = View.GONE
        dataViewHolder.binding?.rlPlaceholder?.visibility = View.GONE
    }
    /**
     * Calls requestLayout because changing layoutParams.height alone does not trigger a new
     * measure pass.
     */
    private fun setContainerHeight(dataViewHolder: DataViewHolder, height: Int) {
        hidePlaceholder(dataViewHolder)
        dataViewHolder.binding?.rlPlaceholder?.visibility = View.GONE
        dataViewHolder.binding.rlContainer.layoutParams.height = height
        dataViewHolder.binding.rlContainer.requestLayout()

    }
    // Applies the height again at the first layout, if the row still shows this position.
    private fun applyHeightOnLayout(dataViewHolder: DataViewHolder, position: Int, aspectRatio: Float) =
        whenFirstLaidOut(dataViewHolder.binding.ivIncident) { width ->
            if (dataViewHolder.adapterPosition == position) setContainerHeight(dataViewHolder, (width / aspectRatio).toInt())
        }
    /**
     * Keeps the container visible, hides the play button, placeholder and loader, and shows the
     * no-media text.
     */
    private fun showNoMedia(dataViewHolder: DataViewHolder){
        dataViewHolder.binding.tvNoMedia.visibility = View.VISIBLE
        dataViewHolder.binding.rlContainer.visibility = View.VISIBLE
        dataViewHolder.binding.btnPlay.visibility = View.GONE
        dataViewHolder.binding?.rlPlaceholder?.visibility = View.GONE
        dataViewHolder.binding?.ivLoader?.visibility = View.GONE
    }

    /**
     * Counts all items added so far.
     */
    override fun getItemCount(): Int {
        return items.size
    }
}
