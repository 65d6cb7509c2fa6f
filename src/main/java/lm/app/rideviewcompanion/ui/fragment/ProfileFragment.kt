/*
 * Profile screen that shows the signed-in user's stored details and enrolled face image, and
 * offers rows for date format, time zone, driver side, face images, app info and logout. Every
 * view reference is a lateinit field bound in onCreateView, so updateProfileImage, handleResult,
 * onResume and the dismiss callbacks need the view to exist first. updateProfileImage asks the
 * activity, through UserImageInterface, for the enrolled image. handleResult takes a status code
 * and body: a 200 starts GetProfileImageFromUrl to download, cache and show the thumbnail, and a
 * 404 or failure ends the shimmer placeholder. The bottom sheets report back through the two
 * dismiss listeners, which re-read the stored value.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.facebook.shimmer.ShimmerFrameLayout

import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.Locale

import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.activities.MainActivity
import lm.app.rideviewcompanion.interfaces.FragmentTransitionHelper
import lm.app.rideviewcompanion.interfaces.MediaInterface
import lm.app.rideviewcompanion.interfaces.MessageInterface
import lm.app.rideviewcompanion.interfaces.UserImageInterface
import lm.app.rideviewcompanion.pojo.UserDetail
import lm.app.rideviewcompanion.util.DataUtil
import lm.app.rideviewcompanion.util.NetworkUtil
import lm.app.rideviewcompanion.util.Util

/**
 * Implements both bottom-sheet dismiss listeners so the date format and time zone sheets it opens
 * can refresh their rows here after closing.
 */
class ProfileFragment : BaseFragment(), DateFormatFragment.DismissListener, TimeZoneListFragment.DismissListener {

    private lateinit var viewaddimage: View
    private lateinit var imgprofile: ImageView
    private lateinit var appInfo: RelativeLayout
    private lateinit var userName: TextView
    private lateinit var logoutLayout: CardView
    /**
     * Placeholder shown while the enrolled image loads; every finishing path (download done, 404,
     * error, no person id) hides it and shows imgprofile instead.
     */
    private lateinit var shimmerprofile: ShimmerFrameLayout
    private lateinit var imgviewimage: ImageView
    private lateinit var dateFormatLayout: RelativeLayout
    private lateinit var userId: TextView
    private lateinit var timeZoneLayout: RelativeLayout
    private lateinit var emailId: TextView
    private lateinit var driverSideLayout: RelativeLayout
    private lateinit var fleetId: TextView
    private lateinit var addImageLayout: RelativeLayout
    private lateinit var dateFormat: TextView
    private lateinit var timezone: TextView
    private lateinit var driverSide: TextView
    private lateinit var driverIdLabel: TextView
    /**
     * Label of the add-image row; it switches between the update_image and addFace strings
     * depending on whether a person id is stored.
     */
    private lateinit var textimage: TextView

    /**
     * The stored user type is compared exactly and case-sensitively, so a value such as "driver"
     * or a null type falls through to the literal "Profile".
     */
    override fun getTitle(activity: FragmentActivity): String {
        val userType = DataUtil().getUserType(activity)
        when {
            "DRIVER" == userType -> {
                return getString(R.string.driver)
            }
            "INSTALLER" == userType -> {
                return getString(R.string.installer)
            }
            else -> {
                return "Profile"
            }
        }
    }

    /**
     * Only a non-empty body with status 200 is parsed; a 200 with an empty body, or a 404 with an
     * empty body, takes the error branch below.
     */
    override fun handleResult(context: Context?, statusCode: Int, response: String?) {
        if (!response.isNullOrEmpty() && statusCode == 200) {
            val userDetail = Util.getObjectMapper().readValue(response, UserDetail::class.java)
            try {
                // With no attached activity the download is never started and the shimmer stays
                // visible; the passed context must implement MediaInterface or the cast throws.
                this.activity?.let {
                    GetProfileImageFromUrl(
                        this.imgprofile, this.shimmerprofile, it, DataUtil().getPersonIdLocal(
                            it
                        ).toString(), context as MediaInterface
                    )
                        .execute(userDetail.thumbnail)
                }
            } catch (e: IOException) {
                println(e)
            }
        } else if (!response.isNullOrEmpty() && statusCode == 404) {
            // A 404 with a body means no enrolled image, so the row invites adding a face; the
            // view updates go through ThreadUtils.runOnUiThread so they reach the main thread
            // whatever thread called handleResult.
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    textimage.text = getString(R.string.addFace)
                    imgviewimage.setImageResource(R.drawable.right_arrow)
                    shimmerprofile.visibility = View.GONE
                    imgprofile.visibility = View.VISIBLE
                }
            })
        } else {
            // Any other status ends loading and reports a generic error through the activity as
            // MessageInterface; a failed cast is caught and dropped, so the user then sees no
            // message.
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    shimmerprofile.visibility = View.GONE
                    imgprofile.visibility = View.VISIBLE
                    val errorMessage: String = getString(R.string.error_occurred)
                    try {
                        if (activity != null) {
                            (activity as MessageInterface?)!!.showInfoMessage(errorMessage)
                        }
                    } catch (e: Exception) {
                    }
                }
            })
        }
    }

    /**
     * Downloads the profile image, caches it as "<imageName>.jpg" and shows it in place of the shimmer.
     */
    private class GetProfileImageFromUrl(
        private val imageView: ImageView,
        private val lshimmer: ShimmerFrameLayout,
        context: Context,
        private val imageName: String,
        private val mediaInterface: MediaInterface
    ) :
        AsyncTask<String?, Void?, Bitmap>() {
        /**
         * Only the first URL argument is used. A null or malformed URL raises
         * MalformedURLException, an IOException, so it is caught here and the task returns null.
         */
        override fun doInBackground(vararg url: String?): Bitmap? {
            val urlDisplay = url[0]
            var profileImage: Bitmap? = null
            try {
                val inputStream: InputStream = URL(urlDisplay).openStream()
                // use closes the stream even when decoding throws; decodeStream yields null for
                // data that is not an image.
                profileImage = inputStream.use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // The cache file is named after the person id, for example imageName "42" gives
            // "42.jpg", so a later download for the same person writes to the same name.
            val fileName = "$imageName.jpg"
            if (profileImage != null) {
                // Only a decoded bitmap is cached, so a failed download leaves any earlier cached
                // file in place.
                mediaInterface.getMediaCache().saveBitmap(fileName, 1, profileImage)
            }
            return profileImage
        }

        /**
         * Runs on the main thread after doInBackground; the shimmer is always hidden, and on a
         * null result the image view keeps whatever it showed before.
         */
        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            lshimmer.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            if (result != null) {
                imageView.setImageBitmap(result)
            }
        }
    }


    /**
     * onCreateView
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view: View =
            inflater.inflate(R.layout.fragment_profile_layout_new, container, false)
        userName = view.findViewById<TextView>(R.id.tv_user_name)
        userId = view.findViewById<TextView>(R.id.tv_user_id)
        emailId = view.findViewById<TextView>(R.id.tv_email_id)
        fleetId = view.findViewById<TextView>(R.id.tv_fleet_id)
        dateFormat = view.findViewById<TextView>(R.id.tv_date_format)
        driverSide = view.findViewById<TextView>(R.id.tv_drivertype)
        val versionLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.l_profile)
        timezone = view.findViewById<TextView>(R.id.tv_timezone)
        driverIdLabel = view.findViewById<TextView>(R.id.label_driver_id)
        appInfo = view.findViewById<RelativeLayout>(R.id.layout_app_info)
        addImageLayout = view.findViewById<RelativeLayout>(R.id.layout_add_images)
        viewaddimage = view.findViewById<View>(R.id.view_add_image)
        shimmerprofile = view.findViewById<ShimmerFrameLayout>(R.id.shimmerprofile)
        imgprofile = view.findViewById<ImageView>(R.id.img_profile)
        textimage = view.findViewById<TextView>(R.id.txtimage)
        imgviewimage = view.findViewById<ImageView>(R.id.arrow_view_images)
        // Null when the fragment has no activity, in which case neither branch below matches and
        // the ID label keeps its layout text.
        val userType: String? = activity?.let { DataUtil().getUserType(it) }

        val IdName = " " + this.getString(R.string.label_id)
        // Installers have no face-image flow, so the add-image row, its divider and the shimmer
        // are hidden and the plain image view shown.
        when {
            "DRIVER" == userType -> {
                driverIdLabel.text = getString(R.string.driver).uppercase(Locale.getDefault()) + IdName
            }
            "INSTALLER" == userType -> {
                addImageLayout.visibility = View.GONE
                viewaddimage.visibility = View.GONE
                shimmerprofile.visibility = View.GONE
                imgprofile.visibility = View.VISIBLE
            }
        }
        // This runs after the branch above, so for any non-empty type it overrides the label;
        // "DRIVER" ends as "DRIVER ID" rather than the localized driver string.
        if (!userType.isNullOrEmpty()) {
            driverIdLabel.text = "${userType.uppercase(Locale.getDefault())} ID"
        }
        // Called before the remaining layouts are looked up; it touches only textimage,
        // imgviewimage, shimmerprofile and imgprofile, which are already bound.
        updateProfileImage()
        dateFormatLayout = view.findViewById<RelativeLayout>(R.id.layout_date_format)
        timeZoneLayout = view.findViewById<RelativeLayout>(R.id.layout_timezone)
        driverSideLayout = view.findViewById<RelativeLayout>(R.id.layout_drivertype)
        logoutLayout = view.findViewById<CardView>(R.id.layout_logout)

        activity?.let {
            val personId = DataUtil().getPersonIdLocal(it)
            if (!personId.isNullOrEmpty()) {
                textimage.text = getString(R.string.update_image)
                imgviewimage.setImageResource(R.drawable.ic_right_arrow_black)

            } else {
                textimage.text = getString(R.string.addFace)
                imgviewimage.setImageResource(R.drawable.right_arrow)
            }
        }

        // Registers this fragment as the sheet's dismiss listener so onDateFormatDismissed
        // refreshes the shown format after the user picks one.
        dateFormatLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bottomSheetFragment =
                    DateFormatFragment()
                bottomSheetFragment.dismissListener = this@ProfileFragment
                if (activity != null) {
                    bottomSheetFragment.show(
                        activity!!.supportFragmentManager,
                        "Bottom Sheet Dialog Fragment"
                    )
                }

            }
        })

        // Same pattern for the time zone sheet, whose dismissal arrives in onDismissed.
        timeZoneLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bottomSheetFragment =
                    TimeZoneListFragment()
                bottomSheetFragment.dismissListener = this@ProfileFragment
                if (activity != null) {
                    bottomSheetFragment.show(
                        activity!!.supportFragmentManager,
                        "Bottom Sheet Dialog Fragment"
                    )
                }

            }
        })

        // The parent fragment must implement FragmentTransitionHelper, or the casts below throw.
        // With a person id it opens the enrolled images, otherwise the add-image screen.
        addImageLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.let {
                    val personId = DataUtil().getPersonIdLocal(it)
                    if (!personId.isNullOrEmpty()) {
                        (this@ProfileFragment.parentFragment as (FragmentTransitionHelper)).showUserImages()
                    } else {
                        (this@ProfileFragment.parentFragment as (FragmentTransitionHelper)).showAddImage()
                    }
                }
            }
        })


        // Changing driver side needs a connection; online it asks the parent helper to show a
        // message keyed by this class's simple name, "ProfileFragment", offline it shows
        // no_internet_access.
        driverSideLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.let {
                    if (NetworkUtil.isNetworkConnected(it)) {
                        (this@ProfileFragment.parentFragment as (FragmentTransitionHelper)).showMessage(this@ProfileFragment::class.java.getSimpleName())
                    } else {
                        try {
                            if (activity != null) {
                                (activity as MessageInterface?)!!.showInfoMessage(resources.getString(
                                    R.string.no_internet_access
                                ))
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        })

        // The hosting activity must be MainActivity; the cast throws if it is another activity or
        // the fragment is detached.
        logoutLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val mainActivity = activity as MainActivity
                mainActivity.logout()
            }
        })

        // Shows the app info dialog on the activity's fragment manager; nothing happens when
        // detached.
        appInfo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog: DialogFragment =
                    AppInfoFragment()
                activity?.let { dialog.show(it.supportFragmentManager, "Dialog Fragment") }
            }
        })

        return view
    }

    /**
     * Shows the enrolled-image state and, when a person id is stored, requests the enrolled image.
     */
    fun updateProfileImage() {
        // With a person id stored and a connection, the request goes to the activity as
        // UserImageInterface tagged "image_type_enrolled". Offline, only a message is shown and
        // the shimmer stays visible.
        activity?.let {
            val personId = DataUtil().getPersonIdLocal(it)
            if (!personId.isNullOrEmpty()) {
                textimage.text = getString(R.string.update_image)
                imgviewimage.setImageResource(R.drawable.ic_right_arrow_black)
                activity?.let {
                    if (NetworkUtil.isNetworkConnected(it)) {
                        (it as UserImageInterface).setUserImageTag(
                            personId,
                            "image_type_enrolled"
                        )
                    } else {
                        try {
                            val errorMessage: String = getString(R.string.no_internet_access)
                            if (activity != null) {
                                (activity as MessageInterface?)!!.showInfoMessage(
                                    errorMessage
                                )
                            }
                        } catch (e: java.lang.Exception) {
                        }
                    }
                }
            } else {
                // Without a person id there is nothing to load, so the placeholder is dismissed
                // immediately and the row offers adding a face.
                textimage.text = getString(R.string.addFace)
                imgviewimage.setImageResource(R.drawable.right_arrow)
                ThreadUtils.runOnUiThread(object : Runnable {
                    override fun run() {
                        shimmerprofile.visibility = View.GONE
                        imgprofile.visibility = View.VISIBLE

                    }
                })
            }
        }
    }


    /**
     * Re-running updateProfileImage repeats the enrolled-image request and resets the row label
     * from the current stored person id.
     */
    override fun resetState() {
        updateProfileImage()
    }

    /**
     * Nothing is fetched here; the profile text fields are read from DataUtil in onResume instead.
     */
    override fun loadData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Fields are re-read from DataUtil on every resume so values changed on other screens appear
     * on return; when detached each text is set to null and shows empty.
     */
    override fun onResume() {
        super.onResume()
        userName.text = activity?.let { DataUtil().getUserName(it) }
        userId.text = activity?.let { DataUtil().getUserId(it) }
        emailId.text = activity?.let { DataUtil().getEmailId(it) }
        fleetId.text = activity?.let { DataUtil().getFleetId(it) }
        dateFormat.text = activity?.let { Util.normalizeDateFormat(DataUtil().getLocalDateFormat(it)) }
        timezone.text = activity?.let { DataUtil().getLocalTimeZone(it) }
        updateDriverSide()

    }

    /**
     * The match is case-sensitive, so only the exact stored value "LEFT" gives the left label;
     * "left", any other value or null shows the right label.
     */
    fun updateDriverSide() {
        val driverSideText =
            activity?.let { DataUtil().getDriverSeatSide(it) }
        if (driverSideText.equals("LEFT", ignoreCase = false)) {
            driverSide.text = getString(R.string.label_driver_left)
        } else {
            driverSide.text = getString(R.string.label_driver_right)
        }
    }


    override fun onViewDetached() {
    }

    /**
     * Returns false, so this screen does not take part in refreshing.
     */
    override fun isRefreshable(): Boolean {
        return false
    }

    /**
     * Called by DateFormatFragment when it closes; the format is normalized the same way as in
     * onResume so both show the same text.
     */
    override fun onDateFormatDismissed() {
        dateFormat.text =
            activity?.let { Util.normalizeDateFormat(DataUtil().getLocalDateFormat(it)) }
    }

    /**
     * Called by TimeZoneListFragment when it closes; re-reads the stored time zone rather than
     * taking a value from the sheet.
     */
    override fun onDismissed() {
        timezone.text = activity?.let { DataUtil().getLocalTimeZone(it) }
    }

    override fun onDestroyView() {
       super.onDestroyView()
    }

    companion object {
        private const val DEFAULT_FLAG = 0
    }
}
