/*
 * Handles the outcome of an upload for one DVR request in a NotificationReplyService session.
 * onError clears the failure record and saves both last-uploaded statuses by file name. onFailure
 * records the failure, removes the failure and request rows if the record is marked dropRequest,
 * and increments the attempt count in every case.
 */
package dalladex.lib;

public class DvrRequestUploadCallback extends PermissionReporter {
    public final NotificationReplyService session;
    public final DVRRequest request;

    public DvrRequestUploadCallback(NotificationReplyService session, final DVRRequest request) {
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
        // Only request.status decides deletion here. The accumulated upload status is saved but
        // does not keep the row alive.
        if(request.isUploadRequestDone(request.status)) {
            this.session.requestDao.deleteDvrRequest(request);
        }
    }

    @Override
    public void onFailure(int status, String notificationId) {
        recordFailedRequest(this.request.notificationId, status, this.session.context);
        final FailedHTTPRequest failedHTTPRequest = this.session.requestDao.getFailedRequest(this.request.notificationId);
        // The lookup runs after recordFailedRequest. A record with dropRequest set removes both
        // the failure row and the DVR request row.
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
