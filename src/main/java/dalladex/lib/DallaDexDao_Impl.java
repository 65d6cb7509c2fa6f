/*
 * Maps entity objects to SQLite rows and back for events, trip attributes, event videos, DVR
 * requests, failed HTTP requests, push notifications, tiles, driver language codes and Wi-Fi
 * access points. The constructor builds one adapter per entity operation and one shared statement
 * per fixed UPDATE or DELETE. Writes go through insert, handle or execute, and reads go through
 * query plus a read* method that turns the cursor's current row into an entity. Several reads LEFT
 * JOIN failed_http_request so that rows whose request is still waiting for its next attempt time
 * are left out until that time passes.
 */
package dalladex.lib;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of DallaDexDao. Besides the declared queries it holds the adapters and
 * shared statements that other classes run directly (events, event videos, DVR requests, tiles,
 * driver language codes and Wi-Fi access points). Every write runs in its own transaction and
 * every shared statement is released in a finally block.
 */
public final class DallaDexDao_Impl extends DallaDexDao {
  /**
   * execute, insert, handle and query all run against this instance. Each of them first asserts
   * that the caller is not inside a suspending transaction.
   */
  public final RoomDatabase database;

  /**
   * The same database as {@link #database}, under the names some callers use.
   */
  public final RoomDatabase db;

  public final RoomDatabase __db;

  /**
   * Uses INSERT OR IGNORE. An event whose key already exists is silently skipped, so the stored
   * row keeps its old values, including uploaded.
   */
  public final EntityInsertionAdapter<Event> __insertionAdapterOfEvent;

  /**
   * Matches on event_id alone, so only that field of each passed Event matters.
   */
  public final EntityDeletionOrUpdateAdapter<Event> eventDeletionAdapter;

  /**
   * Uses INSERT OR REPLACE. A new row that clashes on a unique key deletes the stored row first,
   * so every column is taken from the new entity.
   */
  public final EntityInsertionAdapter<EventVideo> eventVideoInsertionAdapter;

  /**
   * Uses INSERT OR ABORT. A clashing row makes the insert throw, and the transaction in insert()
   * then rolls back instead of overwriting.
   */
  public final EntityInsertionAdapter<DVRRequest> dvrRequestInsertionAdapter;

  /**
   * Deletes by the integer id alone. A DVRRequest still at id 0 matches nothing unless a row with
   * id 0 exists.
   */
  public final EntityDeletionOrUpdateAdapter<DVRRequest> dvrRequestDeletionAdapter;

  /**
   * Uses INSERT OR REPLACE, so inserting a request_id that is already tracked overwrites its
   * attempt count and timestamps rather than adding to them.
   */
  public final EntityInsertionAdapter<FailedHTTPRequest> failedRequestInsertionAdapter;

  /**
   * Sets request_id to the value it is matched by, so the key never changes. A request_id with no
   * row updates nothing and inserts nothing.
   */
  public final EntityDeletionOrUpdateAdapter<FailedHTTPRequest> failedRequestUpdateAdapter;

  /**
   * Uses INSERT OR REPLACE. Re-inserting a known tile replaces its bounds, file paths, timestamps
   * and version in one step.
   */
  public final EntityInsertionAdapter<LMTileInfo> tileInfoInsertionAdapter;

  /**
   * Uses INSERT OR REPLACE. A re-insert also clears the soft-delete flag whenever the new entity
   * has deleted set to false.
   */
  public final EntityInsertionAdapter<DriverLanguageCode> driverLanguageInsertAdapter;

  /**
   * Uses INSERT OR REPLACE, so saving an access point again overwrites its stored password, net_id
   * and deleted flag.
   */
  public final EntityInsertionAdapter<WIFIAccessPoint> accessPointInsertAdapter;

  /**
   * Uses INSERT OR REPLACE. A notification inserted again replaces its status, reply data and
   * counters.
   */
  public final EntityInsertionAdapter<PushNotification> pushNotificationInsertionAdapter;

  /**
   * Binds the tile id.
   */
  public final SharedSQLiteStatement deleteTileStatement;

  /**
   * Binds start time, end time, resolution, bitrate, accessory file name, stream file id,
   * generated flag, delete time, then the event file name to match on.
   */
  public final SharedSQLiteStatement updateEventVideoStatement;

  /**
   * Binds the attempt count, the next attempt time, then the file name. The attempt count goes
   * into the retry_count column.
   */
  public final SharedSQLiteStatement updateEventRetryStatement;

  /**
   * Binds the stream file id, then the event file name. Every row with that file name is updated.
   */
  public final SharedSQLiteStatement updateStreamFileIdStatement;

  /**
   * Binds the secondary stream file id, then the event file name.
   */
  public final SharedSQLiteStatement updateSecondaryStreamFileIdStatement;

  /**
   * Binds the file name.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteEventVideo;

  /**
   * Binds the file name; marks the video generated.
   */
  public final SharedSQLiteStatement updateVideoGeneratedStatement;

  /**
   * Binds the file name (1), then the delete time (2).
   */
  public final SharedSQLiteStatement updateVideoDeleteTimeStatement;

  /**
   * Binds the status, then the file name. Every DVR row sharing that file name gets the same
   * status.
   */
  public final SharedSQLiteStatement updateDvrLastUploadedStatusStatement;

  /**
   * Binds the accessory status, then the file name.
   */
  public final SharedSQLiteStatement updateDvrLastAccUploadStatusStatement;

  /**
   * Binds status, message, internal message, cancelled reason (null allowed), then the
   * notification id.
   */
  public final SharedSQLiteStatement updateDvrStatusStatement;

  /**
   * Binds retry count, message, status, primary file status, secondary file status, accessory
   * upload status, then the request's file name.
   */
  public final SharedSQLiteStatement updateUploadStatusStatement;

  /**
   * Binds the last uploaded status, then the live streaming request id.
   */
  public final SharedSQLiteStatement uploadedStatusStatement;

  /**
   * Binds the last accessory upload status, then the live streaming request id.
   */
  public final SharedSQLiteStatement accUploadedStatusStatement;

  /**
   * Binds the request id. Deleting it clears any retry hold that other queries apply through their
   * LEFT JOIN.
   */
  public final SharedSQLiteStatement deleteFailedRequestStatement;

  /**
   * Binds the status, then the notification id. Once last_updated_status equals status,
   * getPendingPushNotifications stops returning the row.
   */
  public final SharedSQLiteStatement updatePushLastStatusStatement;

  /**
   * Binds the status, the message, then the notification id.
   */
  public final SharedSQLiteStatement updatePushStatusStatement;

  /**
   * Binds the retry count, then the notification id.
   */
  public final SharedSQLiteStatement updatePushReplyRetryCountStatement;

  /**
   * Binds the notification id.
   */
  public final SharedSQLiteStatement deletePushNotificationStatement;

  /**
   * Binds the trip id, then the event id; marks that event uploaded.
   */
  public final SharedSQLiteStatement linkEventToRequestStatement;

  /**
   * Binds the update time, fleet id and driver id; marks the language code deleted.
   */
  public final SharedSQLiteStatement deleteDriverLanguageStatement;

  /**
   * Binds the SSID; marks the access point deleted.
   */
  public final SharedSQLiteStatement removeAccessPointStatement;

  /**
   * The three database fields hold the same instance. The adapters and statements only keep their
   * SQL here and are run later through the helpers below.
   */
  public DallaDexDao_Impl(RoomDatabase __db) {
    this.database = __db;
    this.db = __db;
    this.__db = __db;
    this.__insertionAdapterOfEvent = new EntityInsertionAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // The column order here must match the bind indexes 1 to 11 below. Adding a column means
        // changing both the list and the placeholder count.
        return "INSERT OR IGNORE INTO `events` (`event_id`,`name`,`value`,`device_id`,`timestamp`,`trip_id`,`event_index`,`type`,`is_public`,`priority`,`uploaded`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
    // String and other object columns go through bindNullable so that a null field stores SQL
    // NULL. Primitive fields are bound directly.
    bindNullable(stmt, 1, value.eventId);
    bindNullable(stmt, 2, value.name);
    bindNullable(stmt, 3, value.value);
    bindNullable(stmt, 4, value.deviceId);
    stmt.bindLong(5, value.timestamp);
    bindNullable(stmt, 6, value.tripId);
    stmt.bindLong(7, value.index);
    bindNullable(stmt, 8, value.type);
    // Booleans are stored as 1 or 0. readEvent turns any nonzero value back into true.
    stmt.bindLong(9, value.isPublic ? 1 : 0);
    stmt.bindLong(10, value.priority);
    stmt.bindLong(11, value.uploaded ? 1 : 0);
      }
    };
    this.eventDeletionAdapter = new EntityDeletionOrUpdateAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `events` WHERE `event_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        bindNullable(stmt, 1, value.eventId);
      }
    };
    this.eventVideoInsertionAdapter = new EntityInsertionAdapter<EventVideo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `event_video` (`row_id`,`file_name`,`acc_file_name`,`trip_id`,`stream_file_id`,`start_time`,`end_time`,`resolutionId`,`bitrate`,`extra_inscription`,`metrics`,`time_zone_offset`,`time_zone_id`,`retry_count`,`next_attempt_timestamp`,`event_index`,`video_generated`,`video_delete_time`,`media_category`,`meta_data`,`timelapse_capture_interval`,`timelapse_display_interval`,`type`,`picture_in_picture_type`,`stream_file_id_secondary`,`frame_rate`,`generation_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventVideo value) {
    // rowId is bound as is. Under OR REPLACE, an existing row_id means the stored row is replaced.
    stmt.bindLong(1, value.rowId);
    bindNullable(stmt, 2, value.fileName);
    bindNullable(stmt, 3, value.accFileName);
    bindNullable(stmt, 4, value.tripId);
    bindNullable(stmt, 5, value.streamFileId);
    stmt.bindLong(6, value.startTime);
    stmt.bindLong(7, value.endTime);
    stmt.bindLong(8, value.resolutionId);
    stmt.bindLong(9, value.bitrate);
    bindNullable(stmt, 10, value.extraInscription);
    stmt.bindLong(11, value.metrics);
    stmt.bindLong(12, value.timeZoneOffset);
    bindNullable(stmt, 13, value.timeZoneID);
    // The attempt count field is stored in the retry_count column. readEventVideo reads it back
    // into the same field.
    stmt.bindLong(14, value.mp4AttemptCount);
    stmt.bindLong(15, value.nextAttemptTimestamp);
    stmt.bindLong(16, value.eventIndex);
    stmt.bindLong(17, value.videoGenerated ? 1 : 0);
    stmt.bindLong(18, value.videoDeleteTime);
    stmt.bindLong(19, value.mediaCategory);
    bindNullable(stmt, 20, value.metaData);
    stmt.bindLong(21, value.timelapseCaptureInterval);
    // The display interval is fractional, so it is stored with bindDouble, while the capture
    // interval above is an integer.
    stmt.bindDouble(22, value.timelapseDisplayInterval);
    bindNullable(stmt, 23, value.type);
    bindNullable(stmt, 24, value.pictureInPictureType);
    bindNullable(stmt, 25, value.streamFileIdSecondary);
    stmt.bindLong(26, value.frameRate);
    bindNullable(stmt, 27, value.generationType);
      }
    };
    this.dvrRequestInsertionAdapter = new EntityInsertionAdapter<DVRRequest>(__db) {
      @Override
      public String createQuery() {
        // nullif maps an id of 0 to NULL, so SQLite assigns the next AUTOINCREMENT id.
        return "INSERT OR ABORT INTO `dvr_request` (`id`,`notification_id`,`trip_id`,`file_name`,`s3_file_name`,`file_path`,`acc_file_name`,`acc_file_path`,`acc_s3_file_name`,`start_time`,`end_time`,`resolutionId`,`bitrate`,`extra_inscription`,`metrics`,`time_zone_offset`,`time_zone_id`,`message`,`internal_message`,`status`,`cancelled_reason`,`last_uploaded_status`,`acc_upload_status`,`last_acc_upload_status`,`meta_data`,`event_index`,`video_quality`,`is_timelapse`,`timelapse_capture_interval`,`timelapse_display_interval`,`video_type`,`picture_in_picture_type`,`retry_count`,`request_type`,`timestamp`,`secondary_file_name`,`secondary_s3_file_name`,`primary_file_status`,`secondary_file_status`,`secondary_file_resolutionId`,`secondary_file_bitrate`,`secondary_file_video_quality`,`live_streaming_max_duration`,`live_streaming_request_id`,`live_stream_name`,`live_stream_aws_region`,`frame_rate_id`,`secondary_file_frame_rate_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DVRRequest value) {
    // An id of 0 becomes NULL and receives a generated id. Any other id is inserted as given and
    // aborts on a clash.
    stmt.bindLong(1, value.id);
    bindNullable(stmt, 2, value.notificationId);
    bindNullable(stmt, 3, value.tripId);
    bindNullable(stmt, 4, value.fileName);
    bindNullable(stmt, 5, value.s3FileName);
    bindNullable(stmt, 6, value.filePath);
    bindNullable(stmt, 7, value.accFileName);
    bindNullable(stmt, 8, value.accFilePath);
    bindNullable(stmt, 9, value.s3AccFilename);
    stmt.bindLong(10, value.startTime);
    stmt.bindLong(11, value.endTime);
    stmt.bindLong(12, value.resolutionId);
    stmt.bindLong(13, value.bitrate);
    bindNullable(stmt, 14, value.extraInscription);
    stmt.bindLong(15, value.metrics);
    stmt.bindLong(16, value.timeZoneOffset);
    bindNullable(stmt, 17, value.timeZoneID);
    bindNullable(stmt, 18, value.message);
    bindNullable(stmt, 19, value.internalMessage);
    stmt.bindLong(20, value.status);
    // The nullable Integer is widened to Long to use the Long overload. null stays SQL NULL, and
    // readDVRRequest checks isNull to restore null.
    bindNullable(stmt, 21, value.cancelledReason == null ? null : (long) value.cancelledReason);
    stmt.bindLong(22, value.last_uploaded_status);
    stmt.bindLong(23, value.accUploadStatus);
    stmt.bindLong(24, value.lastAccUploadedStatus);
    bindNullable(stmt, 25, value.metaData);
    // Same null-preserving widening as cancelled_reason. A missing event index is stored as NULL,
    // not 0.
    bindNullable(stmt, 26, value.eventIndex == null ? null : (long) value.eventIndex);
    stmt.bindLong(27, value.videoQuality);
    stmt.bindLong(28, value.isTimelapse ? 1 : 0);
    stmt.bindLong(29, value.timelapseCaptureInterval);
    stmt.bindDouble(30, value.timelapseDisplayInterval);
    bindNullable(stmt, 31, value.videoType);
    bindNullable(stmt, 32, value.pictureInPictureType);
    stmt.bindLong(33, value.retryCount);
    bindNullable(stmt, 34, value.requestType);
    stmt.bindLong(35, value.timestamp);
    bindNullable(stmt, 36, value.secondaryFileName);
    bindNullable(stmt, 37, value.secondaryS3FileName);
    stmt.bindLong(38, value.primaryFileStatus);
    stmt.bindLong(39, value.secondaryFileStatus);
    stmt.bindLong(40, value.secondaryFileResolutionId);
    stmt.bindLong(41, value.secondaryFileBitrate);
    stmt.bindLong(42, value.secondaryFileVideoQuality);
    stmt.bindLong(43, value.liveStreamingMaxDuration);
    bindNullable(stmt, 44, value.liveStreamingRequestId);
    bindNullable(stmt, 45, value.liveStreamName);
    bindNullable(stmt, 46, value.liveStreamAwsRegion);
    stmt.bindLong(47, value.frameRateId);
    stmt.bindLong(48, value.secondaryFileFrameRateId);
      }
    };
    this.dvrRequestDeletionAdapter = new EntityDeletionOrUpdateAdapter<DVRRequest>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `dvr_request` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DVRRequest value) {
        // Only the id is bound. The other 47 columns play no part in deletion.
        stmt.bindLong(1, value.id);
      }
    };
    this.failedRequestInsertionAdapter = new EntityInsertionAdapter<FailedHTTPRequest>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `failed_http_request` (`request_id`,`last_attempt_timestamp`,`next_attempt_timestamp`,`attempt_count`,`last_attempt_response_code`,`drop_request`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FailedHTTPRequest value) {
    bindNullable(stmt, 1, value.requestId);
    stmt.bindLong(2, value.lastAttemptTimestamp);
    stmt.bindLong(3, value.nextAttemptTimestamp);
    stmt.bindLong(4, value.attemptCount);
    stmt.bindLong(5, value.lastAttemptResponseCode);
    stmt.bindLong(6, value.dropRequest ? 1 : 0);
      }
    };
    this.failedRequestUpdateAdapter = new EntityDeletionOrUpdateAdapter<FailedHTTPRequest>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE would delete another row if the new values clashed on a unique key.
        // Because request_id is rewritten to itself, that does not happen through the key.
        return "UPDATE OR REPLACE `failed_http_request` SET `request_id` = ?,`last_attempt_timestamp` = ?,`next_attempt_timestamp` = ?,`attempt_count` = ?,`last_attempt_response_code` = ?,`drop_request` = ? WHERE `request_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FailedHTTPRequest value) {
    bindNullable(stmt, 1, value.requestId);
    stmt.bindLong(2, value.lastAttemptTimestamp);
    stmt.bindLong(3, value.nextAttemptTimestamp);
    stmt.bindLong(4, value.attemptCount);
    stmt.bindLong(5, value.lastAttemptResponseCode);
    stmt.bindLong(6, value.dropRequest ? 1 : 0);
        // The WHERE clause takes the same requestId as the SET clause, so the adapter can only
        // update the row for that id.
        bindNullable(stmt, 7, value.requestId);
      }
    };
    this.tileInfoInsertionAdapter = new EntityInsertionAdapter<LMTileInfo>(__db) {
      @Override
      public String createQuery() {
        // The bounds are doubles in degrees (lat_min, lon_min, lat_max, lon_max). readLMTileInfo
        // passes them back to the LMTileInfo constructor in that order.
        return "INSERT OR REPLACE INTO `tile_info` (`tile_id`,`lat_min`,`lon_min`,`lat_max`,`lon_max`,`file_path`,`overrides_file_path`,`download_timestamp`,`last_update_timestamp`,`next_update_timestamp`,`version`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LMTileInfo value) {
    stmt.bindLong(1, value.tileId);
    stmt.bindDouble(2, value.latMin);
    stmt.bindDouble(3, value.lonMin);
    stmt.bindDouble(4, value.latMax);
    stmt.bindDouble(5, value.lonMax);
    bindNullable(stmt, 6, value.filePath);
    bindNullable(stmt, 7, value.overridesFilePath);
    stmt.bindLong(8, value.downloadTimestamp);
    stmt.bindLong(9, value.lastUpdateTimestamp);
    stmt.bindLong(10, value.nextUpdateTimestamp);
    stmt.bindLong(11, value.version);
      }
    };
    this.driverLanguageInsertAdapter = new EntityInsertionAdapter<DriverLanguageCode>(__db) {
      @Override
      public String createQuery() {
        // The deleted flag and its timestamp are written with the row.
        // deleteDriverLanguageStatement later flips the flag instead of removing the row.
        return "INSERT OR REPLACE INTO `driver_language_code` (`fleet_id`,`driver_id`,`language_code`,`deleted`,`driver_language_updated_timestamp`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DriverLanguageCode value) {
    bindNullable(stmt, 1, value.fleetId);
    bindNullable(stmt, 2, value.driverId);
    bindNullable(stmt, 3, value.languageCode);
    stmt.bindLong(4, value.deleted ? 1 : 0);
    stmt.bindLong(5, value.driverLanguageUpdatedTimestamp);
      }
    };
    this.accessPointInsertAdapter = new EntityInsertionAdapter<WIFIAccessPoint>(__db) {
      @Override
      public String createQuery() {
        // The deleted flag lets removeAccessPointStatement soft-delete a row by SSID while keeping
        // it stored.
        return "INSERT OR REPLACE INTO `wifi_access_points` (`ssid`,`password`,`timestamp`,`net_id`,`deleted`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WIFIAccessPoint value) {
    bindNullable(stmt, 1, value.SSID);
    bindNullable(stmt, 2, value.password);
    stmt.bindLong(3, value.timestamp);
    stmt.bindLong(4, value.netId);
    stmt.bindLong(5, value.deleted ? 1 : 0);
      }
    };
    this.pushNotificationInsertionAdapter = new EntityInsertionAdapter<PushNotification>(__db) {
      @Override
      public String createQuery() {
        // The column names class and object map to the requestClass and requestObject fields, both
        // here and in readPushNotification.
        return "INSERT OR REPLACE INTO `push_notification` (`notification_id`,`class`,`object`,`request_action`,`status`,`message`,`request_data`,`reply_data`,`reply_retry_count`,`last_updated_status`,`time_stamp`,`num_of_attempts`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushNotification value) {
    bindNullable(stmt, 1, value.notificationId);
    bindNullable(stmt, 2, value.requestClass);
    bindNullable(stmt, 3, value.requestObject);
    bindNullable(stmt, 4, value.requestAction);
    bindNullable(stmt, 5, value.status);
    bindNullable(stmt, 6, value.message);
    bindNullable(stmt, 7, value.requestData);
    bindNullable(stmt, 8, value.replyData);
    stmt.bindLong(9, value.replyRetryCount);
    bindNullable(stmt, 10, value.lastUpdatedStatus);
    stmt.bindLong(11, value.timeStamp);
    stmt.bindLong(12, value.numOfAttempts);
      }
    };
    // Each call wraps a fixed SQL string. Placeholders are filled by position through execute, in
    // the order the method passes its arguments.
    this.deleteTileStatement = statement(__db, "DELETE FROM tile_info WHERE tile_id = ?");
    this.updateEventVideoStatement = statement(__db, "UPDATE event_video SET start_time = ?, end_time = ?, resolutionId = ?, bitrate = ?, acc_file_name = ?, stream_file_id = ?, video_generated = ?, video_delete_time = ? WHERE file_name = ?");
    this.updateEventRetryStatement = statement(__db, "UPDATE event_video SET retry_count = ?, next_attempt_timestamp = ? WHERE file_name = ?");
    this.updateStreamFileIdStatement = statement(__db, "UPDATE event_video SET stream_file_id = ? WHERE file_name = ?");
    this.updateSecondaryStreamFileIdStatement = statement(__db, "UPDATE event_video SET stream_file_id_secondary = ? WHERE file_name = ?");
    this.__preparedStmtOfDeleteEventVideo = statement(__db, "DELETE FROM event_video WHERE file_name = ?");
    this.updateVideoGeneratedStatement = statement(__db, "UPDATE event_video SET video_generated = 1 WHERE file_name = ?");
    // The numbered parameters ?1 and ?2 let WHERE use the first bound value while SET uses the
    // second.
    this.updateVideoDeleteTimeStatement = statement(__db, "UPDATE event_video SET video_delete_time = ?2 WHERE file_name = ?1");
    this.updateDvrLastUploadedStatusStatement = statement(__db, "UPDATE dvr_request SET last_uploaded_status = ? WHERE file_name = ?");
    this.updateDvrLastAccUploadStatusStatement = statement(__db, "UPDATE dvr_request SET last_acc_upload_status = ? WHERE file_name = ?");
    // Matches on notification_id, unlike the two status statements above, which match on
    // file_name.
    this.updateDvrStatusStatement = statement(__db, "UPDATE dvr_request SET status = ?, message = ?, internal_message = ?, cancelled_reason = ? WHERE notification_id = ?");
    this.updateUploadStatusStatement = statement(__db, "UPDATE dvr_request SET retry_count = ?, message = ?, status = ?, primary_file_status = ?, secondary_file_status = ?, acc_upload_status = ? WHERE file_name = ?");
    this.uploadedStatusStatement = statement(__db, "UPDATE dvr_request SET last_uploaded_status = ? WHERE live_streaming_request_id = ?");
    this.accUploadedStatusStatement = statement(__db, "UPDATE dvr_request SET last_acc_upload_status = ? WHERE live_streaming_request_id = ?");
    this.deleteFailedRequestStatement = statement(__db, "DELETE FROM failed_http_request WHERE request_id = ?");
    this.updatePushLastStatusStatement = statement(__db, "UPDATE `push_notification` SET last_updated_status = ? WHERE notification_id = ?");
    this.updatePushStatusStatement = statement(__db, "UPDATE `push_notification` SET status = ?, message = ? WHERE notification_id = ?");
    this.updatePushReplyRetryCountStatement = statement(__db, "UPDATE `push_notification` SET reply_retry_count = ? WHERE notification_id = ?");
    this.deletePushNotificationStatement = statement(__db, "DELETE from `push_notification` WHERE notification_id = ?");
    // Both trip_id and event_id must match, so an event id shared across trips is marked uploaded
    // only in the named trip.
    this.linkEventToRequestStatement = statement(__db, "UPDATE events SET uploaded = 1 WHERE trip_id = ? AND event_id = ?");
    this.deleteDriverLanguageStatement = statement(__db, "UPDATE driver_language_code SET deleted = 1, driver_language_updated_timestamp = ? WHERE fleet_id = ? AND driver_id = ?");
    this.removeAccessPointStatement = statement(__db, "UPDATE wifi_access_points SET deleted = 1 WHERE ssid = ?");
  }

  /**
   * One anonymous subclass per SQL string stands in for a separate SharedSQLiteStatement class per
   * statement.
   */
  private static SharedSQLiteStatement statement(RoomDatabase database, final String sql) {
    return new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return sql;
      }
    };
  }

  /**
   * Routes null to bindNull, because the SQLite bind-string call does not accept null.
   */
  static void bindNullable(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Used for nullable Integer fields widened to Long. Unboxing a null Long into bindLong would
   * throw NullPointerException.
   */
  static void bindNullable(SupportSQLiteProgram stmt, int index, Long value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  /**
   * Binds each argument by its type (null, String, Boolean, Double or other Number) and runs the
   * statement in its own transaction.
   */
  private int execute(SharedSQLiteStatement shared, Object... args) {
    // Bound positions are 1-based and follow the order of args. For example,
    // updateEventRetry("a.mp4", 3, 5000L) binds retry_count = 3, next_attempt_timestamp = 5000 and
    // file_name = 'a.mp4'. Integer, Long and Short all fall through to bindLong, and Boolean true
    // becomes 1.
    database.assertNotSuspendingTransaction();
    // Taken before binding and returned in the finally block, so the shared statement goes back to
    // its holder even when the update throws.
    final SupportSQLiteStatement stmt = shared.acquire();
    for (int i = 0; i < args.length; i++) {
      Object arg = args[i];
      if (arg == null) {
        stmt.bindNull(i + 1);
      } else if (arg instanceof String) {
        stmt.bindString(i + 1, (String) arg);
      } else if (arg instanceof Boolean) {
        stmt.bindLong(i + 1, ((Boolean) arg) ? 1 : 0);
      } else if (arg instanceof Double || arg instanceof Float) {
        stmt.bindDouble(i + 1, ((Number) arg).doubleValue());
      } else {
        stmt.bindLong(i + 1, ((Number) arg).longValue());
      }
    }
    // The transaction starts only after binding. A failed bind throws before any transaction is
    // open.
    database.beginTransaction();
    try {
      // Returns the number of rows changed. Every caller in this class discards it, so a file name
      // or id that matches nothing passes silently.
      int result = stmt.executeUpdateDelete();
      // Reached only if the update returned. If it throws, endTransaction runs without this mark
      // and the change is rolled back.
      database.setTransactionSuccessful();
      return result;
    } finally {
      database.endTransaction();
      // Released after the transaction ends, so the next caller gets the statement only once this
      // write is settled.
      shared.release(stmt);
    }
  }

  /**
   * One entity per transaction. A constraint failure, such as the OR ABORT case for DVR requests,
   * propagates and leaves nothing written.
   */
  private <T> void insert(EntityInsertionAdapter<T> adapter, T entity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      adapter.insert(entity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Runs whichever DELETE or UPDATE the adapter holds for a single entity, inside its own
   * transaction.
   */
  private <T> void handle(EntityDeletionOrUpdateAdapter<T> adapter, T entity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      adapter.handle(entity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * false asks Room not to copy the result into memory, and null passes no cancellation signal.
   * The caller owns the returned cursor and must close it.
   */
  private Cursor query(RoomSQLiteQuery statement) {
    database.assertNotSuspendingTransaction();
    return DBUtil.query(database, statement, false, null);
  }

  /**
   * Reads column 0 of the first row, or returns 0 when the query gives no row. A grouped query
   * with no groups therefore counts as 0.
   */
  private int queryInt(RoomSQLiteQuery statement) {
    final Cursor cursor = query(statement);
    try {
      return cursor.moveToFirst() ? cursor.getInt(0) : 0;
    } finally {
      cursor.close();
      statement.release();
    }
  }

  /**
   * Looks up every column by name on each call. A query that omits any of these columns throws
   * IllegalArgumentException instead of filling a default.
   */
  public static Event readEvent(Cursor cursor) {
    Event item = new Event();
    // getString yields null for a NULL cell, so a stored NULL reaches the entity unchanged.
    item.eventId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "event_id"));
    item.name = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name"));
    item.value = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "value"));
    item.deviceId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "device_id"));
    item.timestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "timestamp"));
    item.tripId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "trip_id"));
    item.index = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "event_index"));
    item.type = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "type"));
    item.isPublic = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "is_public")) != 0;
    item.priority = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "priority"));
    item.uploaded = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "uploaded")) != 0;
    return item;
  }

  /**
   * The constructor takes trip_id, name, count, value and type in that order. uploaded and
   * timestamp are set afterwards.
   */
  public static TripAttribute readTripAttribute(Cursor cursor) {
    TripAttribute item = new TripAttribute(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "trip_id")), cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name")), cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "count")), cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "value")), cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "type")));
    item.uploaded = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "uploaded")) != 0;
    item.timestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "timestamp"));
    return item;
  }

  /**
   * tile id and the four bounds go through the constructor. Paths, timestamps and version are
   * assigned after it.
   */
  public static LMTileInfo readLMTileInfo(Cursor cursor) {
    LMTileInfo item = new LMTileInfo(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "tile_id")), cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "lat_min")), cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "lon_min")), cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "lat_max")), cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "lon_max")));
    item.filePath = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "file_path"));
    item.overridesFilePath = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "overrides_file_path"));
    item.downloadTimestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "download_timestamp"));
    item.lastUpdateTimestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "last_update_timestamp"));
    item.nextUpdateTimestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "next_update_timestamp"));
    item.version = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "version"));
    return item;
  }

  public static EventVideo readEventVideo(Cursor cursor) {
    EventVideo item = new EventVideo();
    item.rowId = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "row_id"));
    item.fileName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "file_name"));
    item.accFileName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "acc_file_name"));
    item.tripId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "trip_id"));
    item.streamFileId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "stream_file_id"));
    item.startTime = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "start_time"));
    item.endTime = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "end_time"));
    item.resolutionId = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "resolutionId"));
    item.bitrate = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "bitrate"));
    item.extraInscription = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "extra_inscription"));
    item.metrics = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "metrics"));
    item.timeZoneOffset = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "time_zone_offset"));
    item.timeZoneID = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "time_zone_id"));
    // Reads retry_count into the attempt count field, mirroring the bind at index 14 of the
    // insertion adapter.
    item.mp4AttemptCount = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "retry_count"));
    item.nextAttemptTimestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "next_attempt_timestamp"));
    item.eventIndex = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "event_index"));
    item.videoGenerated = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "video_generated")) != 0;
    item.videoDeleteTime = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "video_delete_time"));
    item.mediaCategory = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "media_category"));
    item.metaData = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "meta_data"));
    item.timelapseCaptureInterval = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "timelapse_capture_interval"));
    item.timelapseDisplayInterval = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "timelapse_display_interval"));
    item.type = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "type"));
    item.pictureInPictureType = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "picture_in_picture_type"));
    item.streamFileIdSecondary = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "stream_file_id_secondary"));
    item.frameRate = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "frame_rate"));
    item.generationType = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "generation_type"));
    return item;
  }

  public static DVRRequest readDVRRequest(Cursor cursor) {
    DVRRequest item = new DVRRequest();
    item.id = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id"));
    item.notificationId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "notification_id"));
    item.tripId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "trip_id"));
    item.fileName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "file_name"));
    item.s3FileName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "s3_file_name"));
    item.filePath = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "file_path"));
    item.accFileName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "acc_file_name"));
    item.accFilePath = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "acc_file_path"));
    item.s3AccFilename = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "acc_s3_file_name"));
    item.startTime = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "start_time"));
    item.endTime = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "end_time"));
    item.resolutionId = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "resolutionId"));
    item.bitrate = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "bitrate"));
    item.extraInscription = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "extra_inscription"));
    item.metrics = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "metrics"));
    item.timeZoneOffset = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "time_zone_offset"));
    item.timeZoneID = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "time_zone_id"));
    item.message = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "message"));
    item.internalMessage = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "internal_message"));
    // status is the only field here set through a setter. The others are plain field writes.
    item.setStatus(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "status")));
    int cancelledReasonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cancelled_reason");
    // isNull is checked first so that a stored NULL comes back as null rather than as a number.
    item.cancelledReason = cursor.isNull(cancelledReasonIndex) ? null : cursor.getInt(cancelledReasonIndex);
    item.last_uploaded_status = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "last_uploaded_status"));
    item.accUploadStatus = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "acc_upload_status"));
    item.lastAccUploadedStatus = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "last_acc_upload_status"));
    item.metaData = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "meta_data"));
    int eventIndexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_index");
    // Same NULL handling as cancelled_reason, keeping an absent event index distinct from index 0.
    item.eventIndex = cursor.isNull(eventIndexIndex) ? null : cursor.getInt(eventIndexIndex);
    item.videoQuality = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "video_quality"));
    item.isTimelapse = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "is_timelapse")) != 0;
    item.timelapseCaptureInterval = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "timelapse_capture_interval"));
    item.timelapseDisplayInterval = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "timelapse_display_interval"));
    item.videoType = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "video_type"));
    item.pictureInPictureType = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "picture_in_picture_type"));
    item.retryCount = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "retry_count"));
    item.requestType = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "request_type"));
    item.timestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "timestamp"));
    item.secondaryFileName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_name"));
    item.secondaryS3FileName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "secondary_s3_file_name"));
    item.primaryFileStatus = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "primary_file_status"));
    item.secondaryFileStatus = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_status"));
    item.secondaryFileResolutionId = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_resolutionId"));
    item.secondaryFileBitrate = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_bitrate"));
    item.secondaryFileVideoQuality = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_video_quality"));
    item.liveStreamingMaxDuration = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "live_streaming_max_duration"));
    item.liveStreamingRequestId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "live_streaming_request_id"));
    item.liveStreamName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "live_stream_name"));
    item.liveStreamAwsRegion = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "live_stream_aws_region"));
    item.frameRateId = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "frame_rate_id"));
    item.secondaryFileFrameRateId = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "secondary_file_frame_rate_id"));
    return item;
  }

  /**
   * Maps one failed_http_request row. dropRequest is true for any nonzero stored value.
   */
  public static FailedHTTPRequest readFailedHTTPRequest(Cursor cursor) {
    FailedHTTPRequest item = new FailedHTTPRequest();
    item.requestId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "request_id"));
    item.lastAttemptTimestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "last_attempt_timestamp"));
    item.nextAttemptTimestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "next_attempt_timestamp"));
    item.attemptCount = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "attempt_count"));
    item.lastAttemptResponseCode = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "last_attempt_response_code"));
    item.dropRequest = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "drop_request")) != 0;
    return item;
  }

  /**
   * Maps the class and object columns to requestClass and requestObject. num_of_attempts is read
   * as a long.
   */
  public static PushNotification readPushNotification(Cursor cursor) {
    PushNotification item = new PushNotification();
    item.notificationId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "notification_id"));
    item.requestClass = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "class"));
    item.requestObject = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "object"));
    item.requestAction = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "request_action"));
    item.status = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "status"));
    item.message = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "message"));
    item.requestData = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "request_data"));
    item.replyData = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "reply_data"));
    item.replyRetryCount = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "reply_retry_count"));
    item.lastUpdatedStatus = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "last_updated_status"));
    item.timeStamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp"));
    item.numOfAttempts = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "num_of_attempts"));
    return item;
  }

  /**
   * Maps one driver_language_code row, including soft-deleted ones if the query selects them.
   */
  public static DriverLanguageCode readDriverLanguageCode(Cursor cursor) {
    DriverLanguageCode item = new DriverLanguageCode();
    item.fleetId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "fleet_id"));
    item.driverId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "driver_id"));
    item.languageCode = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "language_code"));
    item.deleted = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "deleted")) != 0;
    item.driverLanguageUpdatedTimestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "driver_language_updated_timestamp"));
    return item;
  }

  /**
   * The array is sized from getCount, and moveToNext starts before the first row, so each row
   * fills one slot. An empty result gives a zero-length array, not null.
   */
  private Event[] queryEvents(RoomSQLiteQuery statement) {
    final Cursor cursor = query(statement);
    try {
      final Event[] result = new Event[cursor.getCount()];
      int index = 0;
      while (cursor.moveToNext()) {
        result[index++] = readEvent(cursor);
      }
      return result;
    } finally {
      cursor.close();
      statement.release();
    }
  }

  /**
   * Maps only the first row. Further matches are ignored, and no match returns null.
   */
  private DVRRequest queryDvrRequest(RoomSQLiteQuery statement) {
    final Cursor cursor = query(statement);
    try {
      return cursor.moveToFirst() ? readDVRRequest(cursor) : null;
    } finally {
      cursor.close();
      statement.release();
    }
  }

  /**
   * Collects every row in cursor order. An empty result gives an empty list.
   */
  private List<PushNotification> queryPushNotifications(RoomSQLiteQuery statement) {
    final Cursor cursor = query(statement);
    try {
      final List<PushNotification> result = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        result.add(readPushNotification(cursor));
      }
      return result;
    } finally {
      cursor.close();
      statement.release();
    }
  }

  /**
   * All deletions share one transaction. If any delete throws, none of them is kept, and an empty
   * array commits with nothing removed.
   */
  @Override
  public void deleteEvents(final Event[] event) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      eventDeletionAdapter.handleMultiple(event);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Event[] getUploadableTripEvents(final String tripId) {
    // Returns only 'trip' events not yet uploaded, in event_index order, at most 2500 at a time.
    // Marking them uploaded (as linkEventToRequestStatement does) drops them from the next call,
    // which then returns the next batch.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM events WHERE trip_id = ?    AND  events.type = 'trip'    AND uploaded = 0 ORDER BY event_index LIMIT 2500", 1);
    bindNullable(statement, 1, tripId);
    return queryEvents(statement);
  }

  @Override
  public Event[] getIndependentEvents(final String requestId, final long currentTimeInMillis) {
    // The join condition compares only the failure row's id with requestId, so one retry hold
    // covers every independent event at once. With next_attempt_timestamp 10000, a call at 9000 or
    // 10000 returns nothing, and a call at 10001 returns up to 1000 events.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT events.* FROM events LEFT JOIN failed_http_request ON failed_http_request.request_id = ? WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < ?)  AND   events.type = 'independent' LIMIT 1000", 2);
    bindNullable(statement, 1, requestId);
    statement.bindLong(2, currentTimeInMillis);
    return queryEvents(statement);
  }

  @Override
  public TripAttribute[] getTripAttributes(final String tripId) {
    // Returns every attribute of the trip, uploaded or not, in no set order.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM trip_att WHERE trip_id = ?", 1);
    bindNullable(statement, 1, tripId);
    final Cursor cursor = query(statement);
    try {
      final TripAttribute[] result = new TripAttribute[cursor.getCount()];
      int index = 0;
      while (cursor.moveToNext()) {
        result[index++] = readTripAttribute(cursor);
      }
      return result;
    } finally {
      cursor.close();
      statement.release();
    }
  }

  @Override
  public int countPendingDvrRequests(final long timestamp) {
    // Counts requests with a status change not yet reported: status differs from
    // last_uploaded_status, or the accessory status differs from its last reported value. A
    // request with status 3 and last_uploaded_status 2 counts, unless its failed_http_request row
    // (keyed by notification_id) has a retry time at or after timestamp.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(dvr_request.id) FROM dvr_request LEFT JOIN failed_http_request ON dvr_request.notification_id = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < ?) AND (status != last_uploaded_status OR acc_upload_status != last_acc_upload_status)", 1);
    statement.bindLong(1, timestamp);
    return queryInt(statement);
  }

  @Override
  public List<LMTileInfo> getTilesDueForUpdate(final long currentTimeInMillis) {
    // The failure row for a tile is keyed 'tileUpdate_' followed by its id, so tile 42 is held by
    // request id 'tileUpdate_42'. The current time is bound twice, once for the retry check and
    // once for the due check, and at most 10 tiles are returned.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT tile_info.* FROM tile_info LEFT JOIN failed_http_request ON failed_http_request.request_id = 'tileUpdate_' || tile_info.tile_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < ?) AND tile_info.next_update_timestamp < ? LIMIT 10", 2);
    statement.bindLong(1, currentTimeInMillis);
    statement.bindLong(2, currentTimeInMillis);
    final Cursor cursor = query(statement);
    try {
      final List<LMTileInfo> result = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        result.add(readLMTileInfo(cursor));
      }
      return result;
    } finally {
      cursor.close();
      statement.release();
    }
  }

  @Override
  public void deleteTile(final int tileId) {
    // Removes only the tile_info row. Any failure row for the tile is left to deleteFailedRequest.
    execute(deleteTileStatement, tileId);
  }

  @Override
  public int countPendingVideos() {
    // Counts distinct file names, so several rows for one video file count once.
    return queryInt(RoomSQLiteQuery.acquire("SELECT COUNT(distinct(file_name)) FROM event_video WHERE event_video.video_generated = 0", 0));
  }

  @Override
  public int countReadyVideos(final long currentMillis) {
    // A row qualifies when its retry time has passed, it is not generated yet, and either its trip
    // has no row or is finished (trip.finished IS NULL also covers a missing trip), or it has an
    // lm_file_info row and its recordings are ready. With a stream file id, that file and any
    // secondary file must be ready. Without one, a ready recording ending at or after the video's
    // end time is needed, or one of each stream type '0' and '1' in collage mode '2'.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT Count(*)  FROM   event_video         LEFT JOIN trip                ON trip.trip_id = event_video.trip_id  WHERE  event_video.next_attempt_timestamp < ?         AND event_video.video_generated = 0         AND ( ( trip.finished IS NULL                  OR trip.finished = 1 )                OR ( ((SELECT Count(*) FROM lm_file_info WHERE file_name = event_video.file_name LIMIT 1) > 0)AND (( event_video.stream_file_id IS NOT NULL                       AND (SELECT Count(*)                            FROM   recorded_files                            WHERE  trip_id = event_video.trip_id                                   AND file_id = event_video.stream_file_id                                   AND ready = 1                                   AND (stream_file_id_secondary IS NULL                                  OR ((SELECT Count(*)                            FROM   recorded_files                            WHERE  trip_id = event_video.trip_id                                   AND file_id = event_video.stream_file_id_secondary                                   AND ready = 1 LIMIT  1) > 0 ) )                          LIMIT  1) > 0 )                           OR ( event_video.stream_file_id IS NULL                                   AND ((SELECT Count(*)   FROM   recorded_files WHERE  trip_id = event_video.trip_id  AND trip.collage_mode != '2' AND event_video.end_time <= end_ts AND ready = 1) > 0                                 OR (((SELECT Count(*)   FROM   recorded_files  WHERE  trip_id = event_video.trip_id  AND trip.collage_mode = '2' AND stream_type = '0' AND event_video.end_time <= end_ts AND ready = 1) > 0 )                                AND ((SELECT Count(*)   FROM   recorded_files   WHERE  trip_id = event_video.trip_id  AND trip.collage_mode = '2' AND  stream_type = '1' AND event_video.end_time <= end_ts AND ready = 1) > 0 )))))))GROUP  BY event_video.file_name  LIMIT  1 ", 1);
    statement.bindLong(1, currentMillis);
    // Because of GROUP BY file_name LIMIT 1, the count is the number of matching rows in one
    // file-name group, not a total. It is 0 when nothing is ready and at least 1 otherwise.
    return queryInt(statement);
  }

  @Override
  public void insertEventVideo(final EventVideo video) {
    // Goes through the OR REPLACE adapter, so this also overwrites an existing video row.
    insert(eventVideoInsertionAdapter, video);
  }

  @Override
  public void updateEventVideo(final String accFileName, final String streamFileId, final String eventFileName,
      final long startTime, final long endTime, final int resolutionId, final long bitrate,
      final boolean videoGenerated, final long videoDeleteTime) {
    // The argument order follows the SQL, not the method's parameters: times, resolution, bitrate,
    // accessory name, stream id, flag, delete time, and the event file name last for WHERE.
    // videoGenerated is bound as 1 or 0 by execute.
    execute(updateEventVideoStatement, startTime, endTime, resolutionId, bitrate, accFileName, streamFileId,
        videoGenerated, videoDeleteTime, eventFileName);
  }

  @Override
  public List<EventVideo> getEventVideos(final String tripId, final int eventIndex) {
    // Returns every video row for that trip and event index, in no set order.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM event_video WHERE trip_id = ? AND event_index = ?", 2);
    bindNullable(statement, 1, tripId);
    statement.bindLong(2, eventIndex);
    final Cursor cursor = query(statement);
    try {
      final List<EventVideo> result = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        result.add(readEventVideo(cursor));
      }
      return result;
    } finally {
      cursor.close();
      statement.release();
    }
  }

  @Override
  public void updateEventRetry(final String fileName, final int attemptCount, final long nextAttemptTimestamp) {
    // Binds in SQL order: attempt count, next attempt time, then file name. The method's
    // parameters come in a different order.
    execute(updateEventRetryStatement, attemptCount, nextAttemptTimestamp, fileName);
  }

  @Override
  public void updateStreamFileId(final String eventFileName, final String streamFileId) {
    // A null streamFileId stores SQL NULL, through execute's null branch.
    execute(updateStreamFileIdStatement, streamFileId, eventFileName);
  }

  @Override
  public void updateSecondaryStreamFileId(final String eventFileName, final String secondaryStreamFileId) {
    execute(updateSecondaryStreamFileIdStatement, secondaryStreamFileId, eventFileName);
  }

  @Override
  public void insertDvrRequest(final DVRRequest request) {
    // Throws on a clashing row because of OR ABORT. An entity at id 0 receives a generated id.
    insert(dvrRequestInsertionAdapter, request);
  }

  @Override
  public void updateDvrLastUploadedStatus(final int lastUploadedStatus, final String eventFileName) {
    // Matches on file_name, so every DVR row with that name is updated.
    execute(updateDvrLastUploadedStatusStatement, lastUploadedStatus, eventFileName);
  }

  @Override
  public void updateDvrLastAccUploadStatus(final int lastAccUploadedStatus, final String eventFileName) {
    execute(updateDvrLastAccUploadStatusStatement, lastAccUploadedStatus, eventFileName);
  }

  @Override
  public DVRRequest getDvrRequestByAccFile(final String fileName) {
    // Matches the accessory file name and returns the first match or null.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM dvr_request WHERE acc_file_name = ?", 1);
    bindNullable(statement, 1, fileName);
    return queryDvrRequest(statement);
  }

  @Override
  public void updateDvrStatus(final String notificationId, final int status, final String message,
      final String internalMessage, final Integer cancelledReason) {
    // A null cancelledReason is bound as SQL NULL. The notification id comes last because it feeds
    // the WHERE clause.
    execute(updateDvrStatusStatement, status, message, internalMessage, cancelledReason, notificationId);
  }

  @Override
  public DVRRequest getDvrRequest(final String notificationId) {
    // Returns the first row for that notification id, or null.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM dvr_request WHERE notification_id = ?", 1);
    bindNullable(statement, 1, notificationId);
    return queryDvrRequest(statement);
  }

  @Override
  public void deleteDvrRequest(final DVRRequest request) {
    // Deletes by id alone, through handle's single transaction.
    handle(dvrRequestDeletionAdapter, request);
  }

  @Override
  public FailedHTTPRequest getFailedRequest(final String requestId) {
    // Returns null when no failure is tracked for requestId. The retry-aware queries treat that
    // the same way.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM failed_http_request WHERE request_id = ?", 1);
    bindNullable(statement, 1, requestId);
    final Cursor cursor = query(statement);
    try {
      return cursor.moveToFirst() ? readFailedHTTPRequest(cursor) : null;
    } finally {
      cursor.close();
      statement.release();
    }
  }

  @Override
  public void updateFailedRequest(final FailedHTTPRequest failedRequest) {
    // Only changes an existing row. With no row for the request id nothing is written, so a first
    // failure has to go through insertFailedRequest.
    handle(failedRequestUpdateAdapter, failedRequest);
  }

  @Override
  public void insertFailedRequest(final FailedHTTPRequest failedRequest) {
    // Replaces any row already stored for the same request id.
    insert(failedRequestInsertionAdapter, failedRequest);
  }

  @Override
  public void deleteFailedRequest(final String requestId) {
    // Removes the retry hold for requestId. A missing id is not an error.
    execute(deleteFailedRequestStatement, requestId);
  }

  @Override
  public List<PushNotification> getPendingPushNotifications(final long currentTimeStamp) {
    // Returns notifications whose status was never reported (last_updated_status IS NULL) or
    // differs from the last reported one, unless their retry hold is still in force. A row with
    // status 'done' and last_updated_status 'sent' is returned, and after updatePushLastStatus(id,
    // 'done') it is not.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT push_notification.* FROM push_notification LEFT JOIN failed_http_request ON push_notification.notification_id = failed_http_request.request_id WHERE (push_notification.last_updated_status IS NULL OR push_notification.status != push_notification.last_updated_status) AND (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < ?)", 1);
    statement.bindLong(1, currentTimeStamp);
    return queryPushNotifications(statement);
  }

  @Override
  public void updatePushLastStatus(final String notificationId, final String status) {
    // Recording the reported status here is what removes the row from getPendingPushNotifications.
    execute(updatePushLastStatusStatement, status, notificationId);
  }

  @Override
  public void updatePushStatus(final String notificationId, final String status, final String message) {
    // Changing status here makes the row pending again whenever it now differs from
    // last_updated_status.
    execute(updatePushStatusStatement, status, message, notificationId);
  }

  @Override
  public void updatePushReplyRetryCount(final String notificationId, final int retryCount) {
    // Binds the count, then the notification id.
    execute(updatePushReplyRetryCountStatement, retryCount, notificationId);
  }

  @Override
  public void insertNotification(final PushNotification notification) {
    // Goes through the OR REPLACE adapter, so a repeated notification id overwrites the stored
    // row.
    insert(pushNotificationInsertionAdapter, notification);
  }

  @Override
  public void deletePushNotification(final String notificationId) {
    // Deletes by notification id. Any failure row for it is untouched.
    execute(deletePushNotificationStatement, notificationId);
  }

  @Override
  public List<PushNotification> getPushNotificationsByObject(final String requestObject, final List<String> terminalStates) {
    // Builds one placeholder per terminal state. For ["DONE","FAILED"] the query ends NOT IN (?,?)
    // with 3 bound arguments, object first.
    final StringBuilder builder = StringUtil.newStringBuilder();
    builder.append("SELECT * FROM `push_notification` WHERE object = ? AND status NOT IN (");
    // A null list still gets one placeholder, bound to NULL, and a NOT IN test against NULL is
    // never true, so no rows come back. An empty list gives NOT IN (), which SQLite treats as true
    // for every row of that object.
    final int inputSize = terminalStates == null ? 1 : terminalStates.size();
    StringUtil.appendPlaceholders(builder, inputSize);
    builder.append(")");
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(builder.toString(), 1 + inputSize);
    bindNullable(statement, 1, requestObject);
    if (terminalStates == null) {
      statement.bindNull(2);
    } else {
      // States are bound from index 2 on, since index 1 holds the object.
      int argIndex = 2;
      for (String state : terminalStates) {
        bindNullable(statement, argIndex++, state);
      }
    }
    return queryPushNotifications(statement);
  }

  @Override
  public List<DriverLanguageCode> getActiveLanguageCodes() {
    // Leaves out soft-deleted codes, which deleteDriverLanguageStatement marks with deleted = 1.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM driver_language_code where deleted = 0", 0);
    final Cursor cursor = query(statement);
    try {
      final List<DriverLanguageCode> result = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        result.add(readDriverLanguageCode(cursor));
      }
      return result;
    } finally {
      cursor.close();
      statement.release();
    }
  }

  @Override
  public LMFileInfo getFileInfo(final String fileName) {
    // Row mapping comes from FileDaoImpl.readFileInfo. Only the first matching row is read, and no
    // match returns null.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM lm_file_info WHERE file_name = ?", 1);
    bindNullable(statement, 1, fileName);
    final Cursor cursor = query(statement);
    try {
      return cursor.moveToFirst() ? FileDaoImpl.readFileInfo(cursor) : null;
    } finally {
      cursor.close();
      statement.release();
    }
  }

  @Override
  public String getTripAttribute(final String tripId, final String key) {
    // Returns the first matching value, or null both when no row matches and when the stored value
    // is NULL.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT value FROM trip_att WHERE trip_id = ? AND name = ?", 2);
    bindNullable(statement, 1, tripId);
    bindNullable(statement, 2, key);
    final Cursor cursor = query(statement);
    try {
      return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
    } finally {
      cursor.close();
      statement.release();
    }
  }
}
