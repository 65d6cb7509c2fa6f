/*
 * Room data-access object for trip events, trip attributes, DVR requests, tiles, event videos,
 * push notifications, failed HTTP requests and file info. Most methods are abstract and generated
 * from their annotations. insertEvent and deleteEventVideo are written against the fields of
 * DallaDexDao_Impl, so they work only when the instance is that generated class. Several queries
 * left-join failed_http_request to hold back rows whose request is still in back-off.
 * RequestResultHandler.recordFailedRequest writes those back-off rows.
 */
package dalladex.lib;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;

import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

@Dao()
public abstract class DallaDexDao {

	// Works directly on the generated Room implementation
	public void insertEvent(Event event) {
		// The cast throws ClassCastException for any other subclass. The insert runs in a
		// transaction, and endTransaction in finally rolls it back if insert throws before
		// setTransactionSuccessful.
		DallaDexDao_Impl impl = (DallaDexDao_Impl) this;
		// This is the same guard Room's generated methods run before touching the database.
		impl.__db.assertNotSuspendingTransaction();
		impl.__db.beginTransaction();
		try {
			impl.__insertionAdapterOfEvent.insert(event);
			impl.__db.setTransactionSuccessful();
		} finally {
			impl.__db.endTransaction();
		}
	}

	/**
	 * Room matches each Event by its primary key.
	 */
	@Delete()
	public abstract void deleteEvents(Event[] event) throws SQLiteFullException;

	/**
	 * Returns only not-yet-uploaded 'trip' events of one trip, in event_index order. A call
	 * returns at most 2500, so callers repeat after marking rows uploaded.
	 */
	@Query("SELECT * FROM events WHERE trip_id = :tripId"
			+ "    AND  events.type = 'trip' "
			+ "   AND uploaded = 0 ORDER BY event_index LIMIT 2500")
	public abstract Event[] getUploadableTripEvents(String tripId) throws SQLiteFullException;

	/**
	 * The join condition uses only :requestId, so it is all or nothing. With no back-off row for
	 * requestId, up to 1000 independent events return. With one whose next attempt is 1000 and now
	 * 900, none return; at now 1100 they all qualify again.
	 */
	@Query("SELECT events.* FROM events LEFT JOIN failed_http_request ON failed_http_request.request_id " +
			"= :requestId WHERE (failed_http_request.request_id IS NULL OR failed_http_request." +
			"next_attempt_timestamp < :currentTimeInMillis)  " +
			"AND   events.type = 'independent' LIMIT 1000")
	public abstract Event[] getIndependentEvents(String requestId,long currentTimeInMillis) throws SQLiteFullException;

	@Query("SELECT * FROM trip_att WHERE trip_id = :tripId")
	public abstract TripAttribute[] getTripAttributes(String tripId) throws SQLiteFullException;

	/**
	 * Counts DVR requests whose status or acc upload status differ from the last uploaded values,
	 * skipping those whose notification_id is in back-off.
	 */
	@Query("SELECT COUNT(dvr_request.id) FROM dvr_request LEFT JOIN failed_http_request ON dvr_request" +
			".notification_id = failed_http_request.request_id"
			+ " WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < :timestamp)"
			+ " AND (status != last_uploaded_status OR acc_upload_status != last_acc_upload_status)")
	public abstract int countPendingDvrRequests(long timestamp) throws SQLiteFullException;

	/**
	 * The back-off key is 'tileUpdate_' joined with the tile id, so tile 42 uses 'tileUpdate_42'.
	 * At most 10 due tiles come back per call.
	 */
	@Query("SELECT tile_info.* FROM tile_info LEFT JOIN failed_http_request ON failed_http_request.request_id = 'tileUpdate_' || tile_info.tile_id WHERE " +
			"(failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < :currentTimeInMillis) AND tile_info.next_update_timestamp < :currentTimeInMillis LIMIT 10")
	public abstract List<LMTileInfo> getTilesDueForUpdate(long currentTimeInMillis) throws SQLiteFullException;

	@Query("DELETE FROM tile_info WHERE tile_id = :tileId")
	public abstract void deleteTile(int tileId) throws SQLiteFullException;


	/**
	 * Several rows can share a file_name, so distinct names are counted, not rows.
	 */
	@Query("SELECT COUNT(distinct(file_name)) FROM event_video "
			+ "WHERE event_video.video_generated = 0")
	public abstract int countPendingVideos() throws SQLiteFullException;

	/**
	 * A video qualifies when its retry time has passed and it is not generated. Its trip must also
	 * be missing or finished, or its file info must exist with streams ready. If stream_file_id is
	 * set, that file must be ready, plus the secondary one when present. Otherwise, for trips
	 * whose collage_mode is not '2', some ready file must end at or after the video's end. For
	 * mode '2', ready files of both stream_type '0' and '1' must do so. GROUP BY with LIMIT 1
	 * yields the count of the first ready file name, and 0 when none is ready.
	 */
	@Query("SELECT Count(*) " +
			" FROM   event_video " +
			"        LEFT JOIN trip " +
			"               ON trip.trip_id = event_video.trip_id " +
			" WHERE  event_video.next_attempt_timestamp < :currentMillis " +
			"        AND event_video.video_generated = 0 " +
			"        AND ( ( trip.finished IS NULL " +
			"                 OR trip.finished = 1 ) " +
			"               OR ( ((SELECT Count(*) FROM lm_file_info WHERE file_name = event_video.file_name LIMIT 1) > 0)" +
			   "AND (( event_video.stream_file_id IS NOT NULL " +
			"                      AND (SELECT Count(*) " +
			"                           FROM   recorded_files " +
			"                           WHERE  trip_id = event_video.trip_id " +
			"                                  AND file_id = event_video.stream_file_id " +
			"                                  AND ready = 1 " +
			"                                  AND (stream_file_id_secondary IS NULL " +
			"                                 OR ((SELECT Count(*) " +
			"                           FROM   recorded_files " +
			"                           WHERE  trip_id = event_video.trip_id " +
			"                                  AND file_id = event_video.stream_file_id_secondary " +
			"                                  AND ready = 1 LIMIT  1) > 0 ) ) " +
			"                         LIMIT  1) > 0 ) " +
			  "                           OR ( event_video.stream_file_id IS NULL " +
			"                                  AND ((SELECT Count(*)  " +
			" FROM   recorded_files WHERE  trip_id = event_video.trip_id " +
			" AND trip.collage_mode != '2' AND event_video.end_time <= end_ts" +
			" AND ready = 1) > 0" +
			"                                 OR (((SELECT Count(*)  " +
			" FROM   recorded_files " +
			" WHERE  trip_id = event_video.trip_id " +
			" AND trip.collage_mode = '2' AND stream_type = '0' AND event_video.end_time <= end_ts" +
			" AND ready = 1) > 0 )" +
			"                                AND ((SELECT Count(*)  " +
			" FROM   recorded_files  " +
			" WHERE  trip_id = event_video.trip_id " +
			" AND trip.collage_mode = '2' AND  stream_type = '1' AND event_video.end_time <= end_ts" +
			" AND ready = 1) > 0 )))))))" +
			"GROUP  BY event_video.file_name  " +
			"LIMIT  1 ")
	public abstract int countReadyVideos(long currentMillis) throws SQLiteFullException;

	/**
	 * REPLACE deletes any row with the same primary key and inserts this one.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	public abstract void insertEventVideo(EventVideo video) throws SQLiteFullException;

	/**
	 * Every row with this file_name is overwritten, including video_generated and
	 * video_delete_time.
	 */
	@Query("UPDATE event_video SET start_time = :startTime, end_time = :endTime, "
			+ "resolutionId = :resolutionId, bitrate = :bitrate, acc_file_name =:accFileName, "
			+ "stream_file_id = :streamFileId, video_generated =:videoGenerated, "
			+ "video_delete_time =:videoDeleteTime WHERE file_name = :eventFileName")
	public abstract void updateEventVideo(String accFileName, String streamFileId, String eventFileName,
	                               long startTime, long endTime, int resolutionId, long bitrate, boolean videoGenerated, long videoDeleteTime) throws SQLiteFullException;

	@Query("SELECT * FROM event_video WHERE trip_id = :tripId AND event_index = :eventIndex")
	public abstract List<EventVideo> getEventVideos(String tripId, int eventIndex) throws SQLiteFullException;

	/**
	 * Stores the retry counter and the time before which countReadyVideos skips this video.
	 */
	@Query("UPDATE event_video SET retry_count = :attemptCount, next_attempt_timestamp = :nextAttemptTimestamp "
			+ "WHERE file_name = :fileName")
	public abstract void updateEventRetry(String fileName, int attemptCount, long nextAttemptTimestamp) throws SQLiteFullException;

	@Query("UPDATE event_video SET stream_file_id = :streamFileId WHERE file_name = :eventFileName")
	public abstract void updateStreamFileId(String eventFileName,String streamFileId) throws SQLiteFullException;

	@Query("UPDATE event_video SET stream_file_id_secondary = :secondaryStreamFileId WHERE file_name = :eventFileName")
	public abstract void updateSecondaryStreamFileId(String eventFileName,String secondaryStreamFileId);

	// Deletes the video row by file name, then updates both recorded stream files of the trip
	public void deleteEventVideo(EventVideo eventVideo, Context applicationContext) throws SQLiteFullException {
		// The row delete commits in its own transaction before the recorded files are touched.
		String fileName = eventVideo.fileName;
		DallaDexDao_Impl impl = (DallaDexDao_Impl) this;
		impl.__db.assertNotSuspendingTransaction();
		SupportSQLiteStatement statement = impl.__preparedStmtOfDeleteEventVideo.acquire();
		if (fileName == null) {
			statement.bindNull(1);
		} else {
			statement.bindString(1, fileName);
		}
		impl.__db.beginTransaction();
		try {
			statement.executeUpdateDelete();
			impl.__db.setTransactionSuccessful();
		} finally {
			impl.__db.endTransaction();
			// The statement goes back to Room's shared pool in finally, so it is released even
			// when the delete throws.
			impl.__preparedStmtOfDeleteEventVideo.release(statement);
		}
		// These removals run outside the transaction; if one fails, the video row is already gone.
		RecordedFileDao recordedFileDao = AppDatabase.getRecordedFileAccessObj(applicationContext);
		recordedFileDao.removeFile(eventVideo.tripId, eventVideo.streamFileId);
		recordedFileDao.removeFile(eventVideo.tripId, eventVideo.streamFileIdSecondary);
	}

	/**
	 * Without a conflict strategy Room aborts, so a duplicate primary key throws instead of
	 * replacing.
	 */
	@Insert
	public abstract void insertDvrRequest(DVRRequest request) throws SQLiteFullException;

	@Query("UPDATE dvr_request SET last_uploaded_status =:lastUploadedStatus WHERE file_name = :eventFileName")
	public abstract void updateDvrLastUploadedStatus(int lastUploadedStatus, String eventFileName) throws SQLiteFullException;

	@Query("UPDATE dvr_request SET last_acc_upload_status =:lastAccUploadedStatus WHERE file_name = :eventFileName")
	public abstract void updateDvrLastAccUploadStatus(int lastAccUploadedStatus, String eventFileName) throws SQLiteFullException;

	@Query("SELECT * FROM dvr_request WHERE acc_file_name =:fileName")
	public abstract DVRRequest getDvrRequestByAccFile(String fileName) throws SQLiteFullException;

	/**
	 * A null cancelledReason writes NULL into cancelled_reason.
	 */
	@Query("UPDATE dvr_request SET status = :status, message=:message, internal_message = :internalMessage, cancelled_reason = :cancelledReason WHERE notification_id = :notificationId")
	public abstract void updateDvrStatus(String notificationId, int status, String message, String internalMessage,@Nullable Integer cancelledReason);

	@Query("SELECT * FROM dvr_request WHERE notification_id =:notificationId")
	public abstract DVRRequest getDvrRequest(String notificationId) throws SQLiteFullException;

	@Delete
	public abstract void deleteDvrRequest(DVRRequest request) throws SQLiteFullException;

	/**
	 * Returns null when no row exists; recordFailedRequest relies on this to decide whether to
	 * insert.
	 */
	@Query("SELECT * FROM failed_http_request WHERE request_id = :requestId")
	@Nullable
	public abstract FailedHTTPRequest getFailedRequest(String requestId) throws SQLiteFullException;

	/**
	 * Update only changes an existing row with the same primary key, so a missing row is left
	 * absent.
	 */
	@Update(onConflict = OnConflictStrategy.REPLACE)
	public abstract void updateFailedRequest(FailedHTTPRequest failedRequest) throws SQLiteFullException;


	@Insert(onConflict = OnConflictStrategy.REPLACE)
	public abstract void insertFailedRequest(FailedHTTPRequest failedRequest) throws SQLiteFullException;

	@Query("DELETE FROM failed_http_request WHERE request_id = :requestId")
	public abstract void deleteFailedRequest(String requestId) throws SQLiteFullException;


	/**
	 * A notification is pending when its status was never reported or changed since last reported,
	 * and its id is not in back-off.
	 */
	@Query("SELECT push_notification.* FROM push_notification "
			+ "LEFT JOIN failed_http_request ON push_notification.notification_id = "
			+ "failed_http_request.request_id WHERE (push_notification.last_updated_status "
			+ "IS NULL OR push_notification.status != push_notification.last_updated_status) "
			+ "AND (failed_http_request.request_id IS NULL OR "
			+ "failed_http_request.next_attempt_timestamp < :currentTimeStamp)")
	public abstract List<PushNotification> getPendingPushNotifications(long currentTimeStamp);

	@Query("UPDATE `push_notification` SET last_updated_status = :status WHERE notification_id = :notificationId")
	public abstract void updatePushLastStatus(String notificationId, String status);

	@Query("UPDATE `push_notification` SET status = :status, message = :message WHERE notification_id = :notificationId")
	public abstract void updatePushStatus(String notificationId, String status, String message);

	@Query("UPDATE `push_notification` SET reply_retry_count = :retryCount WHERE notification_id = :notificationId")
	public abstract void updatePushReplyRetryCount(String notificationId, int retryCount);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	public abstract void insertNotification(PushNotification notification);

	@Query("DELETE from `push_notification` WHERE notification_id = :notificationId")
	public abstract void deletePushNotification(String notificationId);

	/**
	 * Room expands the list into one placeholder per element.
	 */
	@Query("SELECT * FROM `push_notification` WHERE object = :requestObject AND status NOT IN (:terminalStates)")
	public abstract List<PushNotification> getPushNotificationsByObject(String requestObject,
	                                                       List<String> terminalStates);

	@Query("SELECT * FROM driver_language_code where deleted = 0")
	public abstract List<DriverLanguageCode> getActiveLanguageCodes();

	@Query("SELECT * FROM lm_file_info WHERE file_name = :fileName")
	public abstract LMFileInfo getFileInfo(String fileName) throws SQLiteFullException;

	/**
	 * Returns null when the trip has no attribute with that name.
	 */
	@Query("SELECT value FROM trip_att WHERE trip_id = :tripId AND name = :key")
	public abstract String getTripAttribute(String tripId, String key) throws SQLiteFullException;

}
