/*
 * Shows diagnostics for a stored dash cam. On resume it reads the saved dash cams on a pool
 * thread, takes the first one or the one picked from a bottom sheet, and asks the server for that
 * device's camera-calibration and device-storage events from the past 365 days. onResult handles
 * the reply on the main thread: it fills the storage, mounting and ping cards from the events it
 * finds, or shows the error layout if it finds none. calibrationTimestamp, storageTimestamp and
 * videoPath are shared between the request and the event parsers, and each request clears them
 * first. When a calibration event carries a media path, the mounting video plays in a VideoView,
 * and the view's listeners drive a spinner and a replay button.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.CircularProgressIndicator

import kotlin.math.max

import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.interfaces.DataBaseProvider
import lm.app.rideviewcompanion.interfaces.MessageInterface
import lm.app.rideviewcompanion.main.RideViewGlobalThreadPool
import lm.app.rideviewcompanion.network.HTTPClientBase
import lm.app.rideviewcompanion.pojo.DashCamInfo
import lm.app.rideviewcompanion.ui.main.DoughnutChart
import lm.app.rideviewcompanion.ui.main.NetworkOperationListener
import lm.app.rideviewcompanion.util.DateUtil
import lm.app.rideviewcompanion.util.NetworkUtil

import org.json.JSONObject

/**
 * Acts as the HTTP listener for its own requests and as the select listener of the dash cam bottom
 * sheet, so server replies and the user's camera choice both come back into this class.
 */
class DiagnosticsFragment : BaseFragment(), NetworkOperationListener, DashCamListFragment.OnDashCamSelectListener {

  lateinit var noDiagnosticsLayout: LinearLayout
  private lateinit var progressBar: CircularProgressIndicator
  private lateinit var noMountingCard: MaterialCardView
  private lateinit var storageCard: MaterialCardView
  private lateinit var mountingCard: MaterialCardView
  private lateinit var noStorageCard: MaterialCardView
  private lateinit var pingCard: MaterialCardView
  private lateinit var noPingCard: MaterialCardView
  private lateinit var tryAgain: MaterialButton
  private lateinit var switchDashCamCard: MaterialCardView
  private lateinit var switchDashCamCardLoader: MaterialCardView
  private lateinit var diagnosticsLoaderLayout: LinearLayout
  /**
   * Time parsed from the first calibration event's timestampUTC, 0 until one is parsed;
   * requestDiagnosticsInfo resets it before each request.
   */
  private var calibrationTimestamp = 0L
  private var storageTimestamp = 0L
  private lateinit var primaryMessage: TextView
  private lateinit var secondaryMessage: TextView
  private lateinit var deviceId: TextView
  private lateinit var chart: DoughnutChart
  private lateinit var usage: TextView
  private lateinit var internalStorageInfo: TextView
  private lateinit var externalStorageInfo: TextView
  private lateinit var totalStorageInfo: TextView
  private lateinit var mountingVideoButton: ImageView
  private lateinit var mountingVideoPlayButton: ImageView
  private lateinit var closeMountingVideoButton: ImageView
  private lateinit var diagnosticsLayout: LinearLayout
  private lateinit var pingTime: TextView
  private lateinit var mountingVideoContainer: ConstraintLayout

  /**
   * Path of the first media file in a calibration event; a non-empty value is what marks
   * calibration as found.
   */
  private var videoPath: String? = null
  private lateinit var videoView: VideoView
  private lateinit var videoCard: MaterialCardView

  /**
   * Replaced on a pool thread with the DAO result; a size above one is what shows the
   * switch-camera cards.
   */
  private var dashCamList = ArrayList<DashCamInfo>()
  /**
   * Set when the user picks a dash cam; Try again reuses it, and otherwise falls back to the first
   * stored camera.
   */
  private var selectedDeviceId: String? = null

  // Width-to-height ratio above which the video container gets vertical padding
  private val videoAspectThreshold = 2

  override fun getTitle(activity: FragmentActivity): String {
    return "Diagnostics"
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

    // Inflate the layout for this fragment
    val view = inflater.inflate(2131558497, container, false)

    chart = view.findViewById(R.id.chart)
    usage = view.findViewById(R.id.tv_usage)
    internalStorageInfo = view.findViewById(R.id.tv_internal)
    externalStorageInfo = view.findViewById(R.id.tv_external)
    totalStorageInfo = view.findViewById(R.id.tv_total)
    pingTime = view.findViewById(R.id.tv_time_ping)
    val pingTimeLoader = view.findViewById<TextView>(R.id.tv_time_ping_loader)
    mountingVideoButton = view.findViewById(R.id.btn_play_mounting)
    mountingVideoPlayButton = view.findViewById(R.id.play_mounting)
    closeMountingVideoButton = view.findViewById(R.id.btn_close_mounting)
    diagnosticsLayout = view.findViewById(R.id.layout_diagnostics)
    diagnosticsLoaderLayout = view.findViewById(R.id.layout_diagnostics_loaders)
    noDiagnosticsLayout = view.findViewById(R.id.layout_no_diagnostics)
    deviceId = view.findViewById(R.id.tv_device_id)
    primaryMessage = view.findViewById(R.id.tv_message_primary)
    secondaryMessage = view.findViewById(R.id.tv_message_secondary)
    storageCard = view.findViewById(R.id.card_storage)
    noStorageCard = view.findViewById(R.id.card_no_storage)
    mountingCard = view.findViewById(R.id.card_mounting)
    noMountingCard = view.findViewById(R.id.card_no_mounting)
    pingCard = view.findViewById(R.id.card_ping)
    noPingCard = view.findViewById(R.id.card_no_ping)
    tryAgain = view.findViewById(R.id.btn_try_again)
    val totalStorageLayout = view.findViewById<LinearLayout>(R.id.layout_total)
    val totalStorageLoaderLayout = view.findViewById<LinearLayout>(R.id.layout_total_loader)
    val internalStorageLayout = view.findViewById<LinearLayout>(R.id.layout_internal)
    val internalStorageLoaderLayout = view.findViewById<LinearLayout>(R.id.layout_internal_loader)
    val externalStorageLayout = view.findViewById<LinearLayout>(R.id.layout_external)
    val externalStorageLoaderLayout = view.findViewById<LinearLayout>(R.id.layout_external_loader)
    progressBar = view.findViewById(R.id.progress_bar)
    mountingVideoContainer = view.findViewById(R.id.vid_mounting_container)
    val selectDashCamButton = view.findViewById<ImageView>(R.id.btn_switch_dash_cam)
    val selectDashCamButtonLoader = view.findViewById<ImageView>(R.id.btn_switch_dash_cam_loader)
    // Starting chart segments of 2 and 8 percent, which stay until showStorageInfo replaces them
    // with real values.
    chart.setPrimaryPercent(2f)
    chart.setSecondaryPercent(8f)
    deviceId.visibility = View.GONE
    mountingVideoButton.setOnClickListener {
      // The card is shown so the video surface can be created, and the spinner keeps running until
      // the prepared listener hides it.
      videoCard.visibility = View.VISIBLE
      videoView.setVideoPath(videoPath)
      videoView.start()
      progressBar.show()
    }
    // The replay button appears after playback completes; tapping it hides the button and restarts
    // the video if it is not already playing.
    mountingVideoPlayButton.setOnClickListener {
      mountingVideoPlayButton.visibility = View.GONE
      if (!videoView.isPlaying) {
        videoView.start()
      }
    }
    mountingVideoPlayButton.visibility = View.GONE
    // videoView and videoCard are assigned after the click listeners above; those lambdas read
    // them only when tapped, by which time onCreateView has assigned them.
    videoView = view.findViewById(R.id.vid_mounting)
    videoCard = view.findViewById(R.id.card_vid_mounting)
    switchDashCamCard = view.findViewById(R.id.card_switch_dash_cam)
    switchDashCamCardLoader = view.findViewById(R.id.card_switch_dash_cam_loader)
    // The bottom sheet gets the current list and this fragment as its listener, so the user's
    // choice returns through onDashCamSelected.
    switchDashCamCard.setOnClickListener {
      val bottomSheetDialogFragment = DashCamListFragment()
      bottomSheetDialogFragment.showingDeviceInfo = false
      bottomSheetDialogFragment.dashCamInfos = dashCamList
      bottomSheetDialogFragment.refreshList()
      bottomSheetDialogFragment.dashCamSelectListener = this
      activity?.supportFragmentManager?.let { it1 -> bottomSheetDialogFragment.show(it1, "Bottom Sheet Dialog Fragment") }
    }
    videoView.setOnCompletionListener {
      hideProgress()
      mountingVideoPlayButton.visibility = View.VISIBLE
    }
    // The ratio uses integer division, so a 1080 by 400 view gives 2, which does not exceed the
    // threshold and clears the padding, while 1200 by 400 gives 3 and adds 200 px above and below.
    videoView.setOnPreparedListener {
      videoCard.visibility = View.VISIBLE
      val ratio = videoView.width / videoView.height
      if (ratio > videoAspectThreshold) {
        mountingVideoContainer.setPadding(0, videoView.height / 2, 0, videoView.height / 2)
      } else {
        mountingVideoContainer.setPadding(0, 0, 0, 0)
      }
      hideProgress()
      mountingVideoPlayButton.visibility = View.GONE
    }
    // Stops playback if it is running, then hides the video card and the spinner the play button
    // started.
    closeMountingVideoButton.setOnClickListener {
      if (videoView.isPlaying) {
        videoView.stopPlayback()
      }
      videoCard.visibility = View.GONE
      hideProgress()
    }
    // Clears the error, shows the loaders and repeats the lookup on a pool thread. With no chosen
    // device it reloads the list from the database and uses its first entry; otherwise it
    // re-requests the selected device.
    tryAgain.setOnClickListener {
      noDiagnosticsLayout.visibility = View.GONE
      usage.text = ""
      showLoading()
      RideViewGlobalThreadPool.execute {
        if (selectedDeviceId.isNullOrEmpty()) {
          synchronized(dashCamList) {
            dashCamList = (activity as DataBaseProvider).getDashCamInfoDao().getAll() as java.util.ArrayList<DashCamInfo>
            if (dashCamList.isEmpty()) {
              showNoDashCam()
            } else {
              // This block runs on a pool thread, so view updates are posted to the main looper;
              // exceptions there, such as resources being read after the fragment detaches, are
              // dropped.
              Handler(Looper.getMainLooper()).post {
                try {
                  deviceId.visibility = View.VISIBLE
                  deviceId.text = resources.getString(2131951729) + " - " + dashCamList[0].id
                  usage.text = ""
                } catch (_: Exception) {

                }
              }
              requestDiagnosticsInfo(dashCamList[0].id)
            }
          }
        } else {
          requestDiagnosticsInfo(selectedDeviceId!!)
        }
      }
    }
    return view
  }

  /**
   * Updates the header and loaders at once, then stores the choice and sends the request on a pool
   * thread, so the network work stays off the caller's thread.
   */
  override fun onDashCamSelected(dashCamInfo: DashCamInfo) {
    noDiagnosticsLayout.visibility = View.GONE
    showLoading()
    deviceId.visibility = View.VISIBLE
    deviceId.text = "${resources.getString(2131951729)}${dashCamInfo.id}"
    usage.text = ""
    RideViewGlobalThreadPool.execute {
      selectedDeviceId = dashCamInfo.id
      requestDiagnosticsInfo(dashCamInfo.id)
    }
  }

  override fun loadData() {}

  /**
   * Records the event time and the first media file's path. It returns true only when videoPath
   * ends up non-empty, so a calibration event without media does not count and onResult tries the
   * next one.
   */
  private fun parseCameraCalibration(jsonObject: JSONObject): Boolean {
    var mediaFound = false
    // If timestampUTC is missing or not a string, this cast throws, and the catch in onResult
    // turns that into the error layout.
    val timestamp = jsonObject.opt("timestampUTC") as String
    if (timestamp.isNotEmpty()) {
      calibrationTimestamp = DateUtil.parseApiDate(timestamp)
    }
    if (jsonObject.has("mediaFiles")) {
      val mediaFiles = jsonObject.optJSONArray("mediaFiles")
      if (mediaFiles.length() > 0) {
        val mediaObj = mediaFiles[0] as JSONObject
        videoPath = mediaObj.optString("mediaFile")
      }
    }
    if (!videoPath.isNullOrEmpty()) {
      mediaFound = true
    }
    return mediaFound
  }

  /**
   * Adds internal and external figures to get totals; missing keys read as 0. For example, 30 GB
   * and 10 GB used out of 50 GB and 50 GB available gives 40 GB of 100 GB, shown as 40% used, with
   * chart segments of 30 and 10.
   */
  private fun showStorageInfo(jsonObject: JSONObject) {
    val internalSpaceUsed = jsonObject.optLong("totalUsedInternalSpace")
    val externalSpaceUsed = jsonObject.optLong("totalUsedExternalSpace")

    val internalSpaceAvailable = jsonObject.optLong("totalAvailableInternalSpace")
    val externalSpaceAvailable = jsonObject.optLong("totalAvailableExternalSpace")

    val totalUsed = (internalSpaceUsed + externalSpaceUsed)
    val totalAvailable = (internalSpaceAvailable + externalSpaceAvailable)

    totalStorageInfo.text = "Total - ${Formatter.formatShortFileSize(
        activity,
        totalUsed
    )} used / ${Formatter.formatShortFileSize(activity, totalAvailable)}"

    internalStorageInfo.text = "Internal - ${Formatter.formatShortFileSize(
        activity,
        internalSpaceUsed
    )} used / ${Formatter.formatShortFileSize(activity, internalSpaceAvailable)}"
    externalStorageInfo.text = "External - ${Formatter.formatShortFileSize(
        activity,
        externalSpaceUsed
    )} used / ${Formatter.formatShortFileSize(activity, externalSpaceAvailable)}"
    // Integer division truncates, so 399 of 1000 shows 39%, and zero available shows 0% instead of
    // dividing by zero.
    val usedPercent = if (totalAvailable > 0) ((totalUsed * 100) / totalAvailable).toInt() else 0
    usage.text = "$usedPercent% used"
    val timestamp = jsonObject.opt("timestampUTC") as String
    if (timestamp.isNotEmpty()) {
      storageTimestamp = DateUtil.parseApiDate(timestamp)
    }
    // Both chart segments are taken as a share of total available space, so together they add up
    // to the untruncated used percentage.
    chart.setPrimaryPercent(internalSpaceUsed * 100f / totalAvailable.toFloat())
    chart.setSecondaryPercent(externalSpaceUsed * 100f / totalAvailable.toFloat())
  }

  override fun resetState() {}

  override fun onViewDetached() {}

  override fun isRefreshable(): Boolean {
    return false
  }

  /**
   * Posts all handling to the main thread and first clears the loaders. An empty body, a non-200
   * code, a missing events array or any parse exception all lead to the error layout.
   */
  override fun onResult(context: Context?, responseCode: Int, response: String?, exception: String?) {
    Handler(Looper.getMainLooper()).post {
      try {
        resetLoadingState()
        if (response.isNullOrEmpty() || responseCode != 200) {
          showDiagnosticsError()
        } else {
          val json = JSONObject(response)
          val eventArray = json.optJSONArray("events")
          if (eventArray == null) {
            showDiagnosticsError()
          } else {
            var storageFound = false
            var cameraCalibrationFound = false
            // Events are read in array order. Only the first storage event is shown, while
            // calibration events are tried until one yields a media path.
            for (iterator in 0 until eventArray.length()) {
              val eventObject = eventArray.optJSONObject(iterator)
              val eventType = eventObject.optString("eventType")
              when (eventType) {
                "Device-Storage" -> {
                  if (!storageFound) {
                    storageFound = true
                    showStorageInfo(eventObject)
                  }
                }
                "CameraCalibration" -> {
                  if (!cameraCalibrationFound) {
                    cameraCalibrationFound =
                      parseCameraCalibration (eventObject)
                  }
                }
              }
            }
            // Each card is toggled against its "no data" twin independently, so a reply with
            // storage but no usable calibration still shows the storage card beside the
            // no-mounting card.
            if (storageFound || cameraCalibrationFound) {
              if (storageFound) {
                storageCard.visibility = View.VISIBLE
                noStorageCard.visibility = View.GONE
              } else {
                storageCard.visibility = View.GONE
                noStorageCard.visibility = View.VISIBLE
              }
              if (cameraCalibrationFound) {
                mountingCard.visibility = View.VISIBLE
                noMountingCard.visibility = View.GONE
              } else {
                mountingCard.visibility = View.GONE
                noMountingCard.visibility = View.VISIBLE
              }
              if (storageFound || cameraCalibrationFound) {
                // The ping time is the later of the two parsed times; when only one event was
                // parsed the other is still 0, so max returns the parsed one.
                val maxTime = max (calibrationTimestamp, storageTimestamp)
                pingTime.text = "Last ping time: ${activity?.let { DateUtil.formatTimestamp(it,maxTime) }}"
                pingCard.visibility = View.VISIBLE
                noPingCard.visibility = View.GONE
              } else {
                pingCard.visibility = View.GONE
                noPingCard.visibility = View.VISIBLE
              }
              diagnosticsLayout.visibility = View.VISIBLE
              noDiagnosticsLayout.visibility = View.GONE
            } else {
              showDiagnosticsError()
            }
          }
        }
      } catch (e: Exception) {
        showDiagnosticsError()
      }
    }
  }

  override fun onCancel() {}

  override fun handleResult(context: Context?, code: Int, message: String?) {
  }

  /**
   * Called from pool threads. It clears the shared timestamps and videoPath so values from the
   * previous device cannot carry over into this reply.
   */
  private fun requestDiagnosticsInfo(deviceId: String) {
    calibrationTimestamp = 0L; storageTimestamp = 0L; videoPath = null
    if (NetworkUtil.isNetworkConnected(context)) {
      val activity = activity
      activity?.let {
        // Each event type becomes a repeated eventType query parameter next to deviceId.
        val eventList = ArrayList<String>()
        eventList.add("CameraCalibration")
        eventList.add("Device-Storage")
        val builder = Uri.Builder()
        val uri = builder.scheme("https").authority("events.example")
            .appendPath("tsp").appendPath("device-tracking-events")
        uri.appendQueryParameter("deviceId", deviceId)
        for (e in eventList) {
          uri.appendQueryParameter("eventType", e)
        }
        // The date range is added to the built string by hand: startDate is now minus 365 × 24 ×
        // 60 × 60 × 1000 = 31,536,000,000 ms, and endDate is now.
        val url =
            uri.build().toString() + "&startDate=${DateUtil.formatApiTimestamp(System.currentTimeMillis() - (365 * 24 * 60 * 60 * 1000L))}&endDate=${DateUtil.formatApiTimestamp(
                System.currentTimeMillis())}"
        // Sends the request tagged "eventInfo" with this fragment as the listener, so the reply
        // arrives in onResult.
        HTTPClientBase.get("eventInfo", it, url, this)
      }
    } else {
      // With no connection the info message and the error layout are posted to the main thread,
      // because this method runs on a pool thread.
      Handler(Looper.getMainLooper()).post {
        activity?.let { (it as MessageInterface).showInfoMessage(resources.getString(R.string.no_internet_access)) }
        showDiagnosticsError()
      }
    }
  }

  /**
   * Swaps the content for the loader layout. The loader copy of the switch card appears when more
   * than one dash cam is stored, and usage is hidden while loading.
   */
  private fun showLoading() {
    diagnosticsLayout.visibility = View.GONE
    switchDashCamCard.visibility = View.GONE
    diagnosticsLoaderLayout.visibility = View.VISIBLE
    if (dashCamList.size > 1) {
      switchDashCamCardLoader.visibility = View.VISIBLE
    } else {
      switchDashCamCardLoader.visibility = View.GONE
    }
    try {
      if (switchDashCamCard.visibility == View.VISIBLE) {
        switchDashCamCard.isClickable = false
      }
      usage.visibility = View.INVISIBLE
    } catch (_: Exception) { }
  }

  /**
   * Every resume reloads the dash cam list and requests the first stored camera, not
   * selectedDeviceId. Failures in this path, including on the pool thread, are dropped.
   */
  override fun onResume() {
    try {
      super.onResume()
      showLoading()
      // Hides the action bar menu if a controller is set; the null-safe call skips this when none
      // is attached.
      actionBarMenuController?.hideActionBarMenu()
      noDiagnosticsLayout.visibility = View.GONE
      switchDashCamCard.visibility = View.GONE
      RideViewGlobalThreadPool.execute {
        try {
          synchronized(dashCamList) {
            dashCamList = (activity as DataBaseProvider).getDashCamInfoDao().getAll() as java.util.ArrayList<DashCamInfo>
            if (dashCamList.isEmpty()) {
              showNoDashCam()
            } else {
              Handler(Looper.getMainLooper()).post {
                try {
                  deviceId.visibility = View.VISIBLE
                  deviceId.text = resources.getString(2131951729) + " - " + dashCamList[0].id
                  usage.text = ""
                } catch (_: Exception) { }
              }
              requestDiagnosticsInfo(dashCamList[0].id)
            }
          }
        } catch (_: Exception) { }
      }
    } catch (_: Exception) { }
  }


  /**
   * Counterpart of showLoading: it hides the loaders, shows the real switch card when more than
   * one camera is stored, and makes the card and usage text usable again.
   */
  private fun resetLoadingState () {
    diagnosticsLoaderLayout.visibility = View.GONE
    if (dashCamList.size > 1) {
      switchDashCamCard.visibility = View.VISIBLE
    } else {
      switchDashCamCard.visibility = View.GONE
    }
    try {
      switchDashCamCard.isClickable = true
      usage.visibility = View.VISIBLE
    } catch (_: Exception) {  }
  }

  /**
   * Posted to the main looper because it is called from the pool thread when the DAO returns no
   * dash cams.
   */
  private fun showNoDashCam () {
    Handler (Looper.getMainLooper()).post {
      resetLoadingState()
      diagnosticsLayout.visibility = View.GONE
      primaryMessage.text = getString(2131952007)
      secondaryMessage.text = getString(2131951721)
      noDiagnosticsLayout.visibility = View.VISIBLE
    }
  }

  /**
   * Posting lets callers on either thread use this method; when called from onResult it runs one
   * main-loop turn after that handler.
   */
  private fun showDiagnosticsError () {
    Handler (Looper.getMainLooper()).post {
      try {
        resetLoadingState()
        noDiagnosticsLayout.visibility = View.VISIBLE
        diagnosticsLayout.visibility = View.GONE
        primaryMessage.text = getString(2131952009)
        secondaryMessage.text = getString(2131952111)
        noDiagnosticsLayout.visibility = View.VISIBLE
      } catch (e: Exception) {  }
    }
  }

  /**
   * Hides the spinner that the play button shows; the prepared, completion and close paths call
   * this.
   */
  private fun hideProgress () {
    progressBar.hide()
  }


  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onDismiss() {}

  companion object {
    const val zeroValue = 0
  }
}
