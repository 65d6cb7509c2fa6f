/*
 * Handles an archive request carried in a Bundle. For the "tripVideo" object it reads the trip id,
 * the notification id and an ISO start and end time. It then checks the recorded-file table for an
 * overlap with that window, and either inserts an EventVideo row and marks the push SUCCESS or
 * marks it UNAVAILABLE. handleRequest stores tripId, startTime and endTime in fields before
 * calling createEventVideo, which reads them back, so createEventVideo depends on that order.
 * createEventVideo looks up the trip's asset and fleet ids with raw Room queries and loads the
 * matching config for its retention period. It builds the row with an upload expiry and the
 * device's current time-zone offset.
 */
package dalladex.lib

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import java.util.TimeZone

class ArchiveRequestHandler(val context: Context, val args: Bundle) {

    /**
     * Set by handleRequest and read by createEventVideo; they stay null and 0 until a tripVideo
     * request is parsed.
     */
    var tripId: String? = null
    var startTime: Long = 0
    var endTime: Long = 0
    val logger = LMLogger.getInstance(context)
    var notificationId: String? = null
    fun handleRequest() {
        // Only the "tripVideo" object is handled; any other value, or a missing one, falls through
        // the when and does nothing.
        val addressStr = args!!.getString("object")
        when(addressStr) {
            "tripVideo" ->{
                try{
                    notificationId = args!!.getString("notificationId")
                    tripId = args.getString("tripId")
                    val startTimeStr = args.getString("startTimeUTC")
                    val endTimeStr = args.getString("endTimeUTC")
                    // This check only logs; control still continues to the parse and the overlap
                    // query below, and any exception they raise is caught further down.
                    if (tripId == null || startTimeStr == null || endTimeStr == null) {
                        logger.logMessage("ArchiveRequestHandler", "processArchiveRequest", "One of the required fields missing tripId=$tripId, startTime=$startTimeStr, endTime=$endTimeStr", 3)
                    }
                    startTime= DateUtils.parseIsoTime(startTimeStr)
                    endTime= DateUtils.parseIsoTime(endTimeStr)

                    // True when recorded DVR data for this trip overlaps the requested window;
                    // this alone picks between inserting a video row and reporting UNAVAILABLE.
                    val dvrHit = AppDatabase.getRecordedFileAccessObj(context).hasOverlap(tripId, startTime, endTime)
                    if(dvrHit){
                        logger.logMessage("ArchiveRequestHandler", "processArchiveRequest", "DVR data found, requesting archive with tripId=$tripId, startTime=$startTimeStr, endTime=$endTimeStr", 3)
                        // Insert a new record to the 'EventVideo' table.
                        val suffix = "_" +DateUtils.formatNowFileTimestamp()
                        val videoFileName = "archiveRequest_${notificationId}" + suffix + "_" +
                                DeviceUtils.getWallClockMillis()
                        val eventVideo = createEventVideo(
                            videoFileName + ".mp4",
                            "eventAcc_" + videoFileName + "_v5.bin"
                        )
                        AppDatabase.getDao(context).insertEventVideo(eventVideo)
                        // The status is set only after the insert returns, so a failed insert
                        // lands in the catch and reports UNAVAILABLE instead.
                        AppDatabase.getInstance(context).dao().updatePushStatus(notificationId, "SUCCESS",null)
                    }else{
                        logger.logMessage("ArchiveRequestHandler","handleArchiveRequest","DVR data for the request not available on device",2)
                        AppDatabase.getInstance(context).dao().updatePushStatus(notificationId, "UNAVAILABLE","Data not available in device")
                    }
                }catch (ex: Exception){
                    // Any exception in this branch ends here, not only a parse failure. The error is
                    // logged and the request is marked unavailable with the error message.
                    LMLogger.getInstance(context).logMessage("ArchiveRequestHandler","handleArchiveRequest","Failed to process the request: ${ex.message}",3)
                    // Nested so that a failing status update is logged here instead of escaping
                    // handleRequest.
                    try {
                        AppDatabase.getInstance(context).dao().updatePushStatus(notificationId, "UNAVAILABLE", ex.message ?: "Failed to process the request")
                    } catch (statusEx: Exception) {
                        LMLogger.getInstance(context).logMessage("ArchiveRequestHandler","handleArchiveRequest","Failed to update push status: ${statusEx.message}",3)
                    }
                }
            }
        }
    }

    /**
     * Builds the EventVideo for the window held in tripId, startTime and endTime; both lookups and
     * the config load run synchronously on the calling thread.
     */
    fun createEventVideo(videoFileName: String, metaFileName: String):EventVideo {

        var streams = "sideBySide"
        var correction = null
        var dvrCameraOffsets = null

        var tzNew = TimeZone.getDefault().id

        val currentTime = DeviceUtils.getWallClockMillis()
        // find the fleet_id and asset_id from tripId
        val tripDAO = AppDatabase.getTripDAO(context) as TripDaoImpl
        val assetTripId = tripId
        // A null tripId is bound as NULL, and trip_id = NULL matches no row in SQL, so assetId and
        // fleetId both come back null.
        val assetQuery = RoomSQLiteQuery.acquire("select trip.asset_id from trip where trip_id = ? limit 1", 1)
        if (assetTripId == null) {
            assetQuery.bindNull(1)
        } else {
            assetQuery.bindString(1, assetTripId)
        }
        tripDAO.database.assertNotSuspendingTransaction()
        val assetCursor: Cursor = query(tripDAO.database, assetQuery, false, null)
        // The finally closes the cursor and returns the query to Room's pool even if reading the
        // row throws.
        var assetId: String? = try {
            if (assetCursor.moveToFirst()) assetCursor.getString(0) else null
        } finally {
            assetCursor.close()
            assetQuery.release()
        }
        val fleetTripId = tripId
        val fleetQuery = RoomSQLiteQuery.acquire("select trip.fleet_id from trip where trip_id = ? limit 1", 1)
        if (fleetTripId == null) {
            fleetQuery.bindNull(1)
        } else {
            fleetQuery.bindString(1, fleetTripId)
        }
        tripDAO.database.assertNotSuspendingTransaction()
        val fleetCursor: Cursor = query(tripDAO.database, fleetQuery, false, null)
        var fleetId: String? = try {
            if (fleetCursor.moveToFirst()) fleetCursor.getString(0) else null
        } finally {
            fleetCursor.close()
            fleetQuery.release()
        }
        var config = ConfigLoader.loadConfig(context, fleetId, assetId)
        val retentionPeriod: Int = run {
            val adasParameters = config?.adasParameters
            // Falls back to 10 days when the config or its adasParameters is null.
            if (adasParameters == null) 10 else adasParameters.retentionPeriod
        }
        // Example: retention 10 gives 10 * 86,400,000 = 864,000,000 ms after currentTime; the
        // 1000L factor makes the product Long.
        val uploadExpiryAt = retentionPeriod * 24 * 60 * 60 * 1000L + currentTime
        var extractedTimeZone= TimeZone.getDefault().getOffset(currentTime)
        // Offset of the default zone at the current moment, DST included, in minutes, e.g.
        // 19,800,000 ms becomes 330; it is taken for now, not for the trip's startTime.
        val timeZoneOffsetMinutes = extractedTimeZone / 60000
        val eventVideo = EventVideo(
            tripId,
            videoFileName,
            metaFileName,
            null,
            startTime,
            endTime,
            1,
            DeviceUtils.estimateBitrateBps(1, 10, 10),
            correction ,
            1,
            timeZoneOffsetMinutes,
            true,
            uploadExpiryAt,
            1,
            DeviceUtils.getShortTimestamp(),
            DeviceUtils.uniqueLong(),
            dvrCameraOffsets,
            tzNew,
            streams,
            "road",
            null,
            VideoResolutionUtil.getFrameRate(0))
        return eventVideo

    }

}
