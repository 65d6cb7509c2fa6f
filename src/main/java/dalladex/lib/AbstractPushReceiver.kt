/*
 * Turns push-notification extras into on-device work. A receiver subclass hands an intent to
 * dispatchIntent, which posts a DispatchTask to the shared async handler. processNotification,
 * which outside code reaches through forwardProcessNotification, runs routeNotification; that
 * decrypts the payload if it is flagged and then switches on its "class" value. Many branches
 * store a PushNotification row with saveNotification and later mark it FINISHED and call
 * triggerNotificationReply on the DallaDex pending task. Upload and image requests become
 * DVRRequest rows: applyVideoConfig or applyImageConfig fill in the encoding fields, and
 * applySourceConfig reconciles them with the recorded Trip.
 */
package dalladex.lib

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.annotation.Nullable

import java.util.Objects
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

/**
 * Base class : broadcast receiver for push notifications
 */
abstract class AbstractPushReceiver : BroadcastReceiver() {

    /**
     * Does nothing when the intent or its extras are null. Otherwise it wraps the extras, this
     * receiver and the DallaDex into a DispatchTask and posts it, so processing leaves the
     * caller's thread. The post happens while holding the AsyncHandlers class monitor, so it is
     * serialized with any other code that locks the same class.
     */
    fun dispatchIntent(lm: DallaDex, intent: Intent?) {
        if (intent == null) {
            return
        }
        val data = intent.extras?.let { it } ?: return
        val task = DispatchTask(lm, this, data, 10)
        synchronized(AsyncHandlers::class.java) {
            AsyncHandlers.getAsyncHandler().post(task)
        }
    }

    /**
     * Runs routeNotification and logs a PushParseException instead of rethrowing it. Any other
     * exception thrown while routing still propagates to the caller. The raw bundle is logged
     * before any decryption.
     */
    private fun processNotification(dallaDex: DallaDex, data: Bundle) {
        val context= dallaDex.context
        LMLogger.getInstance(context).logMessage(TAG, "processNotification", "data=${data}", 2)
        try {
            routeNotification(dallaDex, data)
        } catch (pe: PushParseException) {
            LMLogger.getInstance(context).logError(TAG, "processNotification", "Push notification format invalid", 2, pe)
		}
    }

    /**
     * Picks the effective payload and dispatches on its "class" value. Everything after decryption
     * reads the decrypted bundle, so for encrypted pushes any keys outside the encrypted blob are
     * ignored. A missing class, an unknown class or several missing required keys throw
     * PushParseException, while some other invalid inputs are only logged and returned from.
     * metrics, fileSystem, driverState, remoteControl, archiveRequest and two stateUpdate objects
     * store the notification; uploadRequest, imageUploadRequest and livestream do not.
     */
    @Throws(PushParseException::class)
    fun routeNotification(dallaDex: DallaDex, data: Bundle) {
        val context = dallaDex.context
        // When isEncrypted is true, the iv and encrypted strings are decrypted and the result is
        // parsed as JSON into a new bundle. A StreamException or JSONException from either step
        // becomes a PushParseException with the original as its cause.
        val maybeDecrypted = if (data.getBoolean("isEncrypted", false)) {
            try {
                val decData = EncryptionUtils.decryptWithIv(data.getString("iv", null), data.getString("encrypted", null))
                val decBundle = JsonBundleConverter.jsonToBundle(decData)
                LMLogger.getInstance(context).logMessage(TAG, "tryProcessNotification", "decrypted=${decBundle}", 2)
                decBundle
            } catch (e: StreamException) {
                throw PushParseException("decrypting failed", e)
            } catch (e: JSONException) {
                throw PushParseException("decrypting failed", e)
            }
        } else {
            data
        }
        val clazz = maybeDecrypted.getString("class") ?: throw PushParseException("no class specified")
        // object and action may be null; the String?.equals comparisons below then return false
        // instead of throwing.
        val objectVal: String? = maybeDecrypted.getString("object")
        val action: String? = maybeDecrypted.getString("action")
        when (clazz) {
            "metrics", "fileSystem" -> saveNotification(context, maybeDecrypted)
            "uploadRequest" -> handleUploadRequest(dallaDex, maybeDecrypted)
            "imageUploadRequest" -> handleImageUpload(maybeDecrypted, context, dallaDex)
            "driverState" -> {
                // The notification is stored before the resetDriver checks, so it stays recorded
                // even when the missing-notificationId check returns early.
                saveNotification(context, maybeDecrypted)
                if(objectVal.equals("resetDriver")) {
                    val notificationId = maybeDecrypted.getString("notificationId", null)
                    if (notificationId == null) {
                        LMLogger.getInstance(context).logMessage(
                            TAG,
                            "handleDriverState",
                            "Invalid Request, no notificationId",
                            3
                        )
                        return
                    } else {
                        LMLogger.getInstance(context).logMessage(
                            TAG,
                            "handleDriverState",
                            "Received Push notification:$notificationId",
                            3
                        )
                    }
                    // matchDriverId may be null; it goes into RetryState together with the
                    // notificationId for resetDriverDetails.
                    var matchDriverId: String? = maybeDecrypted.getString("matchDriverId")
                    DriverDetailsUpdater.resetDriverDetails(context, RetryState(matchDriverId, notificationId))
                }
            }
            "remoteControl" -> {
                // notification is null when notificationId, class or object is empty; only the
                // endCurrentLog and fileUpload branches depend on it.
                val notification = saveNotification(context, maybeDecrypted)
                // The formatSDCard, reboot and healthEvents branches require this receiver to be a
                // PushReceiver. Otherwise the cast throws ClassCastException, which is not a
                // PushParseException and so is not caught in processNotification.
                if (objectVal.equals("formatSDCard")) {
                    (this as PushReceiver).cancelTerminalNotifications(context, "formatSDCard")
                } else if (objectVal.equals("reboot")) {
                    (this as PushReceiver).cancelTerminalNotifications(context, "reboot")
                } else if (objectVal.equals("healthEvents") && action.equals("forceDeviceEventUpload")) {
                    (this as PushReceiver).cancelTerminalNotifications(context, "healthEvents")
                } else if (objectVal.equals("logs") && action.equals("endCurrentLog")) {
                    // Ending the current log is acknowledged at once: the stored row is marked
                    // FINISHED with an empty message and a reply is triggered, with no other work
                    // done here.
                    if (notification != null) {
                        LMLogger.getInstance(context).logWriter.logMessage(TAG, "handleEndCurrentLog", notification.notificationId, true)
                        val dao = AppDatabase.getDao(context)
                        dao.updatePushStatus(notification.notificationId, "FINISHED", "")
                        dallaDex.pendingTask.triggerNotificationReply()
                    }
                } else if (objectVal.equals("dataUpload")) {
                    // dataUpload reads its own action key inside handleDataUploadSpeed, which also
                    // triggers the reply.
                    handleDataUploadSpeed(dallaDex, maybeDecrypted)
                } else if (!objectVal.equals("deleteData") && objectVal.equals("fileUpload") && notification != null) {
                    // Only fileUpload reaches this call. The block or unblock choice is taken from
                    // the stored notification's requestAction, not read again from the bundle.
                    handleFileUploadBlock(dallaDex, notification)
                }
            }
            "stateUpdate" -> {
                // Any object other than the ones listed is ignored silently, without storing the
                // notification.
                when (objectVal) {
                    "provisioningInfo", "assetConfiguration" -> {
                        saveNotification(context, maybeDecrypted)
                        // Both ids must be non-empty because they key the stored last-fetch date.
                        val fleetId = PrefsStore.getFleetId(context)
                        val assetId = PrefsStore.getAssetId(context)
                        if (DeviceUtils.isNullOrEmpty(fleetId) || DeviceUtils.isNullOrEmpty(assetId)) {
                            LMLogger.getInstance(context).logError(
                                "PushReciever",
                                "refreshConfig",
                                "Config fetch failed as fleetId " +
                                        "or assetId is null",
                                2,
                                null
                            )
                            return
                        }
                        // Example: a last fetch 10 hours ago gives 36,000,000 ms, which is not
                        // above 86,400,000, so ConfigFetchService starts. One 30 hours ago gives
                        // 108,000,000 ms, and the branch returns without fetching.
                        val lastFetch = PrefsStore.getKeyDate(context, fleetId, assetId)
                        //24 hours
                        val interval: Long = 86400L * 1000
                        // config is only fetched when the last fetch is at most 24 hours old
                        if (DeviceUtils.getWallClockMillis() - lastFetch > interval) {
                            return
                        }
                        ConfigFetchService.start(context)
                    }
                    "laneCalibrationOverride" -> if (DeviceUtils.isNullOrEmpty(maybeDecrypted.getString("notificationId"))) {
                        throw PushParseException("missing notificationId")
                    } else {
                        LMLogger.getInstance(context).logError("PushReciever", "handleLaneInfoUpdate", "This is not supported in SDK", 2, null)
                    }
                }
            }
            "livestream" -> {
                // Both ids are required for either action; the stop path passes only
                // streamRequestId to requestStopLiveStreaming.
                val notificationId = maybeDecrypted.getString("notificationId", null) ?: throw PushParseException("missing notificationId")
                val streamRequestId = maybeDecrypted.getString("streamRequestId") ?: throw PushParseException("missing liveStreamingRequestId")
                val liveStreamingHandler = LiveStreamStopHandler(context)
                // This local action shadows the one read above. Only the exact values start and
                // stop are accepted; anything else, including null, throws.
                val action = maybeDecrypted.getString("action")
                if ("start" == action) {
                    // Every field comes from the decrypted bundle with defaults. A missing
                    // streamName throws inside apply, before anything is inserted.
                    val liveStreamRequest = DVRRequest().apply {
                        requestType = "live_streaming"
                        this.notificationId = notificationId
                        liveStreamingRequestId = streamRequestId
                        liveStreamName = maybeDecrypted.getString("streamName") ?: throw PushParseException("null stream name")
                        resolutionId = VideoResolutionUtil.parseResolution(maybeDecrypted.getString("videoResolution", "640x360"))
                        extraInscription = maybeDecrypted.getString("extraInscription", "")
                        // metrics becomes 1 for any unitSystem other than metric, and 0 when it is
                        // metric or absent.
                        metrics = if (!maybeDecrypted.getString("unitSystem", "metric").equals("metric")) 1 else 0
                        timeZoneID = TimeZone.getDefault().id
                        // The offset, whether pushed or taken from the device zone at the current
                        // time, is divided by 60000. It is therefore read as milliseconds and
                        // stored as minutes: -28,800,000 becomes -480.
                        timeZoneOffset = maybeDecrypted.getInt("timeZoneOffset",
                                TimeZone.getDefault().getOffset(DeviceUtils.getWallClockMillis())) / 60000
                        videoQuality = maybeDecrypted.getInt("videoQuality", 10)
                        pictureInPictureType = maybeDecrypted.getString("videoTypeMainFrame", "road")
                        videoType = maybeDecrypted.getString("videoType", "road")
                        // The bitrate estimate reads resolutionId and videoQuality, so both must
                        // be assigned earlier in this apply block.
                        bitrate = DeviceUtils.estimateBitrateBps(resolutionId, videoQuality, 10)
                        // The maximum duration defaults to 600 and is widened to Long.
                        liveStreamingMaxDuration = maybeDecrypted.getInt("maxStreamDurationSeconds", 600).toLong()
                        extraInscription = maybeDecrypted.getString("extraInscription", null)
                        liveStreamAwsRegion = maybeDecrypted.getString("streamRegion",  "us-west-2")
                    }
                    val dao = AppDatabase.getDao(context)

                    // The request row is written before the stream starts, so the worker thread's
                    // status writes for this notificationId have a row to change.
                    dao.insertDvrRequest(liveStreamRequest)
                    val pendingTaskManager = dallaDex.pendingTask
                    val statusDao = AppDatabase.getDao(context)
                    val logger = LMLogger.getInstance(context)
                    val statusUpdaterName = "LiveStreamingStatusUpdater:${liveStreamRequest.liveStreamingRequestId}"
                    // The stream is started off the push thread; its outcome is stored and replied.
                    NamedThreadFactory.getInstance().newNamedThread({
                        try {
                            // A LiveStreamFailedException records CANCELLED with its message,
                            // internal message and reason. Any other exception is not caught here,
                            // so it skips both the status write and the reply.
                            DriverMonitor.startLiveStreaming(liveStreamRequest, null)
                            statusDao.updateDvrStatus(notificationId, DVRRequest.STREAMING, null, null, null)
                        } catch (e: LiveStreamFailedException) {
                            logger.logError(TAG, "startLiveStreaming", e.message, 3, e)
                            statusDao.updateDvrStatus(notificationId, DVRRequest.CANCELLED, e.message, e.internalMessage, e.reason)
                        }
                        // The reply is triggered after either status write, so it follows the
                        // stored outcome.
                        pendingTaskManager.triggerNotificationReply()
                    }, statusUpdaterName).start()
                } else if ("stop" == action) {
                    // Stopping uses the handler built above; no notification row is saved or
                    // updated on this path.
                    liveStreamingHandler.requestStopLiveStreaming(streamRequestId)
                } else {
                    throw PushParseException("unknown livestream action: $action")
                }
             }
            "archiveRequest" -> {
                // The notification is stored before ArchiveRequestHandler receives the whole
                // bundle.
                saveNotification(context, maybeDecrypted)
                val handler = ArchiveRequestHandler(context, maybeDecrypted)
                handler.handleRequest()
            }
            else -> throw PushParseException("unknown class:$clazz")
        }
    }

    /**
     * Applies a block or unblock on file uploads from a stored notification. unblock writes 0 to
     * fileUploadBlockedUntilTimestamp, block writes the parsed blockUntilTimestampUTC, and any
     * other requestAction changes nothing. Unless it throws, the method then marks the row
     * FINISHED and triggers a reply. A parse failure throws PushParseException before that point,
     * so the row keeps its stored status.
     */
    @Throws(PushParseException::class)
    fun handleFileUploadBlock(dallaDex: DallaDex, notification: PushNotification) {
        val context = dallaDex.context
        if (Objects.equals(notification.requestAction, "unblock")) {
            PrefsStore.putLong(context, "fileUploadBlockedUntilTimestamp", 0L)
            LMLogger.getInstance(context).logMessage("AbstractPushReceiver", "handleFileUploadBlockOrUnblockNotification", "Unblock FileUpload", 2)
        } else if (Objects.equals(notification.requestAction, "block")) {
            try {
                // requestData is the whole push bundle serialized by bundleToJSONString, so the
                // timestamp is read from the original push keys. A missing key, bad JSON or an
                // unparsable time all land in the catch below.
                val blockUntilStr = JSONObject(notification.requestData).getString("blockUntilTimestampUTC")
                val blockUntil = DateUtils.parseIsoTime(blockUntilStr)
                PrefsStore.putLong(context, "fileUploadBlockedUntilTimestamp", blockUntil)
                LMLogger.getInstance(context).logMessage("AbstractPushReceiver", "handleFileUploadBlockOrUnblockNotification", "Block FileUpload until: $blockUntilStr", 2)
            } catch (ex: Exception) {
                LMLogger.getInstance(context).logError("AbstractPushReceiver", "handleFileUploadBlockOrUnblockNotification", "parsing failed", 2, null)
                throw PushParseException("failed to parse json", ex)
            }
        }
        val dao = AppDatabase.getDao(context)
        dao.updatePushStatus(notification.notificationId, "FINISHED", "")
        dallaDex.pendingTask.triggerNotificationReply()
    }

    /**
     * Sets the low-transfer-speed preference from action, matched against enableLowTransferSpeed
     * and disableLowTransferSpeed ignoring case. A null, empty or other action is only logged,
     * with no preference change and no reply. For a valid action, the row is marked FINISHED with
     * the message of a freshly built PushNotification. A reply is triggered even when that object
     * cannot be built.
     */
    private fun handleDataUploadSpeed(dallaDex: DallaDex, maybeDecrypted: Bundle) {
        val context = dallaDex.context
        val action = maybeDecrypted.getString("action")
        if (DeviceUtils.isNullOrEmpty(action) || !(action.equals("enableLowTransferSpeed", ignoreCase = true) || action.equals("disableLowTransferSpeed", ignoreCase = true))) {
            LMLogger.getInstance(context).logError("AbstractPushReceiver", "handleDataUploadSpeed: ", "Request action should be => enable/disable Low transfer speed", 2, null)
        } else {
            LMLogger.getInstance(context).logMessage("AbstractPushReceiver", "handleDataUploadSpeed", "Received Notification For Enabling/Disabling Low Transfer Speed, action = $action", 3)
            if (action.equals("enableLowTransferSpeed", ignoreCase = true)) {
                PrefsStore.putBoolean(context, "enable_low_transfer_speed_through_push", true)
            } else {
                PrefsStore.putBoolean(context, "enable_low_transfer_speed_through_push", false)
            }
            // createNotification does not insert anything. The row was stored earlier by the
            // remoteControl branch, and this object only supplies its id and message.
            val notification = createNotification(context, maybeDecrypted)
            if (notification == null) {
                LMLogger.getInstance(context).logError("AbstractPushReceiver", "updatePushNotificationStatus: ", "Invalid notification", 2, null)
            } else {
                val dao = AppDatabase.getDao(context)
                dao.updatePushStatus(notification.notificationId, "FINISHED", notification.message)
            }
            dallaDex.pendingTask.triggerNotificationReply()
        }
    }

    /**
     * Builds an unsaved PushNotification with status ACKNOWLEDGED, or returns null when
     * notificationId, class or object is null or empty; action may be null. requestData keeps the
     * entire bundle as JSON text. The receive time is the wall clock at creation, so separate
     * calls for one push get different timestamps.
     */
    fun createNotification(context: Context, data: Bundle): PushNotification? {
        val notificationId = data.getString("notificationId")
        val clazz = data.getString("class")
        val subject = data.getString("object")
        val action = data.getString("action")
        if (DeviceUtils.isNullOrEmpty(notificationId) ||
                DeviceUtils.isNullOrEmpty(clazz) ||
                DeviceUtils.isNullOrEmpty(subject)) {
            return null
        }
        val status = "ACKNOWLEDGED"
        val requestData = bundleToJSONString(data, context)
        val receiveTs = DeviceUtils.getWallClockMillis()
        // The !! assertions hold because the emptiness check above has already returned on null.
        return PushNotification(notificationId!!, clazz!!, subject!!, action, status, requestData, receiveTs)
    }

    /**
     * Handles eventImage and timestampedImage requests; other objects, and a missing
     * notificationId, are only logged. Parsing builds a DVRRequest, and any exception turns it
     * into null. A non-null request is inserted with empty metaData. eventImage is then only
     * announced with sendDvrRequestAccepted, even when it is marked UNAVAILABLE. timestampedImage
     * is either replied to as unusable or handed to DvrRequestProcessor and event video
     * generation.
     */
    fun handleImageUpload(data: Bundle, context: Context, dallaDex: DallaDex) {
        val dao = AppDatabase.getDao(context)
        val subject = data.getString("object")

        if(Objects.equals(subject, "eventImage") || Objects.equals(subject, "timestampedImage")){
            val notificationId = data.getString("notificationId", null)
            if (notificationId == null) {
                LMLogger.getInstance(context).logMessage(
                        TAG,
                        "handleImageUploadRequest",
                        "Invalid uploadRequest, no notificationId",
                        3
                )
                return
            } else {
                LMLogger.getInstance(context).logMessage(
                        TAG,
                        "handleImageUploadRequest",
                        "Received Push notification:$notificationId",
                        3
                )
            }
            // run returns the block's last value, so this branch yields null for an empty tripId.
            // The apply branch below always yields the request.
            val request: DVRRequest? = if (Objects.equals(subject, "timestampedImage")) {
                try {
                    DVRRequest().run {
                        this.notificationId = data.getString("notificationId")
                        tripId = data.getString("tripId")
                        if (DeviceUtils.isNullOrEmpty(tripId)) {
                            LMLogger.getInstance(context).logError(TAG, "parseDVRImageRequest", "timestampedImage Upload request:${notificationId} invalid tripId", 3, null)
                            null
                        } else {
                            startTime = DateUtils.parseIsoTime(data.getString("captureTimestampUTC"))
                            // A timestamped image covers one second: a startTime of 5,000 gives an
                            // endTime of 6,000.
                            endTime = startTime + 1000L
                            // The name joins the notificationId, a formatted current timestamp,
                            // the requested resolution and quality, and the wall-clock millis.
                            // fileName gets .jpg, while the bare name goes to applyImageConfig for
                            // naming the secondary file.
                            val imageFileName = "dvrRequest_${notificationId}_${DateUtils.formatNowFileTimestamp()}_${data.getString("imageResolution", "640x360")}_${data.getInt("imageQuality", 10)}_${DeviceUtils.getWallClockMillis()}"
                            fileName = imageFileName + ".jpg"
                            accFileName = null
                            requestType = "dvr_image"
                            // applyImageConfig runs before the trip lookup so that
                            // applySourceConfig can read videoType and pictureInPictureType.
                            // applySourceConfig then recomputes resolutionId, capped by the trip.
                            applyImageConfig(context, this, data, imageFileName)
                            val tripVideoResolution = data.getString("imageResolution", "640x360")
                            // A missing trip marks the request UNAVAILABLE; it is still inserted
                            // below, and the timestampedImage path then only sends a reply.
                            val trip = AppDatabase.getTripDAO(context).getTrip(tripId)
                            if (trip == null) {
                                status = DVRRequest.UNAVAILABLE
                                message = "trip data not found in device, might be deleted"
                            } else if (applySourceConfig(context, trip, this, data, imageFileName, tripVideoResolution)) {
                                s3AccFilename = null
                            }
                            this
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LMLogger.getInstance(context).logError(TAG, "parseDVRImageRequest", "Invalid DVRImageRequest: error while parsing:" + e.message, 3, null)
                    null
                }
            } else {
                try {
                    DVRRequest().apply {
                        this.notificationId = data.getString("notificationId")
                        val imageFileName = "imageRequest_${notificationId}_${DateUtils.formatNowFileTimestamp()}_${data.getString("imageResolution", "640x360")}_${data.getInt("imageQuality", 10)}_${DeviceUtils.getWallClockMillis()}"
                        fileName = imageFileName + ".jpg"
                        requestType = "image"
                        // eventImage uses the current trip id from ConfigSingleton rather than a
                        // pushed tripId; without a matching trip the request is UNAVAILABLE.
                        tripId = ConfigSingleton.getInstance().tripId
                        applyImageConfig(context, this, data, imageFileName)
                        val tripVideoResolution = data.getString("imageResolution", "640x360")
                        val trip = AppDatabase.getTripDAO(context).getTrip(tripId)
                        if (trip == null) {
                            status = DVRRequest.UNAVAILABLE
                            message = "Capture failed as trip isn't running"
                        } else if (applySourceConfig(context, trip, this, data, imageFileName, tripVideoResolution)) {
                            s3AccFilename = null
                            accFileName = null
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LMLogger.getInstance(context).logError(TAG, "parseImageRequest", "Invalid imageUploadRequest: error while parsing:" + e.message, 3, null)
                    null
                }
            }
            // metaData is reset to empty before insertion for both image kinds.
            request?.apply {
                metaData = ""
                dao.insertDvrRequest(this)
                if (Objects.equals(subject, "eventImage")) {
                    LMLogger.getInstance(context).logMessage(
                            TAG,
                            "handleImageUploadRequest",
                            "UploadRequest noted:$request",
                            3
                    )
                    BroadcastSender.sendDvrRequestAccepted(context, fileName)
                } else if (Objects.equals(subject, "timestampedImage")) {
                    // UNAVAILABLE or CANCELLED requests are stored but only trigger a reply. The
                    // others are announced, processed with the true flag and followed by event
                    // video generation.
                    if (status == DVRRequest.UNAVAILABLE || status == DVRRequest.CANCELLED) {
                        LMLogger.getInstance(context).logMessage(
                                TAG,
                                "handleImageUploadRequest",
                                "ignoring request with status: ${status}, message: $message",
                                2
                        )
                        dallaDex.pendingTask.triggerNotificationReply()
                    } else {
                        BroadcastSender.sendDvrRequestAccepted(context, fileName)
                        DvrRequestProcessor.handleDvrRequest(context, this, true)
                        dallaDex.pendingTask.triggerEventVideoGeneration()
                    }
                }
            }?: run {
                LMLogger.getInstance(context).logError(
                        TAG,
                        "handleImageUploadRequest",
                        "Not processing upload request:$notificationId",
                        3,
                        null
                )
            }
        } else {
            LMLogger.getInstance(context).logError(
                    TAG,
                    "handleImageUploadRequest",
                    "Unknown uploadRequest:$subject",
                    3,
                    null
            )
        }
    }

    /**
     * Dispatches uploadRequest by object. tripVideo and eventVideo become DVRRequest rows,
     * localFile starts FileUploadOnDemandService with the whole bundle as extras, database goes to
     * UploadDBService, and anything else is logged. Only the video branches require a
     * notificationId. A video request that parses is always inserted. UNAVAILABLE or CANCELLED
     * ones then only trigger a reply; the others are broadcast as accepted, handed to
     * DvrRequestProcessor and followed by event video generation.
     */
    private fun handleUploadRequest(dallaDex: DallaDex, data: Bundle) {
        val context = dallaDex.context
        val dao = AppDatabase.getDao(context)
        val subject = data.getString("object")

        if(Objects.equals(subject, "tripVideo") || Objects.equals(subject, "eventVideo")){
            val notificationId = data.getString("notificationId", null)
            if (notificationId == null) {
                LMLogger.getInstance(context).logMessage(
                    TAG,
                    "handleUploadRequest",
                    "Invalid uploadRequest, no notificationId",
                    3
                )
                return
            } else {
                LMLogger.getInstance(context).logMessage(
                    TAG,
                    "handleUploadRequest",
                    "Received Push notification:$notificationId",
                    3
                )
            }
            val request: DVRRequest? = if (Objects.equals(subject, "eventVideo")) {
                try {
                    DVRRequest().run {
                        this.notificationId = data.getString("notificationId")
                        tripId = data.getString("tripId")
                        if (DeviceUtils.isNullOrEmpty(tripId)) {
                            LMLogger.getInstance(context).logError(TAG, "parseEventVideoRequest", "EventVideo Upload request:${notificationId} invalid tripId", 3, null)
                            null
                        } else {
                            // -1 serves as the missing marker, so an eventIndex of -1 is rejected
                            // like an absent one.
                            val eventIndex = data.getInt("eventIndex", -1)
                            if (eventIndex == -1) {
                                LMLogger.getInstance(context).logError(TAG, "parseEventVideoRequest", "EventVideo Upload request:${notificationId} invalid eventIndex", 3, null)
                                null
                            } else {
                                // The name parts are the notificationId, eventIndex, a formatted
                                // current timestamp, the requested resolution and quality, and the
                                // wall-clock millis. The acc name adds an eventAcc_ prefix and a
                                // _v5.bin suffix.
                                val fileName = "edvrRequest_${notificationId}" +
                                    "_${eventIndex}" +
                                    "_${DateUtils.formatNowFileTimestamp()}" +
                                    "_${data.getString("videoResolution", "640x360")}" +
                                    "_${data.getInt("videoQuality", 10)}" +
                                    "_${DeviceUtils.getWallClockMillis()}"
                                val accFileName = "eventAcc_" + fileName + "_v5.bin"
                                this.eventIndex = eventIndex;
                                this.fileName = fileName + ".mp4"
                                this.accFileName = accFileName
                                requestType = "video"
                                // Only the first stored event video for this trip and index is
                                // used. Its start and end times are set before applyVideoConfig
                                // because the size estimate uses endTime minus startTime.
                                val eventVideoList = AppDatabase.getDao(context).getEventVideos(tripId, eventIndex)
                                // Without event data, the request still gets video config.
                                // UNAVAILABLE is set afterwards and so overrides any status from
                                // applyVideoConfig, and the request is stored and replied to
                                // rather than dropped.
                                if (eventVideoList.isEmpty() || eventVideoList[0] == null) {
                                    applyVideoConfig(context, this, data, fileName)
                                    LMLogger.getInstance(context).logError(TAG, "parseEventVideoRequest", "EventVideo Upload request:${notificationId}: event data unavailable", 3, null)
                                    message = "event info not found, might be deleted"
                                    status = DVRRequest.UNAVAILABLE
                                    this
                                } else {
                                    val eventVideo = eventVideoList[0]!!
                                    this.startTime = eventVideo.startTime
                                    this.endTime = eventVideo.endTime
                                    applyVideoConfig(context, this, data, fileName)
                                    // extraInscription from the stored event is set after
                                    // applyVideoConfig, so it replaces the pushed value.
                                    this.extraInscription = eventVideo.extraInscription
                                    this
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LMLogger.getInstance(context).logError(TAG, "parseEventVideoRequest", "Invalid EventVideoUploadRequest: error while parsing:" + e.message, 3, null)
                    null
                }
            } else {
                try {
                    DVRRequest().run {
                        this.notificationId = data.getString("notificationId")
                        tripId = data.getString("tripId")
                        // enableTimelapse is read before the tripId check because it selects the
                        // file-name scheme below and shortens the duration used in
                        // applyVideoConfig.
                        isTimelapse = data.getBoolean("enableTimelapse", false);
                        if (DeviceUtils.isNullOrEmpty(tripId)) {
                            LMLogger.getInstance(context).logError(TAG, "parseTripVideoRequest", "EventVideo Upload request:${notificationId} invalid tripId", 3, null)
                            null
                        } else {
                            // Start and end come straight from the push; their difference drives
                            // the size check in applyVideoConfig.
                            startTime = DateUtils.parseIsoTime(data.getString("startTimeUTC"))
                            endTime = DateUtils.parseIsoTime(data.getString("endTimeUTC"))
                            val tripVideoFileName = if( !isTimelapse ){
                               "dvrRequest_${notificationId}_${DateUtils.formatNowFileTimestamp()}_${data.getString("videoResolution", "640x360")}_${data.getInt("videoQuality", 10)}_${DeviceUtils.getWallClockMillis()}"
                            }else{
                                val interval = data.getInt("timelapseCaptureInterval", 5);
                                // The display interval may arrive as a double or an int. getDouble
                                // gives the -1.0 marker when the key is absent or not a double,
                                // and getInt is then tried with -2 as its own missing value.
                                val displayIntervalD = data.getDouble("timelapseDisplayInterval", -1.0);
                                val displayInterval = if(displayIntervalD==-1.0) data.getInt("timelapseDisplayInterval",-2).toDouble() else displayIntervalD;
                                //default is 5s
                                timelapseCaptureInterval = if(interval > 0) interval else 5
                                //default is 0.5
                                timelapseDisplayInterval = when {
                                    // Values at or below zero, including the -2 marker, become
                                    // 0.5, and values above 10 become 10.0. So 0.25 stays 0.25 and
                                    // shows as 25 in the file name after multiplying by 100, while
                                    // 12 becomes 10.0 and shows as 1000.
                                    displayInterval <= 0 -> 0.5
                                    displayInterval > 10 -> 10.0
                                    else -> displayInterval
                                }
                                "timeLapseRequest_${notificationId}_${DateUtils.formatNowFileTimestamp()}_${data.getString("videoResolution","640x360")}_${data.getInt("videoQuality", 10)}_${timelapseCaptureInterval}_${(timelapseDisplayInterval*100).toInt()}_${DeviceUtils.getWallClockMillis()}"
                            }
                            // The acc name wraps the same base name with an eventAcc_ prefix and a
                            // _v5.bin suffix.
                            val tripVideoAccFileName = "eventAcc_" + tripVideoFileName  + "_v5.bin"
                            fileName = tripVideoFileName + ".mp4"
                            accFileName = tripVideoAccFileName
                            requestType = "video"
                            // applyVideoConfig gets the name without .mp4 so that a separate
                            // driver-camera file can be named from it.
                            applyVideoConfig(context, this, data, tripVideoFileName)
                            this
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LMLogger.getInstance(context).logError(TAG, "parseTripVideoRequest", "Invalid TripVideoRequest: error while parsing:" + e.message, 3, null)
                    null
                }
            }
            request?.apply {
                metaData = ""
                dao.insertDvrRequest(this)
                LMLogger.getInstance(context).logMessage(
                    TAG,
                    "handleUploadRequest",
                    "UploadRequest noted:$request",
                    3
                )
                // Requests marked UNAVAILABLE or CANCELLED during parsing are kept in the database
                // but are not processed.
                if (status == DVRRequest.UNAVAILABLE || status == DVRRequest.CANCELLED) {
                    LMLogger.getInstance(context).logMessage(
                        TAG,
                        "handleUploadRequest",
                        "ignoring request with status: ${status}, message: $message",
                        2
                    )
                    dallaDex.pendingTask.triggerNotificationReply()
                } else {
                    BroadcastSender.sendDvrRequestAccepted(context, fileName)
                    DvrRequestProcessor.handleDvrRequest(context, this, true)
                    dallaDex.pendingTask.triggerEventVideoGeneration()
                }
            } ?: run {
                LMLogger.getInstance(context).logError(
                    TAG,
                    "handleUploadRequest",
                    "Not processing upload request:$notificationId",
                    3,
                    null
                )
            }
        } else if (Objects.equals(subject, "localFile")) {
            val startIntent = FileUploadOnDemandService.START_FLAGS
            // The whole push bundle is copied into the service intent, so the service sees the
            // same keys, including a notificationId that is not checked here.
            val uploadOnDemandServiceIntent = Intent(context, FileUploadOnDemandService::class.java)
            uploadOnDemandServiceIntent.putExtras(data)
            context.startService(uploadOnDemandServiceIntent)
        } else if (Objects.equals(subject, "database")) {
            // UploadDBService receives the bundle unchanged.
            UploadDBService.start(context, data)
        } else {
            LMLogger.getInstance(context).logError(
                TAG,
                "handleUploadRequest",
                "Unknown uploadRequest:$subject",
                3,
                null
            )
        }
    }
    /**
     * Reconciles a request with the recorded trip. It builds dated S3 names from fileName and
     * accFileName, adjusts videoType to what the trip can supply, prepares any separate secondary
     * file, and caps resolutionId at the trip's recorded resolution. It returns false, with status
     * UNAVAILABLE, only when driver video is requested from a single-source trip, leaving
     * resolutionId and the secondary fields untouched. fileName, requestType, videoType and
     * pictureInPictureType must be set before the call.
     */
    fun applySourceConfig(context: Context, trip: Trip, request: DVRRequest, data: Bundle, fileName: String, tripVideoResolution: String): Boolean {
        val dvrResolutionIdPrimary = trip.getDvrResolutionIdPrimary()
        val dvrResolutionIdSecondary = trip.getDvrResolutionIdSecondary()
        // The string is imageResolution for image callers and videoResolution for video callers.
        val resolutionId = VideoResolutionUtil.parseResolution(tripVideoResolution)
        //add s3 file prefix.
        request.s3FileName = DeviceUtils.buildDatedPath(request.fileName, trip.fleetId, trip.driverId)
        request.s3AccFilename = DeviceUtils.buildDatedPath(request.accFileName, trip.fleetId, trip.driverId)
        // A single-source trip rewrites every type except driver to road. A multi-source trip in
        // collage mode 1 is forced to pictureInPicture, whatever was requested.
        if(trip.sourceCount == 1){
            if(request.videoType.equals("driver")){
                request.status = DVRRequest.UNAVAILABLE
                request.message = "no driver video recorded for this trip"
                return false
            }else{
                request.videoType = "road";
            }
        }else{
            if(trip.collageMode == 1){
                request.videoType = "pictureInPicture"
            }
        }
        if(request.videoType.equals("sideBySide")){
            synchronized(DeviceUtils::class.java) {
                val deviceConfig = DeviceUtils.sink
            }
        }
        // separate is served as a road primary plus a secondary driver-camera file. Its settings
        // come from the video or image driver-camera keys, depending on requestType.
        if (request.videoType.equals("separate")) {
            request.videoType = "road"
            val driverCamVideoResolution: String
            val driverCamVideoQuality: Int
            val isImageRequest: Boolean
            if (request.requestType.equals("video")) {
                isImageRequest = false
                driverCamVideoResolution = data.getString("driverCameraVideoResolution", "640x360")
                driverCamVideoQuality = data.getInt("driverCameraVideoQuality", 10)
            } else {
                isImageRequest = true
                driverCamVideoResolution = data.getString("driverCameraImageResolution", "640x360")
                driverCamVideoQuality = data.getInt("driverCameraImageQuality", 10)
            }
            request.secondaryFileName = "${fileName}_secondary"
            if (isImageRequest) {
                request.secondaryFileName += ".jpg"
            } else {
                request.secondaryFileName += ".mp4"
            }
            request.secondaryS3FileName = DeviceUtils.buildDatedPath(request.secondaryFileName, trip.fleetId, trip.driverId);
            val driverCamVideoResolutionId = VideoResolutionUtil.parseResolution(driverCamVideoResolution);
            // The secondary resolution is capped at the trip's secondary: a requested id of 3 on a
            // trip recorded at 2 gives 2.
            request.secondaryFileResolutionId = driverCamVideoResolutionId.coerceAtMost(trip.getDvrResolutionIdSecondary());
            request.secondaryFileVideoQuality = driverCamVideoQuality;
            // Recorder frame rates map to ids: 30 gives 2, 15 gives 1, and any other rate gives 0.
            // The bitrate then uses the rate VideoResolutionUtil returns for that id.
            request.secondaryFileFrameRateId = when (trip.recorderFrameRateSecondary) {
                30 -> { 2 }
                15 -> { 1 }
                else -> { 0 }
            }
            request.secondaryFileBitrate = DeviceUtils.estimateBitrateBps(request.secondaryFileResolutionId!!, request.secondaryFileVideoQuality, VideoResolutionUtil.getFrameRate(request.secondaryFileFrameRateId));
        }
        // cap the requested resolution at what the trip recorded
        if(request.videoType.equals("road") || request.videoType.equals("pictureInPicture") && request.pictureInPictureType.equals("road")){
            request.resolutionId = resolutionId.coerceAtMost(dvrResolutionIdPrimary);
        }else{
            request.resolutionId = resolutionId.coerceAtMost(dvrResolutionIdSecondary);
        }
        return true;
    }

    /**
     * Fills video encoding fields from the bundle and reconciles them with the trip through
     * applySourceConfig. It then estimates the output size and cancels requests over the limit. If
     * the trip is missing (status UNAVAILABLE) or applySourceConfig fails, it returns before
     * assigning frameRateId and bitrate. tripId, startTime, endTime, isTimelapse and
     * timelapseCaptureInterval must already be set, because the lookup and the estimate read them.
     */
    fun applyVideoConfig(context: Context, request : DVRRequest, data: Bundle, fileName: String) {
        val tripVideoResolution = data.getString("videoResolution","640x360")
        request.apply {
            extraInscription = data.getString("extraInscription", "")
            metrics = if (!data.getString("unitSystem", "metric").equals("metric")) 1 else 0
            timeZoneID = TimeZone.getDefault().id
            timeZoneOffset = data.getInt("timeZoneOffset",
                    TimeZone.getDefault().getOffset(DeviceUtils.getWallClockMillis())) / 60000
            videoQuality = data.getInt("videoQuality", 10)
            //dvr specific keys take precedence over the generic ones.
            pictureInPictureType = data.getString("dvrVideoTypeMainFrame", data.getString("videoTypeMainFrame", "road"))
            // videoType defaults to sideBySide when neither key is present.
            videoType = data.getString("dvrVideoType", data.getString("videoType", "sideBySide"))
        }
        val trip = AppDatabase.getTripDAO(context).getTrip(request.tripId)
        if(trip == null){
            request.status = DVRRequest.UNAVAILABLE
            request.message = "trip data not found in device, might be deleted"
            return
        }else{
            if(!applySourceConfig(context, trip, request, data, fileName, tripVideoResolution)){
                return
            }
        }
        request.frameRateId = when (trip.recorderFrameRate) {
            30 -> { 2 }
            15 -> { 1 }
            else -> { 0 }
        }
        request.bitrate = DeviceUtils.estimateBitrateBps(request.resolutionId, request.videoQuality, VideoResolutionUtil.getFrameRate(request.frameRateId));
        val originalBitrate = request.bitrate;
        // The duration is truncated to whole seconds: 90,500 ms gives 90.
        var dvrDurationSeconds = (request.endTime - request.startTime)/1000L;
        var finalBitrate = DeviceUtils.computeBitrate(originalBitrate, trip.sourceCount, request.videoType, 0, request.isTimelapse);
        if(request.isTimelapse){
            // For timelapse, the duration is divided by ten times the capture interval: 600 s with
            // interval 5 gives 600 / 50 = 12.
            dvrDurationSeconds /= request.timelapseCaptureInterval * 10L
        }
        // Size is in bits. 2,000,000 bps over 900 s gives 1,800,000,000, which is above
        // 1,677,721,600, so the request is CANCELLED. The same rate passes for up to 838 s.
        val fileSize: Long = finalBitrate * dvrDurationSeconds;
        //200MB limit, expressed in bits.
        if (fileSize > 1677721600L) {
            request.message = "File size exceeds max limit of 200MB"
            request.status = DVRRequest.CANCELLED
        }
        LMLogger.getInstance(context).logMessage("AbstractPushReceiver", "parseVideoConfig",
                "estimating primary final file size to be:${fileSize}" +
                        ", dvrDuration: $dvrDurationSeconds" +
                        ", finalBitrate: $finalBitrate, videoType: ${request.videoType}" +
                        ", resolutionId: ${request.resolutionId}" +
                        ", videoQuality: ${request.videoQuality}" +
                        ", isTimelapse: ${request.isTimelapse}" +
                        ", final status: ${request.status}", 2);
        // The secondary check reuses the primary duration and relies on secondaryFileBitrate
        // having been set by the separate branch of applySourceConfig.
        if(request.secondaryFileName != null && fileSize <= 1677721600L){
            //estimate secondary file size if available and primary is within limit.
            finalBitrate = DeviceUtils.computeBitrate(request.secondaryFileBitrate!!, trip.sourceCount, request.videoType, 0, request.isTimelapse);
            val secondaryFileSize: Long = finalBitrate * dvrDurationSeconds;
            if (secondaryFileSize > 1677721600L) {
                request.message = "Secondary file size exceeds max limit of 200MB"
                request.status = DVRRequest.CANCELLED
            }
            LMLogger.getInstance(context).logMessage("AbstractPushReceiver", "parseVideoConfig",
                    "estimating secondary final file size to be:${secondaryFileSize}" +
                            ", dvrDuration: $dvrDurationSeconds" +
                            ", secondaryFileBitrate: $finalBitrate" +
                            ", videoType: ${request.videoType}" +
                            ", resolutionId: ${request.secondaryFileResolutionId}" +
                            ", videoQuality: ${request.secondaryFileVideoQuality}" +
                            ", isTimelapse: ${request.isTimelapse}" +
                            ", final status: ${request.status}", 2);
        }
    }

    /**
     * Sets image capture fields from the bundle. Resolution and quality come from imageResolution
     * and imageQuality, the main frame and type from imageTypeMainFrame and imageType, with
     * sideBySide as the type default. For separate, it also names a _secondary.jpg file and sets
     * that file's resolution and quality from the driver-camera image keys. It never reads the
     * trip; callers follow it with applySourceConfig, which may override resolutionId and the
     * secondary fields.
     */
    fun applyImageConfig(context: Context, request : DVRRequest, data: Bundle, fileName: String) {
        val tripImageResolution = data.getString("imageResolution","640x360")
        val tripImageQuality = data.getInt("imageQuality", 10)
        request.apply {
            extraInscription = data.getString("extraInscription", "")
            metrics = if (!data.getString("unitSystem", "metric").equals("metric")) 1 else 0
            timeZoneID = TimeZone.getDefault().id
            timeZoneOffset = data.getInt("timeZoneOffset",
                    TimeZone.getDefault().getOffset(DeviceUtils.getWallClockMillis())) / 60000
            resolutionId = VideoResolutionUtil.parseResolution(tripImageResolution)
            videoQuality = tripImageQuality
            pictureInPictureType = data.getString("imageTypeMainFrame", "road")
            videoType = data.getString("imageType", "sideBySide")
        }
        if (request.videoType.equals("separate")) {
            request.secondaryFileName = "${fileName}_secondary.jpg"
            val driverCamImageResolution = data.getString("driverCameraImageResolution", "640x360")
            val driverCamImageQuality = data.getInt("driverCameraImageQuality", 10)
            request.secondaryFileResolutionId = VideoResolutionUtil.parseResolution(driverCamImageResolution)
            request.secondaryFileVideoQuality = driverCamImageQuality
        }
    }

    /**
     * Builds the notification with createNotification, inserts it through the DAO and returns it.
     * It returns null, inserting nothing, when notificationId, class or object is missing.
     */
    @Nullable
    fun saveNotification(context: Context, data: Bundle): PushNotification? {
        val notification = createNotification(context, data)
        if (notification == null) {
            LMLogger.getInstance(context).logError("AbstractPushReceiver", "insertPushNotification: ", "Invalid notification", 2, null)
            return null
        }
        notification.toString()
        val dao = AppDatabase.getDao(context)
        dao.insertNotification(notification)
        return notification
    }

    /**
     * Serializes each bundle entry with JSONObject.wrap. A key whose put throws JSONException is
     * logged and skipped, so the remaining keys are still written. Values that wrap turns into
     * null are left out, because put with a null value removes the key.
     */
    private fun bundleToJSONString(bundle: Bundle, context: Context): String {
        val json = JSONObject()
        val keys = bundle.keySet()
        for (key in keys) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)))
            } catch (e: JSONException) {
                LMLogger.getInstance(context).logError("AbstractPushReceiver", "bundleToJSONString", "Error in parsing push bundle", 2, e)
            }
        }
        return json.toString()
    }


    companion object {
        /**
         * Used as the logger tag by most log calls in the class.
         */
        private const val TAG = "AbstractPushReceiver"

        @JvmStatic
        fun forwardProcessNotification(d: AbstractPushReceiver, dallaDex:DallaDex, intent: Bundle) {
            d.processNotification(dallaDex, intent)
        }
    }

    /**
     * Signals malformed or incomplete push data. routeNotification and handleFileUploadBlock throw
     * it, and processNotification catches it.
     */
    class PushParseException : Exception {
        constructor(message: String, cause: Exception) : super(message, cause)
        constructor(message: String) : super(message)
    }

}
