/*
 * Shows the last screen of an image capture flow and sets up its views from the "parent" string
 * argument. onViewCreated stores that argument in parentState, wires each button to a call on the
 * host activity's UserImageInterface, and then calls updateUI. resetState reads the argument again
 * and reruns updateUI. updateUI picks a branch by substring match on parentState, then toggles the
 * error panel, save button and lenroll view and fills stepList with either captured or pending
 * images. The host activity is cast directly, so one that is not a UserImageInterface throws a
 * ClassCastException.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils

import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.adapters.PreviewImageAdapter
import lm.app.rideviewcompanion.adapters.UserImageAdapter
import lm.app.rideviewcompanion.databinding.FragmentFinalStepBinding
import lm.app.rideviewcompanion.interfaces.MediaInterface
import lm.app.rideviewcompanion.interfaces.UserImageInterface
import lm.app.rideviewcompanion.pojo.UserImage
import lm.app.rideviewcompanion.ui.main.NetworkOperationListener
import lm.app.rideviewcompanion.util.DataUtil

class FinalStepFragment : BaseFragment(), NetworkOperationListener{

    /**
     * updateSaveButtonText sets this value and the invalid_sample branch of updateUI reads it
     * right afterwards, so that call must come first.
     */
    var pendingCount = 0
    lateinit var previewAdapter: PreviewImageAdapter
    lateinit var binding : FragmentFinalStepBinding
    /**
     * Branches test this value with contains, not equality, so a state such as
     * "retry_upload_failed" still takes the upload_failed branch.
     */
    var parentState: String = ""

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun loadData() {
    }

    fun updateFaceExpression() {
    }

    override fun resetState() {
        // With no argument, toString on the null result gives "null", which matches no key, so
        // updateUI takes its final else branch.
        parentState = arguments?.getString("parent").toString().trim()
        updateUI()
    }

    fun updateSaveButtonText() {
        // Counts the captured images whose status is 0
        pendingCount = 0
        // Null entries are skipped. For example, statuses pending, pending and another value give
        // a count of 2.
        for (i in 0 until (activity as UserImageInterface).getCapturedImages().size) {
            val image = (activity as UserImageInterface).getCapturedImages().get(i)
            if(image != null){
                if(image.status == UserImage.USER_IMAGE_STATUS_PENDING){
                    pendingCount++
                }
            }
        }

        // The label is the sync string, a space, the count, a space and the items string, for
        // example "<sync> 2 <items>".
        binding.btnSaveDetail.text = resources.getString(R.string.sync) + " " + pendingCount + " " + resources.getString(R.string.items)
    }

    override fun getTitle(activity: FragmentActivity): String {
        return "Final Step"
    }

    override fun isRefreshable(): Boolean {
        return false
    }

    fun setupPreviewAdapter() {

        // When the fragment is detached, stepList keeps whatever adapter it already had.
        activity?.let {
            previewAdapter = PreviewImageAdapter(
                it,
                (activity as UserImageInterface).getCapturedImages(),
                parentState.toString()
            )

            binding.stepList.adapter = previewAdapter
        }
    }

    fun updateUI() {
        // Branches are checked in order, so a state containing both "invalid_sample" and
        // "upload_failed" only gets the invalid_sample layout.
        if (parentState.contains("invalid_sample")) {
            binding.layoutError.visibility = View.VISIBLE
            updateSaveButtonText()
            binding.btnSaveDetail.visibility = View.VISIBLE
            binding.lenroll.visibility = View.GONE
            // This reads the pendingCount that updateSaveButtonText computed two lines above.
            binding.txtErrortext.text = resources.getString(R.string.some_images_were_captured) + " " + pendingCount + " " + resources.getString(R.string.out_of_3)
            setupPreviewAdapter()

        } else if(parentState.contains("image_type_new")) {
            binding.btnSaveDetail.visibility = View.VISIBLE
            binding.lenroll.visibility = View.GONE
            setupPreviewAdapter()
        } else if(parentState.contains("upload_failed")) {
            binding.layoutError.visibility = View.VISIBLE
            binding.btnSaveDetail.visibility = View.VISIBLE
            binding.lenroll.visibility = View.GONE
            binding.txtErrortext.text = resources.getString(R.string.some_images_were_failed_to_be_uploaded)
            setupPreviewAdapter()
        } else if(parentState.contains("image_type_already_enrolled_faulty")) {
            binding.layoutError.visibility = View.VISIBLE
            binding.txtErrortext.text = resources.getString(R.string.image_added)
            binding.descriptionText.text = resources.getString(R.string.final_step)
            binding.btnSaveDetail.visibility = View.GONE
            binding.lenroll.visibility = View.VISIBLE
            updateSaveButtonText()
            activity?.let {
                val adapter = UserImageAdapter(
                    it,
                    (activity as MediaInterface),
                    (activity as UserImageInterface).getPendingUserImages()
                )

                ThreadUtils.runOnUiThread { binding.stepList.adapter = adapter }
            }
        } else {
            binding.layoutError.visibility = View.VISIBLE
            binding.txtErrortext.text = resources.getString(R.string.the_liveness_detection_check_was_failed_do_you_want_to_continue_anyway)
            binding.descriptionText.text = resources.getString(R.string.the_liveness_detection_check_was_failed_do_you_want_to_continue_anyway)
            binding.btnSaveDetail.visibility = View.GONE
            binding.lenroll.visibility = View.GONE
            binding.skipButton.visibility = View.VISIBLE
            updateSaveButtonText()
        }
    }

    override fun handleResult(context: Context?, resultCode: Int, result: String?) {
    }

    override fun onResult(context: Context?, resultCode: Int, scannerResult: String?, error: String?) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with the fragment's own layoutInflater and does not attach the view to the
        // container.
        binding = FragmentFinalStepBinding.inflate(layoutInflater)
        return binding.root
    }

    @SuppressLint("ResourceAsColor")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val parent = arguments?.getString("parent")

        // These are defaults that updateUI then changes per branch. Branches that call
        // updateSaveButtonText replace this label with the pending count.
        binding.btnSaveDetail.text = getString(R.string.label_save)
        binding.btnSaveDetail.visibility = View.VISIBLE
        binding.lenroll.visibility = View.GONE
        parentState = parent.toString().trim()

        // The rename happens only when both the stored email and the selected image id are
        // non-null. Otherwise the click does nothing.
        binding.finishButton.setOnClickListener {
            activity?.let { currentActivity ->
                val emailId = DataUtil().getEmailId(currentActivity)
                if (emailId != null) {
                    val userImageInterface = currentActivity as UserImageInterface
                    val selectedId = userImageInterface.getSelectedUserImageId()
                    if (selectedId != null) {
                        userImageInterface.renameUserImage(emailId, selectedId)
                    }
                }
            }
        }

        binding.nextButton.setOnClickListener {
            (activity as UserImageInterface).resumeUploads()
        }

        binding.skipButton.setOnClickListener {
            (activity as UserImageInterface).pauseUploads()
        }

        // Clicks in states other than the three matched here do nothing. The whole handler is
        // skipped if the fragment is detached.
        binding.btnSaveDetail.setOnClickListener {
            activity?.let {
                if(parentState.contains("enroll_captured_images") || parentState.contains("image_type_new")) {
                    (it as UserImageInterface).retryUploads()
                } else if(parentState.contains("invalid_sample")) {
                    (it as UserImageInterface).clearSelection()
                }
            }
        }

        // This runs last, so parentState and every click listener are set before the branch is
        // chosen.
        updateUI()
    }

    companion object
}
