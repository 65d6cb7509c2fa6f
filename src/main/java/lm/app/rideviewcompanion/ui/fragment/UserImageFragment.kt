/*
 * Shows the signed-in person's images of one type in a list and lets a refresh open the add-image
 * screen. When the view is created, the fragment reads the image type from its arguments and
 * passes it to the host activity with the locally stored person id. The host activity must
 * implement UserImageInterface and MediaInterface. loadImages picks the matching list from the
 * activity, and only a non-empty list replaces the shimmer placeholder.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.adapters.UserImageAdapter
import lm.app.rideviewcompanion.databinding.FragmentDriverImageBinding
import lm.app.rideviewcompanion.interfaces.FragmentTransitionHelper
import lm.app.rideviewcompanion.interfaces.MediaInterface
import lm.app.rideviewcompanion.interfaces.UserImageInterface
import lm.app.rideviewcompanion.pojo.UserImage
import lm.app.rideviewcompanion.util.DataUtil

class UserImageFragment : BaseFragment() {
    companion object {
    }

    /**
     * Inflated in onCreateView, so it must not be read before the view exists.
     */
    lateinit var binding: FragmentDriverImageBinding
    /**
     * Assigned only when loadImages finds images; reading it before then throws.
     */
    lateinit var adapter: UserImageAdapter


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without a parent, so the container's layout params are not applied to the root.
        binding = FragmentDriverImageBinding.inflate(layoutInflater, null, false)
        return binding.root
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        // Falls back to the enrolled type when the fragment has no arguments.
        val type = arguments?.let { it.getString("image_type").toString() } ?: "image_type_enrolled"
        activity?.let {
            val personId = DataUtil().getPersonIdLocal(it)
            // Without a stored person id the activity is never told the type. The cast throws if
            // the host does not implement UserImageInterface.
            if (personId != null) (it as UserImageInterface).setUserImageTag(personId, type)
        }
    }

    /**
     * Reads the list MainActivity fills for each type; any other type reads the user images.
     */
    fun loadImages(type: String) {
        activity?.let {
            val images: ArrayList<UserImage> = when(type) {
                "image_type_already_enrolled_faulty" -> (it as UserImageInterface).getPendingUserImages()
                "image_type_enrolled" -> (it as UserImageInterface).getCapturedImages()
                else -> (it as UserImageInterface).getUserImages()
            }

            // On an empty list the shimmer stays visible and the list stays hidden.
            if (images.isNotEmpty()) {
                // The cast fails unless the host activity also implements MediaInterface.
                adapter = UserImageAdapter(it, activity as MediaInterface, images)
                binding.imageList.adapter = adapter
                binding.shimmerImages.visibility = View.GONE
                binding.imageList.visibility = View.VISIBLE
            }
        }

    }

    override fun getTitle(activity: FragmentActivity): String = "Your Images"

    override fun getIconResId(): Int = R.drawable.ic_user

    override fun isRefreshable(): Boolean = true

    override fun onViewDetached() {}

    /**
     * A refresh asks the parent fragment, which must implement FragmentTransitionHelper, to show
     * the add-image screen.
     */
    override fun loadData() {
        (parentFragment as FragmentTransitionHelper).showAddImage()
    }

    override fun resetState() {
    }

    override fun handleResult(context: Context?, code: Int, message: String?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
