package dalladex.lib;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * "FileUploadServiceComp": asks the backend for presigned S3 URLs for the files marked for upload
 * and uploads each file to its URL. Runs on its own thread and reports the finish to LMService.
 */
public class UploadUrlFetcher implements ServiceComponent {

    private static final String TAG = "FileUploadService";

    public static final StreamSpec serviceInfo = new StreamSpec(10001, UploadUrlFetcher.class,
            ServiceKind.VARIANT_9, ServiceKind.VARIANT_10);

    /**
     * Files asked for in one URL request.
     */
    private static final int BATCH_SIZE = 10;

    public final DallaDex dallaDex;
    public final Context context;
    public final LMLogger logger;
    public final FileDao fileDao;
    /**
     * When an upload ends with no response after every byte was sent, FileUploadCallback asks the
     * server whether the object arrived before reporting a failure.
     */
    public volatile boolean verifyUploadOnFailure = true;
    public ServiceComponent.Finish finishCallback;
    public Thread workerThread;
    public volatile boolean stopped;
    public volatile int uploadedCount;

    public UploadUrlFetcher(DallaDex dallaDex) {
        this.dallaDex = dallaDex;
        this.context = dallaDex.getContext();
        this.logger = LMLogger.getInstance(context);
        this.fileDao = AppDatabase.getFileDao(context);
    }

    /**
     * True when uploads are allowed on the current network and a file is due for upload.
     */
    public static boolean hasPendingWork(DallaDex dallaDex) {
        Context context = dallaDex.getContext();
        return NetworkUtils2.isConnectionAllowed(context)
                && AppDatabase.getFileDao(context).countUploadableFiles(DeviceUtils.getWallClockMillis()) > 0;
    }

    @Override
    public String getName() {
        return "FileUploadServiceComp";
    }

    @Override
    public int getJobId() {
        return serviceInfo.streamId;
    }

    @Override
    public void start(ServiceComponent.Finish finish) {
        // Stored before the thread starts, so fetch always finds it set.
        finishCallback = finish;
        workerThread = NamedThreadFactory.getInstance().newNamedThread(new DispatchRunnable5(this, 12), getName());
        workerThread.start();
    }

    @Override
    public void stop() {
        stopped = true;
        if (workerThread != null) {
            workerThread.interrupt();
        }
    }

    /**
     * Runs on the worker thread. Every file is tried at most once per run; a file that fails is
     * kept out of later runs by its failed_http_request row until its next attempt is due.
     */
    public final void fetch() {
        HashSet<String> attempted = new HashSet<>();
        try {
            while (!stopped && NetworkUtils2.isConnectionAllowed(context)) {
                List<LMFileInfo> batch = new ArrayList<>();
                for (String fileName : loadUploadableFileNames()) {
                    if (batch.size() >= BATCH_SIZE) {
                        break;
                    }
                    if (attempted.add(fileName)) {
                        LMFileInfo fileInfo = fileDao.getFileInfoByName(fileName);
                        if (fileInfo != null) {
                            batch.add(fileInfo);
                        }
                    }
                }
                if (batch.isEmpty()) {
                    break;
                }
                logger.logMessage(TAG, "fetch", "Requesting upload urls for " + batch.size() + " files", 2);
                HttpRequests.postRequest(context, HttpRequests.getWebApiUrl(context) + "s3-signed-urls/generate",
                        RemoteApi.buildUploadObjectsJson(batch), new UrlResponseCallback(this, batch));
            }
        } catch (Exception e) {
            logger.logError(TAG, "fetch", "msg=" + e.getMessage() + ", trace=" + DeviceUtils.stackTraceToString(e), 2, null);
        } finally {
            if (uploadedCount > 0 && dallaDex.pendingTask != null) {
                dallaDex.pendingTask.triggerPostUploadStatistics();
            }
            DataSyncManager.getInstance(context).scheduleSync(2);
            finishCallback.onFinish();
        }
    }

    /**
     * Names of the files countUploadableFiles counts that have a path (media still to be generated
     * has none yet), oldest first.
     */
    private List<String> loadUploadableFileNames() {
        FileDaoImpl impl = (FileDaoImpl) fileDao;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT lm_file_info.file_name FROM lm_file_info LEFT JOIN failed_http_request ON lm_file_info.file_name = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp <= ?) AND upload = 1 AND uploaded = 0 AND dropped = 0 AND (ready = 1 OR category != 'pathInfo') AND file_path IS NOT NULL ORDER BY lm_file_info.id LIMIT 100",
                1);
        query.bindLong(1, DeviceUtils.getWallClockMillis());
        impl.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(impl.database, query, false, null);
        List<String> names = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return names;
    }

    /**
     * Uploads every requested file that got a URL. A file left without a URL is recorded as a
     * failed request, so it waits for its next attempt.
     */
    public final void onUploadUrlsReceived(List<LMFileInfo> requestedFiles, HashMap<String, String> urls) {
        for (LMFileInfo fileInfo : requestedFiles) {
            if (stopped) {
                return;
            }
            String key = fileInfo.s3FileName != null ? fileInfo.s3FileName : fileInfo.fileName;
            String url = urls.get(key);
            if (url == null) {
                logger.logError(TAG, "onUploadUrlsReceived", "No upload url for " + key, 2, null);
                continue;
            }
            File file = fileInfo.filePath == null ? null : new File(fileInfo.filePath);
            int size = file != null && file.exists() ? (int) file.length() : 0;
            HttpRequests.uploadFileSync(context, url, fileInfo,
                    new FileUploadCallback(this, fileInfo, context, size, fileInfo));
        }
    }

    /**
     * Marks the file uploaded, clears its retry state and tells the listener.
     */
    public final void reportUploadSuccess(LMFileInfo fileInfo, long size, long duration, double uploadSpeed) {
        uploadedCount++;
        int attempts = fileInfo.attemptCount == null ? 1 : fileInfo.attemptCount + 1;
        fileDao.updateUploadStatus(fileInfo.fileName, "UPLOADED", null, null, size, null, null, attempts);
        AppDatabase.getDao(context).deleteFailedRequest(fileInfo.fileName);
        BroadcastSender.sendFileUploadComplete(context, fileInfo, 1);
        EventReporter.postCallback(new Callback.FileUploadedEvent(fileInfo.fileName, (int) size));
        logger.logMessage(TAG, "reportUploadSuccess", "Uploaded " + fileInfo.fileName + ", size=" + size
                + ", duration=" + duration + ", uploadSpeed=" + uploadSpeed, Log.DEBUG);
    }

    /**
     * Stores the outcome of a failed upload. A dropped file is cancelled for good; any other
     * failure keeps the file queued for its next attempt.
     */
    public final void reportUploadResult(LMFileInfo fileInfo, long fileSize, long uploadedBytes, long duration,
                                         int status, @Nullable String message, boolean dropped) {
        int attempts = fileInfo.attemptCount == null ? 1 : fileInfo.attemptCount + 1;
        if (!dropped) {
            fileDao.updateUploadStatus(fileInfo.fileName, "FAILED", null, null, fileSize,
                    String.valueOf(status), message, attempts);
        }
        EventReporter.postCallback(new Callback.FileUploadFailedEvent(fileInfo.fileName, status));
        logger.logError(TAG, "reportUploadResult", "Upload failed " + fileInfo.fileName + ", status=" + status
                + ", uploaded=" + uploadedBytes + "/" + fileSize + ", duration=" + duration + ", dropped=" + dropped, 2, null);
    }

    /**
     * Result of one presigned-URL request. Success goes to UploadUrlCallbackBase.onError, which
     * hands the URLs to the fetcher.
     */
    public static class UrlResponseCallback extends UploadUrlCallbackBase {
        public final UploadUrlFetcher fetcher;
        public final List<LMFileInfo> requestedFiles;

        public UrlResponseCallback(UploadUrlFetcher fetcher, List<LMFileInfo> requestedFiles) {
            super(requestedFiles, fetcher.context);
            this.fetcher = fetcher;
            this.requestedFiles = requestedFiles;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            fetcher.logger.logError(TAG, "UrlResponseCallback", "Failed to get upload urls, code=" + errorCode
                    + ", msg=" + errorMsg, 2, null);
            for (LMFileInfo fileInfo : requestedFiles) {
                recordFailedRequest(fileInfo.fileName, errorCode, context);
            }
        }
    }
}
