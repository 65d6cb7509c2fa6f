/*
 * Room DAO for the recorded_files table, giving queries for overlap and per-trip file lists plus a
 * removal path. removeFile looks up one row by trip and file id with hand-written cursor code,
 * then hands it to deleteRecordedFile. That method deletes the row's files on disk and then
 * deletes the row in a transaction. Both methods cast this to RecordedFileStore and use its
 * database and deleteAdapter fields, so the runtime instance must be that class.
 */
package dalladex.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.io.File;

@Dao
public abstract class RecordedFileDao {

  /**
   * The three clauses cover the start falling inside a file, the end falling inside a file, and
   * the range covering a whole file, all with inclusive bounds. Example: a file spanning 100–200
   * matches 50–250 through the third clause, matches 120–150 through the first, and matches 50–100
   * because 100 equals start_ts.
   */
  @Query("SELECT COUNT(*) from recorded_files WHERE recorded_files.trip_id == :tripId AND " +
          "( (:startTime >= recorded_files.start_ts AND :startTime <= recorded_files.end_ts) " +
          "OR (:endTime >= recorded_files.start_ts AND :endTime <= recorded_files.end_ts) " +
          "OR (:startTime <= recorded_files.start_ts AND :endTime >= recorded_files.end_ts)) > 0")
  public abstract boolean hasOverlap(String tripId, long startTime, long endTime);

  /**
   * Leaves out time-lapse rows (time_lapse = 0) and orders by start time, oldest first.
   */
  @Query("SELECT * FROM recorded_files WHERE trip_id = :tripId AND time_lapse = 0 ORDER BY start_ts ASC")
  public abstract RecordedFileInfo[] getFilesForTrip(String tripId) throws SQLiteFullException;

  /**
   * Same filter and order as getFilesForTrip, narrowed to one stream_type.
   */
  @Query("SELECT * FROM recorded_files WHERE trip_id = :tripId AND time_lapse = 0 AND stream_type = :streamType ORDER BY start_ts ASC")
  public abstract RecordedFileInfo[] getFilesForTripByStreamType(String tripId, int streamType) throws SQLiteFullException;

  /**
   * Files of every trip that share an instant with [startTime, endTime], inclusive, oldest start
   * first.
   */
  @Query("SELECT * FROM recorded_files WHERE start_ts <= :endTime AND end_ts >= :startTime ORDER BY start_ts ASC")
  public abstract RecordedFileInfo[] getFilesInRange(long startTime, long endTime) throws SQLiteFullException;

  /**
   * A null id, or an id pair with no matching row, returns without touching files or the database.
   */
  public void removeFile(String tripId, String fileId) throws SQLiteFullException {
    if (tripId == null || fileId == null) {
      return;
    }
    RecordedFileStore dao = (RecordedFileStore) this;
    // The argument count 2 matches the two placeholders, and bind indices start at 1.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM recorded_files WHERE trip_id = ? AND file_id = ?", 2);
    query.bindString(1, tripId);
    query.bindString(2, fileId);
    dao.database.assertNotSuspendingTransaction();
    Cursor cursor = DBUtil.query(dao.database, query, false, null);
    RecordedFileInfo fileInfo;
    try {
      // A missing column throws here, inside the try, so the cursor and the pooled query are still
      // released.
      int readyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ready");
      int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_id");
      int startTsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_ts");
      int tripIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trip_id");
      int endTsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_ts");
      int insFilePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ins_file_path");
      int streamFilePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stream_file_path");
      int accFilePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "acc_file_path");
      int dvrIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dvr");
      int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
      int storageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storage_id");
      int internalStorageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "internal_storage");
      int swapUVIndex = CursorUtil.getColumnIndexOrThrow(cursor, "swap_u_v");
      int timeLapseIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_lapse");
      int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
      int resolutionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "resolutionId");
      int streamTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stream_type");
      // Only the first matching row is read, so any duplicate (trip_id, file_id) rows are ignored.
      if (cursor.moveToFirst()) {
        fileInfo = new RecordedFileInfo();
        fileInfo.ready = cursor.getInt(readyIndex) != 0;
        fileInfo.fileId = cursor.getString(fileIdIndex);
        fileInfo.startTS = cursor.getLong(startTsIndex);
        fileInfo.tripId = cursor.getString(tripIdIndex);
        fileInfo.endTimeStamp = cursor.getLong(endTsIndex);
        fileInfo.insFilePath = cursor.getString(insFilePathIndex);
        fileInfo.streamFilePath = cursor.getString(streamFilePathIndex);
        fileInfo.accFilePath = cursor.getString(accFilePathIndex);
        fileInfo.forDvr = cursor.getInt(dvrIndex);
        fileInfo.size = cursor.getLong(sizeIndex);
        fileInfo.storageId = cursor.getString(storageIdIndex);
        fileInfo.internalStorage = cursor.getInt(internalStorageIndex) != 0;
        fileInfo.swapUV = cursor.getInt(swapUVIndex) != 0;
        fileInfo.timeLapse = cursor.getInt(timeLapseIndex) != 0;
        fileInfo.version = cursor.getInt(versionIndex);
        fileInfo.resolutionId = cursor.getInt(resolutionIdIndex);
        fileInfo.streamType = cursor.getInt(streamTypeIndex);
      } else {
        fileInfo = null;
      }
    } finally {
      // The cursor is closed and the query returned to Room's pool even when reading fails.
      cursor.close();
      query.release();
    }
    // delete the recordedFile.
    if (fileInfo == null) return;
    deleteRecordedFile(fileInfo);
  }

  public void deleteRecordedFile(RecordedFileInfo recordedFileInfo) throws SQLiteFullException {
    // insFilePath and streamFilePath must be non-null, because new File(null) throws; only
    // accFilePath may be null. The results of delete() are ignored, so the row is removed even if
    // a file stays on disk.
    File fileVideo = new File(recordedFileInfo.insFilePath);
    File fileAcc = new File(recordedFileInfo.streamFilePath);
    File fileAccSensor = recordedFileInfo.accFilePath != null ? new File(recordedFileInfo.accFilePath) : null;
    if (fileVideo.exists()) {
      fileVideo.delete();
    }
    if (fileAcc.exists()) {
      fileAcc.delete();
    }
    if (fileAccSensor != null && fileAccSensor.exists()) {
      fileAccSensor.delete();
    }

    RecordedFileStore dao = (RecordedFileStore) this;
    dao.database.assertNotSuspendingTransaction();
    dao.database.beginTransaction();
    try {
      // The generated delete adapter picks the row to remove from recordedFileInfo's fields.
      dao.deleteAdapter.handle(recordedFileInfo);
      dao.database.setTransactionSuccessful();
    } finally {
      // If handle threw, endTransaction without setTransactionSuccessful rolls the delete back,
      // even though the files are already gone.
      dao.database.endTransaction();
    }
    recordedFileInfo.toString();
  }
}
