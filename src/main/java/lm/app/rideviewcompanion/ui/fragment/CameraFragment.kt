/*
 * Drives the dash-cam screen: it finds smart cameras through the controller held by MainActivity,
 * lets the user pick one, and shows that camera's live calibration preview with adjustable guide
 * overlays. Connection changes arrive through the activity-scoped MainViewModel LiveData, and
 * updateConnectionState then either starts the preview, starts a new connect through
 * connectToDevice, or shows the no-dash-cam layout with a retry button. A main-thread handler runs
 * refreshRunnable 30 seconds after the latest scheduleRefresh call, and that run falls back to the
 * retry screen when no connection has come up. During a connect the library asks
 * PickSelectedDevice which device to use; it calls onDevicesPicked, which shows the device list
 * and blocks the calling thread until a selection is posted or 30 seconds pass. onPreviewStart
 * fits the surface and overlays to the stream, and on wide streams the flip button moves the
 * 2x-stretched container's pivot so that one half or the other is shown.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.Context
import android.graphics.Rect
import android.location.LocationManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils

import java.util.ArrayList
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

import dalladex.lib.BaseConnectParameters
import dalladex.lib.DeviceInfo
import dalladex.lib.DriverMonitor
import dalladex.lib.LivePreviewCallback
import dalladex.lib.SmartCamConnectParameters

import lm.app.rideviewcompanion.Application
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.activities.MainActivity
import lm.app.rideviewcompanion.interfaces.FragmentTransitionHelper
import lm.app.rideviewcompanion.interfaces.MessageInterface
import lm.app.rideviewcompanion.dalladex.LMController
import lm.app.rideviewcompanion.main.MainViewModel
import lm.app.rideviewcompanion.ui.main.AdasBoundView
import lm.app.rideviewcompanion.ui.main.CustomSurfaceView
import lm.app.rideviewcompanion.ui.main.DriverAdasBoundView
import lm.app.rideviewcompanion.ui.main.LiveVideoDialog
import lm.app.rideviewcompanion.util.DataUtil
import lm.app.rideviewcompanion.util.NetworkUtil

class CameraFragment : BaseFragment(), LivePreviewCallback, PickDeviceCallBack,
    DashCamListFragment.OnDeviceInfoSelectListener {

    /**
     * Posted by scheduleRefresh. When it fires while the fragment is attached, it calls
     * updateConnectionState(true), which starts the preview if connected, only reschedules while
     * still connecting, and otherwise drops the attempt and shows the retry layout.
     */
    val refreshRunnable = Runnable {
        if (context != null && activity != null) {
            updateConnectionState(true)
        }
    }

    /**
     * Only an exact true counts, so a null connected value is treated as not refreshable.
     */
    override fun isRefreshable() = viewModel.connection.connected.value == true

    /**
     * Pops the parent ContainerFragment's child back stack and ignores any failure, such as a
     * different parent type. The selection is cleared either way.
     */
    override fun onCancel() {
        try {
            (parentFragment as ContainerFragment).popChildBackStack()
        } catch (e: Exception) {
        }
        viewModel.selectedDashCam.postValue(null)
    }

    /**
     * Picks the first listed device; a null list yields null.
     */
    class PickFirstDevice : BaseConnectParameters.PickDevice {
        override fun getWhichDeviceToConnect(devices: List<DeviceInfo>?): DeviceInfo? {
            if (devices == null) {
                return null
            }
            return devices[0]
        }
    }

    /**
     * Device picker used by connectToDevice. It keeps a previous selection that is still listed,
     * otherwise lets the user choose through the callback, and finally falls back to the first
     * device.
     */
    class PickSelectedDevice(
        private val viewModel: MainViewModel,
        private val callback: PickDeviceCallBack
    ) : BaseConnectParameters.PickDevice {
        override fun getWhichDeviceToConnect(devices: List<DeviceInfo>?): DeviceInfo? {
            // First pass: the current selection survives only if the fresh list contains it by
            // equals.
            var selectedDevice = if (viewModel.selectedDashCam.value != null) {
                // Validate that the selected device is still in the updated list
                if (devices?.contains(viewModel.selectedDashCam.value) == true) {
                    viewModel.selectedDashCam.value
                } else {
                    // The previously selected device is no longer available
                    viewModel.selectedDashCam.postValue(null)
                    null
                }
            } else {
                null
            }
            // Blocks in onDevicesPicked. If the user chose a device, selectedDashCam.value holds
            // it when this returns; after an empty list or the 30-second timeout it may still be
            // null.
            callback.onDevicesPicked(devices)
            // Second pass: with no selection, the first device is posted and returned. For
            // example, list [A, B] with no pick gives A. An empty or null list keeps the
            // first-pass result, which is null in that case.
            selectedDevice = if (viewModel.selectedDashCam.value == null) {
                if ((devices?.size ?: 0) > 0) {
                    val device = devices?.get(0)
                    viewModel.selectedDashCam.postValue(device)
                    device
                } else {
                    selectedDevice
                }
            } else {
                viewModel.selectedDashCam.value
            }
            selectedDevice.toString()

            return selectedDevice
        }
    }

    /**
     * Obtained from the activity in onCreateView, so any other component requesting MainViewModel
     * from the same activity gets this instance.
     */
    lateinit var viewModel: MainViewModel
    private var dashCamListFragment: DashCamListFragment? = null
    lateinit var dashCamConnectedLayout: LinearLayout
    lateinit var surfaceView: CustomSurfaceView
    private lateinit var surfaceViewContainer: LinearLayout
    private lateinit var noDashCamLayout: LinearLayout
    private lateinit var dashCamInfoLayout: RelativeLayout
    private lateinit var switchDashCamLayout: RelativeLayout
    /**
     * Last connected value the observer acted on. It starts false, so an initial false emission is
     * skipped and only real changes update the UI.
     */
    private var lastConnected: Boolean? = false
    private lateinit var playButton: ImageView
    /**
     * Set by the surface callbacks; startPreview retries every second until this is true.
     */
    private var surfaceReady = false
    lateinit var mediaPlayer: MediaPlayer
    /**
     * Forward ADAS bounds from the last onPreviewStart, handed to the full-screen dialog.
     */
    private var previewRect: Rect? = null
    lateinit var adasBoundView: AdasBoundView
    lateinit var driverAdasBoundView: DriverAdasBoundView
    private lateinit var guidesButton: TextView
    private lateinit var fullScreenButton: ImageView
    private var liveVideoDialog: LiveVideoDialog? = null
    private var handler: Handler? = null
    /**
     * Driver-facing bounds in 1280x720 reference pixels. onPreviewStart builds them only when a
     * wide stream arrives without calibration boundaries.
     */
    private var defaultBounds: Rect? = null
    /**
     * Which half of a wide stream is shown. True goes with the pivot at the left edge.
     */
    private var frontFacing = true
    /**
     * Set in onPreviewStart. When true, the stream is laid out at half width, stretched 2x, and
     * the flip button is offered.
     */
    private var wideAspect = true
    private lateinit var cameraTypeText: TextView
    private lateinit var flipButton: ImageView
    private lateinit var tryAgainButton: Button
    private lateinit var livePreviewTextLayout: RelativeLayout
    private lateinit var previewLoader: LinearLayout
    private lateinit var parentLoader: LinearLayout
    private lateinit var containerParent: LinearLayout
    /**
     * True below Android N. Legacy devices edit guides in place; newer ones edit through
     * LiveVideoDialog.
     */
    private var legacyDevice = false
    /**
     * Delay before refreshRunnable fires: 30 seconds.
     */
    private val refreshDelayMillis = 30_000L
    /**
     * Coordinate space of defaultBounds; scaleRect later maps it to surface pixels.
     */
    private val referenceWidth = 1280
    private val referenceHeight = 720
    /**
     * Driver seat side from DataUtil. Only the exact value "RIGHT" selects the right-seat default
     * box; any other value, including null, uses the other box.
     */
    var cameraSide: String? = null
    /**
     * Used only in the wideAspect test, where integer 1280/720 equals 1.
     */
    private val basePreviewWidth = 1280
    private val basePreviewHeight = 720
    private var guidesEnabled = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The !! throws if no activity is attached when the view is created.
        viewModel = activity?.let {
            ViewModelProviders.of(it)[MainViewModel::class.java]
        }!!
        val root = inflater.inflate(R.layout.fragment_camera, container, false)
        surfaceView = root.findViewById(R.id.surface_view)
        surfaceViewContainer = root.findViewById(R.id.sv_container)
        // A fresh player for each view, released in onDestroyView.
        mediaPlayer = MediaPlayer()
        dashCamConnectedLayout = root.findViewById(R.id.layout_dash_cam)
        noDashCamLayout = root.findViewById(R.id.layout_no_dash_cam)
        tryAgainButton = root.findViewById(R.id.btn_try_again)
        dashCamInfoLayout = root.findViewById(R.id.layout_dash_cam_info)
        switchDashCamLayout = root.findViewById(R.id.layout_switch_dash_cam)
        adasBoundView = root.findViewById(R.id.adas_bounds)
        driverAdasBoundView = root.findViewById(R.id.driver_adas_bounds)
        guidesButton = root.findViewById(R.id.btn_guides)
        fullScreenButton = root.findViewById(R.id.btn_full_screen)
        playButton = root.findViewById(R.id.btn_play)
        cameraTypeText = root.findViewById(R.id.tv_camera_type)
        flipButton = root.findViewById(R.id.flip_cam)
        val connectingLayout = root.findViewById<ConstraintLayout>(R.id.parent_layout)
        containerParent = root.findViewById(R.id.container_parent)
        val parentLayout = root.findViewById<RelativeLayout>(R.id.layout_live_preview)
        val loadingLayout = root.findViewById<LinearLayout>(R.id.loader_sv_container)
        val loadingImageView = root.findViewById<ImageView>(R.id.loader_live_preview)
        val loadingTextView = root.findViewById<TextView>(R.id.loader_tv_camera_type)
        livePreviewTextLayout = root.findViewById(R.id.loader_live_preview_text_layout)
        val conHorizontal = root.findViewById<ImageView>(R.id.loader_dash_cam_info)
        val dashIcon = root.findViewById<ImageView>(R.id.loader_switch_dash_cam)
        parentLoader = root.findViewById(R.id.layout_loaders)
        previewLoader = root.findViewById(R.id.layout_loaders_preview)
        // Starts on the connected layout; updateConnectionState switches to the loader or the
        // retry screen once the connection state is known.
        noDashCamLayout.visibility = View.GONE
        dashCamConnectedLayout.visibility = View.VISIBLE
        switchDashCamLayout.visibility = View.VISIBLE
        // Retrieve the driver's seat side, used to place the default driver-facing bounds
        activity?.let {
            cameraSide = DataUtil().getDriverSeatSide(it)
        }
        // Retry clears the selection so the picker asks again, then restarts connecting and arms
        // the 30-second fallback. Without network, only an error message is shown.
        tryAgainButton.setOnClickListener {
            viewModel.selectedDashCam.postValue(null)
            if (NetworkUtil.isNetworkConnected(activity)) {
                noDashCamLayout.visibility = View.GONE
                showLoading()
                updateConnectionState(false)
                scheduleRefresh()
            } else {
                (activity as MessageInterface)
                    .showErrorMessage(getString(R.string.enable_wifi))
            }
        }
        // Switching clears the selection and any pending refresh and disconnects before connecting
        // again, so the device list is offered anew.
        switchDashCamLayout.setOnClickListener {
            showLoading()
            viewModel.selectedDashCam.postValue(null)
            try {
                handler?.removeCallbacks(refreshRunnable)
            } catch (e: Exception) {
            }
            lmController?.disconnect()
            activity?.let {
                connectToDevice(it)
            }
        }
        // surfaceReady gates startPreview. Destroying the surface also closes an open full-screen
        // dialog, since that dialog was given this surfaceView.
        surfaceView.holder?.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceReady = true
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                surfaceReady = false
                liveVideoDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
            }
        })
        // Flipping only works on wide streams. The pivot is moved before frontFacing is toggled,
        // and updateGuides runs last because it reads the new frontFacing.
        flipButton.setOnClickListener {
            if (wideAspect) {
                if (frontFacing) {
                    pivotSurfaceRight()
                } else {
                    resetSurfacePivot()
                }
                frontFacing = !frontFacing
                updateGuides()
            }
        }
        dashCamInfoLayout.setOnClickListener {
            val dialogFragment = DashCamInfoFragment()
            activity?.let {
                dialogFragment.show(it.supportFragmentManager, "Dialog Fragment")
            }
        }
        // On N and later, guides are edited in the full-screen dialog, so the inline overlays
        // start hidden. Older versions have no full-screen button and edit the overlays in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            guidesButton.visibility = View.GONE
            adasBoundView.visibility = View.GONE
            driverAdasBoundView.visibility = View.GONE
            legacyDevice = false
        } else {
            fullScreenButton.visibility = View.GONE
            guidesEnabled = true
            legacyDevice = true
        }
        // Opens LiveVideoDialog with the surface, current facing, screen size, container size and
        // both bounds. This happens only on non-legacy devices while an activity is attached.
        fullScreenButton.setOnClickListener {
            if (!legacyDevice && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity != null) {
                val metrics = DisplayMetrics()
                activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
                liveVideoDialog = LiveVideoDialog(
                    requireActivity(), surfaceView, wideAspect, frontFacing,
                    metrics.widthPixels, metrics.heightPixels, containerParent.width.toFloat(),
                    containerParent.height.toFloat(), previewRect, defaultBounds, viewModel,
                    object : LiveVideoDialog.ShowGuidesCallBack {
                        override fun onGuidesToggled() {

                        }
                    }
                )
                liveVideoDialog?.show()
                // Set after show(). A dismissal with a Boolean applies that facing here (true
                // resets the pivot, false pivots right); a null value leaves the view unchanged.
                liveVideoDialog?.dismissListener = object : OnDialogDismissResult {
                    override fun onDialogDismissed(inputValue: Boolean?) {
                        if (inputValue != null) {
                            try {
                                frontFacing = inputValue
                                if (wideAspect) {
                                    if (frontFacing) {
                                        resetSurfacePivot()
                                    } else {
                                        pivotSurfaceRight()
                                    }
                                    updateGuides()
                                }
                            } catch (ex: Exception) {
                            }
                        }
                    }
                }
            }
        }
        // On legacy devices this toggles editing and shows the overlay for the current facing,
        // switching the label between submit and adjust. updateGuides later reads this label text
        // to decide overlay visibility.
        if (guidesEnabled) {
            guidesButton.setOnClickListener {
                if (legacyDevice) {
                    viewModel.isEditingGuides = !viewModel.isEditingGuides
                    if (frontFacing) {
                        if (viewModel.isEditingGuides) {
                            guidesButton.text = getString(R.string.submit_guides)
                            adasBoundView.visibility = View.VISIBLE
                        } else {
                            guidesButton.text = getString(R.string.adjust_guides)
                            adasBoundView.visibility = View.GONE
                        }
                    } else {
                        if (viewModel.isEditingGuides) {
                            guidesButton.text = getString(R.string.submit_guides)
                            driverAdasBoundView.visibility = View.VISIBLE
                        } else {
                            guidesButton.text = getString(R.string.adjust_guides)
                            driverAdasBoundView.visibility = View.GONE
                        }
                    }
                } else {
                    // Newer devices edit guides inside the full-screen dialog, opened in editing mode.
                    viewModel.isEditingGuides = true
                    fullScreenButton.performClick()
                }
            }
        }
        // Manual restart of the preview; onPreviewStart and updateConnectionState hide the button
        // again.
        playButton.setOnClickListener {
            startPreview()
            playButton.visibility = View.GONE
        }
        // Init Dash Cam List Dialog
        val listFragment = DashCamListFragment()
        dashCamListFragment = listFragment
        listFragment.deviceInfoSelectListener = this
        listFragment.showingDeviceInfo = true
        viewModel.dashCamList.observe(viewLifecycleOwner, Observer { deviceInfos ->
            dashCamListFragment?.let {
                // Hands the list posted by onDevicesPicked to the dialog and redraws it.
                it.deviceInfos = deviceInfos as ArrayList<DeviceInfo>
                it.refreshList()
            }
        })
        // Main-looper handler used only for refreshRunnable, so removeCallbacks on it cancels the
        // pending refresh.
        handler = Handler(Looper.getMainLooper())
        viewModel.connection.connected.observe(viewLifecycleOwner, Observer {
            // Acts only when the value differs from the last one handled. For example, false
            // followed by false is ignored, while false followed by true runs once.
            if (lastConnected != null && lastConnected!! == viewModel.connection.connected.value)
                return@Observer

            lastConnected = viewModel.connection.connected.value == true

            if (context == null || activity == null) {
                return@Observer
            }
            try {
                // On connect, the attempt is finished and the selection is cleared for the next
                // picker round; on disconnect, the preview stops. Both paths then refresh the UI
                // and rearm the 30-second timer.
                if (viewModel.connection.connected.value == true) {
                    viewModel.isConnecting = false
                    viewModel.selectedDashCam.postValue(null)
                } else {
                    stopPreview()
                }
                updateConnectionState(false)
                scheduleRefresh()
            } catch (e: Exception) {
                return@Observer
            }
        })
        return root
    }

    /**
     * Central UI switch. delayConnect false means connect now: it shows the loader and starts
     * connectToDevice. delayConnect true comes from refreshRunnable or an offline resume, and
     * gives up on the attempt by showing the retry layout.
     */
    private fun updateConnectionState(delayConnect: Boolean) {
        if (viewModel.isConnecting) {
            // Already connecting, only reschedule the refresh.
            scheduleRefresh()
        } else if (viewModel.connection.connected.value == true) {
            // Connected: cancels the fallback refresh, shows the preview layout and starts
            // streaming.
            this@CameraFragment.actionBarMenuController?.showActionBarMenu()
            hideLoaders()
            try {
                handler?.removeCallbacks(refreshRunnable)
            } catch (e: Exception) {
            }
            noDashCamLayout.visibility = View.GONE
            dashCamConnectedLayout.visibility = View.VISIBLE
            switchDashCamLayout.visibility = View.VISIBLE
            startPreview()
        } else {
            playButton.visibility = View.GONE
            this@CameraFragment.actionBarMenuController?.hideActionBarMenu()
            if (delayConnect) {
                try {
                    handler?.removeCallbacks(refreshRunnable)
                    stopPreview()
                    lmController?.disconnect()
                    dismissDashCamList()
                    activity?.let {
                        // If the GPS provider is off, or the check throws, a location hint is
                        // shown along with the retry screen.
                        var enabled = false
                        try {
                            enabled =
                                (it.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(
                                    LocationManager.GPS_PROVIDER
                                )
                        } catch (ex: Exception) {
                        }
                        if (!enabled) {
                            (activity as MessageInterface).showErrorMessage(
                                resources.getString(
                                    R.string.try_again_location
                                )
                            )
                        }
                    }
                    hideLoaders()
                    try {
                        previewLoader.visibility = View.GONE
                    } catch (e: Exception) {
                    }
                    // This shows no dashcams found and retry button
                    noDashCamLayout.visibility = View.VISIBLE
                    dashCamConnectedLayout.visibility = View.GONE
                    switchDashCamLayout.visibility = View.GONE
                } catch (e: Exception) {
                }
            } else {
                noDashCamLayout.visibility = View.GONE
                showLoading()
                activity?.let {
                    // Skipped while hidden or before Application.started. Each caller of this
                    // branch then calls scheduleRefresh, whose run shows the retry screen if
                    // nothing has connected.
                    if (isVisible && Application.started) {
                        connectToDevice(it)
                    }
                }
            }
        }
    }

    /**
     * Removes any pending run first, so repeated calls leave a single refresh 30 seconds after the
     * latest call.
     */
    private fun scheduleRefresh() {
        try {
            handler?.removeCallbacks(refreshRunnable)
        } catch (e: java.lang.Exception) {
        }
        handler?.postDelayed(refreshRunnable, refreshDelayMillis)
    }

    /**
     * Leaving the screen closes the list and resets the connect state, so onResume starts fresh.
     */
    override fun onPause() {
        super.onPause()
        dismissDashCamList()
        viewModel.isConnecting = false
        viewModel.selectedDashCam.postValue(null)
    }

    /**
     * Runs on the thread that called PickSelectedDevice and blocks it on a zero-permit semaphore
     * while the main thread reacts. An empty or null list shows the no-dash-cam layout and
     * releases at once; otherwise the list dialog opens and the release waits for a non-null
     * selection.
     */
    override fun onDevicesPicked(devices: List<DeviceInfo>?) {
        val semaphore = Semaphore(0)
        Handler(Looper.getMainLooper()).post {
            if (activity == null) return@post
            if (devices.isNullOrEmpty()) {
                lmController?.disconnect()
                var locationEnabled = false
                try {
                    locationEnabled =
                        (activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(
                            LocationManager.GPS_PROVIDER
                        )
                } catch (ex: Exception) {
                }
                if (!locationEnabled) {
                    (activity as MessageInterface).showErrorMessage(
                        resources.getString(
                            R.string.try_again_location
                        )
                    )
                }
                hideLoaders()
                hidePreviewLoader()
                noDashCamLayout.visibility = View.VISIBLE
                dashCamConnectedLayout.visibility = View.GONE
                switchDashCamLayout.visibility = View.GONE
                semaphore.release()
            } else {
                // Marks the fragment as connecting, so refreshes only reschedule until the
                // connection observer, onDismiss, onPause or onDestroy clears the flag.
                viewModel.isConnecting = true
                noDashCamLayout.visibility = View.GONE
                showLoading()
                viewModel.dashCamList.postValue(devices as MutableList<DeviceInfo>)
                // The dialog is shown only if it is not already added, so repeated picks reuse one
                // open dialog; show failures are ignored.
                Handler(Looper.getMainLooper()).post {
                    if (
                        dashCamListFragment?.isAdded == false
                        && activity != null
                        && dashCamListFragment?.isAdded == false
                    ) {
                        try {
                            dashCamListFragment?.show(
                                activity!!.supportFragmentManager,
                                "Bottom Sheet Dialog Fragment"
                            )
                        } catch (ex: Exception) {
                        }
                    }
                }
                // A LiveData observer fires at once if a value is already set, which is why
                // selections are cleared before connecting. Each call adds an observer tied to
                // this fragment, removed once a selection arrives.
                viewModel.selectedDashCam.observe(this@CameraFragment, object : Observer<DeviceInfo?> {
                    override fun onChanged(value: DeviceInfo?) {
                        if (value != null) {
                            semaphore.release()
                            viewModel.selectedDashCam.removeObserver(this)
                        }
                    }
                })
            }
        }
        // Waits up to 30 seconds and ignores the result. After a timeout, PickSelectedDevice falls
        // back to the first device.
        semaphore.tryAcquire(1, 30, TimeUnit.SECONDS)
        // Rearms the fallback timer and closes the list whether or not a device was picked.
        scheduleRefresh()
        dismissDashCamList()
    }

    /**
     * Posted to the main looper so it can be called from onDevicesPicked's thread; dismiss errors
     * are ignored.
     */
    private fun dismissDashCamList() {
        Handler(Looper.getMainLooper()).post {
            try {
                dashCamListFragment?.dismiss()
            } catch (e: java.lang.Exception) {
            }
        }
    }

    /**
     * Loader state: clears overlays, hides the menu and preview, and shows the connecting text.
     * hideLoaders reverses the last three steps.
     */
    private fun showLoading() {
        try {
            resetOverlays()
            // Hide the menu options.
            this@CameraFragment.actionBarMenuController?.hideActionBarMenu()
            // Replace the curtain
            parentLoader.visibility = View.VISIBLE
            // Hide current preview
            dashCamConnectedLayout.visibility = View.GONE
            // Show the connecting message
            livePreviewTextLayout.visibility = View.VISIBLE
        } catch (ex: Exception) {
        }
    }

    private fun hideLoaders() {
        try {
            livePreviewTextLayout.visibility = View.GONE
            dashCamConnectedLayout.visibility = View.VISIBLE
            parentLoader.visibility = View.INVISIBLE
        } catch (ex: Exception) {
        }
    }

    /**
     * Skipped while the activity is finishing or destroyed. With network it connects now and arms
     * the timer; otherwise it goes straight to the retry screen with a Wi-Fi message.
     */
    override fun onResume() {
        super.onResume()
        val context = activity
        if (context == null || context.isDestroyed || context.isFinishing) {
            return
        }
        if (NetworkUtil.isNetworkConnected(context)) {
            updateConnectionState(false)
            scheduleRefresh()
        } else {
            updateConnectionState(true)
            (context as MessageInterface).showErrorMessage(getString(R.string.enable_wifi))
        }
    }

    /**
     * INVISIBLE keeps these views' layout space while the loader is shown; onPreviewStart makes
     * the needed ones visible again.
     */
    private fun resetOverlays() {
        fullScreenButton.visibility = View.INVISIBLE
        cameraTypeText.text = ""
        if (guidesEnabled) {
            guidesButton.visibility = View.INVISIBLE
            adasBoundView.visibility = View.INVISIBLE
            driverAdasBoundView.visibility = View.INVISIBLE
        }
    }

    /**
     * Starts calibration streaming into surfaceView once connected and not already active,
     * retrying every second until the surface exists. isTripActive is set even when no controller
     * or camera is present, so later calls do nothing until stopPreview or onPreviewEnded clears
     * it.
     */
    private fun startPreview() {
        if (viewModel.connection.connected.value == true && !viewModel.isTripActive) {
            if (surfaceReady) {
                val lmController = lmController
                if (lmController != null) {
                    lmController.eventListener.notifyDataChanged()
                    if (lmController.getCamera() != null &&
                        lmController.viewModel.connection.connected.value != false
                    ) {
                        try {
                            lmController.getCamera()?.startCalibration(surfaceView, this)
                        } catch (e: Exception) {
                            e.localizedMessage
                        }
                    }
                }
                viewModel.isTripActive = true
            } else {
                Handler(Looper.getMainLooper()).postDelayed({ startPreview() }, 1000)
            }
        }
    }

    /**
     * Clears isTripActive so the next startPreview can run, hides the wide-stream controls, and
     * asks the controller to stop calibration.
     */
    private fun stopPreview() {
        viewModel.isTripActive = false
        cameraTypeText.visibility = View.GONE
        flipButton.visibility = View.GONE
        lmController?.stopCalibrationIfActive()
    }

    private fun hidePreviewLoader() {
        try {
            previewLoader.visibility = View.GONE
        } catch (e: Exception) {

        }
    }

    /**
     * Library callback with the stream size and optional bounds. On the UI thread it fits the
     * surface, container and overlays to the stream, then sets up the flip and guide controls.
     */
    override fun onPreviewStart(
        width: Int,
        height: Int,
        adasBoundaries: Rect?,
        calibrationBoundaries: Rect?
    ) {
        if (activity != null) {
            ThreadUtils.runOnUiThread {
                previewRect = adasBoundaries
                playButton.visibility = View.GONE
                // Integer division on both sides: 1280/720 gives 1, so a 2560x720 stream gives 3 >
                // 1 and counts as wide, while 1920x1080 gives 1 and does not.
                wideAspect = width / height > basePreviewWidth / basePreviewHeight
                frontFacing = true
                hideLoaders()
                hidePreviewLoader()
                var previewWidth = width
                val previewHeight = height
                resetSurfacePivot()
                // A wide stream is laid out at half width with the container stretched 2x, so one
                // half fills the view and the pivot chooses which half.
                if (wideAspect) {
                    previewWidth /= 2
                    surfaceViewContainer.scaleX = 2.0f
                } else {
                    surfaceViewContainer.scaleX = 1.0f
                }
                val videoAspect = previewWidth / previewHeight.toFloat()
                val viewWidth = surfaceView.width
                val viewHeight = surfaceView.height
                val viewAspect = viewWidth / viewHeight.toFloat()
                val surfaceParams = surfaceView.layoutParams
                val containerParams = surfaceViewContainer.layoutParams
                val boundParams =
                    if (guidesEnabled) adasBoundView.layoutParams else null
                val driverBoundsParams =
                    if (guidesEnabled) driverAdasBoundView.layoutParams else null
                // Fits the video inside the current surface size while keeping its aspect ratio.
                // For example, half of 2560x720 is 1280/720, about 1.78; in a 1000x800 view
                // (aspect 1.25) the width stays 1000 and the height becomes 562.
                if (videoAspect > viewAspect) {
                    surfaceParams.width = viewWidth
                    val newHeight = (viewWidth / videoAspect).toInt()
                    surfaceParams.height = newHeight
                    containerParams.height = newHeight
                    boundParams?.width = viewWidth
                    boundParams?.height = newHeight
                    driverBoundsParams?.width = viewWidth
                    driverBoundsParams?.height = newHeight
                } else {
                    val newWidth = (videoAspect * viewHeight).toInt()
                    surfaceParams.width = newWidth
                    surfaceParams.height = viewHeight
                    containerParams.height = viewHeight
                    boundParams?.width = newWidth
                    boundParams?.height = viewHeight
                    driverBoundsParams?.width = newWidth
                    driverBoundsParams?.height = viewHeight
                }

                // Both bounds params exist exactly when guidesEnabled, so both are assigned
                // together.
                if (boundParams != null) {
                    adasBoundView.layoutParams = boundParams
                    driverAdasBoundView.layoutParams = driverBoundsParams
                }
                surfaceView.layoutParams = surfaceParams
                surfaceViewContainer.layoutParams = containerParams

                // Reset again after the new layout so the left half is shown, matching frontFacing
                // = true.
                resetSurfacePivot()
                if (wideAspect) {
                    flipButton.visibility = View.VISIBLE
                    cameraTypeText.visibility = View.VISIBLE
                    updateGuides()
                } else {
                    cameraTypeText.visibility = View.GONE
                    flipButton.visibility = View.GONE
                }
                // Without stored calibration, a default driver box in reference pixels is used:
                // "RIGHT" gives 192,72 to 832,576, and any other side gives 448,72 to 1088,576.
                if (wideAspect && calibrationBoundaries == null) {
                    defaultBounds =
                        if (cameraSide == "RIGHT") {
                            Rect(
                                (referenceWidth * 0.15).toInt(),
                                (referenceHeight * 0.10).toInt(),
                                (referenceWidth * 0.65).toInt(),
                                (referenceHeight * 0.80).toInt()
                            )
                        } else {
                            Rect(
                                (referenceWidth * 0.35).toInt(),
                                (referenceHeight * 0.10).toInt(),
                                (referenceWidth * 0.85).toInt(),
                                (referenceHeight * 0.80).toInt()
                            )
                        }
                    if (guidesEnabled) {
                        // Converted to surface pixels and kept hidden until the guides are edited.
                        val driverSideUI = scaleRect(defaultBounds!!, width, height)
                        driverAdasBoundView.setBounds(driverSideUI)
                        driverAdasBoundView.visibility = View.GONE
                        guidesButton.visibility = View.VISIBLE
                        guidesButton.text = getString(R.string.adjust_guides)
                    }
                    if (legacyDevice) {
                        fullScreenButton.visibility = View.GONE
                    } else {
                        fullScreenButton.visibility = View.VISIBLE
                    }
                }
                // Forward bounds reported by the camera are scaled the same way and likewise stay
                // hidden until editing.
                if (adasBoundaries != null) {
                    if (guidesEnabled) {
                        val forwardCameraUI = scaleRect(adasBoundaries, width, height)
                        adasBoundView.setBounds(forwardCameraUI)
                        adasBoundView.visibility = View.GONE
                        guidesButton.visibility = View.VISIBLE
                        guidesButton.text = getString(R.string.adjust_guides)
                    }
                    if (legacyDevice) {
                        fullScreenButton.visibility = View.GONE
                    } else {
                        fullScreenButton.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onViewDetached() {

    }

    /**
     * Hides the overlays and clears isTripActive, so the immediate startPreview call restarts
     * streaming if still connected.
     */
    override fun onPreviewEnded() {
        ThreadUtils.runOnUiThread {
            adasBoundView.visibility = View.GONE
            driverAdasBoundView.visibility = View.GONE
            guidesButton.visibility = View.GONE
            fullScreenButton.visibility = View.GONE
            viewModel.isTripActive = false
            frontFacing = true
            startPreview()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Releases the player created in onCreateView; the next view creates a new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mediaPlayer.release()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    /**
     * Final teardown: stops the preview, disconnects, resets the connect state and cancels the
     * pending refresh.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopPreview()
        lmController?.disconnect()
        viewModel.isConnecting = false
        viewModel.selectedDashCam.postValue(null)
        try {
            handler?.removeCallbacks(refreshRunnable)
        } catch (e: Exception) {
        }
    }

    /**
     * Sets the facing label and overlay visibility, reading the editing state from the button
     * text, which must equal submit_guides exactly. In the driver branch with guides enabled, the
     * label is reset to adjust before the text check, so that check ends with both overlays
     * hidden.
     */
    private fun updateGuides() {
        if (frontFacing) {
            cameraTypeText.text = getString(R.string.front_facing)
            if (guidesEnabled) guidesButton.visibility = View.VISIBLE
            if (guidesButton.text.equals(getString(R.string.submit_guides))) {
                adasBoundView.visibility = View.VISIBLE
                driverAdasBoundView.visibility = View.GONE
            } else {
                adasBoundView.visibility = View.GONE
                driverAdasBoundView.visibility = View.GONE
            }
        } else {
            cameraTypeText.text = getString(R.string.driver_facing)
            if (guidesEnabled) {
                // Switching to driver-facing leaves guides editing.
                viewModel.isEditingGuides = false
                guidesButton.text = getString(R.string.adjust_guides)
                guidesButton.visibility = View.VISIBLE
                adasBoundView.visibility = View.GONE
                driverAdasBoundView.visibility = View.VISIBLE
            }
            if (guidesButton.text.equals(getString(R.string.submit_guides))) {
                driverAdasBoundView.visibility = View.VISIBLE
                adasBoundView.visibility = View.GONE
            } else {
                adasBoundView.visibility = View.GONE
                driverAdasBoundView.visibility = View.GONE
            }
        }
    }

    /**
     * Pivot at 0 anchors the 2x-stretched container on the left, showing the left half.
     */
    private fun resetSurfacePivot() {
        surfaceViewContainer.pivotX = 0f
    }

    /**
     * Pivot at the parent's width anchors the stretch on the right, showing the right half.
     */
    private fun pivotSurfaceRight() {
        surfaceViewContainer.pivotX = containerParent.width.toFloat()
    }

    /**
     * Maps a rect from stream pixels (half width for wide streams) to the surface's laid-out size,
     * so it depends on onPreviewStart having set those params first. For example, a 2560x720 wide
     * stream on a 1000x562 surface maps left 192 to 192*1000/1280 = 150 and top 72 to 72*562/720 =
     * 56.
     */
    private fun scaleRect(rect: Rect, windowWidth: Int, windowHeight: Int): Rect {
        val surfaceLayoutParams = surfaceView.layoutParams
        val displayWidth = surfaceLayoutParams.width
        val displayHeight = surfaceLayoutParams.height
        var baseWidthConverted = windowWidth
        if (wideAspect) baseWidthConverted = windowWidth / 2
        val left = rect.left * displayWidth / baseWidthConverted
        val top = rect.top * displayHeight / windowHeight
        val right = rect.right * displayWidth / baseWidthConverted
        val bottom = rect.bottom * displayHeight / windowHeight
        return Rect(left, top, right, bottom)
    }

    /**
     * Disconnects any existing session, then starts a library connect whose picker is
     * PickSelectedDevice and stores the returned camera on the controller's view model. It does
     * nothing when no controller is reachable, and exceptions are swallowed.
     */
    private fun connectToDevice(context: Context) {
        lmController?.let { controller ->
            val pickDevice = PickSelectedDevice(viewModel, this@CameraFragment)
            try {
                if (controller.viewModel.connection.connected.value == true ||
                    controller.getCamera() != null
                ) {
                    controller.disconnect()
                }
                controller.viewModel.connection.camera =
                    DriverMonitor.connectToSmartCam(
                        context,
                        SmartCamConnectParameters.Builder()
                            .setPickDevice(pickDevice)
                            .build()
                    )
                controller.eventListener.notifyDataChanged()
            } catch (e: Exception) {
                e.localizedMessage
            }
        }
    }

    /**
     * Controller held by MainActivity; it is null while detached, so every use is null-safe.
     */
    private val lmController: LMController?
        get() {
            if (activity == null) {
                return null
            }
            return (activity as MainActivity).lmController
        }

    override fun getTitle(context: FragmentActivity): String {
        return "Dash Cam"
    }

    override fun getIconResId(): Int {
        return R.drawable.ic_dashcam_120px
    }

    /**
     * The parent must implement FragmentTransitionHelper, otherwise the cast throws.
     */
    override fun loadData() {
        (parentFragment as FragmentTransitionHelper).showSettings()
    }

    override fun resetState() {

    }

    override fun handleResult(context: Context?, resultCode: Int, content: String?) {

    }

    /**
     * User pick from the list dialog. Posting it lets onDevicesPicked's observer release the
     * waiting thread.
     */
    override fun onDeviceInfoSelected(
        deviceInfo: DeviceInfo
    ) {
        viewModel.selectedDashCam.postValue(deviceInfo)
    }

    /**
     * Closing the list clears the connecting flag, so the next refresh shows the retry screen
     * instead of rescheduling, unless a connection has come up.
     */
    override fun onDismiss() {
        viewModel.isConnecting = false
    }

    companion object {
    }
}
