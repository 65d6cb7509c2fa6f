package dalladex.lib;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Web API helpers shared by the HTTP clients of the SDK: the base URL, failed-request bookkeeping,
 * response reading and logging, JSON posts and file uploads to presigned URLs.
 */
public final class HttpRequests {

    /**
     * System property that overrides the web API base, e.g. "http://127.0.0.1:8080/".
     */
    public static final String WEB_API_URL_PROPERTY = "dalladex.webapi.url";

    public static final String DEFAULT_WEB_API_URL = "https://api-sdk.example/";

    private HttpRequests() {
    }

    /**
     * The web API base, always ending in '/', so endpoints are appended by concatenation.
     */
    public static String getWebApiUrl(Context context) {
        String url = System.getProperty(WEB_API_URL_PROPERTY);
        if (DeviceUtils.isNullOrEmpty(url)) {
            url = DEFAULT_WEB_API_URL;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Records a failed attempt for the client's pending request id, with the same back-off as
     * every other request. Clients without a pending id keep no retry state.
     */
    public static void addOrUpdateFailedRequest(HttpClient client, int responseCode) {
        if (client.pendingId == null) {
            return;
        }
        FailedRequestRecorder.INSTANCE.recordFailedRequest(client.pendingId, responseCode, client.context);
    }

    /**
     * Reads the response body, or the error body for codes of 400 and above. An absent body gives
     * "".
     */
    public static String readResponseBody(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    public static void logResponse(HttpClient client, int responseCode, String body) {
        LMLogger.getInstance(client.context).logMessage("HTTPClient", "RESPONSE",
                "Request=" + client.hashCode() + ", url=" + client.url + ", method=" + client.method
                        + ", code=" + responseCode + ", body=" + body, Log.VERBOSE);
    }

    /**
     * Posts the JSON body to url on the calling thread and hands the result to callback.
     */
    public static void postRequest(Context context, String url, String body, RequestResultHandler callback) {
        HttpClient client = new HttpClient(url, false, context);
        client.method = "POST";
        client.body = body;
        NetworkResponse response = client.send();
        callback.onResponse(context, response.statusCode, response.body);
    }

    /**
     * Uploads the file of fileInfo to a presigned URL with PUT, on the calling thread. A missing
     * file is reported through onStart, progress through onUpdate, the measured speed through
     * uploadSpeed and the result through onResponse (onError for success codes, onFailure
     * otherwise; code 0 when no response).
     */
    public static void uploadFileSync(Context context, String uploadUrl, LMFileInfo fileInfo, LocationAwareTask callback) {
        File file = fileInfo.filePath == null ? null : new File(fileInfo.filePath);
        if (file == null || !file.exists()) {
            callback.onStart();
            return;
        }
        HttpURLConnection connection = null;
        int responseCode = 0;
        String body;
        long start = DeviceUtils.getWallClockMillis();
        long sent = 0;
        try {
            connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(60000);
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length());
            if (fileInfo.contentType != null) {
                connection.setRequestProperty("Content-Type", fileInfo.contentType);
            }
            connection.setRequestProperty("x-amz-acl", "public-read");
            InputStream in = new FileInputStream(file);
            try {
                OutputStream out = connection.getOutputStream();
                byte[] buffer = new byte[64 * 1024];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    sent += count;
                    callback.onUpdate(sent);
                }
                out.flush();
            } finally {
                StreamUtils.closeQuietly(in);
            }
            responseCode = connection.getResponseCode();
            body = readResponseBody(connection);
        } catch (Exception e) {
            body = e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        long duration = DeviceUtils.getWallClockMillis() - start;
        if (duration > 0) {
            callback.uploadSpeed = sent * 1000.0 / duration;
        }
        LMLogger.getInstance(context).logMessage("HTTPClient", "uploadFileSync", "file=" + fileInfo.fileName
                + ", sent=" + sent + ", duration=" + duration + ", code=" + responseCode, Log.VERBOSE);
        callback.onResponse(context, responseCode, body);
    }

    /**
     * Keeps the retry state of requests sent without their own result handler.
     */
    static final class FailedRequestRecorder extends RequestResultHandler {
        static final FailedRequestRecorder INSTANCE = new FailedRequestRecorder();

        @Override
        public void onError(int code, String error) {
            // Only recordFailedRequest is used; results go to the client's caller.
        }

        @Override
        public void onFailure(int code, String error) {
            // Only recordFailedRequest is used; results go to the client's caller.
        }
    }
}
