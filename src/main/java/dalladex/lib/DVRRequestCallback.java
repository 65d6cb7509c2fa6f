/*
 * Handles the server's answer to a DVR request status upload. onError clears the stored failure
 * record and copies the current status values into their last-uploaded fields. It then writes both
 * to the database by live-stream id and deletes requests that reached FINISHED or CANCELLED.
 * onFailure records the HTTP failure, drops the request when its failure record says so, and bumps
 * the service attempt count.
 */
package dalladex.lib;

import androidx.sqlite.db.SupportSQLiteStatement;

public class DVRRequestCallback extends PermissionReporter {

    public final NotificationReplyService service;
    public final DVRRequest request;

    public DVRRequestCallback(final NotificationReplyService service, final DVRRequest request) {
        this.service = service;
        this.request = request;
    }

    @Override
    public void onError(int status, String response) {
        String token = request.getStatusInString(request.status);
        NotificationReplyService.deleteFailedRequest(service, request.notificationId);

        request.last_uploaded_status = request.status;
        int lastAccUploadedStatus = request.lastAccUploadedStatus = request.accUploadStatus;
        String liveStreamingRequestId = request.liveStreamingRequestId;
        DallaDexDao_Impl dao = (DallaDexDao_Impl) service.requestDao;
        dao.database.assertNotSuspendingTransaction();
        // Shared prepared statement: parameter 1 is the status and parameter 2 the live-stream id,
        // bound as SQL NULL when absent.
        SupportSQLiteStatement statement = dao.accUploadedStatusStatement.acquire();
        statement.bindLong(1, lastAccUploadedStatus);
        if (liveStreamingRequestId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, liveStreamingRequestId);
        }
        dao.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
            dao.accUploadedStatusStatement.release(statement);
        }

        // Same pattern for the main uploaded status, in its own transaction, so the first write
        // stays committed even if this one fails.
        int lastUploadedStatus = request.last_uploaded_status;
        String liveStreamingRequestId1 = request.liveStreamingRequestId;
        DallaDexDao_Impl dao1 = (DallaDexDao_Impl) service.requestDao;
        dao1.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement1 = dao1.uploadedStatusStatement.acquire();
        statement1.bindLong(1, lastUploadedStatus);
        if (liveStreamingRequestId1 == null) {
            statement1.bindNull(2);
        } else {
            statement1.bindString(2, liveStreamingRequestId1);
        }
        dao1.database.beginTransaction();
        try {
            statement1.executeUpdateDelete();
            dao1.database.setTransactionSuccessful();
        } finally {
            dao1.database.endTransaction();
            dao1.uploadedStatusStatement.release(statement1);
        }

        if (request.status == DVRRequest.FINISHED || request.status == DVRRequest.CANCELLED) {
            service.requestDao.deleteDvrRequest(request);
        }
    }

    @Override
    public void onFailure(int httpStatusCode, String response) {
        // Called before the lookup below, which reads the failure record for the same notification
        // id.
        recordFailedRequest(request.notificationId, httpStatusCode, service.context);
        FailedHTTPRequest attempt = service.requestDao.getFailedRequest(request.notificationId);

        // A null record means no drop decision; the request is deleted only when the record sets
        // dropRequest.
        if (attempt != null && attempt.dropRequest) {
            service.requestDao.deleteFailedRequest(attempt.requestId);
            service.requestDao.deleteDvrRequest(request);
        }

        String requestJson = request.getStatusInString(request.status);
        if (attempt == null) {
            DeviceUtils.getWallClockMillis();
        }

        NotificationReplyService.incrementAttemptCount(service);
    }
}
