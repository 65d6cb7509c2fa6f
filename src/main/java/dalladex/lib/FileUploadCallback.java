/*
 * Tracks one file upload and turns its outcome into logs, broadcasts and reports to
 * UploadUrlFetcher. onUpdate keeps the latest sent byte count, and onRequestError reports success
 * with elapsed time and speeds. onStart handles a missing local file by deleting its database row.
 * onFailure records the failure; when every byte was sent yet status is 0, it asks the server
 * through a signed HEAD link whether the object exists before reporting failure.
 */
package dalladex.lib;

import android.content.Context;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUploadCallback extends ContextCheckTask {

    /**
     * Wall-clock start taken in the constructor; every reported duration is measured from it.
     */
    public final long startTime;
    public final int size;
    /**
     * Volatile, so a value written by onUpdate on one thread is visible to onFailure on any other;
     * it stays 0 when size is 0 because onUpdate then returns early.
     */
    public volatile long uploadedBytes = 0;
    public final LMFileInfo fileInfo;

    public final UploadUrlFetcher service;

    public FileUploadCallback(UploadUrlFetcher service, LMFileInfo fileInfo, Context context, int size, LMFileInfo file) {
        super(fileInfo, context);
        startTime = DeviceUtils.getWallClockMillis();
        this.service = service;
        this.size = size;
        this.fileInfo = file;
    }

    @Override
    public void onUpdate(long uploadedBytes) {
        if (size == 0) return;
        hashCode();
        this.uploadedBytes = uploadedBytes;
    }

    @Override
    public void onRequestError(int status, String response) {
        long duration = DeviceUtils.getWallClockMillis() - startTime;
        double uploadSpeed = super.uploadSpeed;
        double downloadSpeed = super.downloadSpeed;

        LMLogger.getInstance(service.context).logMessage("FileUploadService", "onFileUploaded",
                "File uploaded " + fileInfo.fileName + ", size=" + size + ", duration=" + duration +
                        ", uploadSpeed=" + uploadSpeed + ", downloadSpeed=" + downloadSpeed, 3);
        service.reportUploadSuccess(fileInfo, size, duration, uploadSpeed);
    }

    @Override
    public void onFailure(int status, String response) {
        long duration = DeviceUtils.getWallClockMillis() - startTime;
        double uploadSpeed = super.uploadSpeed;
        double downloadSpeed = super.downloadSpeed;
        LMLogger.getInstance(service.context).logMessage("FileUploadService", "onFailure",
                "File upload failed " + fileInfo.fileName + ", status=" + status +
                        ", response=" + (response != null ? response.substring(0, Math.min(response.length(), 100)) : "") +
                        ", uploaded=" + uploadedBytes + ", size=" + size + ", duration=" + duration +
                        ", uploadSpeed=" + uploadSpeed + ", downloadSpeed=" + downloadSpeed, 3);
        recordFailedRequest(fileInfo.fileName, status, service.context);
        // Example: size 5000 with 5000 bytes sent and status 0 triggers the server check, while
        // 4000 sent skips it, as does any nonzero status; a zero-size file also qualifies because
        // both values are 0.
        long fileSize = size;
        long uploaded = uploadedBytes;
        // Status 0 after every byte was sent: ask the server whether the object exists
        if (service.verifyUploadOnFailure && status == 0 && uploaded == fileSize) {
            service.logger.logMessage("FileUploadService", "checkIfFileIsUploaded", "Checking for " + fileInfo.fileName, 2);
            Context context = service.context;
            String url = HttpRequests.getWebApiUrl(context) + "s3-signed-urls/generate";
            HttpClient request = new HttpClient(url, false, context);
            request.method = "POST";
            // Single-object request body of the form objects:[{action, category, regionId,
            // fileName}], using the S3 name when one is set.
            ObjectNode object = DeviceUtils.jsonMapper.createObjectNode().put("action", "headObject")
                    .put("category", fileInfo.category).put("regionId", fileInfo.regionId);
            String s3FileName = fileInfo.s3FileName;
            if (s3FileName != null) {
                object.put("fileName", s3FileName);
            } else {
                object.put("fileName", fileInfo.fileName);
            }
            request.body = DeviceUtils.jsonMapper.createObjectNode()
                    .set("objects", DeviceUtils.jsonMapper.createArrayNode().add(object)).toString();
            // Synchronous call, so the callback thread blocks until the server answers.
            NetworkResponse result = request.send();
            boolean uploadedOnServer = false;
            String headUrl = null;
            if (result.statusCode == 200) {
                String body = result.body;
                if (body != null && !body.isEmpty()) {
                    try {
                        // Any parse problem, including an empty urls array, leaves headUrl null
                        // and skips the check.
                        JSONArray urls = new JSONObject(result.body).getJSONArray("urls");
                        headUrl = urls.getJSONObject(0).getString("url");
                    } catch (Exception e) {
                        headUrl = null;
                    }
                }
            }
            if (headUrl == null) {
                service.logger.logError("FileUploadService", "checkIfFileIsUploaded",
                        "failed to generate HEAD link, can't check", 2, null);
            } else {
                File file = new File(fileInfo.filePath);
                if (!file.exists()) {
                    service.logger.logError("FileUploadService", "checkIfFileIsUploaded",
                            "Unknown error, file doesn't exist", 2, null);
                } else {
                    // The local file length, not size, is passed along with the HEAD link.
                    uploadedOnServer = RemoteApi.isFilePresent(service.context, headUrl, file.length());
                }
            }
            if (uploadedOnServer) {
                service.reportUploadSuccess(fileInfo, fileSize, duration, uploadSpeed);
                // Returns early, so a confirmed upload gets no failure broadcast or failure
                // report.
                return;
            }
        }
        // Reached after any failed or skipped check: broadcast code 2, then a failure report with
        // the bytes actually sent.
        BroadcastSender.sendFileUploadComplete(service.context, fileInfo, 2);
        service.reportUploadResult(fileInfo, fileSize, uploaded, duration, status, "", false);
    }

    @Override
    public void onStart() {
        // Missing-local-file path: broadcast code 3, drop the database row, then report status
        // -100 with reason FileNotFound and the final flag set to true.
        BroadcastSender.sendFileUploadComplete(service.context, fileInfo, 3);
        LMLogger.getInstance(service.context)
                .logMessage("FileUploadService", "onFileNotFound", "File upload failed, File not found: " + fileInfo.fileName, 3);
        service.fileDao.deleteByFileName(fileInfo.fileName);
        service.reportUploadResult(fileInfo, 0, 0, 0, -100, "FileNotFound", true);
    }


}
