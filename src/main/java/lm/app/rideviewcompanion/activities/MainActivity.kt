/*
 * Hosts the app's main screens and is the callback hub for settings changes, APN operations,
 * on-screen messages and the face-recognition driver image flow. onCreate must run before anything
 * else: it opens the DAOs, creates the MainViewModel, the LMController with its event listener and
 * the APNProcessor, then mounts a ContainerFragment whose child back stack is popped before the
 * activity's own. A connection observer records each newly connected dash cam and refreshes the
 * APN list. Network-available and resume events push changed local settings to the user's
 * attributes through Amplify. The image lists in the view model are shared with fragments and
 * worker threads, so their accessors lock both the activity and the list, and network replies are
 * moved to the main thread before they touch fragments.
 */
package lm.app.rideviewcompanion.activities

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.ui.R
import com.amplifyframework.AmplifyException
import com.amplifyframework.auth.AuthUserAttribute
import com.amplifyframework.auth.AuthUserAttributeKey
import com.amplifyframework.core.Action
import com.amplifyframework.core.Amplify
import com.google.android.material.progressindicator.CircularProgressIndicator
import java.io.File
import java.net.URLDecoder
import java.util.Objects
import dalladex.lib.DriverMonitor
import lm.app.rideviewcompanion.APNConfigData
import lm.app.rideviewcompanion.Application
import lm.app.rideviewcompanion.exceptions.UninitializedException
import lm.app.rideviewcompanion.interfaces.APNOperationInterface
import lm.app.rideviewcompanion.interfaces.ChallengeViewModel
import lm.app.rideviewcompanion.interfaces.CoachingViewModel
import lm.app.rideviewcompanion.interfaces.DataBaseProvider
import lm.app.rideviewcompanion.interfaces.EventListenerInterface
import lm.app.rideviewcompanion.interfaces.MainViewModelProvider
import lm.app.rideviewcompanion.interfaces.MediaInterface
import lm.app.rideviewcompanion.interfaces.MessageInterface
import lm.app.rideviewcompanion.interfaces.SettingsUpdateInterface
import lm.app.rideviewcompanion.interfaces.UserImageInterface
import lm.app.rideviewcompanion.dalladex.LMController
import lm.app.rideviewcompanion.dalladex.LMEventListener
import lm.app.rideviewcompanion.main.APNProcessor
import lm.app.rideviewcompanion.main.DataToMainDevice
import lm.app.rideviewcompanion.main.MainViewModel
import lm.app.rideviewcompanion.main.RideViewGlobalThreadPool
import lm.app.rideviewcompanion.main.UserDataController
import lm.app.rideviewcompanion.network.ConnectivityBroadcastReceiver
import lm.app.rideviewcompanion.network.HTTPClientBase
import lm.app.rideviewcompanion.pojo.DashCamInfo
import lm.app.rideviewcompanion.pojo.EventDetails
import lm.app.rideviewcompanion.pojo.TimeZoneItem
import lm.app.rideviewcompanion.pojo.UserDetail
import lm.app.rideviewcompanion.pojo.UserImage
import lm.app.rideviewcompanion.services.FRService
import lm.app.rideviewcompanion.storage.CompanionDb
import lm.app.rideviewcompanion.storage.DashCamInfoDao
import lm.app.rideviewcompanion.storage.MediaCache
import lm.app.rideviewcompanion.ui.fragment.ContainerFragment
import lm.app.rideviewcompanion.ui.fragment.FinalStepFragment
import lm.app.rideviewcompanion.ui.fragment.HomeFragment
import lm.app.rideviewcompanion.ui.fragment.ImageVerifyFragment
import lm.app.rideviewcompanion.ui.fragment.ProfileFragment
import lm.app.rideviewcompanion.ui.fragment.UserImageFragment
import lm.app.rideviewcompanion.ui.main.APNDao
import lm.app.rideviewcompanion.ui.main.NetworkOperationListener
import lm.app.rideviewcompanion.util.CognitoUtil
import lm.app.rideviewcompanion.util.DataUtil
import lm.app.rideviewcompanion.util.MessageUtil
import lm.app.rideviewcompanion.util.NetworkUtil
import lm.app.rideviewcompanion.util.SharedPrefUtil
import lm.app.rideviewcompanion.util.Util
import org.json.JSONObject

/**
 * Implements the listener and provider interfaces itself, so fragments, services and the event
 * listener reach the shared view model, DAOs and cache through this activity.
 */
class MainActivity : FragmentActivity(), EventListenerInterface,
    APNOperationInterface, MessageInterface, SettingsUpdateInterface,
    DataBaseProvider, MainViewModelProvider, ChallengeViewModel,
    CoachingViewModel,
    UserImageInterface, MediaInterface {
    private val tag =  MainActivity::class.java.simpleName
    /**
     * Set in onCreate and disconnected in every onPause; the connection observer below reacts to
     * the state it publishes into the view model.
     */
    lateinit var lmController: LMController
    /**
     * Starts as false rather than null, so a first emission of false is treated as no change and
     * only a change to true starts the dash cam and APN work.
     */
    private var lastConnected: Boolean? = false
    private lateinit var viewModel: MainViewModel
    private lateinit var progressIndicator: CircularProgressIndicator
    /**
     * Created in onCreate; its worker looper is quit in onDestroy.
     */
    private lateinit var apnProcessor: APNProcessor
    /**
     * Created lazily by getOrCreateFrService and replaced once its uploadLimitReached flag is set.
     */
    private var frService: FRService? = null
    private lateinit var dashCamInfoDao: DashCamInfoDao
    private lateinit var apnDao: APNDao

    companion object {
        /**
         * Kept in the companion object, so it is shared by every instance and reassigned by each
         * onCreate; getMediaCache hands out whichever was assigned last.
         */
        lateinit var mediaCache: MediaCache
        /**
         * Filled on the first getEventDetails call and never cleared.
         */
        val eventDetailsCache: HashMap<String, EventDetails> = HashMap()
        fun getEventDetails(): HashMap<String, EventDetails> {
            // Filled only while the map is empty, so repeated calls keep the ten entries built the
            // first time. Each entry maps an event key to an EventDetails holding that key, a
            // display title and a resource id. The map itself is returned, not a copy, so a caller
            // that edits it changes what every later caller sees.
            if (eventDetailsCache.size == 0) {
                eventDetailsCache["Forward-Collision-Warning"] = EventDetails("Forward-Collision-Warning", "Forward Collision Warning",
                    2131099800)
                eventDetailsCache["Cornering"] = EventDetails("Cornering", "Harsh Cornering",
                    2131099801)
                eventDetailsCache["Traffic-STOP-Sign-Violated"] = EventDetails("Traffic-STOP-Sign-Violated", "Stop Sign Violation",
                    2131099802)
                eventDetailsCache["Harsh-Braking"] = EventDetails("Harsh-Braking", "Harsh Braking",
                    2131099803)
                eventDetailsCache["Tail-Gating-Detected"] = EventDetails("Tail-Gating-Detected", "Tailgating",
                    2131099804)
                eventDetailsCache["Harsh-Acceleration"] = EventDetails("Harsh-Acceleration", "Harsh Acceleration",
                    2131099805)
                eventDetailsCache["Lane-Drift-Found"] = EventDetails("Lane-Drift-Found", "Lane Drift",
                    2131099806)
                eventDetailsCache["Distracted-Driving"] = EventDetails("Distracted-Driving", "Distracted Driving",
                    2131099807)
                eventDetailsCache["Drowsy-Driving-Detected"] = EventDetails("Drowsy-Driving-Detected", "Drowsy Driving Detected",
                    2131099808)
                eventDetailsCache["Traffic-Speed-Violated"] = EventDetails("Traffic-Speed-Violated", "Speed Limit Violation",
                    2131099798)
            }
            return eventDetailsCache
        }
    }

    /**
     * Runs inside runOnUiThread, which executes at once when called on the main thread, as the
     * framework does for back presses.
     */
    override fun onBackPressed(){
        runOnUiThread{
            val fragment:Fragment? =
                supportFragmentManager.findFragmentById(R.id.container)
            // ContainerFragment gets the first chance to handle back through popChildBackStack. The
            // default handling runs only when it returns false or another fragment is in the
            // container.
            if((fragment is ContainerFragment) && (fragment as ContainerFragment).popChildBackStack()) {

            }
            else {
                callSuperOnBackPressed()
            }
        }
    }
    /**
     * Gives the lambda in onBackPressed a named route to the framework's default back handling.
     */
    private fun callSuperOnBackPressed(){
        super.onBackPressed()
    }

    /**
     * Only usable after onCreate has assigned the lateinit field; an earlier call throws
     * UninitializedPropertyAccessException.
     */
    override fun getDashCamInfoDao(): DashCamInfoDao {
        return dashCamInfoDao
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain the progress indicator looked up below and the container view
        // that ContainerFragment is placed into.
        setContentView(2131558430)
        // Both DAOs come from CompanionDb.getInstance; a null database or DAO throws
        // NullPointerException at the !! and aborts onCreate.
        val companionDb = CompanionDb.getInstance(this)
        dashCamInfoDao = companionDb!!.getDashCamInfoDao()!!
        val companionDbApn = CompanionDb.getInstance(this)
        apnDao = companionDbApn!!.getApnDao()!!
        progressIndicator = findViewById(2131362473)
        // ViewModelProviders scopes the model to this activity, so the same MainViewModel, with
        // its image lists and connection state, survives configuration changes.
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        // The event listener's uiListener is set to this activity, so EventListenerInterface
        // callbacks raised by the controller arrive here.
        lmController = LMController(this, viewModel,
            LMEventListener(this,viewModel).apply {
                uiListener = this@MainActivity
            })
        // A null driver id skips this block. An empty id skips only setDriverDetails, and the
        // uiListener check still runs.
        val driverDetails = DataUtil().getDriverId(this)
        if(driverDetails != null) {
            val name = DataUtil().getDriverName(this)
            if(driverDetails.isNotEmpty()) {
                DriverMonitor.setDriverDetails(this, driverDetails, name)
            }
            // Throws NullPointerException when a driver id is stored but the listener has no UI
            // callback.
            Objects.requireNonNull(lmController.eventListener.uiListener)
        }
        // DataToMainDevice wraps the controller, so APN changes made by the APNProcessor go out
        // through the same dash cam connection.
        val dTM = DataToMainDevice(
            lmController)
        apnProcessor = APNProcessor(
            this, dTM,
            apnDao
        )
        // Work runs only when the connected value differs from the last one seen. Example: false,
        // true, true, false, true starts the dash cam and APN work twice, once for each switch to
        // true.
        viewModel.connection.connected.observe(this,
            Observer {
                if((lastConnected == null) || (lastConnected != viewModel.connection.connected.value)) {
                    lastConnected = viewModel.connection.connected.value
                    if(viewModel.connection.connected.value == true) {
                        // The DAO insert runs on the shared thread pool rather than on the main
                        // thread that delivers LiveData updates.
                        RideViewGlobalThreadPool.execute {
                            val dashCamId = viewModel.connection.smartCamConnectedEvent?.id
                            // No DashCamInfo record is written when the connection has no dash
                            // cam id.
                            val dashCamInfo = if (dashCamId != null) {
                                DashCamInfo(dashCamId, viewModel.selectedDashCam.value?.deviceName)
                            } else {
                                null
                            }
                            if (dashCamInfo != null) {
                                // The record carries the connect time in epoch milliseconds and
                                // the firmware version reported by the connected event.
                                dashCamInfo.lastConnectedTimestamp = System.currentTimeMillis()
                                dashCamInfo.version = viewModel.connection.smartCamConnectedEvent?.version
                                dashCamInfoDao.insert(dashCamInfo)
                            }
                        }
                        // The list is first refreshed from the device, and only in that completion
                        // callback is it loaded for display.
                        apnProcessor.refreshAPNList(viewModel) {
                            apnProcessor.loadAPNList(viewModel) {}
                        }
                    }
                }
            }
        )
        // After a recreation the fragment manager restores the existing ContainerFragment, so a
        // new one is added only on a fresh start. commitNow makes it findable by
        // getContainerFragment straight away.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, ContainerFragment())
                .commitNow()
        }
        // Replaces the shared companion cache with one bound to this activity.
        mediaCache = MediaCache(this)
        // A newly available network triggers the same settings sync as onResume; losing a network
        // does nothing here.
        ConnectivityBroadcastReceiver.registerToActivityAndAutoUnregister(
            this, this,
            object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                syncUserAttributesIfNeeded()
            }

            override fun onLost(network: Network) {
            }
        })
        // Each new activity starts with five fresh, empty slots in userImages and pendingImages;
        // uploadedImages is left as the view model holds it.
        clearUserImages()
        resetUserImages()
    }

    /**
     * quitSafely lets messages already due run and then stops the loopers. Marking the FR service
     * as over its upload limit makes getOrCreateFrService build a new one if it is called
     * afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(apnProcessor != null) {
            apnProcessor.workerHandler.looper.quitSafely()
        }
        if(frService != null) {
            frService!!.uploadLimitReached = true
            frService!!.handlerThread.quitSafely()
            frService!!.handler.looper.quitSafely()
        }
    }

    /**
     * The controller is disconnected on every pause; onResume does not reconnect it, and the
     * connection observer only reacts once the state changes back to connected.
     */
    override fun onPause() {
        super.onPause()
        Application.started = false
        lmController.disconnect()
    }

    /**
     * Each resume reloads the APN list for display and pushes any local settings that differ from
     * the synced values.
     */
    override fun onResume() {
        super.onResume()
        Application.started = true
        apnProcessor.loadAPNList(viewModel) {}
        syncUserAttributesIfNeeded()
    }

    override fun onDataChanged() {
    }

    /**
     * Returns the existing service unless there is none or it has reached its upload limit, in
     * which case a new FRService bound to this activity becomes the current one.
     */
    fun getOrCreateFrService():FRService {
        if(frService == null || frService!!.uploadLimitReached) {
            frService = FRService(this, this)
        }
        return frService!!
    }

    /**
     * Returns null when the container is empty or holds another kind of fragment, so callers use
     * safe calls throughout.
     */
    fun getContainerFragment(): ContainerFragment? {
        val containerFragment: Fragment? = supportFragmentManager.findFragmentById(R.id.container)
        if (containerFragment != null && containerFragment is ContainerFragment) {
            return containerFragment
        }
        return null
    }

    /**
     * After sign-out succeeds, stored user data is cleared and LoginActivity replaces this
     * activity, all on the main thread. The failure callback changes nothing. When CognitoUtil is
     * not yet initialized it is configured instead of signing out, and the login screen opens only
     * if that configuration throws AmplifyException.
     */
    fun logout() {
        try {
            CognitoUtil.signOut(
                Action {
                    runOnUiThread {
                        DataUtil().clearAll(this)
                        val loginActivityIntent = Intent(this, LoginActivity::class.java)
                        startActivity(loginActivityIntent)
                        finish()
                    }
                }) {
                runOnUiThread {
                }
            }
        }
        catch(ex: UninitializedException) {
            try {
                CognitoUtil.configure(this)
            }
            catch(ex: AmplifyException) {
                val loginActivityIntent = Intent(this, LoginActivity::class.java)
                startActivity(loginActivityIntent)
                finish()
            }
        }
    }

    /**
     * Sends the single new APN as a one-item list. The completion runs on the main looper, where
     * it hides the spinner, shows a message from a string resource and leaves the current screen.
     */
    fun onAdd(apnConfigData: APNConfigData) {
        progressIndicator.show()
        apnProcessor.modifyAPNList(arrayListOf(apnConfigData),viewModel) {
            Handler(Looper.getMainLooper()).post {
                if(progressIndicator.visibility == View.VISIBLE) {
                    progressIndicator.hide()
                }
                showErrorMessage(getString(2131951663))
                popContainerOrActivityBackStack()
            }
        }
    }

    /**
     * A push happens only when a non-empty local value differs from the synced one. Example:
     * date_format_local "dd/MM/yyyy" against a synced "MM/dd/yyyy" sets needToUpdate, and the
     * attributes are pushed with no messages. Offline, nothing is compared or sent.
     */
    fun syncUserAttributesIfNeeded() {
        if(NetworkUtil.isNetworkConnected(this)) {
            val dateFormat = SharedPrefUtil(this).getString(this, "date_format_local")
            var needToUpdate = (dateFormat != null && dateFormat != "" && dateFormat != DataUtil().getDateFormat(this))
            val timeZone = SharedPrefUtil(this).getString(this, "time_zone_local")
            if(timeZone != null && timeZone != "") {
                if (timeZone != SharedPrefUtil(this).getString(this, "time_zone")) {
                    needToUpdate = true
                }
            }
            if (needToUpdate) {
                pushUserAttributes(this, null, null)
            }
        }
    }

    /**
     * The local seat side is stored first and the settings screen is popped. With
     * triggerActionInFragment a HomeFragment is added in the container's child area with the back
     * button hidden; otherwise an open ProfileFragment re-reads the driver side. The synced seat
     * side is written only after pushUserAttributes succeeds.
     */
    override fun onSettingToggled(driverSeatSide: String, triggerActionInFragment: Boolean) {
        DataUtil().setDriverSeatSideLocal(this, driverSeatSide)
        popContainerOrActivityBackStack()
        val containerFragment = getContainerFragment()
        if(triggerActionInFragment) {
            if (containerFragment != null) {
                containerFragment.backButton.visibility = View.GONE
                containerFragment.childFragmentManager.beginTransaction()
                    .add(2131362170, HomeFragment()).commitNow()
                // Not a back stack change, so the app bar is refreshed here for the new top.
                containerFragment.refreshPage()
            }
        }
        else {
            if(containerFragment != null) {
                val currentFragment = containerFragment.currentFragment()
                if(currentFragment is ProfileFragment) {
                    (currentFragment as ProfileFragment).updateDriverSide()
                }
            }
        }
        pushUserAttributes(this, getString(2131951755), getString(2131951754))
    }

    /**
     * Only the local date format changes here; the synced value is updated inside
     * pushUserAttributes once the server accepts it.
     */
    override fun onSettingUpdated(dateFormat: String) {
        DataUtil().setDateFormatLocal(this, dateFormat)
        pushUserAttributes(this, getString(2131951737), getString(2131951736))
    }

    /**
     * Stores the zone name as the local time zone; pushUserAttributes copies it to the synced
     * value after a successful update.
     */
    override fun onTimeZoneSelected(timeZone: TimeZoneItem) {
        DataUtil().setTimeZoneLocal(this, timeZone.name)
        pushUserAttributes(this, getString(2131952101), getString(2131952100))
    }

    // APNOperationOptionsFragment sends its delete action as onApnAdded.
    override fun onApnAdded(apnRid: String) {
        // The spinner is hidden on the main looper once the delete completes, and only if it is
        // still visible.
        progressIndicator.show()
        apnProcessor.deleteAPNList(arrayListOf(apnRid),viewModel) {
            Handler(Looper.getMainLooper()).post {
                if(progressIndicator.visibility == View.VISIBLE) {
                    progressIndicator.hide()
                }
            }
        }
    }

    override fun onApnRemoved(apnRid: String) {
    }

    /**
     * Makes the spinner visible directly instead of through show(); the completion hides it only
     * if it is still visible.
     */
    override fun onApnSelected(apnRid: String) {
        progressIndicator.visibility = View.VISIBLE
        apnProcessor.preferAPN(apnRid,viewModel) {
            Handler(Looper.getMainLooper()).post {
                if(progressIndicator.visibility == View.VISIBLE) {
                    progressIndicator.hide()
                }
            }
        }
    }

    /**
     * Nothing is sent when no user id is stored. The FR service receives userName and the driver
     * id with the already-enrolled-faulty type.
     */
    override fun renameUserImage(image2Rename: String, userName: String) {
        val driverId: String? = DataUtil().getUserId(applicationContext)
        if (driverId != null) {
            getOrCreateFrService().updateDriver(userName, driverId, "image_type_already_enrolled_faulty")
        }
    }

    @Synchronized
    override fun getUserImageAt(index: Int): UserImage? {
        // A slot of the captured images, the list that CaptureImageFragment and FRService read.
        synchronized(viewModel.uploadedImages) {
            // Pads only while the list holds fewer than five entries. Example: with two entries
            // and index 3, entries 2 and 3 are added and entry 3 is returned. With five or more
            // entries no padding happens, so an index past the end throws
            // IndexOutOfBoundsException.
            val userImagesCount = viewModel.uploadedImages.size
            if(userImagesCount < 5) {
                if(userImagesCount <= index) {
                    for (i in userImagesCount..index) {
                        viewModel.uploadedImages.add(UserImage())
                    }
                }
            }
            return viewModel.uploadedImages[index]
        }
    }

    /**
     * The activity monitor and the list monitor are both reentrant, so clearSelection can
     * call these getters while already holding them.
     */
    @Synchronized
    override fun getPendingUserImages(): ArrayList<UserImage> {
        // Tops the list up to five entries and returns the view model's list itself, so callers
        // edit the shared list.
        synchronized(viewModel.pendingImages) {
            val userImagesCount = viewModel.pendingImages.size
            if(userImagesCount < 5) {
                for(i in userImagesCount until 5) {
                    viewModel.pendingImages.add(UserImage())
                }
            }
            return viewModel.pendingImages
        }
    }

    @Synchronized
    override fun getUserImages(): ArrayList<UserImage> {
        // Tops userImages up to five entries; like the other getters it returns the live list
        // rather than a copy.
        synchronized(viewModel.userImages) {
            val userImagesCount = viewModel.userImages.size
            if(userImagesCount < 5) {
                for(i in userImagesCount until 5) {
                    viewModel.userImages.add(UserImage())
                }
            }
            return viewModel.userImages
        }
    }

    @Synchronized
    override fun getCapturedImages(): ArrayList<UserImage> {
        // Works on uploadedImages, the same list getUserImageAt pads, and tops it up to five
        // entries.
        synchronized(viewModel.uploadedImages) {
            val capturedImagesCount = viewModel.uploadedImages.size
            if (capturedImagesCount < 5) {
                for (i in capturedImagesCount until 5) {
                    viewModel.uploadedImages.add(UserImage())
                }
            }
            return viewModel.uploadedImages
        }
    }

    @Synchronized
    override fun clearSelection() {
        // The count comes from userImages, but the reset goes through getUserImageAt and so
        // applies to uploadedImages. With both lists at five slots, sampleStatus is set to 0 for
        // indices 0 to 4 of uploadedImages.
        val userImagesCount = getUserImages().size
        for (i in 0 until userImagesCount) {
            getUserImageAt(i)?.sampleStatus = 0
        }
    }

    override fun getSelectedUserImageId(): String? {
        return viewModel.userImageId
    }

    /**
     * Lets fragments and services reach the activity-scoped model.
     */
    override fun getMainViewModel(): MainViewModel {
        return viewModel
    }

    @Synchronized
    override fun clearUserImages() {
        // Refills the same list object in place with five new slots, so references handed out
        // earlier see the reset.
        synchronized(viewModel.userImages) {
            viewModel.userImages.clear()
            for (i in 0 until 5) {
                viewModel.userImages.add(UserImage())
            }
        }
    }

    @Synchronized
    override fun resetUserImages() {
        // Refills pendingImages in place with five new slots, as clearUserImages does for
        // userImages.
        synchronized(viewModel.pendingImages) {
            viewModel.pendingImages.clear()
            for (i in 0 until 5) {
                viewModel.pendingImages.add(UserImage())
            }
        }
    }

    override fun getMediaCache(): MediaCache {
        return mediaCache
    }

    /**
     * The imageType argument is not used; the enrolled-person handling runs on the main thread.
     */
    override fun addUserImage(personId: String, imageType: String) {
        runOnUiThread {
            onEnrolledPersonIdChange(personId)
        }
    }

    override fun updateUserImage(
        index: Int,
        fileName: String,
        filePath: String
    ) {
        // Both fields are set on the uploadedImages slot at that index, and the slot is created
        // first if the list holds fewer than five entries.
        runOnUiThread {
            getUserImageAt(index)?.fileName = fileName
            getUserImageAt(index)?.filePath = filePath
        }
    }

    override fun deleteAllUserImages() {
        resetAndShowMessage(getString(2131952085))
    }

    override fun deleteUserImage(personId: String) {
        // Stores personId as the selected image id. If the verify screen is on top its timer is
        // stopped, otherwise the verify screen is opened. The details request is then tagged as
        // already-enrolled-faulty, so its reply fills pendingImages.
        runOnUiThread {
            viewModel.userImageId = personId
            if(getContainerFragment()?.currentFragment() is ImageVerifyFragment) {
                (getContainerFragment()?.currentFragment() as ImageVerifyFragment).stopTimer()
            }
            else {
                getContainerFragment()?.openImageVerify("image_type_already_enrolled_faulty",false,false)
            }
            setUserImageTag(personId, "image_type_already_enrolled_faulty")
        }
    }

    override fun refreshUserImages() {
        // Hands an open verify screen a zero code and empty body, then shows the invalid-sample
        // confirmation.
        runOnUiThread {
            if(getContainerFragment()?.currentFragment() is ImageVerifyFragment) {
                getContainerFragment()?.currentFragment()?.handleResult(this, 0, "")
            }
            getContainerFragment()?.showConfirmation("invalid_sample", true, false)
        }
    }

    override fun syncUserImages() {
        // An open verify screen is closed first, then both image lists are emptied and a message
        // is shown.
        runOnUiThread {
            if(getContainerFragment()?.currentFragment() is ImageVerifyFragment) {
                getContainerFragment()?.currentFragment()?.handleResult(this, 0, "")
                popContainerOrActivityBackStack()
            }
            resetAndShowMessage(getString(2131952085))
        }
    }

    /**
     * Offline, only a message is shown. Online, leaving the final step opens the verify screen,
     * and a DELETE for the selected person in the fleet's group is sent from the thread pool. Its
     * tag contains "enroll_captured_images", so the reply enrolls from userImages as new images.
     */
    override fun uploadUserImages() {
        runOnUiThread {
            if(NetworkUtil.isNetworkConnected(this)) {
                if(getContainerFragment()?.currentFragment() is FinalStepFragment) {
                    getContainerFragment()?.openImageVerify("",true, true)
                }
                RideViewGlobalThreadPool.execute {
                    val fleetId = DataUtil().getFleetId(this).toString()
                    val sampleId = viewModel.userImageId
                    val networkOperationListener = object : NetworkOperationListener {
                        override fun onResult(context: Context?, responseCode: Int, response: String?, requestTag: String?) {
                            val containerFragment = getContainerFragment()
                            // Enrollment starts only if the verify screen is still on top when the
                            // reply arrives; otherwise the reply is dropped.
                            if(containerFragment?.currentFragment() is ImageVerifyFragment) {
                                (containerFragment.currentFragment() as ImageVerifyFragment).stopTimer()
                                runOnUiThread {
                                    enrollCapturedUserImages(requestTag)
                                }
                            }
                        }
                    }
                    val urlString =
                        Uri.Builder().scheme("https").authority("api.fleet-service.example").appendPath("driver")
                            .appendPath("face-recognition").appendPath("delete").appendQueryParameter("groupId",
                                fleetId
                            )
                            .appendQueryParameter("personId", sampleId).build().toString()
                    // URLDecoder turns the escapes that Uri.Builder produced back into raw
                    // characters, so a value with a space encoded as %20 is sent with a literal
                    // space.
                    val url: String = URLDecoder.decode(urlString, "UTF-8")
                    HTTPClientBase.sendRequest(
                        "enroll_captured_images", this, "DELETE", url, "", networkOperationListener
                    )
                }
            }
            else {
                // Any exception thrown while building or posting the message is discarded.
                try {
                    showInfoMessage(getString(2131952013))
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun closeUserImageView() {
        runOnUiThread {
            getContainerFragment()?.openMediaViewer("invalid_sample")
        }
    }

    /**
     * Posting to the main looper lets any thread call this; the snackbar is anchored to the
     * content view and passed the current child fragment.
     */
    override fun showInfoMessage(message: String) {
        Handler(Looper.getMainLooper()).post {
            MessageUtil().snackBarWithTextColor(
                    findViewById(android.R.id.content),
                    getContainerFragment()?.currentFragment(),
                    message,
                    resources.getColor(2131099683),
                    resources.getColor(2131100346)
                )
        }
    }

    /**
     * Also posted to the main looper; unlike showInfoMessage it passes only a single color
     * resource.
     */
    override fun showErrorMessage(message: String) {
        Handler(Looper.getMainLooper()).post {
            MessageUtil().snackBar(
                findViewById(android.R.id.content),
                getContainerFragment()?.currentFragment(),
                message,
                resources.getColor(2131099683)
            )
        }
    }

    /**
     * Empties both lists completely; they stay empty until a getter or a clear/reset call pads
     * them back to five slots. An open verify screen is given a zero result and popped before the
     * message is shown.
     */
    fun resetAndShowMessage(text: String) {
        runOnUiThread {
            getUserImages().clear()
            getPendingUserImages().clear()
            val containerFragment = getContainerFragment()
            if(containerFragment?.currentFragment() is ImageVerifyFragment) {
                getContainerFragment()?.currentFragment()?.handleResult(this, 0, "")
                popContainerOrActivityBackStack()
            }
            try {
                showInfoMessage(text)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The container's child stack is popped first, and the activity's own back stack only when
     * that pop reports nothing was removed or there is no container.
     */
    fun popContainerOrActivityBackStack() {
        runOnUiThread {
            val containerFragment = getContainerFragment()
            if((containerFragment != null) && containerFragment.popChildBackStack()) {
            }
            else {
                supportFragmentManager.popBackStack()
            }
        }
    }

    override fun cancelUploads() {
    }

    /**
     * Reopens the verify screen for new images and asks the current or a fresh FR service for
     * sample URLs.
     */
    override fun retryUploads() {
        runOnUiThread {
            getContainerFragment()?.openImageVerify("image_type_new",true, true)
            getOrCreateFrService().requestSampleUrls()
        }
    }

    /**
     * Pausing, resuming and removing an image all end in the same list reset and message.
     */
    override fun pauseUploads() {
        resetAndShowMessage(getString(2131952085))
    }

    override fun resumeUploads() {
        resetAndShowMessage(getString(2131952085))
    }

    /**
     * Every event received through EventListenerInterface shows the same error message.
     */
    override fun onEventReceived() {
        showErrorMessage(getString(2131951759))
    }

    override fun removeUserImage(personId: String) {
        resetAndShowMessage(getString(2131952085))
    }

    /**
     * Uses a different message from the other reset paths.
     */
    override fun finishCapture() {
        resetAndShowMessage(getString(2131952013))
    }

    /**
     * Reaching the upload limit is handled as a pause: the lists are reset and a message is shown.
     */
    override fun onUploadLimitReached() = pauseUploads()

    fun navigateBack() {
        runOnUiThread {
            popContainerOrActivityBackStack()
        }
    }

    /**
     * The request tag is "fetch_fr_detail_" plus imageType. Example: imageType
     * "image_type_already_enrolled_faulty" gives
     * "fetch_fr_detail_image_type_already_enrolled_faulty", which onFRDetailsResponse routes into
     * pendingImages. Offline, only a message is shown.
     */
    override fun setUserImageTag(personId: String, imageType: String) {
        if(NetworkUtil.isNetworkConnected(this)) {
            val networkOperationListener = object : NetworkOperationListener {
                override fun onResult(context: Context?, responseCode: Int, response: String?, requestTag: String?) {
                    runOnUiThread {
                        onFRDetailsResponse(context, responseCode, response, requestTag)
                    }
                }
            }
            RideViewGlobalThreadPool.execute {
                val urlString =
                    Uri.Builder().scheme("https").authority("api.fleet-service.example").appendPath("driver")
                        .appendPath("face-recognition").appendPath("details").appendQueryParameter("personId",
                            personId
                        ).build().toString()
                val url: String = URLDecoder.decode(urlString, "UTF-8")
                HTTPClientBase.get(
                    "fetch_fr_detail" + "_" + imageType, this, url, networkOperationListener
                )
            }
        }
        else {
            try {
                showInfoMessage(getString(2131952013))
            } catch (e: Exception) {
            }
        }
    }

    /**
     * When personId differs from the locally stored one and a user id exists, the driver is
     * updated through the FR service. When they match, the id is stored again and the
     * enrolled-person handling runs on the main thread.
     */
    override fun setUserImageCaption(personId: String, imageType: String) {
        DataUtil().getPersonId(this)
        if(personId != DataUtil().getPersonIdLocal(this)) {
            val driverId: String? = DataUtil().getUserId(applicationContext)
            if (driverId != null) {
                getOrCreateFrService().updateDriver(personId, driverId, imageType)
            }
        }
        else {
            DataUtil().setPersonIdLocal(this, personId)
            runOnUiThread {
                onEnrolledPersonIdChange(personId)
            }
        }
    }

    /**
     * Nothing happens when no local person id is stored.
     */
    override fun selectUserImage(imageType: String) {
        val currentPersonId = DataUtil().getPersonIdLocal(this)
        if(currentPersonId != null) {
            setUserImageCaption(currentPersonId, imageType)
        }
    }

    private fun onFRDetailsResponse(context: Context?, responseCode: Int, response: String?, requestTag: String?) {
        // Only a 200 response with a non-empty body counts as success.
        if (!response.isNullOrEmpty() && responseCode == 200) {
            val userDetail = Util.getObjectMapper().readValue(response, UserDetail::class.java)
            val isFaultyRequest = requestTag != null && requestTag.contains("image_type_already_enrolled_faulty")
            var imageType = "image_type_new"
            if (userDetail.samples != null) {
                var listImageType = "image_type_already_enrolled_faulty"
                val userImages: ArrayList<UserImage>
                // The list is chosen by tag. A tag containing the faulty type fills pendingImages,
                // one containing "image_type_enrolled" fills uploadedImages, and any other fills
                // userImages. The chosen type also decides what the image and confirmation screens
                // show.
                if (requestTag != null && requestTag.contains("image_type_already_enrolled_faulty")) {
                    userImages = getPendingUserImages()
                }
                else if (requestTag != null && requestTag.contains("image_type_enrolled")) {
                    userImages = getCapturedImages()
                    listImageType = "image_type_enrolled"
                }
                else {
                    userImages = getUserImages()
                    listImageType = "image_type_new"
                }
                val sampleCount = userDetail.samples!!.size
                // Samples are written by position into the padded list, so up to five fit; a
                // response with more samples than slots throws IndexOutOfBoundsException. A null
                // id or url is stored as the text "null".
                for (i in 0 until sampleCount) {
                    userImages[i]?.sampleId = userDetail.samples!![i].sampleId.toString().trim()
                    userImages[i]?.urlPath = userDetail.samples!![i].url.toString().trim()
                }
                imageType = listImageType
            }
            // When the response has no samples, imageType stays "image_type_new" for both the
            // image screen and the confirmation.
            if (getContainerFragment()?.currentFragment() is UserImageFragment) {
                (getContainerFragment()?.currentFragment() as UserImageFragment).loadImages(imageType)
            }
            // Faulty-image lookups are kept away from the Profile screen, whose handleResult is
            // meant for the user's own details.
            if (!isFaultyRequest) {
                if (getContainerFragment()?.currentFragment() is ProfileFragment) {
                    getContainerFragment()?.currentFragment()?.handleResult(context, responseCode, response)
                }
            }
            // The verify screen is closed and replaced by a confirmation for the list type that
            // was filled.
            if (getContainerFragment()?.currentFragment() is ImageVerifyFragment) {
                popContainerOrActivityBackStack()
                getContainerFragment()?.showConfirmation(imageType, false, false)
            }
        }
        else {
            // A failed lookup also reaches the Profile screen, which then stops its placeholder.
            if (getContainerFragment()?.currentFragment() is ProfileFragment) {
                getContainerFragment()?.currentFragment()?.handleResult(context, responseCode, response)
            }
            try {
                showInfoMessage(getString(2131951774))
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Stores the new person id, then fetches the user's attributes and applies them on the main
     * thread. If the auth layer is uninitialized, that step is skipped.
     */
    private fun onEnrolledPersonIdChange(personId: String) {
        var currentPersonId = personId
        DataUtil().setPersonIdLocal(this, currentPersonId)
        try {
            CognitoUtil.getUserAttributes(
                {
                    runOnUiThread {
                        UserDataController().applyUserAttributes(
                            this,
                            it
                        )
                    }
                },
                {
                })
        }
        catch(ex:UninitializedException){

        }

        // Clearing the selected image id and pausing the model ends the current capture session
        // before any screen is popped.
        viewModel.userImageId = ""
        viewModel.isPaused = true
        if(getContainerFragment()?.currentFragment() is ImageVerifyFragment) {
            popContainerOrActivityBackStack()
        }
        else if(getContainerFragment()?.currentFragment() is FinalStepFragment) {
            popContainerOrActivityBackStack()
        }
        else if(getContainerFragment()?.currentFragment() is ImageVerifyFragment) {
            popContainerOrActivityBackStack()
        }
        // Checked after the earlier pop, so the image list screen is left too when it is now on
        // top.
        if(getContainerFragment()?.currentFragment() is UserImageFragment) {
            popContainerOrActivityBackStack()
        }
        // A Profile screen on top is reset and shows a confirmation message.
        if(getContainerFragment()?.currentFragment() is ProfileFragment) {
            getContainerFragment()?.currentFragment()?.resetState()
            showInfoMessage(getString(2131951760))
        }
        // The image files are deleted last, after the screens that might show them have been
        // popped.
        runOnUiThread {
            deleteCapturedUserImages()
        }
    }

    private fun enrollCapturedUserImages(requestTag: String?) {
        // The type follows the tag: "enroll_captured_images" means new images, any other tag means
        // already-enrolled faulty ones.
        val imageType: String?
        if (requestTag != null && requestTag.contains("enroll_captured_images")) {
            imageType = "image_type_new"
        }
        else {
            imageType = "image_type_already_enrolled_faulty"
        }
        val sampleIds: ArrayList<String> = ArrayList<String>()
        val failedSampleIds: ArrayList<String> = ArrayList<String>()
        var userImages: ArrayList<UserImage>
        userImages = if (requestTag != null && requestTag.contains("enroll_captured_images")) {
            getUserImages()
        }
        else {
            getPendingUserImages()
        }
        // Each slot goes to exactly one list by its sampleStatus. Example: statuses 1, 0, 1, 0, 0
        // give sampleIds from slots 0 and 2 and failedSampleIds from slots 1, 3 and 4. A null
        // sampleId is added as the text "null".
        for (count in 0 until userImages.size) {
            if (userImages.get(count) != null && userImages.get(count).sampleStatus == 1) {
                sampleIds.add(userImages.get(count)?.sampleId.toString())
            }
            else {
                failedSampleIds.add(userImages.get(count)?.sampleId.toString())
            }
        }
        // Without a stored person id no enroll request is sent. The request is posted to the
        // service's thread, since this runs on the main thread.
        val personId: String? = DataUtil().getPersonId(this)
        if (personId != null) {
            getOrCreateFrService().postEnrollRequest(personId, sampleIds, failedSampleIds, imageType)
        }
    }

    private fun deleteCapturedUserImages() {
        // The loop count comes from userImages, but the paths are read through getUserImageAt and
        // so from uploadedImages. Slots without a path or whose file no longer exists are skipped,
        // and the result of delete is not checked.
        for(i in 0 until getUserImages().size) {
            val filePath = getUserImageAt(i)?.filePath
            if(filePath != null) {
                val fileForDeletion = File(filePath)
                if(fileForDeletion.exists()) {
                    fileForDeletion.delete()
                }
            }
        }
    }

    // The success and failure messages are shown after the update; null messages update silently.
    fun pushUserAttributes(activity: MainActivity, successMessage: String?, failureMessage: String?) {
        // The metadata object is rebuilt from the local values for time zone, person id, metric
        // unit, date format and seat side, so each push sends the pending local settings.
        if (NetworkUtil.isNetworkConnected(activity)) {
            val attributes = ArrayList<AuthUserAttribute>()
            val userMetadataKey = AuthUserAttributeKey.custom("custom:user_metadata")
            val dataUtil = DataUtil()
            val userMetadata = JSONObject()
            userMetadata.put("timezone", dataUtil.getLocalTimeZone(activity))
            userMetadata.put("personid", dataUtil.getPersonId(activity))
            userMetadata.put("metricUnit", SharedPrefUtil(activity).getString(activity, "metric_unit_local"))
            userMetadata.put("dateFormat", dataUtil.getLocalDateFormat(activity))
            userMetadata.put("driverSeatSide", dataUtil.getDriverSeatSideLocal(activity))
            // Other keys kept from the last stored metadata are carried over, so the update does
            // not drop fields this code does not set.
            val storedMetadata = SharedPrefUtil(activity).getString(activity, "user_metadata_object")
            if (!storedMetadata.isNullOrEmpty()) {
                val metaDataJSON = JSONObject(storedMetadata)
                val keys = metaDataJSON.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Keep stored entries except those already written above
                    if (!dataUtil.preferenceKeys.contains(key)) {
                        userMetadata.put(key, metaDataJSON.get(key))
                    }
                }
            }
            attributes.add(AuthUserAttribute(userMetadataKey, userMetadata.toString()))
            val appAttributes = ArrayList<AuthUserAttribute>()
            val appMetadataKey = AuthUserAttributeKey.custom("custom:app_metadata")
            // Success needs the result map to contain the metadata key with isUpdated set. Only
            // then are the local values copied into the synced ones, which stops
            // syncUserAttributesIfNeeded from pushing again.
            Amplify.Auth.updateUserAttributes(attributes,
                { result ->
                    val updateResult = if (result.containsKey(userMetadataKey)) result[userMetadataKey] else null
                    if (updateResult != null && updateResult.isUpdated) {
                        DataUtil().setTimeZone(activity, DataUtil().getLocalTimeZone(activity))
                        DataUtil().setDateFormat(activity, DataUtil().getLocalDateFormat(activity))
                        DataUtil().setDriverSeatSide(activity, DataUtil().getDriverSeatSideLocal(activity))
                        // UI work is posted to the main looper; an open Profile screen re-reads
                        // the seat side before the success message is shown.
                        Handler(Looper.getMainLooper()).post {
                            val currentFragment = activity.getContainerFragment()?.currentFragment()
                            if (currentFragment is ProfileFragment) {
                                currentFragment.updateDriverSide()
                            }
                            if (successMessage != null) {
                                activity.showInfoMessage(successMessage)
                            }
                        }
                    }
                    else if (failureMessage != null) {
                        Handler(Looper.getMainLooper()).post {
                            activity.showInfoMessage(failureMessage)
                        }
                    }
                },
                { error ->
                    error.toString()
                    if (failureMessage != null) {
                        Handler(Looper.getMainLooper()).post {
                            activity.showInfoMessage(failureMessage)
                        }
                    }
                })
        }
        else if (failureMessage != null) {
            Handler(Looper.getMainLooper()).post {
                activity.showInfoMessage(failureMessage)
            }
        }
    }

}
