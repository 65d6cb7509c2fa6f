/*
 * Handles the outcome of reporting one DVR request's status for a NotificationReplyService
 * session. onError clears the recorded failure, copies both current statuses into their
 * last-uploaded fields and saves them by file name. onFailure records the failure, deletes the
 * failure and request rows if the record says to drop it, and always bumps the attempt count.
 */
package dalladex.lib;

public class DvrRequestStatusCallback extends PermissionReporter {
    public final NotificationReplyService session;
    public final DVRRequest request;

    public DvrRequestStatusCallback(NotificationReplyService session, final DVRRequest request) {
        this.session = session;
        this.request = request;
    }

    @Override
    public void onError(int status, String notificationId) {
        request.getStatusInString(request.status);
        NotificationReplyService.deleteFailedRequest(this.session, this.request.notificationId);
        request.last_uploaded_status = request.status;
        request.lastAccUploadedStatus = request.accUploadStatus;
        this.session.requestDao.updateDvrLastAccUploadStatus(request.lastAccUploadedStatus, request.fileName);
        this.session.requestDao.updateDvrLastUploadedStatus(request.last_uploaded_status, request.fileName);
        // Deletion needs both the status and the accumulated upload status to be done. If only one
        // is done, the request row is kept.
        if(request.isUploadRequestDone(request.status)
                && request.isUploadRequestDone(request.accUploadStatus)) {
            this.session.requestDao.deleteDvrRequest(request);
        }
    }

    @Override
    public void onFailure(int status, String notificationId) {
        recordFailedRequest(this.request.notificationId, status, this.session.context);
        final FailedHTTPRequest failedHTTPRequest = this.session.requestDao.getFailedRequest(this.request.notificationId);
        // The failure is recorded before it is looked up. A null record skips the drop step, but
        // the attempt count still rises.
        if(failedHTTPRequest!= null && failedHTTPRequest.dropRequest) {
            this.session.requestDao.deleteFailedRequest(failedHTTPRequest.requestId);
            this.session.requestDao.deleteDvrRequest(this.request);
        }
        request.getStatusInString(request.status);
        if (failedHTTPRequest == null) {
            DeviceUtils.getWallClockMillis();
        }
        NotificationReplyService.incrementAttemptCount(this.session);
    }
}
