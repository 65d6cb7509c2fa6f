/*
 * Runs a five-step front-camera capture flow: onViewCreated binds CameraX, each capture click
 * calls takePhoto, and the saved-image callback crops, rotates and mirrors the frame, writes it to
 * a new file, records it with the hosting activity and moves to the next step's hint. When the
 * "image_type" argument contains "invalid_sample" and some images are pending, retry mode revisits
 * only those pending positions, in ascending order, through errorPositions and errorPosition. The
 * confirmation screen is requested from the parent fragment through FragmentTransitionHelper.
 * UploadNextImage sends one image on the shared thread pool and queues itself again after a failed
 * response, up to a limit. The counters and capturedPaths live in the companion object, so every
 * instance in the process shares them.
 */
package lm.app.rideviewcompanion.ui.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import dalladex.lib.sdk.R
import lm.app.rideviewcompanion.adapters.ImageCaptureAdapter
import lm.app.rideviewcompanion.adapters.RecaptureImageAdapter
import lm.app.rideviewcompanion.interfaces.FragmentTransitionHelper
import lm.app.rideviewcompanion.interfaces.MessageInterface
import lm.app.rideviewcompanion.interfaces.UserImageInterface
import lm.app.rideviewcompanion.main.RideViewGlobalThreadPool
import lm.app.rideviewcompanion.network.HTTPClientBase
import lm.app.rideviewcompanion.pojo.UserImage
import lm.app.rideviewcompanion.ui.main.ImageCaptureOverlayView
import lm.app.rideviewcompanion.util.NetworkUtil

/**
 * The hosting activity is cast directly to UserImageInterface and MessageInterface, and the parent
 * fragment to FragmentTransitionHelper. Only some of the MessageInterface casts sit inside try
 * blocks, so the other casts throw ClassCastException if the host does not implement the
 * interface.
 */
class CaptureImageFragment : BaseFragment() {


    /**
     * These views are assigned in onViewCreated. The companion getters read captureButton, so they
     * fail with UninitializedPropertyAccessException if called before that.
     */
    lateinit var captureButton        : Button
    lateinit var closeButton          : ImageView
    lateinit var progressLayout       : LinearLayout
    lateinit var previewLayout        : RelativeLayout

    private lateinit var cameraProvider : ProcessCameraProvider
    /**
     * Stays null until the provider listener binds the camera, and goes back to null if binding
     * throws. takePhoto does nothing while it is null.
     */
    private var imageCapture      : ImageCapture?            = null
    private lateinit var cameraView       : PreviewView

    private lateinit var captureRecyclerView    : RecyclerView
    /**
     * Holds a subfolder of the first external media directory, or filesDir when that folder is
     * missing. Both the raw capture and the processed copy are written here.
     */
    private lateinit var outputDirectory        : File

    /**
     * Index 0..4 of the step being captured. In retry mode it is always taken from
     * errorPositions[errorPosition].
     */
    var currentPosition       = 0
    /**
     * Created in onViewCreated, but picture callbacks run on the main executor. It is shut down
     * only after the capture at position 4.
     */
    lateinit var cameraExecutor       : ExecutorService
    private lateinit var hintTimer            : CountDownTimer
    private lateinit var overlayView          : ImageCaptureOverlayView
    var retryMode               : Boolean           = false
    private val hintDelayMillis       : Long              = 3000
    /**
     * Indices into the activity's captured-image list whose status was pending when the view was
     * created. errorPosition is the current index into this list.
     */
    private var errorPositions          : ArrayList<Int>    = arrayListOf()
    private var errorPosition           : Int                = 0
    private lateinit var showHintButton         : Button
    private lateinit var faceGuideImage         : ImageView
    private lateinit var retryUploadLayout      : RelativeLayout

    /**
     * Paths saved during retry mode. The full list is handed to a new RecaptureImageAdapter after
     * each retake.
     */
    private var retakePaths             : ArrayList<String> = arrayListOf()
    /**
     * Counts captures recorded through updateUserImage in normal mode. Recording is allowed while
     * it is 0..4, so it stops at 5.
     */
    private var captureCount                 : Int              = 0
    private lateinit var uploadAgainButton      : Button

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        captureButton       = view.findViewById(R.id.camera_capture_button)
        showHintButton      = view.findViewById(R.id.button_showhint)
        closeButton         = view.findViewById(R.id.img_close)
        faceGuideImage      = view.findViewById(R.id.img_faceguide)
        overlayView         = view.findViewById(R.id.overlayview)
        cameraView          = view.findViewById(R.id.cameraview)
        captureRecyclerView = view.findViewById(R.id.rvcaptureimage)
        progressLayout      = view.findViewById(R.id.lprogress)
        previewLayout       = view.findViewById(R.id.lpreview)
        retryUploadLayout   = view.findViewById(R.id.lretryupload)
        uploadAgainButton   = view.findViewById(R.id.btn_upload_again)

        // Initialize CameraX
        activity?.let {
            // The listener runs on the main thread once the provider future completes, so get()
            // returns without blocking there.
            val cameraProviderFuture = ProcessCameraProvider.getInstance(it)
            cameraProviderFuture.addListener({
                cameraProvider = cameraProviderFuture.get()
                val preview = Preview.Builder().build().also {
                    it.setSurfaceProvider(cameraView.surfaceProvider)
                }
                imageCapture = ImageCapture.Builder().build()
                // The front camera is fixed here, and the crop later applies a horizontal mirror.
                val cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
                try {
                    // Use cases from an earlier binding are released before binding again. A
                    // binding failure is reported and clears imageCapture, which makes
                    // takePhoto return early.
                    cameraProvider.unbindAll()
                    // The fragment is the lifecycle owner, so the camera opens and closes with the
                    // fragment's lifecycle.
                    cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture)
                } catch (e: Exception) {
                    imageCapture = null
                    // Reporting the error is wrapped in its own try block, so a host without
                    // MessageInterface only loses the message.
                    try { (activity as MessageInterface).showInfoMessage(e.message.toString()) } catch (_: Exception) { }
                }
            }, ContextCompat.getMainExecutor(it))
        }

        // Initialize the hint timer
        hintTimer = object : CountDownTimer(hintDelayMillis, hintDelayMillis) {
            override fun onTick(millisUntilFinished: Long) { }
            override fun onFinish() {
                faceGuideImage.visibility  = View.GONE
                showHintButton.visibility  = View.VISIBLE
                cancel()
            }
        }

        // A missing argument makes the contains check null, which is not true, so it falls through
        // to the normal-mode branch.
        var screenType = arguments?.getString("image_type")
        if(screenType?.contains("invalid_sample") == true) {
            // If nothing is pending, retryMode stays false, errorPositions stays empty and no hint
            // is shown.
            val size = (activity as UserImageInterface).getCapturedImages().count { it?.status == UserImage.USER_IMAGE_STATUS_PENDING }
            if(size > 0) {
                // Example: statuses [uploaded, pending, uploaded, pending, uploaded] give
                // errorPositions [1, 3], so the first retake is position 1.
                for (i in 0 until (activity as UserImageInterface).getCapturedImages().size) {
                    if ((activity as UserImageInterface).getCapturedImages()[i]?.status == UserImage.USER_IMAGE_STATUS_PENDING) {
                        errorPositions.add(i)
                        (activity as UserImageInterface).getCapturedImages()[i]?.sampleId
                    }
                }

                retryMode           = true
                currentPosition     = errorPositions[errorPosition]
                showHintForStep(currentPosition)
            }
        }
        else {
            (activity as UserImageInterface).getCapturedImages().clear()
            // The activity's list and the shared capturedPaths are cleared, and uploadedCount is
            // reset. Companion state outlives earlier instances, and updateUserImage later uses
            // capturedPaths.size - 1 as the step index.
            capturedPaths.clear()

            uploadedCount       = 0
            showHintForStep(currentPosition)
        }

        if(retryUploadLayout.visibility == View.VISIBLE) {
            retryUploadLayout.visibility = View.GONE
        }

        // Capture Button Click Listener
        captureButton.setOnClickListener {
            // A capture needs a network connection. Without one, only a message is shown and the
            // hint timer keeps running.
            activity?.let {
                // check if internet network connectivity present
                if(NetworkUtil.isNetworkConnected(it)) {

                    // Stop the hint timer
                    hintTimer.cancel()

                    if (retryMode)
                        // In retry mode the position is read again, so the click always targets
                        // the current pending entry.
                        currentPosition = errorPositions[errorPosition]

                    if (remainingCaptures > 0) {
                        // With 1 capture left, the button is hidden before takePhoto decrements
                        // the count to 0, so no sixth click can start a capture. If the count is
                        // already 0, the click shows the progress layout and hides the preview
                        // instead.
                        if (remainingCaptures == 1) {
                            getCaptureButton(this).visibility = View.INVISIBLE
                        }

                        takePhoto()
                    } else {
                        remainingCaptures = 0

                        progressLayout.visibility = View.VISIBLE
                        previewLayout.visibility  = View.GONE

                        getCaptureButton(this).visibility = View.INVISIBLE
                    }
                }
                else {
                    try { (activity as MessageInterface).showInfoMessage(resources.getString(R.string.no_internet_access)) } catch (_: Exception) { }
                }
            }
        }

        // upload again button behaviour
        uploadAgainButton.setOnClickListener { retryUploadLayout.visibility = View.GONE }

        // Close Button Click Listener
        closeButton.setOnClickListener {(activity as UserImageInterface).resetUserImages()}

        // Show Hint Button Click Listener
        showHintButton.setOnClickListener {
            // The guide is restored, and showHintForStep restarts the three-second timer for the
            // same step.
            faceGuideImage.visibility   = View.VISIBLE
            showHintButton.visibility   = View.GONE
            showHintForStep(currentPosition)
        }

        // Set up output directory and executor
        val mediaDir = activity?.externalMediaDirs?.firstOrNull()?.let {
            File(it, resources.getString(R.string.app_name)).apply { mkdirs() }
        }

        // activity!! throws if the fragment is detached at this point.
        outputDirectory = if (mediaDir != null && mediaDir.exists()) mediaDir else activity!!.filesDir

        cameraExecutor = Executors.newSingleThreadExecutor()

    }

    /**
     * For steps 0..4 it sets the guide image, the button label and the two overlay texts from the
     * resource ids shown. Example: step 2 labels the button with the first string followed by "
     * 3", and the overlay's first text ends in " 5". Any other step only shows the guide and
     * restarts the timer.
     */
    private fun showHintForStep(step: Int) {
        hintTimer.cancel() // Cancel any existing timer for the previous step.
        when (step) {
            0 -> {
                faceGuideImage.setImageResource(2131230935)
                captureButton  .text              = context?.getString(2131951681) + " " + (step + 1)
                overlayView    .setTexts(context?.getString(2131951879) + " " + (step + 1) + " " + context?.getString(2131952019) + " 5", context?.getString(2131951837).toString())
            }
            1 -> {
                faceGuideImage.setImageResource(2131230933)
                captureButton  .text              = context?.getString(2131951681) + " " + (step + 1)
                overlayView    .setTexts(context?.getString(2131951879) + " " + (step + 1) + " " + context?.getString(2131952019) + " 5", context?.getString(2131951835).toString())
            }
            2 -> {
                faceGuideImage.setImageResource(2131230934)
                captureButton  .text              = context?.getString(2131951681) + " " + (step + 1)
                overlayView    .setTexts(context?.getString(2131951879) + " " + (step + 1) + " " + context?.getString(2131952019) + " 5", context?.getString(2131951836).toString())
            }
            3 -> {
                faceGuideImage.setImageResource(2131230936)
                captureButton  .text              = context?.getString(2131951681) + " " + (step + 1)
                overlayView    .setTexts(context?.getString(2131951879) + " " + (step + 1) + " " + context?.getString(2131952019) + " 5", context?.getString(2131951838).toString())
            }
            4 -> {
                faceGuideImage.setImageResource(2131230932)
                captureButton  .text              = context?.getString(2131951681) + " " + (step + 1)
                overlayView    .setTexts(context?.getString(2131951879) + " " + (step + 1) + " " + context?.getString(2131952019) + " 5", context?.getString(2131951834).toString())
            }
        }

        // The guide is shown again and the timer restarted, so it hides three seconds after every
        // step change.
        faceGuideImage .visibility = View.VISIBLE
        hintTimer.start()
    }

    /**
     * Counts down once per capture attempt, starting at 5. onError and the processing catch add 1
     * back, so failures do not use up a step.
     */
    var remainingCaptures       : Int               = 5

    private fun takePhoto() {

        // A local non-null copy is used, because the field can change between the check and the
        // call.
        val imageCapture = imageCapture ?: return

        // disable the capture button while the save operation is in progress
        getCaptureButton(this).isEnabled = false

        // Decremented before the capture starts. A null activity below skips the capture without
        // adding it back.
        remainingCaptures--; // decrement the remaining captures count

        // Create a file to save the image
        val photoFile = File(
            outputDirectory,
            SimpleDateFormat(FILENAME_FORMAT, Locale.US).format(System.currentTimeMillis()) + PHOTO_EXTENSION)

        // Setup image capture metadata
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        activity?.let {
            // Both callbacks run on the main executor, so they can update views directly.
            imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(it), object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    progressLayout.visibility  = View.GONE
                    // A failed capture does not use up one of the five.
                    remainingCaptures++

                    exc.message
                    // captureFailures is shared in the companion object and is not reset by this
                    // class. Example: the first failure makes it 1, which is less than 5, so the
                    // photo is retaken automatically. From the fifth failure onward, the button is
                    // restored for a manual retry instead.
                    if (++captureFailures < maxCaptureRetries)
                    {
                        if(activity != null)
                            (activity as MessageInterface).showInfoMessage(getString(R.string.capture_again))
                        // The recursive call decrements remainingCaptures again, which balances
                        // the increment above, and disables the button once more.
                        takePhoto()
                    }
                    else {
                        getCaptureButton(this@CaptureImageFragment).isEnabled = true
                        getCaptureButton(this@CaptureImageFragment).visibility = View.VISIBLE
                    }
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {

                    var thisActivity = activity
                    getCaptureButton(this@CaptureImageFragment).isEnabled = true

                    // Get cropped bitmap from `Uri`
                    try {
                        val photoURI   = Uri.fromFile(photoFile)

                        // Loads the full-size saved photo. The crop below is derived from its
                        // height.
                        val bitmap: Bitmap = MediaStore.Images.Media.getBitmap(thisActivity?.contentResolver, photoURI)

                        // Because 0.5625 is less than 1, croppedWidth is always 0.5625 times the
                        // height, and the crop is square. Example: for a 1920x1080 frame,
                        // croppedWidth and croppedHeight are both 607.5.
                        val targetMaxHeight  = bitmap.height
                        val scaledHeight     = targetMaxHeight * 1.0f
                        val scaledWidth      = 0.5625f * targetMaxHeight
                        val croppedWidth     = minOf(scaledHeight, scaledWidth).toDouble()
                        val croppedHeight    = croppedWidth

                        val originalCenterX  = bitmap.width / 2
                        val originalCenterY  = bitmap.height / 2
                        // Continuing the example, the left inset is 607.5 / 2.5 = 243 and the top
                        // inset is 253.125. That gives offsetX 960 - 243 = 717 and offsetY (540 -
                        // 253.125).toInt() = 286.
                        val croppedAreaLeft    = croppedWidth / 2.5
                        val croppedAreaTop     = croppedHeight / 2.4
                        val offsetX = (originalCenterX - croppedAreaLeft).toInt()
                        val offsetY = (originalCenterY - croppedAreaTop).toInt()

                        // Rotate the crop by 90 degrees and mirror it horizontally
                        val matrix = Matrix()
                        // Both operations are pre-concatenated, so pixels are mirrored first and
                        // rotated second. Filtering is enabled for the transformed copy.
                        matrix.preRotate(90.0f)
                        matrix.preScale(-1.0f, 1.0f)
                        // With the example numbers, the source region is 607 - 200 = 407 wide and
                        // 607 - 250 = 357 high, starting at (717, 286). A region outside the
                        // bitmap makes createBitmap throw, and the outer catch handles that.
                        val croppedBitmap: Bitmap =
                            Bitmap.createBitmap(bitmap, offsetX, offsetY, croppedWidth.toInt() - 200, croppedHeight.toInt() - 250, matrix, true)

                        // Re-encode the cropped frame as a JPEG
                        val outputBuffer = ByteArrayOutputStream()
                        // The crop is round-tripped through JPEG at quality 50 and decoded again
                        // below. The saved image therefore carries that compression, even though
                        // saveBitmap writes it as PNG.
                        croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputBuffer)
                        val capturedFrame = outputBuffer.toByteArray()

                        croppedBitmap.let {
                            val inputImageStream    = ByteArrayInputStream(capturedFrame)
                            val myBitmap            = BitmapFactory.decodeStream(inputImageStream)

                            val filePath = saveBitmap(myBitmap)
                            // capturedPaths gains an entry whenever captureCount is 0..4. In retry
                            // mode captureCount does not grow, so retakes keep being added.
                            if (captureCount <= 4)
                                capturedPaths.add(filePath.toString())

                            getFaceGuideImage(this@CaptureImageFragment).visibility = View.VISIBLE
                            getShowHintButton(this@CaptureImageFragment).visibility = View.GONE

                            if (filePath != null) {
                                // A retake overwrites filePath and fileName of the existing entry
                                // at currentPosition instead of adding a new entry.
                                if(retryMode) {
                                    (activity as UserImageInterface).getCapturedImages()[currentPosition]?.filePath = filePath
                                    (activity as UserImageInterface).getCapturedImages()[currentPosition]?.fileName = photoFile.name

                                    if((activity as UserImageInterface).getCapturedImages()[currentPosition] != null)
                                        retakePaths.add(filePath)

                                    val adapter: RecyclerView.Adapter<*> = RecaptureImageAdapter(retakePaths, retakePaths.size)
                                    captureRecyclerView.adapter = adapter
                                }
                                else {
                                    // Example: on the first normal capture, capturedPaths has size
                                    // 1, so updateUserImage receives index 0. Then captureCount
                                    // becomes 1.
                                    if(captureCount <= 4){
                                        captureCount = captureCount+1
                                        (activity as UserImageInterface).updateUserImage(capturedPaths.size - 1, photoFile.name, filePath)
                                    }

                                    // Set Adapter
                                    val adapter: RecyclerView.Adapter<*> = ImageCaptureAdapter((activity as UserImageInterface).getCapturedImages(), currentPosition)
                                    getFaceGuideImage(this@CaptureImageFragment).visibility = View.GONE
                                    captureRecyclerView.adapter = adapter
                                }
                            }
                        }

                        // last capture
                        if (currentPosition == 4) {
                            (parentFragment as FragmentTransitionHelper).showConfirmation("image_type_new", true, true)

                            try {
                                cameraExecutor.shutdown()
                            }
                            catch (_: Exception){}
                        } else {
                            // In retry mode a retake at position 0 adds to the shared
                            // uploadedCount.
                            if(currentPosition == 0) {
                                if (retryMode)
                                    uploadedCount++
                            }
                            else {
                                if (retryMode) {
                                    // The retake at positions 1..3 was the last pending entry, so
                                    // confirmation is shown and the callback stops before
                                    // advancing.
                                    if (errorPositions.size == errorPosition + 1) {
                                        (parentFragment as FragmentTransitionHelper).showConfirmation("image_type_new", true, true)
                                        return
                                    }
                                }
                            }
                        }

                        if (retryMode) {
                            // The index only moves forward while entries remain. On the last
                            // entry, confirmation is shown once and the callback returns.
                            if (errorPositions.size - 1 != errorPosition)
                                errorPosition = errorPosition + 1
                            else {
                                if (currentPosition != 4)
                                    (parentFragment as FragmentTransitionHelper).showConfirmation("image_type_new", true, true)
                                return
                            }

                            // Example: with errorPositions [1, 3], errorPosition goes from 0 to 1
                            // and the next retake is position 3.
                            currentPosition = errorPositions[errorPosition]

                            showHintForStep(currentPosition)
                        } else {
                            // After step 4, currentPosition becomes 5 and no hint is shown.
                            // remainingCaptures is then 0, so a further click only shows the
                            // progress layout.
                            currentPosition++

                            if (currentPosition < 5)
                                showHintForStep(currentPosition)
                        }
                    }
                    catch (_: Exception){
                        // The failed attempt is handed back, and the button made visible again. It
                        // was already re-enabled at the start of onImageSaved.
                        remainingCaptures++
                        getCaptureButton(this@CaptureImageFragment).visibility = View.VISIBLE
                        if(activity != null)
                            (activity as MessageInterface).showInfoMessage(getString(R.string.capture_again))
                    }
                }
            })
        }
    }

    /**
     * The file name uses the same timestamp format and extension as the capture in takePhoto. The
     * bitmap is written as PNG, where the quality argument has no effect.
     */
    private fun saveBitmap(bmp: Bitmap): String? {
        val imagePath = outputDirectory
        var fos: FileOutputStream? = null

        val photoFile = File(
            imagePath,
            SimpleDateFormat(FILENAME_FORMAT, Locale.US).format(System.currentTimeMillis()) + PHOTO_EXTENSION)

        try {
            fos = FileOutputStream(photoFile)
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // The stream is closed in finally whether or not compress threw. A close failure
                // is only printed.
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // The absolute path is returned in every case, and callers only check it for null.
        return photoFile.absolutePath
    }

    /**
     * doInBackground only hands the upload to RideViewGlobalThreadPool and returns null, so the
     * task finishes before the upload does. Nothing runs unless uploadedCount differs from 5, the
     * network is up, and the activity's image list is not empty.
     */
    inner class UploadNextImage(private var userImage: UserImage?) : AsyncTask<Void, Void, String>() {

        override fun doInBackground(vararg param: Void): String? {

            if (uploadedCount != 5)
            {
                if(NetworkUtil.isNetworkConnected(context) && activity != null && (activity as UserImageInterface).getCapturedImages().isNotEmpty())
                {
                    RideViewGlobalThreadPool.execute {
                        val urlPath = userImage?.urlPath
                        val filePath = userImage?.filePath
                        var response: HttpURLConnection? = null
                        if (userImage != null && urlPath != null && filePath != null) {
                            // uploadFile gets the image's urlPath and local filePath. The
                            // connection is inspected only when a response code is present.
                            response = HTTPClientBase.uploadFile(urlPath, filePath)

                            if (response?.responseCode != null) {
                                response.let { conn ->
                                    val fileName = if(userImage?.filePath != null) userImage?.filePath?.substring(userImage?.filePath!!.indexOf("/") + 1) else ""

                                    // Success is decided by the response message text "OK", not by
                                    // the numeric status code.
                                    if (conn.responseMessage == "OK") {
                                        userImage?.status = UserImage.USER_IMAGE_STATUS_UPLOADED
                                        if (!retryMode) {
                                            try {
                                                for (i in 0 until (activity as UserImageInterface).getCapturedImages().size) {
                                                    val status: Int? = (activity as UserImageInterface).getCapturedImages()[i]?.status
                                                }
                                            }
                                            catch (_: Exception) {
                                            }
                                        }
                                    } else {
                                        userImage?.status = UserImage.USER_IMAGE_STATUS_FAILED

                                        // uploadFailures is shared across instances. Example:
                                        // failures 1 through 4 each queue a new task, and the
                                        // fifth shows the retry panel instead.
                                        if (++uploadFailures < maxUploadRetries)
                                        {
                                            // AsyncTask.execute must be called on the UI thread,
                                            // so the new task is started through runOnUiThread
                                            // from the pool thread.
                                            activity?.runOnUiThread { UploadNextImage(userImage).execute() }
                                        }
                                        else{
                                            // Enable the upload again option to retry
                                            activity?.runOnUiThread { retryUploadLayout.visibility = View.VISIBLE }
                                        }
                                    }
                                }
                            }
                        }

                        // Runs after every pool run, whatever the outcome, including when urlPath
                        // or filePath is missing. It is updated from the pool thread and read from
                        // the main thread.
                        uploadedCount++
                    }
                }
            }


            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
        }
    }

    // override methods from the BaseFragment implementation
    override fun resetState() {}
    /**
     * The fragment has no refresh, title or data loading: these overrides return an empty string,
     * false, or do nothing.
     */
    override fun onViewDetached() { }
    override fun getTitle(activity: FragmentActivity): String { return "" }
    override fun isRefreshable(): Boolean {  return false;  }
    override fun loadData() {  }

    override fun handleResult(context: Context?, statusCode: Int, statusDesc: String?) {
    }

    /**
     * The layout is inflated from a raw layout id with attachToRoot false. The fragment manager
     * adds the returned view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(2131558488, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Companion Object
    companion object {

        // Internal variables
        private var uploadedCount                    = 0
        /**
         * The companion state belongs to the process, not to one fragment, so counts carry over to
         * later instances. Only uploadedCount and capturedPaths are reset, and only in normal
         * mode.
         */
        private var captureFailures                 = 0
        private var uploadFailures                  = 0
        private var capturedPaths                   = arrayListOf<String>()
        /**
         * These limits are compared with the pre-incremented failure counters, so 4 automatic
         * retries follow the first failure.
         */
        const val maxCaptureRetries             = 5
        const val maxUploadRetries              = 5

        /**
         * Timestamps include milliseconds. Locale.US keeps the digits and separators the same on
         * every device locale.
         */
        const val FILENAME_FORMAT               = "yyyy-MM-dd-HH-mm-ss-SSS"
        const val PHOTO_EXTENSION               = ".jpg"

        // Internal methods
        private fun getCaptureButton(fragment: CaptureImageFragment) : Button {
            // These getters return the lateinit views of the given fragment. The callbacks pass
            // this@CaptureImageFragment to reach them from inside anonymous objects.
            return fragment.captureButton
        }

        private fun getShowHintButton(fragment: CaptureImageFragment) : Button{
            return fragment.showHintButton
        }

        private fun getFaceGuideImage(fragment: CaptureImageFragment) : ImageView {
            return fragment.faceGuideImage
        }
    }
}
