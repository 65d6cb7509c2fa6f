/*
 * Fills a RecyclerView with incident rows, each showing a title, a date, the coaching or challenge
 * status and a still frame from the event's video. The constructor copies the events and sorts
 * them newest first, and onBindViewHolder reads them by position. A row's frame comes from the
 * bitmap already stored on the item, or else from a JPEG in the media cache. Failing both, a frame
 * is extracted on the shared thread pool, stored on the item and saved to the cache, so later
 * binds skip that work. Heights follow the chosen clip's aspect ratio and are set again when the
 * image view is first laid out, while a placeholder bitmap marks items with no usable frame.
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

/**
 * The context is cast to Activity to post frame results back to the UI thread, so it must be an
 * Activity; mediaInterface supplies the cache that frames are read from and saved to.
 */
class IncidentAdapter(
    private val context: Context,
    list: java.util.ArrayList<EventItem>,
    private val mediaInterface: MediaInterface,
    private val onItemClick: (EventItem, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Marks items whose video frame could not be extracted
    val placeholderBitmap: Bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
    /**
     * Holds a copy of the constructor list, so later changes to the caller's list are not seen
     * here; every position used below indexes into this sorted copy.
     */
    var items=ArrayList<EventItem>()
    init {
        items.addAll(list)
        if (items.size > 1) {
            // Sorts newest first by the parsed timestamp; an item with no timestamp gets a null
            // key, which Kotlin's ordering treats as the smallest, so such items end up last.
            items.sortByDescending { event ->
                event.timestamp?.let { DateUtil.parseApiDate(it) }
            }
        }
    }


    /**
     * Wraps the inflated binding, whose rootLayout is the row view and receives the click
     * listener.
     */
    inner class IncidentViewHolder(val binding: ItemAllIncidentsBinding) :
        RecyclerView.ViewHolder(binding.rootLayout)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return IncidentViewHolder(ItemAllIncidentsBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    // Distracted-driving events show the driver-facing clip, all others the road-facing one
    private fun findSourceIndex(mediaItems: ArrayList<MediaItems>?, eventType: String): Int {
        // An empty list passes this check, finds no match below and also gets 0, as does a single
        // clip.
        if (mediaItems == null || mediaItems.size == 1) return 0

        // For example, [ROAD_FACING, DRIVER_FACING] gives 1 for Distracted-Driving and 0 for any
        // other type; when the wanted source is absent, the first clip is used.
        if (eventType == "Distracted-Driving") {
            val index = mediaItems.indexOfFirst { it.source == "DRIVER_FACING" }
            if (index != -1) return index
        } else {
            val index = mediaItems.indexOfFirst { it.source == "ROAD_FACING" }
            if (index != -1) return index
        }
        return 0
    }

    /**
     * Shows the no-media text inside a visible container and hides the play button and
     * placeholder; each failing path of onBindViewHolder ends here.
     */
    private fun noMediaAvailable(viewHolder: IncidentViewHolder) {
        viewHolder.binding.tvNoMedia.visibility= View.VISIBLE
        viewHolder.binding.rlContainer.visibility= View.VISIBLE
        viewHolder.binding.btnPlay.visibility= View.GONE
        viewHolder.binding.rlPlaceholder.visibility= View.GONE
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates IncidentViewHolder.
        val viewHolder = holder as IncidentViewHolder
        val currentItem = items[position]
        // Set before the background task starts, so frame extraction receives the value chosen for
        // this bind.
        var isSideBySide=false



             // Uses the display name from MainActivity's event details when the type has an entry;
             // otherwise the raw type is shown, which reads null when eventType is null.
             if(MainActivity.getEventDetails()[currentItem.eventType]==null){
                 viewHolder.binding.tvIncidentTitle.text=currentItem.eventType.toString()
             }
             else {
                 viewHolder.binding.tvIncidentTitle.text = MainActivity.getEventDetails()[currentItem.eventType]?.displayName
             }

             // A missing timestamp sets the text to null, clearing any date left over from a
             // recycled row.
             viewHolder.binding.tvIncidentDate.text=currentItem.timestamp?.let { formatApiDate(it, context) }
            // INVISIBLE on the priority label keeps its space in the layout, unlike GONE.
            if(currentItem.coachingCompleted== true) {
                viewHolder.binding.ivCoachingCompleted.visibility = View.VISIBLE
                viewHolder.binding.lPriority.visibility=View.INVISIBLE
            }
            else{
                viewHolder.binding.ivCoachingCompleted.visibility = View.GONE
            }

            // A raised challenge overrides the coaching state: the coaching icon is hidden and the
            // label shows accepted, declined or pending, each with its own tint and text color.
            if(currentItem.challengeRaised== true) {
                viewHolder.binding.ivCoachingCompleted.visibility = View.GONE

                if(currentItem.challengeResolved==true) {
                    if(currentItem.challengeAccepted==true)
                    {
                        viewHolder.binding.lPriority.visibility=View.VISIBLE
                        viewHolder.binding.lPriority.background.setTint(context.resources.getColor(R.color.green_highlighter))
                        viewHolder.binding.tvPriority.text=context.resources.getString(R.string.challenge_accepted)
                        viewHolder.binding.tvPriority.setTextColor(context.resources.getColor(R.color.green_text))
                    }
                    else
                    {
                        viewHolder.binding.lPriority.visibility=View.VISIBLE
                        viewHolder.binding.lPriority.background.setTint(context.resources.getColor(R.color.warning_text_highlighter))
                        viewHolder.binding.tvPriority.text=context.resources.getString(R.string.challenge_declined)
                        viewHolder.binding.tvPriority.setTextColor(context.resources.getColor(R.color.orange_text))
                    }

                }
                else{
                    viewHolder.binding.lPriority.visibility=View.VISIBLE
                    viewHolder.binding.lPriority.background.setTint(context.resources.getColor(R.color.recent_bg))
                    viewHolder.binding.tvPriority.text=context.resources.getString(R.string.challenge_pending)
                    viewHolder.binding.tvPriority.setTextColor(context.resources.getColor(R.color.officer))
                }
            }
            else{
                // Rows with no challenge hide the label, so a recycled row does not keep another
                // item's status.
                viewHolder.binding.lPriority.visibility=View.INVISIBLE
            }



                // Two cases follow: an item that already holds a bitmap, and an item with none,
                // which takes its frame from the cache or from the thread pool.
                if (currentItem.bitmap != null) {
                    if(currentItem.eventType !=null){
                    // The placeholder marks an earlier failed extraction, so the row shows no
                    // media and no new attempt is made.
                    if(currentItem.bitmap!= placeholderBitmap) {
                        if (currentItem.mediaItems != null && currentItem.mediaItems!!.size > 0 )  {
                            // Only the first clip's videoDetails decide whether there is video,
                            // even when findSourceIndex picks another clip below.
                            if (currentItem.mediaItems!![0].videoDetails != null) {
                                Glide.with(context).load(R.drawable.play_video)
                                    .into(viewHolder.binding.btnPlay)
                                viewHolder.binding.btnPlay.visibility = View.VISIBLE

                                val sourceIndex = findSourceIndex(currentItem.mediaItems,currentItem.eventType!!)

                                val aspectRatio = Util.getAspectRatio(currentItem.mediaItems?.get(sourceIndex))

                                // Height follows the chosen clip's shape at the view's current
                                // width. For example, width 1080 and ratio 1.5 give 720. A view
                                // that has not been laid out yet has width 0, which gives height
                                // 0 until its first layout, after which the height is set again.
                                val targetHeight = (viewHolder.binding.ivIncident.width / aspectRatio).toInt()

                                if (currentItem.mediaItems!![sourceIndex].source == "SIDE_BY_SIDE") {
                                    isSideBySide = true
                                } else {
                                    viewHolder.binding.ivIncident.scaleType = ImageView.ScaleType.FIT_XY
                                }

                                viewHolder.binding.rlContainer.layoutParams.height = targetHeight
                                viewHolder.binding.rlContainer.requestLayout()
                                // Without this hook, a height computed from a zero width would
                                // stay 0; the hook sets it again from the laid-out width.
                                applyHeightOnLayout(viewHolder, position, aspectRatio)
                                viewHolder.binding.ivIncident.setImageBitmap(currentItem.bitmap)
                                viewHolder.binding.tvNoMedia.visibility = View.GONE
                                viewHolder.binding.rlPlaceholder.visibility = View.GONE
                            } else {
                                noMediaAvailable(viewHolder)
                                }
                            }else{
                                noMediaAvailable(viewHolder)
                                }
                    }else{
                        noMediaAvailable(viewHolder)
                }
                    }
            }


                else if(currentItem.eventType!=null) {

                // getOrNull is needed because sourceIndex is 0 for an empty list, which has no
                // element at 0.
                val sourceIndex=findSourceIndex(currentItem.mediaItems,currentItem.eventType!!)
                    val aspectRatio = Util.getAspectRatio(currentItem.mediaItems?.getOrNull(sourceIndex))
                val targetHeight = viewHolder.binding.ivIncident.width / aspectRatio
                    if (currentItem.mediaItems != null && currentItem.mediaItems!!.size> 0)  {
                        if (currentItem.mediaItems!![0].videoDetails != null) {
                            Glide.with(context).load(R.drawable.play_video)
                                .into(viewHolder.binding.btnPlay)
                            viewHolder.binding.btnPlay.visibility = View.VISIBLE
                            viewHolder.binding.tvNoMedia.visibility = View.GONE
                            // The placeholder and an empty image stay until a frame arrives, so a
                            // recycled row does not show another item's frame in the meantime.
                            viewHolder.binding.rlPlaceholder.visibility = View.VISIBLE
                            viewHolder.binding.ivIncident.setImageDrawable(null)

                            if (currentItem.mediaItems!![sourceIndex].source == "SIDE_BY_SIDE") {
                                isSideBySide = true
                            } else {
                                viewHolder.binding.ivIncident.scaleType = ImageView.ScaleType.FIT_XY
                            }
                            viewHolder.binding.rlContainer.layoutParams.height = targetHeight.toInt()
                            // An exception from the cache lookup or decoding is caught and
                            // dropped, leaving the placeholder showing.
                            try {

                                // The cache key joins tripId and eventIndex, so tripId 42 and
                                // eventIndex 3 give 42_3.jpg; the save below uses the same name,
                                // so a frame extracted once is found here on later binds.
                                val fileName = "${currentItem.tripId}_${currentItem.eventIndex}" +".jpg"
                                val cachedFile = mediaInterface.getMediaCache().getCachedFile(fileName, 0)
                                val height =  (viewHolder.binding.ivIncident.width / aspectRatio).toInt()
                                if (cachedFile != null) {
                                    applyMediaHeight(viewHolder, height)
                                    applyHeightOnLayout(viewHolder, position, aspectRatio)
                                    // Decoding runs on the main thread; the bitmap is kept on the
                                    // item, so the next bind of this item takes the first branch.
                                    val bitmap = BitmapFactory.decodeFile(cachedFile.path)
                                    currentItem.bitmap = bitmap
                                    viewHolder.binding.ivIncident.setImageBitmap(currentItem.bitmap)
                                } else {
                                    // Extraction runs off the main thread, and its callback
                                    // returns to the UI thread through the Activity before any
                                    // view is touched.
                                    RideViewGlobalThreadPool.execute {
                                        try {
                                            if(currentItem.mediaItems!![sourceIndex].mediaFile!=null) {
                                                    if (currentItem.mediaItems!![sourceIndex].mediaFile != null &&
                                                        currentItem.mediaItems!![sourceIndex].mediaFile!!.length != 0
                                                    ) {
                                                        // The frame is extracted at the view's current
                                                        // width, which is 0 if the row has not been laid out
                                                        // yet.
                                                        extractVideoFrame(
                                                            currentItem.mediaItems!![sourceIndex].mediaFile!!,
                                                            viewHolder.binding.ivIncident.width,
                                                            isSideBySide
                                                        ) { retrievedBitmap,frameHeight ->
                                                            (context as Activity).runOnUiThread {
                                                                // The holder may have been recycled for another row
                                                                // during extraction, so views change only if it
                                                                // still shows this position, while the item's bitmap
                                                                // and the cache are updated either way.
                                                                val stillBound = viewHolder.adapterPosition == position
                                                                if (retrievedBitmap != null) {
                                                                    try {
                                                                        val frameFileName = "${currentItem.tripId}_${currentItem.eventIndex}" + ".jpg"
                                                                        // A frame extracted at width 0 has height 0; use the
                                                                        // current width, or the first layout if there is none yet.
                                                                        if (stillBound) applyMediaHeight(viewHolder, if (frameHeight > 0) frameHeight else (viewHolder.binding.ivIncident.width / aspectRatio).toInt())
                                                                        if (stillBound) applyHeightOnLayout(viewHolder, position, aspectRatio)
                                                                        currentItem.bitmap = retrievedBitmap
                                                                        if (stillBound) viewHolder.binding.ivIncident
                                                                            .setImageBitmap(currentItem.bitmap)
                                                                        // Saves under the same name the cache lookup uses; a
                                                                        // failure here is caught and only printed.
                                                                        mediaInterface.getMediaCache().saveBitmap(frameFileName,0, currentItem.bitmap!!)
                                                                    } catch (e: Exception) {
                                                                        e.printStackTrace()
                                                                    }
                                                                }else{
                                                                    // A failed extraction stores the placeholder, so
                                                                    // later binds show no media instead of trying again.
                                                                    currentItem.bitmap=placeholderBitmap
                                                                    if (stillBound) noMediaAvailable(viewHolder)
                                                                }
                                                            }
                                                        }
                                                    }

                                            }
                                        } catch (e: Exception) {
                                            (context as Activity).runOnUiThread {
                                                // Any exception in the background task also marks
                                                // the item with the placeholder, set on the UI
                                                // thread, and the row changes only if it still shows
                                                // this position.
                                                currentItem.bitmap = placeholderBitmap
                                                if (viewHolder.adapterPosition == position) noMediaAvailable(viewHolder)
                                            }
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                        else{
                            noMediaAvailable(viewHolder)
                        }
                        }
                    else{
                        noMediaAvailable(viewHolder)
                    }
            }

        // The listener captures the position from bind time and passes it to onItemClick
        // unchanged.
        viewHolder.binding.rootLayout.setOnClickListener {
            onItemClick(currentItem, position)
        }
    }

    /**
     * Hides the placeholder whenever a frame's height is set, so the two always change together.
     */
    private fun applyMediaHeight(viewHolder: IncidentViewHolder, height: Int){
        viewHolder.binding.rlPlaceholder.visibility = View.GONE
        viewHolder.binding.rlContainer.layoutParams.height = height
        viewHolder.binding.rlContainer.requestLayout()
    }

    // Applies the height again at the first layout, if the row still shows this position.
    private fun applyHeightOnLayout(viewHolder: IncidentViewHolder, position: Int, aspectRatio: Float) =
        whenFirstLaidOut(viewHolder.binding.ivIncident) { width ->
            if (viewHolder.adapterPosition == position) applyMediaHeight(viewHolder, (width / aspectRatio).toInt())
        }

    /**
     * Counts the sorted copy, not the list passed to the constructor.
     */
    override fun getItemCount(): Int = items.size
}
