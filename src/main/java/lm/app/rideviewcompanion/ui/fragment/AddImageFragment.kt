/*
 * Shows eight guide drawables in a RecyclerView and, when the save button is pressed, checks the
 * network and then camera permission before asking the host to close the user-image view, start
 * the upload and open the media viewer. If permission is missing it is requested with code 20, and
 * onRequestPermissionsResult either runs the same three calls or shows a denial message chosen by
 * permissionAttempts. The counter lives on the fragment instance and is never reset here. The
 * remaining BaseFragment overrides do nothing or return fixed values.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.adapters.GuideImageAdapter
import lm.app.rideviewcompanion.interfaces.FragmentTransitionHelper
import lm.app.rideviewcompanion.interfaces.MessageInterface
import lm.app.rideviewcompanion.interfaces.UserImageInterface
import lm.app.rideviewcompanion.util.NetworkUtil

class AddImageFragment : BaseFragment() {

    companion object {
        const val START_INDEX = 0
    }

    /**
     * Cleared and refilled on each onCreateView, then handed to GuideImageAdapter, so the list
     * always holds exactly the eight guide images.
     */
    private val guideImages = ArrayList<Drawable>()
    private lateinit var adapter: GuideImageAdapter

    /**
     * Counts denials where a rationale can still be shown. The first denial re-requests and moves
     * it to 1, the second shows a settings message and moves it to 2, and any later denial shows
     * nothing because the check at 140 fails.
     */
    private var permissionAttempts = 0
    private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
    /**
     * Matched in onRequestPermissionsResult; results that carry any other request code are ignored
     * there.
     */
    private val permissionRequestCode = 20

    /**
     * Return true only if all requested permissions already granted
     */
    private fun hasCameraPermission(): Boolean {
        // Returns false at the first permission not granted. An empty array would give true; with
        // the single CAMERA entry this is just a camera check.
        for (p in cameraPermissions) {
            if (ContextCompat.checkSelfPermission(requireActivity(), p)
                != PackageManager.PERMISSION_GRANTED
            ) { return false }
        }
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        val layout = inflater.inflate(R.layout.fragment_add_image, container, false)
        val btnSaveDetail = layout.findViewById<Button>(R.id.btn_save_detail)
        val rvGuide = layout.findViewById<RecyclerView>(R.id.rvguide)
        // Without this clear, re-creating the view would append a second set of eight images to
        // the same list.
        guideImages.clear()
        guideImages.add(resources.getDrawable(R.drawable.guide_image_1))
        guideImages.add(resources.getDrawable(R.drawable.guide_image_2))
        guideImages.add(resources.getDrawable(R.drawable.guide_image_3))
        guideImages.add(resources.getDrawable(R.drawable.guide_image_4))
        guideImages.add(resources.getDrawable(R.drawable.guide_image_5))
        guideImages.add(resources.getDrawable(R.drawable.guide_image_6))
        guideImages.add(resources.getDrawable(R.drawable.guide_image_7))
        guideImages.add(resources.getDrawable(R.drawable.guide_image_8))

        // The adapter is built only while an activity is attached, using that activity as its
        // context.
        getActivity()?.let {
            adapter = GuideImageAdapter(it, guideImages)
        }
        rvGuide.adapter = adapter
        btnSaveDetail.setOnClickListener {
            activity?.let { act ->
                if(NetworkUtil.isNetworkConnected(act)) {
                    if (hasCameraPermission()) {
                        // The host activity must implement UserImageInterface and the parent
                        // fragment must implement FragmentTransitionHelper, or these casts throw.
                        // The view is closed, the upload started, then the media viewer opened.
                        // Closing the view removes this fragment, so the parent is taken first.
                        val userImageInterface = activity as UserImageInterface
                        val fragmentTransitionCB =
                            parentFragment as FragmentTransitionHelper
                        userImageInterface.closeUserImageView()
                        userImageInterface.uploadUserImages()
                        fragmentTransitionCB.openMediaViewer("image_type_new")
                    } else {
                        // The outcome arrives asynchronously in onRequestPermissionsResult, which
                        // runs the upload sequence itself if permission was granted.
                        requestPermissions(cameraPermissions, permissionRequestCode)
                    }
                }
                else{
                    activity?.let {
                        // The cast sits inside a try, so a host that does not implement
                        // MessageInterface shows no message instead of crashing.
                        try{
                            val messageInterface = it as MessageInterface
                            messageInterface.showInfoMessage(getResources().getString(R.string.info_no_internet))
                        }catch (e : Exception){}

                    }

                }
            }
        }

        return layout
    }

    override fun resetState() {
    }

    override fun getTitle(activity: FragmentActivity): String {
        return "Add Images"
    }

    override fun isRefreshable(): Boolean {
        return false
    }

    override fun loadData() {
    }

    override fun handleResult(context: Context?, returnCode: Int, value: String?) {}

    /**
     * The suppression is needed because this override does not call super.
     */
    @SuppressLint("MissingSuperCall")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == permissionRequestCode) {
            // Rereads the live permission state instead of reading grantResults.
            if (hasCameraPermission()) {
                // Same sequence as the click handler, with the same unchecked casts that throw if
                // the host or parent lacks the interface.
                val userImageInterface = activity as UserImageInterface
                val fragmentTransitionCB =
                    parentFragment as FragmentTransitionHelper
                userImageInterface.closeUserImageView()
                userImageInterface.uploadUserImages()
                fragmentTransitionCB.openMediaViewer("image_type_new")
            } else { // Permission not granted
                // After a denial, false here means the system will no longer show the dialog, so
                // only a message is shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), android.Manifest.permission.CAMERA)) {
                    if (permissionAttempts <= 1) {
                        when (permissionAttempts) {
                            0 -> {
                                getActivity()?.let { context ->
                                    (context as MessageInterface).showErrorMessage(context.getString(R.string.permission_request))
                                }
                                requestPermissions(cameraPermissions, permissionRequestCode)
                            } // Show permission message again
                            1 -> {
                                getActivity()?.let { context ->
                                    (context as MessageInterface).showErrorMessage(context.getString(R.string.permission_settings_try_again))
                                }
                            } // Do not request permission again. User has denied twice
                        }
                        permissionAttempts += 1
                    }
                } else { // User has perma denied permission
                    // Unlike the click handler, this cast is not guarded and throws if the
                    // activity does not implement MessageInterface.
                    getActivity()?.let { context ->
                        (context as MessageInterface).showErrorMessage(context.getString(R.string.permissions_try_again))
                    }
                }
            }
        }
    }

    override fun onViewDetached() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
