/*
 * Enrolls a driver's face images with a remote service. It first gets upload URLs for the fleet
 * group, then uploads each captured image file to its URL, and once five images are uploaded it
 * sends an enrollment request and acts on the reply through UserImageInterface. Most work is
 * posted to one HandlerThread, and upload results from the global thread pool are posted back to
 * that same handler before image status or failedCount change. The usual order is
 * requestSampleUrls, processPendingImages, the uploads, enrollNewImages, then sendEnrollRequest.
 */
package lm.app.rideviewcompanion.services

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import lm.app.rideviewcompanion.interfaces.UserImageInterface
import lm.app.rideviewcompanion.main.RideViewGlobalThreadPool
import lm.app.rideviewcompanion.network.HTTPClientBase
import lm.app.rideviewcompanion.pojo.AlreadyEnrolledResponse
import lm.app.rideviewcompanion.pojo.UpdateUser
import lm.app.rideviewcompanion.pojo.UserEnrollMetaData
import lm.app.rideviewcompanion.pojo.UserEnrollment
import lm.app.rideviewcompanion.pojo.UserEnrollmentError
import lm.app.rideviewcompanion.pojo.UserImage
import lm.app.rideviewcompanion.pojo.UserImageEnrollParams
import lm.app.rideviewcompanion.pojo.UserImageSamples
import lm.app.rideviewcompanion.ui.main.NetworkOperationListener
import lm.app.rideviewcompanion.util.DataUtil
import lm.app.rideviewcompanion.util.NetworkUtil
import lm.app.rideviewcompanion.util.Util

class FRService(val context: Context, private val userImageInterface: UserImageInterface) {
    /**
     * Counts failed uploads for the life of this instance; nothing here resets it, and once it
     * passes 50, processPendingImages stops starting uploads.
     */
    private var failedCount = 0
    /**
     * Volatile so that other threads see the write made when the failure limit is hit; this class
     * only ever sets it to true.
     */
    @Volatile
    var uploadLimitReached = false

    /**
     * Every handler.post in this class runs on handlerThread, so those tasks run one at a time in
     * the order they were posted.
     */
    val handler: Handler
    val handlerThread = HandlerThread(FRService::class.java.simpleName)

    init {
        // The thread must be started before its looper is read on the next line, because a
        // HandlerThread that is not running has no looper to give.
        handlerThread.start()
        handler = Handler(handlerThread.looper)
    }

    /**
     * Only sends a request when exactly five images are UPLOADED. Sample ids with sampleStatus 1
     * go in the new list; all others go in the other list. The 400 handler in sendEnrollRequest
     * sets sampleStatus 1 on rejected images.
     */
    fun enrollNewImages() {
        var capturedImageCount = 0
        for (inputImage in userImageInterface.getCapturedImages()) {
            if (inputImage != null && inputImage.status == UserImage.USER_IMAGE_STATUS_UPLOADED) {
                ++capturedImageCount
            }
        }
        // Exactly five, not at least five: with 4 or 6 uploaded images nothing is sent.
        if (capturedImageCount == 5) {
            val newSampleIds = ArrayList<String>()
            val otherSampleIds = ArrayList<String>()
            for (j in 0 until userImageInterface.getCapturedImages().size) {
                val inputImage = userImageInterface.getCapturedImages()[j]
                if (inputImage != null && inputImage.sampleStatus == 1) {
                    newSampleIds.add(userImageInterface.getCapturedImages()[j]?.sampleId.toString())
                } else {
                    otherSampleIds.add(userImageInterface.getCapturedImages()[j]?.sampleId.toString())
                }
            }

            sendEnrollRequest(DataUtil().getPersonIdLocal(context), newSampleIds, otherSampleIds, "image_type_new")
        }
    }

    /**
     * Builds the JSON enrollment body, posts it to the enroll endpoint, and handles the reply by
     * status code in the listener below.
     */
    fun sendEnrollRequest(
        personId: String?,
        newSampleIds: ArrayList<String>,
        otherSampleIds: ArrayList<String>?,
        imageType: String
    ) {
        // Metadata is only sent when email, user type and user name are all known
        val enrollMetaData = DataUtil().getEmailId(context)?.let { emailId ->
            DataUtil().getUserType(context)?.let { userType ->
                DataUtil().getUserName(context)?.let { userName ->
                    UserEnrollMetaData(emailId, userName, userType)
                }
            }
        }

        var newSampleIdsNew = newSampleIds
        var otherSampleIdsNew = otherSampleIds

        // When the new list is empty, the other list is used in its place, so new=[] and
        // other=[a,b] sends new=[a,b]. The other list then stays [a,b] as well, because the next
        // check only nulls it when it is empty.
        if (newSampleIdsNew.isEmpty() && otherSampleIdsNew != null) {
            newSampleIdsNew = otherSampleIdsNew
        }

        // An empty other list is sent as null rather than as an empty list.
        if (otherSampleIdsNew != null && otherSampleIdsNew.isEmpty()) {
            otherSampleIdsNew = null
        }

        val userImageEnrollParams = UserImageEnrollParams(newSampleIdsNew, otherSampleIdsNew,
            personId, enrollMetaData)

        // An empty person id is sent as null, so "" and null give the same request.
        if (userImageEnrollParams.personId.isNullOrEmpty()) {
            userImageEnrollParams.personId = null
        }
        val userImageEnroll = Util.getObjectMapper().writeValueAsString(userImageEnrollParams)


        val networkOperationListener = object : NetworkOperationListener {

            // A 200 reply with a personId captions the image set with that id; a 200 reply without
            // one selects it by image type instead.
            override fun onResult(context: Context?, responseCode: Int, body: String?, query: String?) {
                if (!body.isNullOrEmpty() && responseCode == 200) {
                    val userEnrollment = Util.getObjectMapper()
                        .readValue(body, UserEnrollment::class.java)
                    val newPersonId = userEnrollment.personId

                    newPersonId?.let {
                        userImageInterface.setUserImageCaption(it, imageType)
                    } ?:
                    userImageInterface.selectUserImage(imageType)
                } else if (!body.isNullOrEmpty() && responseCode == 400) {
                    // On 400, all user images are deleted first. Each captured image whose
                    // sampleId is listed as invalid is then set back to PENDING with sampleStatus
                    // 1, so the next upload pass sends it again and enrollNewImages puts it in the
                    // new list.
                    val userEnrollmentError = Util.getObjectMapper()
                        .readValue(body, UserEnrollmentError::class.java)
                    val invalidSamples = userEnrollmentError.invalidSamples
                    userImageInterface.deleteAllUserImages()

                    if (invalidSamples != null) {
                        // Compares every invalid sample id with every captured image, so duplicate
                        // ids in the captured list all get reset.
                        for (i in invalidSamples.indices) {
                            for (j in 0 until userImageInterface.getCapturedImages().size) {
                                val invalidSampleId = invalidSamples[i].sampleId
                                val inputImage = userImageInterface.getCapturedImages()[j]
                                if (invalidSampleId == inputImage?.sampleId) {
                                    userImageInterface.getCapturedImages()[j]?.status = UserImage.USER_IMAGE_STATUS_PENDING
                                    userImageInterface.getCapturedImages()[j]?.sampleStatus = 1
                                }
                            }
                        }

                        userImageInterface.refreshUserImages()
                    }
                } else if (!body.isNullOrEmpty() && responseCode == 409) {
                    // On 409, the text after the first "personId- " marker is passed on as the
                    // person id. For example, "Already enrolled personId- abc" gives "abc". If the
                    // marker appears twice, only the text between the two markers is used.
                    val alreadyEnrolled = Util.getObjectMapper()
                        .readValue(body, AlreadyEnrolledResponse::class.java)
                    if (alreadyEnrolled!!.message!!.contains("personId- ")) {
                        val msg = alreadyEnrolled.message!!.split("personId- ")
                        userImageInterface.deleteUserImage(msg[1])
                    }
                } else if (!body.isNullOrEmpty() && responseCode == 500 && !personId.isNullOrEmpty()) {
                    // On 500 for a request with a person id, the stored person id is cleared, and
                    // the same normalised lists are re-sent on the service thread without one.
                    handler.post (object : Runnable {
                        override fun run() {
                            context?.let { DataUtil().setPersonIdLocal(it, null) }
                            // The retry passes a null personId, so a second 500 fails the personId
                            // check and falls to pauseUploads; the request is retried at most
                            // once.
                            sendEnrollRequest(null, newSampleIdsNew, otherSampleIdsNew, imageType)
                        }
                    })
                } else {
                    // Any other case, including an empty body, pauses uploads.
                    userImageInterface.pauseUploads()
                }
            }

        }

        val builder = Uri.Builder()
        // Scheme
        builder.scheme("https")
        // Authority
        builder.authority("api.service.example")
        // Append path
        builder.appendPath("driver").appendPath("face-recognition").appendPath("enroll")

        val url = builder.build().toString()
        HTTPClientBase.post("user_enroll", context, url,
            userImageEnroll, networkOperationListener)
    }

    /**
     * The checks run in a fixed order: no network ends the capture, then more than 50 failures
     * stops everything, then five uploaded images go to enrollment. Only when none of these apply
     * does it start uploads.
     */
    fun processPendingImages() {
        if (!NetworkUtil.isNetworkConnected(context)) {
            userImageInterface.finishCapture()
            return
        }

        // Strictly greater than 50, so the 51st failure is the first to block further uploads.
        if (failedCount > 50) {
            uploadLimitReached = true
            userImageInterface.onUploadLimitReached()
            return
        }

        var capturedImageCount = 0
        for (inputImage in userImageInterface.getCapturedImages()) {
            if (inputImage != null && inputImage.status == UserImage.USER_IMAGE_STATUS_UPLOADED) {
                ++capturedImageCount
            }
        }

        if (capturedImageCount == 5) {
            enrollNewImages()
            return
        }

        for (i in 0 until userImageInterface.getCapturedImages().size) {
            val inputImage = userImageInterface.getCapturedImages()[i]
            // Images in any status other than UPLOADED or UPLOADING are picked up, so PENDING and
            // FAILED images are both retried. Leaving out UPLOADING keeps a repeated call from
            // uploading the same file twice.
            if (inputImage != null && inputImage.status != UserImage.USER_IMAGE_STATUS_UPLOADED && inputImage.status != UserImage.USER_IMAGE_STATUS_UPLOADING) {
                // Images without an upload URL or a local file are skipped and keep their status.
                val firebaseImagePath = inputImage.urlPath ?: continue
                val imagePath = inputImage.filePath ?: continue
                // The status is set before the pool task is queued, so a call that arrives while
                // the upload runs already sees UPLOADING.
                inputImage.status = UserImage.USER_IMAGE_STATUS_UPLOADING
                RideViewGlobalThreadPool.execute {
                    val response = HTTPClientBase.uploadFile(firebaseImagePath, imagePath)
                    val resCode = response?.responseCode
                    // With no response code the upload is counted as failed, the same as an error
                    // code.
                    if (resCode != null) {
                        // A null responseMessage compares unequal to "OK", so such a reply counts
                        // as success only through code 200.
                        if (resCode == 200 || response?.responseMessage.equals("OK")) {
                            handler.post {
                                inputImage.status = UserImage.USER_IMAGE_STATUS_UPLOADED
                                // Every successful upload calls enrollNewImages, but a request
                                // goes out only once the fifth image reaches UPLOADED.
                                enrollNewImages()
                            }
                        } else {
                            handler.post {
                                failedCount += 1
                                inputImage.status = UserImage.USER_IMAGE_STATUS_FAILED
                                userImageInterface.cancelUploads()
                            }
                        }
                    } else {
                        handler.post {
                            failedCount += 1
                            inputImage.status = UserImage.USER_IMAGE_STATUS_FAILED
                            userImageInterface.cancelUploads()
                        }
                    }
                }
            }
        }
    }


    fun requestSampleUrls() {
        // The whole method runs on the service thread, so it reads image state in the same order
        // as the posted upload results.
        handler.post {

            var pendingSamples = 0
            for (inputImage in userImageInterface.getCapturedImages()) {
                // Counts images that already have both a sample id and an upload URL; when all
                // five have them, no new URLs are requested.
                if (inputImage?.sampleId?.isNotEmpty() == true && inputImage.urlPath?.isNotEmpty() == true) {
                    ++pendingSamples
                }
            }

            if (pendingSamples == 5) {
                processPendingImages()
                return@post
            }

            if (!NetworkUtil.isNetworkConnected(context)) {
                userImageInterface.finishCapture()
                return@post
            }

            // With no stored fleet id, no request is sent and neither callback below runs.
            val groupId = DataUtil().getFleetId(context)

            groupId?.let {

                val networkOperationListener = object : NetworkOperationListener {

                    override fun onResult(context: Context?, responseCode: Int, body: String?, query: String?) {
                        if (!body.isNullOrEmpty() && responseCode == 200) {
                            val sampleListResponse = Util.getObjectMapper()
                                .readValue(body, UserImageSamples::class.java)

                            // The i-th returned sample goes to the user image at index i. A null
                            // image at that index gets nothing, and that sample is left unused.
                            for (i in 0 until sampleListResponse.sampleidarray!!.size) {
                                var inputImage = userImageInterface.getUserImageAt(i)
                                if (inputImage != null) {
                                    inputImage!!.sampleId = sampleListResponse.sampleidarray?.get(i)?.sampleId.toString()
                                }
                                if (inputImage != null) {
                                    inputImage!!.urlPath = sampleListResponse.sampleidarray?.get(i)?.url.toString()
                                }
                            }

                            processPendingImages()

                        } else {
                            // Any reply other than a 200 with a body leads to syncUserImages
                            // instead of uploads.
                            userImageInterface.syncUserImages()
                        }
                    }

                }
                
                val builder = Uri.Builder()
                // Scheme
                builder.scheme("https")
                // Authority
                builder.authority("api.service.example")
                // Append path
                builder.appendPath("generate-sample-urls")
                // Append Query
                builder.appendQueryParameter("groupId", groupId)

                val url = builder.build().toString()
                // The request carries an empty body; the group id travels only in the query
                // string.
                HTTPClientBase.post("generate_url", context,
                    url, "", networkOperationListener)
            }
        }
    }

    /**
     * Lets callers on any thread queue an enrollment with a known person id onto the service
     * thread.
     */
    fun postEnrollRequest(personId: String, newSampleIds: ArrayList<String>,
                          otherSampleIds: ArrayList<String>, imageType: String) {
        handler.post {
            sendEnrollRequest(personId, newSampleIds, otherSampleIds, imageType)
        }
    }

    /**
     * Sends a PATCH with the driver name and id. Only the status code is checked: 200 adds the
     * user image, and any other code removes it, whatever the body says.
     */
    fun updateDriver(driverId: String, driverName: String, imageType: String) {
        handler.post {
            val user = UpdateUser(driverName, driverId)
            val updateUser = Util.getObjectMapper().writeValueAsString(user)

            val networkOperationListener = object : NetworkOperationListener {

                override fun onResult(context: Context?, responseCode: Int, body: String?, query: String?) {
                    if (responseCode == 200) {
                        userImageInterface.addUserImage(driverId, imageType)
                    } else {
                        userImageInterface.removeUserImage(driverId)
                    }
                }

            }

            val builder = Uri.Builder()
            // Scheme
            builder.scheme("https")
            // Authority
            builder.authority("api.service.example")
            // Append path
            builder.appendPath("update-driver")

            val url = builder.build().toString()
            HTTPClientBase.sendRequest("update_user", context, "PATCH",
                url, updateUser, networkOperationListener)
        }
    }
}
