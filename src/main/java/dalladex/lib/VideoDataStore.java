/*
 * Moves records from an older SQLite table, videoDataDB_v0 under the app's video_list directory,
 * into the newer stores reached through AppDatabase. queueEventVideos turns each row in state 0
 * into a RecordedFileInfo, an EventVideo and an LMFileInfo, then marks the row 5.
 * migrateOldVideoData then files rows in state 1 or -1 under a category chosen from their name and
 * marks them 6. One shared instance from the synchronized getInstance owns the database until
 * close() drops it, while syncRunning and the DB_login preferences decide whether a migration
 * thread starts at all.
 */
package dalladex.lib;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.TimeZone;

public class VideoDataStore {

    /**
     * Guards openDatabase so two callers do not both create a helper and database handle.
     */
    public final Object lock = new Object();
    public Context context=null;
    public SQLiteDatabase database = null;
    /**
     * Shared store returned by getInstance; close() resets it to null, so the next getInstance
     * builds and opens a new one.
     */
    public static VideoDataStore instance = null;
    /**
     * Set by startOldVideoMigration before it starts a thread and cleared in migrateOldVideoData's
     * finally block, both under the VideoDataStore class lock.
     */
    public static volatile boolean syncRunning = false;
    public EventDatabaseHelper dbHelper = null;

    /**
     * Open errors are only printed, so a store can exist with database still null; loadVideoList,
     * loadPendingVideos and updateGeneratedState check for that and return empty or do nothing.
     */
    public VideoDataStore(Context context) {
        this.context = context;
        try {
            openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the class so concurrent first calls create only one store. The first
     * caller's context is kept, and later contexts are ignored until close() resets the instance.
     */
    public static synchronized VideoDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new VideoDataStore(context);
        }

        return instance;
    }

    /**
     * Registers a JPEG in the app directory as violationMedia for the trip, with the trip id also
     * put in the metadata. needUpload is written into the built record's uploaded field, while
     * setMarkedForUpload is given true in every case.
     */
    public static void addViolationMedia(Context context,final String vidFileName, final String tripId, final boolean needUpload){

        FileDao dao = AppDatabase.getFileDao(context);

        File file = new File(DeviceUtils.getAppDir(context) + File.separator + vidFileName);
        LMFileInfo.Builder builder = new LMFileInfo.Builder(context);
        builder.tripId = tripId;
        builder.targetEventIndex = null;
        builder.targetEventKey = null;
        builder.metadataNode.put("tripId",tripId);
        builder.setFileDetails(file.getName(),file.getAbsolutePath(),"image/jpeg","violationMedia");
        LMFileInfo lmFileInfo = builder.setMarkedForUpload(true).build();
        lmFileInfo.uploaded = needUpload;
        dao.insertFileInfo(lmFileInfo);
    }

    /**
     * Same steps as addViolationMedia with type text/plain and category diagnosticLogs.
     * migrateOldVideoData also uses it for any name that matches none of its other rules.
     */
    public static void addDiagnosticLog(Context context,final String vidFileName, final String tripId, final boolean needUpload){

        FileDao dao = AppDatabase.getFileDao(context);

        File file = new File(DeviceUtils.getAppDir(context) + File.separator + vidFileName);
        LMFileInfo.Builder builder = new LMFileInfo.Builder(context);
        builder.tripId = tripId;
        builder.targetEventIndex = null;
        builder.targetEventKey = null;
        builder.metadataNode.put("tripId",tripId);
        builder.setFileDetails(file.getName(),file.getAbsolutePath(),"text/plain", "diagnosticLogs");
        LMFileInfo lmFileInfo = builder.setMarkedForUpload(true).build();
        lmFileInfo.uploaded = needUpload;
        dao.insertFileInfo(lmFileInfo);
    }

    /**
     * Same steps with type dalladex/route and category pathInfo, used for dataBuff_ names ending
     * in _v2.bin.
     */
    public static void addPathInfo(Context context,final String vidFileName, final String tripId, final boolean needUpload){

        FileDao dao = AppDatabase.getFileDao(context);

        File file = new File(DeviceUtils.getAppDir(context) + File.separator + vidFileName);
        LMFileInfo.Builder builder = new LMFileInfo.Builder(context);
        builder.tripId = tripId;
        builder.targetEventIndex = null;
        builder.targetEventKey = null;
        builder.metadataNode.put("tripId",tripId);
        builder.setFileDetails(file.getName(),file.getAbsolutePath(),"dalladex/route", "pathInfo");
        LMFileInfo lmFileInfo = builder.setMarkedForUpload(true).build();
        lmFileInfo.uploaded = needUpload;
        dao.insertFileInfo(lmFileInfo);
    }

    /**
     * Same steps with type dalladex/acc and category eventBinFiles, used for dataBuff_ .bin names
     * that contain eventAcc_.
     */
    public static void addEventBinFile(Context context,final String vidFileName, final String tripId, final boolean needUpload){
        FileDao dao = AppDatabase.getFileDao(context);
        File file = new File(DeviceUtils.getAppDir(context) + File.separator + vidFileName);
        LMFileInfo.Builder builder = new LMFileInfo.Builder(context);
        builder.tripId = tripId;
        builder.targetEventIndex = null;
        builder.targetEventKey = null;
        builder.metadataNode.put("tripId",tripId);
        builder.setFileDetails(file.getName(),file.getAbsolutePath(),"dalladex/acc", "eventBinFiles");
        LMFileInfo lmFileInfo = builder.setMarkedForUpload(true).build();
        lmFileInfo.uploaded = needUpload;
        dao.insertFileInfo(lmFileInfo);
    }

    /**
     * Returns true only while the allOldVideoDataTx flag in DB_login is set (absent counts as
     * true) and the video_list directory holding the old database exists. Once migrateOldVideoData
     * clears the flag, it returns false without touching the file system.
     */
    public static boolean hasOldVideoData(Context context) {
        boolean hasOldVideoData;

        hasOldVideoData = (context.getApplicationContext().getSharedPreferences("DB_login", 0).getBoolean("allOldVideoDataTx", true));

        if(hasOldVideoData) {
            File oldDBfile = new File(DeviceUtils.getAppDir(context) + File.separator + "video_list");
            return oldDBfile.exists();
        } else {
            return hasOldVideoData;
        }

    }

    /**
     * Unlike the other add methods, this sets no trip id or metadata and passes the given name
     * straight through as the file name, with type video/mp4 under violationMedia.
     */
    public static void addVideoFile(Context context,final String vidFileName, final boolean needUpload){
        FileDao dao = AppDatabase.getFileDao(context);
        String filePath = DeviceUtils.getAppDir(context) + File.separator + vidFileName;

        LMFileInfo lmFileInfo = new LMFileInfo.Builder(context)
                .setFileDetails(vidFileName,filePath,"video/mp4","violationMedia")
                .setMarkedForUpload(true).build();
        lmFileInfo.uploaded = needUpload;
        dao.insertFileInfo(lmFileInfo);
    }

    /**
     * Runs the whole migration: event video rows are queued first, then every pending row is
     * filed. Each step moves rows to a state its own query does not select, so a repeat run does
     * not pick them up again.
     */
    public static void migrateOldVideoData(Context context) {

        VideoDataStore videoDataStore = null;

        try {

            // Nothing to do when the flag is cleared or the old directory is gone. The finally
            // block still runs and releases syncRunning.
            if (!hasOldVideoData(context))
                return;

            videoDataStore = getInstance(context);

            // Rows this marks 5 are not returned by loadPendingVideos, which reads only states 1
            // and -1.
            queueEventVideos(context, videoDataStore);

            LinkedList<PendingVideo> videos = new LinkedList<>();
            videoDataStore.loadPendingVideos(videos);

            for (int index = 0; index < videos.size(); index++) {

                String fileName = videos.get(index).videoId;
                boolean event_vid;
                // The name tests are checked in the branch order below. For example, event_1.mp4
                // becomes a video file, event_1.jpg violation media, diagnostic_1.txt a diagnostic
                // log, dataBuff_eventAcc_1.bin an event bin file and dataBuff_1_v2.bin path info.
                // dataBuff_eventAcc_1_v2.bin takes the event bin branch because that branch is
                // tested first, and a name such as event_1.h264 falls through to a diagnostic log.
                boolean isMp4h264 = fileName.endsWith(".h264") || fileName.endsWith(".txt");
                boolean isDiagnostic = fileName.startsWith("diagnostic") && isMp4h264;
                boolean violationMedia = fileName.endsWith(".mp4");
                event_vid = fileName.startsWith("event");
                boolean violation = fileName.endsWith(".jpg");
                boolean aggressive = fileName.contains("eventAcc_");
                boolean dataBuffBinData = fileName.startsWith("dataBuff_") && fileName.endsWith(".bin");
                boolean pathInfo = fileName.startsWith("dataBuff_") && fileName.endsWith("_v2.bin");
                // Upload need comes from the old SS column, and any nonzero value counts as true.
                boolean uploadNeeded = (videos.get(index).uploadNeeded != 0);

                if (event_vid && violationMedia) {
                    //eventvideo
                    String tripId = videos.get(index).tripId;
                    addVideoFile(context, fileName, uploadNeeded);
                } else if (event_vid && violation) {
                    //eventMedia
                    addViolationMedia(context, fileName, videos.get(index).tripId, uploadNeeded);
                } else if (isDiagnostic) {
                    //diagnosticLogs
                    addDiagnosticLog(context, fileName, videos.get(index).tripId, uploadNeeded);
                } else if (dataBuffBinData && aggressive){
                    addEventBinFile(context, fileName, videos.get(index).tripId, uploadNeeded);
                } else if (pathInfo){
                    addPathInfo(context, fileName, videos.get(index).tripId, uploadNeeded);
                } else {
                    addDiagnosticLog(context, fileName, videos.get(index).tripId, uploadNeeded);
                }
                // Marks every row with this vidid as 6 so loadPendingVideos stops returning it. An
                // exception in any item jumps to the outer catch and ends the loop, which leaves
                // the later items in place for a future run.
                videoDataStore.updateGeneratedState(videos.get(index).videoId, 6);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            long currentTime;
            SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("DB_login", 0);
            // allOldVideoDataTxTime holds the time this block first ran and is never overwritten
            // here.
            currentTime = preferences.getLong("allOldVideoDataTxTime", -1);
            if (currentTime == -1) {
                currentTime = System.currentTimeMillis();
                preferences.edit().putLong("allOldVideoDataTxTime", currentTime).apply();
            }
            long systemTime = System.currentTimeMillis();
            // Elapsed milliseconds since that first run. For example, stored 1000 and now 1000
            // give 0, which skips the check and leaves the flag set; a later run at 5000 gives
            // 4000 and lets the check run.
            long remainingTime = systemTime - currentTime;
            if (remainingTime > 0 && videoDataStore != null) {
                LinkedList<PendingVideo> videos = new LinkedList<>();
                videoDataStore.loadPendingVideos(videos);
                // Clearing allOldVideoDataTx only when no rows in state 1 or -1 remain makes
                // hasOldVideoData return false from then on.
                if (videos.size() == 0) {
                    preferences.edit().putBoolean("allOldVideoDataTx", false).apply();
                }
            }
            if (videoDataStore != null) {
                // close() also resets the shared instance, so a later migration opens a fresh
                // store.
                videoDataStore.close();
            }
            // Releases the guard that startOldVideoMigration set, under the same class lock.
            synchronized (VideoDataStore.class) {
                syncRunning = false;
            }
        }

    }

    /**
     * Starts a named background thread only when old data exists and syncRunning is false.
     * Checking and setting the flag under the class lock stops two callers from both starting one.
     * Errors are printed and swallowed.
     */
    public static void startOldVideoMigration(Context context) {
        try {
            if (hasOldVideoData(context)) {
                synchronized (VideoDataStore.class){
                    if(!syncRunning){
                        syncRunning = true;
                        Thread thread = NamedThreadFactory.getInstance().newNamedThread(new ContextTaskRunner(context, 1), "oldVideoDataToNewDB");
                        thread.start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the table only when the helper or the database is missing, under lock, so repeated
     * calls reuse the open handle. The file is video_list/videoDataDB_v0 in the app directory, and
     * the helper gets the CREATE statement, both version numbers and the table name.
     */
    public final void openDatabase() throws Exception {
        synchronized (lock) {
            if (dbHelper == null || database == null) {
                Context context = this.context.getApplicationContext();
                String videoDataDirPath = DeviceUtils.getAppDir(this.context) + File.separator +"video_list";
                String dbPath = videoDataDirPath + File.separator + "videoDataDB_v0";
                int DB_VERSION = 3;
                int oldVersion = 1;
                String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + "videoDataDB_v0" +
                        "(id INTEGER PRIMARY KEY ," +
                        "tid TEXT," +
                        "trip_doc_name TEXT," +
                        "did TEXT," +
                        "dateid TEXT," +
                        "imid TEXT," +
                        "startid TEXT," +
                        "vidid TEXT," +
                        "AN TEXT," +
                        "CUSTN TEXT," +
                        "SS INTEGER," +
                        "MS INTEGER," +
                        "UPLOAD_NEED INTEGER," +
                        "evnt_type TEXT," +
                        "evnt_vio_val INTEGER," +
                        "evnt_val INTEGER," +
                        "event_abs_ts TEXT," +
                        "evnt_TS TEXT," +
                        "event_end_ts TEXT," +
                        "event_vid_generated INTEGER," +
                        "evnt_resolution INTEGER," +
                        "evnt_bitrate INTEGER," +
                        "evnt_metric INTEGER," +
                        "evnt_extra_ins TEXT," +
                        "mp4_attempt_count INTEGER," +
                        "ins_text_time_zone TEXT," +
                        "evnt_lat FLOAT," +
                        "evnt_lon FLOAT," +
                        "evnt_bearing FLOAT," +
                        "bucket_name TEXT," +
                        "attid INTEGER" +
                        ")";
                this.dbHelper = new EventDatabaseHelper(context, dbPath, CREATE_TABLE, DB_VERSION, oldVersion, "videoDataDB_v0");
                this.database = dbHelper.getWritableDatabase();
            }
        }
    }

    /**
     * Converts each state-0 row into a recorded-file entry, an event video and a file record, then
     * marks it 5. Each row has its own try, so a bad row is printed and skipped while the rest
     * continue; a skipped row keeps state 0 and is read again next time.
     */
    public static void queueEventVideos(Context context, VideoDataStore videoDataStore) {
        VideoEventRow[] videos;
        videos = videoDataStore.loadVideoList();

        ArrayList<VideoEventRow> finalVideos = new ArrayList<>(videos.length);
        for(VideoEventRow row: videos){
            finalVideos.add(row);
        }

        for (VideoEventRow row : finalVideos) {

                RecordedFileInfo recordedFileInfo = new RecordedFileInfo();
                EventVideo eventVideo = new EventVideo();
                try {
                    String parentPath = DeviceUtils.getRawRecordingDir(context) + File.separator + row.tripDocName;
                    // Set up the paths
                    recordedFileInfo.insFilePath = parentPath + "/ins_" + row.startTimestamp + ".ins";
                    recordedFileInfo.streamFilePath = parentPath + "/vid_" + row.startTimestamp + ".h264";
                    String storageId = DeviceUtils.getStorageId(parentPath);
                    // Skip recordings whose storage cannot be identified
                    if (storageId == null) {
                        continue;
                    }
                    recordedFileInfo.storageId = storageId;
                    // Update the size with the file sizes
                    File insFile = new File(recordedFileInfo.insFilePath);
                    File streamFile = new File(recordedFileInfo.streamFilePath);
                    // File.length returns 0 for a missing file, so the size counts only the files
                    // that are present.
                    recordedFileInfo.size = insFile.length() + streamFile.length();
                    recordedFileInfo.internalStorage = true;
                    // Long.valueOf throws on a null or non-numeric timestamp. That sends the row
                    // to the catch before anything is inserted.
                    recordedFileInfo.startTS = Long.valueOf(row.startTimestamp);
                    recordedFileInfo.tripId = row.tripId;
                    recordedFileInfo.forDvr=0;
                    recordedFileInfo.endTimeStamp = Long.valueOf(row.endTimestamp);
                    // Mark the file as complete
                    recordedFileInfo.ready = true;
                    // The id is the start time, an underscore and ten random alphanumerics, such
                    // as 1600_ followed by ten characters. The same id links the event video
                    // through streamFileId.
                    recordedFileInfo.fileId = "" + recordedFileInfo.startTS + "_" + DeviceUtils.randomAlphanumeric(10);
                    recordedFileInfo.accFilePath = "";
                    recordedFileInfo.swapUV=false;
                    recordedFileInfo.timeLapse=false;
                    recordedFileInfo.version=0;

                    // validate row params before storing.
                    if(row.extraInscription == null || row.extraInscription.length()==0 ||
                            row.extraInscription.equalsIgnoreCase("null"))
                        row.extraInscription=null;
                    // This is the current offset of the default zone, turned into minutes below.
                    // For example, 19800000 ms becomes 330 and -18000000 ms becomes -300.
                    int timeZoneOffsetMs = TimeZone.getTimeZone(TimeZone.getDefault().getID()).getOffset(DeviceUtils.getWallClockMillis() );
                    SimpleDateFormat isoFormat = DateUtils.isoFormat;
                    int timeZoneOffsetMins = timeZoneOffsetMs / (60 * 1000);

                    eventVideo.tripId = row.tripId;
                    eventVideo.fileName = row.fileName;

                    eventVideo.startTime = Long.valueOf(row.startTimestamp);
                    eventVideo.endTime = Long.valueOf(row.endTimestamp);

                    // A negative resolution becomes 1 and a bitrate of 10 or less becomes 1000000.
                    // The corrected values are also written back into the row object.
                    if(row.resolution < 0) row.resolution = 1;
                    eventVideo.resolutionId = row.resolution;

                    if(row.bitrate<=10) row.bitrate=1000000;
                    eventVideo.bitrate = row.bitrate;

                    eventVideo.streamFileId = recordedFileInfo.fileId;
                    eventVideo.extraInscription = row.extraInscription;
                    eventVideo.metrics = row.metrics;
                    eventVideo.timeZoneID = TimeZone.getDefault().getID();
                    eventVideo.timeZoneOffset = timeZoneOffsetMins;
                    eventVideo.videoGenerated = false;
                    eventVideo.videoDeleteTime = 0;
                    eventVideo.mediaCategory = 0;
                    eventVideo.eventIndex=10000000;
                    eventVideo.rowId = DeviceUtils.uniqueLong();
                    eventVideo.mp4AttemptCount=0;

                    FileDao fileDao = AppDatabase.getFileDao(context);
                    // The file record carries the trip id and file name but a null path.
                    LMFileInfo lmFileInfo = new LMFileInfo.Builder(context)
                            .setTripId(row.tripId, null, null)
                            .setFileDetails(row.fileName, null,"video/mp4","violationMedia").setMarkedForUpload(true).build();

                    RecordedFileStore recordedFileStore = (RecordedFileStore) AppDatabase.getRecordedFileAccessObj(context);
                    recordedFileStore.database.assertNotSuspendingTransaction();
                    // Only the recorded-file insert runs in this transaction. If it throws,
                    // endTransaction without setTransactionSuccessful rolls it back, and the outer
                    // catch skips the remaining inserts for this row.
                    recordedFileStore.database.beginTransaction();
                    try {
                        recordedFileStore.insertAbortAdapter.insert(recordedFileInfo);
                        recordedFileStore.database.setTransactionSuccessful();
                    } finally {
                        recordedFileStore.database.endTransaction();
                    }
                    // These two inserts run outside the transaction. If one throws, the
                    // recorded-file row stays committed while the old row keeps state 0.
                    AppDatabase.getDao(context).insertEventVideo(eventVideo);
                    fileDao.insertFileInfo(lmFileInfo);

                    // State 5 keeps the row out of both loadVideoList, which reads 0, and
                    // loadPendingVideos, which reads 1 or -1.
                    videoDataStore.updateGeneratedState(row.fileName, 5);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

        }
    }

    /**
     * Reads one row per vidid among rows in state 0 into an array sized by the cursor count. It
     * returns an empty array when the database is not open, the cursor is null or there are no
     * rows, and the finally block closes the cursor.
     */
    private VideoEventRow[] loadVideoList() {
        if(database == null) return new VideoEventRow[0];
        String query = "SELECT * FROM videoDataDB_v0 WHERE event_vid_generated = 0 GROUP BY vidid";
        Cursor cursor = database.rawQuery(query, null);
        VideoEventRow[] videoDataRows = null;
        try {
            if(cursor != null && cursor.getCount()!=0) {
                // getColumnIndexOrThrow throws if a column is absent, and the catch below takes
                // that.
                int col_tid = cursor.getColumnIndexOrThrow("tid");
                int col_trip_doc_name = cursor.getColumnIndexOrThrow("trip_doc_name");
                int col_event_abs_ts = cursor.getColumnIndexOrThrow("event_abs_ts");
                int col_event_end_ts = cursor.getColumnIndexOrThrow("event_end_ts");
                int col_vidid = cursor.getColumnIndexOrThrow("vidid");
                int col_evnt_resolution = cursor.getColumnIndexOrThrow("evnt_resolution");
                int col_evnt_bitrate = cursor.getColumnIndexOrThrow("evnt_bitrate");
                int col_evnt_metric = cursor.getColumnIndexOrThrow("evnt_metric");
                int col_evnt_extra_ins = cursor.getColumnIndexOrThrow("evnt_extra_ins");
                int col_evnt_attemptCount = cursor.getColumnIndexOrThrow("mp4_attempt_count");
                int col_trip_ins_timezone = cursor.getColumnIndexOrThrow("ins_text_time_zone");
                videoDataRows = new VideoEventRow[cursor.getCount()];

                if(cursor.moveToFirst()) {
                    int i = 0;
                    do{
                        VideoEventRow r = new VideoEventRow();
                        r.tripId = cursor.getString(col_tid);
                        r.tripDocName = cursor.getString(col_trip_doc_name);
                        r.startTimestamp = cursor.getString(col_event_abs_ts);
                        r.endTimestamp = cursor.getString(col_event_end_ts);
                        r.fileName = cursor.getString(col_vidid);
                        r.resolution = cursor.getInt(col_evnt_resolution);
                        r.bitrate = cursor.getInt(col_evnt_bitrate);
                        r.metrics = cursor.getInt(col_evnt_metric);
                        r.extraInscription = cursor.getString(col_evnt_extra_ins);
                        int attemptCount = cursor.getInt(col_evnt_attemptCount);
                        String timeZone = cursor.getString(col_trip_ins_timezone);
                        videoDataRows[i++] = r;
                    } while(cursor.moveToNext());
                } else {
                    return new VideoEventRow[0];
                }
            } else {
                return new VideoEventRow[0];
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return videoDataRows == null ? new VideoEventRow[0] : videoDataRows;
    }

    /**
     * Inner non-static class, so instances are created through a VideoDataStore, as
     * loadPendingVideos does.
     */
    public class PendingVideo {
        public String tripId = null;
        public String videoId = null;
        public int uploadNeeded = 0;
    }

    /**
     * Resets the shared instance before closing, so a later getInstance creates and opens a new
     * store. A second call only resets instance, since both handles are already null.
     */
    public final void close() {
        instance = null;
        if(database != null) {
            database.close();
            database = null;
        }
        if(dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * Sets event_vid_generated on every row with this vidid, matching the GROUP BY reads that
     * return one row per vidid. It does nothing when the database is not open.
     */
    public final void updateGeneratedState(String videoId, int state) {
        ContentValues values = new ContentValues();
        values.put("event_vid_generated", state);

        if(database != null) {
            database.update("videoDataDB_v0", values,
                    "vidid=?", new String[]{videoId});
        }
    }

    public final void closeCursor(Cursor cursor) {
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Appends one PendingVideo per vidid among rows in state 1 or -1, taking upload need from the
     * SS column. It returns 0 when every row was read or the database is not open, and -1 when a
     * row failed (that row is skipped, the others are kept) or the query itself threw.
     */
    public final int loadPendingVideos(LinkedList<PendingVideo> list) {
        if(database == null) return 0;
        int retVal = -1;
        int rowResult = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * from videoDataDB_v0 where (event_vid_generated == 1 OR event_vid_generated == -1) GROUP BY vidid"
                                                        , null);
            if (cursor != null) cursor.moveToFirst();
            if(cursor != null && cursor.moveToFirst()) {

                do {
                    try {
                        PendingVideo pendingVideo = new PendingVideo();
                        pendingVideo.videoId = cursor.getString(cursor.getColumnIndex("vidid"));
                        pendingVideo.tripId = cursor.getString(cursor.getColumnIndex("tid"));
                        pendingVideo.uploadNeeded = cursor.getInt(cursor.getColumnIndex("SS"));
                        list.add(pendingVideo);
                    } catch(Exception e) {
                        e.printStackTrace();
                        rowResult = -1;
                    }
                } while(cursor.moveToNext());
            }
            return rowResult;
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return retVal;
    }

}
