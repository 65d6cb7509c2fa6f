/*
 * Implements FileDao's queries over lm_file_info with Room. The constructor builds one insertion
 * adapter, one deletion adapter and a shared statement per write; FileDao's own methods reach into
 * these same fields by casting. Every write follows one order: assert not in a suspending
 * transaction, acquire, bind, begin transaction, execute, mark successful, end transaction,
 * release. Reads acquire a RoomSQLiteQuery, run it through DBUtil, and close the cursor and
 * release the query in finally. bindFileInfo and readFileInfo map LMFileInfo to and from the forty
 * columns, and executeByName and queryCount carry the shared write and count paths.
 */
package dalladex.lib;

import static dalladex.lib.DallaDexDao_Impl.bindNullable;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room implementation of FileDao over the lm_file_info table. The shared statements are
 * also used directly by FileDao and by the upload and video services.
 */
public final class FileDaoImpl extends FileDao {
  /**
   * Every adapter and statement here is built on this database, and each method calls
   * assertNotSuspendingTransaction on it before touching the table.
   */
  public final RoomDatabase database;

  /**
   * Used by insertFileInfos and by FileDao.insertFileInfo; the caller supplies the transaction
   * around each insert.
   */
  public final EntityInsertionAdapter<LMFileInfo> __insertionAdapterOfLMFileInfo;

  /**
   * Only the id of the passed LMFileInfo reaches the statement, so the other fields may differ
   * from the stored row.
   */
  public final EntityDeletionOrUpdateAdapter<LMFileInfo> __deletionAdapterOfLMFileInfo;

  /**
   * Run through executeByName; the file name is its only parameter.
   */
  public final SharedSQLiteStatement __preparedStmtOfMarkForUpload;

  /**
   * Run through executeByName; a name already dropped is simply set to 1 again.
   */
  public final SharedSQLiteStatement __preparedStmtOfMarkDropped;

  /**
   * Run through executeByName; removes every row with that name, not just one.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteByFileName;

  /**
   * Binds uploaded, status, reason, message, status time, uploaded time, file size, error response
   * code, error message, attempt count, then the file name. The error code and message stand in
   * for a null reason and message.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateUploadStatus;

  /**
   * Binds the file path, then the file name.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateFileStatus;

  /**
   * Binds the reported timestamp, the suffix appended to the status message, then the file name.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateUploadStatusTimestamp;

  /**
   * Binds metadata first, then the id, which is the order updateMetadata uses.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateMetadata;

  /**
   * Binds status, reason, update time, then the file name.
   */
  public final SharedSQLiteStatement updateStatusStatement;

  /**
   * The statements are only described here; each one is acquired per call and must be released
   * afterwards so it can be handed out again.
   */
  public FileDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.__insertionAdapterOfLMFileInfo = new EntityInsertionAdapter<LMFileInfo>(__db) {
      @Override
      public String createQuery() {
        // Forty columns and forty placeholders, in the order bindFileInfo binds them; adding a
        // column means changing both. OR IGNORE skips a row whose key clashes instead of failing
        // the batch.
        return "INSERT OR IGNORE INTO `lm_file_info` (`id`,`file_name`,`s3_file_name`,`file_path`,`device_id`,`upload`,`ready`,`uploaded`,`dropped`,`deleted`,`allow_only_direct_upload`,`timestamp`,`content_type`,`category`,`region_id`,`trip_id`,`media_category`,`target_event_index`,`target_event_key`,`source_type`,`file_index`,`upload_status`,`upload_status_reason`,`upload_status_message`,`upload_status_timestamp`,`last_updated_upload_status_timestamp`,`uploaded_timestamp`,`first_upload_attempt_timestamp`,`attempt_count`,`upload_from_smartcam_attempt_count`,`network_type`,`signal_strength`,`network_sub_type`,`metadata`,`file_size`,`time_taken_for_upload`,`total_data_uploaded_size`,`total_time_taken_for_upload`,`network_usage_tag`,`notification_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LMFileInfo value) {
        bindFileInfo(stmt, value);
      }
    };
    this.__deletionAdapterOfLMFileInfo = new EntityDeletionOrUpdateAdapter<LMFileInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `lm_file_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LMFileInfo value) {
        // The single placeholder is the id, so a row that was never inserted deletes nothing.
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfMarkForUpload = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE lm_file_info SET upload = 1 WHERE file_name = ?";
      }
    };
    this.__preparedStmtOfMarkDropped = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE lm_file_info SET    dropped = 1 WHERE  file_name = ? ";
      }
    };
    this.__preparedStmtOfDeleteByFileName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM lm_file_info WHERE file_name = ?";
      }
    };
    this.__preparedStmtOfUpdateUploadStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Numbered placeholders let ?8 and ?9 serve as fallbacks: with ?3 = "r1" and ?8 = "500"
        // the reason is "r1", with ?3 null it is "500". last_updated_upload_status_timestamp is
        // left alone, so a new status time makes the two timestamps differ and the trip can show
        // up in the stats query again.
        return "UPDATE lm_file_info SET uploaded = ?1, upload_status = ?2, upload_status_reason = IFNULL(?3, ?8), upload_status_message = IFNULL(?4, ?9), upload_status_timestamp = ?5, uploaded_timestamp = ?6, file_size = ?7, attempt_count = ?10 WHERE file_name = ?11";
      }
    };
    this.__preparedStmtOfUpdateFileStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only file_path changes; FileDao.updateFileStatus binds its status argument into this
        // placeholder.
        return "UPDATE lm_file_info SET file_path = ? WHERE file_name = ?";
      }
    };
    this.__preparedStmtOfUpdateUploadStatusTimestamp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // IFNULL turns a missing message into an empty string before the suffix is appended;
        // without it, NULL || suffix would stay NULL. FileDao binds each file's own
        // uploadStatusTimestamp here, which makes the two timestamps equal and removes the row
        // from the stats query's inequality check.
        return "UPDATE lm_file_info SET last_updated_upload_status_timestamp = ?, upload_status_message = IFNULL(upload_status_message, '') || ? WHERE file_name = ?";
      }
    };
    this.__preparedStmtOfUpdateMetadata = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE lm_file_info SET metadata = ? WHERE id = ?";
      }
    };
    this.updateStatusStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unlike the upload status statement, this one leaves uploaded, uploaded_timestamp, file
        // size and attempt count untouched.
        return "UPDATE lm_file_info SET upload_status = ?, upload_status_reason = ?, upload_status_timestamp = ? WHERE file_name = ?";
      }
    };
  }

  /**
   * Binds every lm_file_info column in the order of the insert statement.
   */
  public static void bindFileInfo(SupportSQLiteStatement stmt, LMFileInfo value) {
    // The id is bound as written, so it must be unique or OR IGNORE drops the whole row.
    stmt.bindLong(1, value.id);
    bindNullable(stmt, 2, value.fileName);
    bindNullable(stmt, 3, value.s3FileName);
    bindNullable(stmt, 4, value.filePath);
    bindNullable(stmt, 5, value.deviceId);
    // Booleans are stored as 1 or 0; readFileInfo treats any non-zero value as true.
    stmt.bindLong(6, value.upload ? 1 : 0);
    stmt.bindLong(7, value.ready ? 1 : 0);
    stmt.bindLong(8, value.uploaded ? 1 : 0);
    stmt.bindLong(9, value.dropped ? 1 : 0);
    stmt.bindLong(10, value.deleted ? 1 : 0);
    stmt.bindLong(11, value.allowOnlyDirectUpload ? 1 : 0);
    stmt.bindLong(12, value.timestamp);
    bindNullable(stmt, 13, value.contentType);
    bindNullable(stmt, 14, value.category);
    stmt.bindLong(15, value.regionId);
    bindNullable(stmt, 16, value.tripId);
    stmt.bindLong(17, value.mediaCategory);
    // Boxed Integers are widened to Long for bindNullable, so a null field is stored as NULL
    // rather than unboxed.
    bindNullable(stmt, 18, value.targetEventIndex == null ? null : (long) value.targetEventIndex);
    bindNullable(stmt, 19, value.targetEventKey);
    bindNullable(stmt, 20, value.sourceType);
    stmt.bindLong(21, value.fileIndex);
    bindNullable(stmt, 22, value.uploadStatus);
    bindNullable(stmt, 23, value.uploadStatusReason);
    bindNullable(stmt, 24, value.uploadStatusMessage);
    // upload_status_timestamp is NOT NULL; an unset value is stored as 0.
    stmt.bindLong(25, value.uploadStatusTimestamp == null ? 0 : value.uploadStatusTimestamp);
    bindNullable(stmt, 26, value.lastUpdatedUploadStatusTimestamp);
    bindNullable(stmt, 27, value.uploadedTimestamp);
    bindNullable(stmt, 28, value.firstUploadAttemptTimestamp);
    bindNullable(stmt, 29, value.attemptCount == null ? null : (long) value.attemptCount);
    stmt.bindLong(30, value.uploadFromSmartCamAttemptCount);
    bindNullable(stmt, 31, value.networkType);
    bindNullable(stmt, 32, value.signalStrength == null ? null : (long) value.signalStrength);
    bindNullable(stmt, 33, value.networkSubType);
    bindNullable(stmt, 34, value.metadata);
    stmt.bindLong(35, value.fileSize);
    stmt.bindLong(36, value.timeTakenForUpload);
    stmt.bindLong(37, value.totalDataUploadedSize);
    stmt.bindLong(38, value.totalTimeTakenForUpload);
    stmt.bindLong(39, value.networkUsageTag);
    bindNullable(stmt, 40, value.notificationId);
  }

  /**
   * Reads the row under the cursor into an LMFileInfo. Nullable columns become null fields.
   */
  public static LMFileInfo readFileInfo(Cursor cursor) {
    LMFileInfo fileInfo = new LMFileInfo();
    // getColumnIndexOrThrow fails on any missing column, so only a cursor that carries every
    // lm_file_info column, such as SELECT *, can be read here.
    fileInfo.id = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "id"));
    fileInfo.fileName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "file_name"));
    fileInfo.s3FileName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "s3_file_name"));
    fileInfo.filePath = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "file_path"));
    fileInfo.deviceId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "device_id"));
    fileInfo.upload = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "upload")) != 0;
    fileInfo.ready = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "ready")) != 0;
    fileInfo.uploaded = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "uploaded")) != 0;
    fileInfo.dropped = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "dropped")) != 0;
    fileInfo.deleted = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "deleted")) != 0;
    fileInfo.allowOnlyDirectUpload = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "allow_only_direct_upload")) != 0;
    fileInfo.timestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "timestamp"));
    fileInfo.contentType = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "content_type"));
    fileInfo.category = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "category"));
    fileInfo.regionId = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "region_id"));
    fileInfo.tripId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "trip_id"));
    fileInfo.mediaCategory = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "media_category"));
    // The index is looked up once so it can be tested with isNull first; reading a NULL column
    // straight through getInt would turn it into a number.
    int index = CursorUtil.getColumnIndexOrThrow(cursor, "target_event_index");
    fileInfo.targetEventIndex = cursor.isNull(index) ? null : cursor.getInt(index);
    fileInfo.targetEventKey = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "target_event_key"));
    fileInfo.sourceType = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "source_type"));
    fileInfo.fileIndex = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "file_index"));
    fileInfo.uploadStatus = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "upload_status"));
    fileInfo.uploadStatusReason = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "upload_status_reason"));
    fileInfo.uploadStatusMessage = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "upload_status_message"));
    index = CursorUtil.getColumnIndexOrThrow(cursor, "upload_status_timestamp");
    // A row stored before the 0 default applied can still read back as null here, so callers must
    // handle a null timestamp.
    fileInfo.uploadStatusTimestamp = cursor.isNull(index) ? null : cursor.getLong(index);
    index = CursorUtil.getColumnIndexOrThrow(cursor, "last_updated_upload_status_timestamp");
    fileInfo.lastUpdatedUploadStatusTimestamp = cursor.isNull(index) ? null : cursor.getLong(index);
    index = CursorUtil.getColumnIndexOrThrow(cursor, "uploaded_timestamp");
    fileInfo.uploadedTimestamp = cursor.isNull(index) ? null : cursor.getLong(index);
    index = CursorUtil.getColumnIndexOrThrow(cursor, "first_upload_attempt_timestamp");
    fileInfo.firstUploadAttemptTimestamp = cursor.isNull(index) ? null : cursor.getLong(index);
    index = CursorUtil.getColumnIndexOrThrow(cursor, "attempt_count");
    fileInfo.attemptCount = cursor.isNull(index) ? null : cursor.getInt(index);
    fileInfo.uploadFromSmartCamAttemptCount = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "upload_from_smartcam_attempt_count"));
    fileInfo.networkType = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "network_type"));
    index = CursorUtil.getColumnIndexOrThrow(cursor, "signal_strength");
    fileInfo.signalStrength = cursor.isNull(index) ? null : cursor.getInt(index);
    fileInfo.networkSubType = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "network_sub_type"));
    fileInfo.metadata = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "metadata"));
    fileInfo.fileSize = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "file_size"));
    fileInfo.timeTakenForUpload = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "time_taken_for_upload"));
    fileInfo.totalDataUploadedSize = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "total_data_uploaded_size"));
    fileInfo.totalTimeTakenForUpload = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "total_time_taken_for_upload"));
    fileInfo.networkUsageTag = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "network_usage_tag"));
    fileInfo.notificationId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "notification_id"));
    return fileInfo;
  }

  @Override
  public void insertFileInfos(final LMFileInfo[] files) {
    // The whole array goes in under one transaction, so an exception midway rolls back every row
    // of the batch.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      __insertionAdapterOfLMFileInfo.insert(files);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LMFileInfo getFileInfoByName(final String fileName) {
    // With a null name, file_name = NULL is never true in SQL, so no row matches and the result is
    // null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM   lm_file_info WHERE  file_name = ? LIMIT  1 ", 1);
    bindNullable(_statement, 1, fileName);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // An empty cursor gives null instead of throwing.
      return _cursor.moveToFirst() ? readFileInfo(_cursor) : null;
    } finally {
      // Closing and releasing in finally keeps the pooled query reusable even when readFileInfo
      // throws on a missing column.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void markForUpload(final String fileName) {
    executeByName(__preparedStmtOfMarkForUpload, fileName);
  }

  @Override
  public void markDropped(final String fileName) {
    executeByName(__preparedStmtOfMarkDropped, fileName);
  }

  @Override
  public int countPendingFiles() {
    // No parameters are bound, so the acquired query is created with a count of zero.
    return queryCount(RoomSQLiteQuery.acquire("SELECT COUNT(file_name) FROM lm_file_info WHERE upload = 1 AND uploaded = 0 AND dropped = 0", 0));
  }

  @Override
  public void deleteFileInfo(final LMFileInfo fileInfo) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle runs the delete-by-id statement once for this single entity.
      __deletionAdapterOfLMFileInfo.handle(fileInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByFileName(final String fileName) {
    executeByName(__preparedStmtOfDeleteByFileName, fileName);
  }

  @Override
  public int updateMetadata(final long id, final String metaData) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMetadata.acquire();
    bindNullable(_stmt, 1, metaData);
    _stmt.bindLong(2, id);
    database.beginTransaction();
    try {
      // The row count is returned: 1 when the id exists, 0 when it does not.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      __preparedStmtOfUpdateMetadata.release(_stmt);
    }
  }

  @Override
  public int countUploadableFiles(final long currentTimeInMillis) {
    // Here the failed request is matched on the file name itself, whereas the stats query matches
    // 'uploadStatistics_' plus the trip id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(file_name) FROM lm_file_info LEFT JOIN failed_http_request ON lm_file_info.file_name = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp <= ?) AND upload = 1 AND uploaded = 0 AND dropped = 0 AND (ready = 1 OR category != 'pathInfo')", 1);
    _statement.bindLong(1, currentTimeInMillis);
    return queryCount(_statement);
  }

  /**
   * Shared by the three writes whose only parameter is the file name; the number of changed rows
   * is dropped.
   */
  private void executeByName(SharedSQLiteStatement shared, String fileName) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = shared.acquire();
    bindNullable(_stmt, 1, fileName);
    // The statement is acquired and bound before the transaction begins and released only after it
    // ends, so a failure anywhere still returns it.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      shared.release(_stmt);
    }
  }

  /**
   * Reads the first column of the first row; a COUNT query gives one row, and an empty cursor
   * falls back to 0.
   */
  private int queryCount(RoomSQLiteQuery _statement) {
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      // Releasing hands the query back to Room's pool, so callers must not reuse the statement
      // they passed in.
      _statement.release();
    }
  }
}
