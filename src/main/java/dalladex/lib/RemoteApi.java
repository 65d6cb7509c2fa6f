/*
 * Builds web API requests and JSON payloads for trips, fleet configuration, notification replies
 * and media uploads. URIs start from the configured web API base URL, split into scheme, authority
 * and path. Each request method builds an HttpClient, calls send on the current thread and passes
 * the returned status code and body to the callback. getFleetConfigurationAsync is the one method
 * that moves this onto a background executor. isFilePresent checks a remote file with a HEAD
 * request, and the JSON builders describe files and violation media for upload.
 */
package dalladex.lib;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteApi {
    /**
     * Reparses the base URL so that paths can be appended segment by segment, and the encoded
     * setters keep the authority and path as they were already encoded. A malformed configured URL
     * becomes an unchecked exception, so the URI builders below fail rather than return null.
     */
    public static Uri.Builder getBaseUrlBuilder(Context context) {
        try {
            URL baseUrl = new URL(HttpRequests.getWebApiUrl(context));
            return new Uri.Builder()
                    .scheme(baseUrl.getProtocol())
                    .encodedAuthority(baseUrl.getAuthority())
                    .encodedPath(baseUrl.getPath());
        } catch (MalformedURLException e) {
            throw new RuntimeException("unexpected, can't proceed with malformed base url", e);
        }
    }

    /**
     * Gives, for example, base/fleets/{fleetId}/drivers/{driverId}/trips/{tripId}. appendPath
     * encodes each id, so a slash inside an id does not add a segment.
     */
    public static Uri getTripUri(Context context, Trip trip) {
        return getBaseUrlBuilder(context)
                .appendPath("fleets")
                .appendPath(trip.fleetId)
                .appendPath("drivers")
                .appendPath(trip.driverId)
                .appendPath("trips")
                .appendPath(trip.tripId)
                .build();
    }

    public static void stopTrip(Context context, JSONObject json, PermissionReporter callback) {
        // The path is joined to the base URL as a plain string, so the base has to end with a
        // slash to give base + stop-trip.
        HttpClient client = new HttpClient(HttpRequests.getWebApiUrl(context) + "stop-trip", false, context);
        client.method = "POST";
        client.body = json.toString();
        client.fallbackTrafficTag = 10004;
        client.retryDelay = 1000;
        NetworkResponse response = client.send();
        callback.onResponse(client.context, response.statusCode, response.body);
    }

    public static void updateTrip(Context context, Trip trip, JSONObject json, PermissionReporter callback) {
        // Unlike stopTrip, the target is the trip's own URI from getTripUri and the method is PUT.
        HttpClient client = new HttpClient(getTripUri(context, trip).toString(), true, context);
        client.method = "PUT";
        client.body = json.toString();
        client.fallbackTrafficTag = 10003;
        client.retryDelay = 1000;
        NetworkResponse response = client.send();
        callback.onResponse(client.context, response.statusCode, response.body);
    }

    public static void getFleetConfigurationAsync(final Context context, final String fleetId, final String cameraConfigId, final AssetConfigCallback callback, final boolean withScheduleAndAlgos) {
        // Only moves the fetch onto BackgroundExecutor.executor, so the callback runs on that
        // executor's thread and not on the caller's.
        BackgroundExecutor.executor.execute(() -> getFleetConfiguration(context, fleetId, cameraConfigId, callback, withScheduleAndAlgos));
    }

    public static void getFleetConfiguration(Context context, String fleetId, String cameraConfigId, AssetConfigCallback callback, boolean withScheduleAndAlgos) {
        // includeHidden=true is always added, giving for example
        // base/fleets/{fleetId}/configuration/{cameraConfigId}?includeHidden=true.
        Uri cameraConfigurationUri = getBaseUrlBuilder(context)
                .appendPath("fleets")
                .appendPath(fleetId)
                .appendPath("configuration")
                .appendPath(cameraConfigId)
                .appendQueryParameter("includeHidden", "true")
                .build();
        HttpClient httpClient = new HttpClient(cameraConfigurationUri.toString(), true, context);
        NetworkResponse response = httpClient.send();
        callback.onResponse(httpClient.context, response.statusCode, response.body);
    }

    /**
     * Builds {"objects":[...]} with one putObject entry per file, in list order. An empty list
     * gives {"objects":[]}. The S3 name is used when it is set; otherwise the local fileName is
     * used.
     */
    public static String buildUploadObjectsJson(List<LMFileInfo> fileList) throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray objects = new JSONArray();
        for (LMFileInfo file : fileList) {
            JSONObject object = new JSONObject();
            if (file.s3FileName != null) {
                object.put("fileName", file.s3FileName);
            } else {
                object.put("fileName", file.fileName);
            }
            object.put("action", "putObject");
            object.put("category", file.category);
            object.put("contentType", file.contentType);
            object.put("regionId", file.regionId);
            // Each entry asks for a public-read ACL on the stored object.
            object.put("x-amz-acl", "public-read");

            // Metadata must parse as a JSON object. If it doesn't, the stack trace is printed and
            // the entry is still added, just without a metadata key.
            if (!DeviceUtils.isNullOrEmpty(file.metadata)) {
                try {
                    JSONObject metadata = new JSONObject(file.metadata);
                    object.put("metadata", metadata);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            objects.put(object);
        }

        json.put("objects", objects);
        return json.toString();
    }

    /**
     * A file counts as present only on HTTP 200 with a Content-Length exactly equal to
     * downloadSize. Any IOException, any other status code or a length mismatch returns false.
     * getContentLength returns -1 when the header is missing or the length exceeds the int range,
     * so such files fail unless downloadSize is -1. Example: downloadSize 1048576 with
     * Content-Length: 1048576 returns true.
     */
    public static boolean isFilePresent(Context context, String downloadLink, long downloadSize) {
        LMLogger logger = LMLogger.getInstance(context);
        logger.logMessage("HTTPClient", "isFilePresent", "link=" + downloadLink + ", length=" + downloadSize, 2);
        HttpURLConnection connection = null;
        boolean present = false;
        try {
            URL url = new URL(downloadLink);
            connection = (HttpURLConnection) url.openConnection();
            // Connecting and reading are each limited to 20 s, so an unreachable host ends the
            // check instead of blocking indefinitely.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            // HEAD fetches headers only, so the file body is never downloaded.
            connection.setRequestMethod("HEAD");
            connection.connect();
            logger.logMessage("HTTPClient", "isFilePresent", "headers=" + connection.getHeaderFields(), 2);
            int responseCode = connection.getResponseCode();
            int contentLengthFromRequest = connection.getContentLength();
            logger.logMessage("HTTPClient", "isFilePresent", "responseCode=" + responseCode + ", contentLengthFromRequest=" + contentLengthFromRequest, 2);
            present = responseCode == HttpURLConnection.HTTP_OK && contentLengthFromRequest == downloadSize;
        } catch (IOException e) {
            logger.logError("HTTPClient", "isFilePresent", "exception, msg=" + e.getMessage() + ", trace=" + DeviceUtils.stackTraceToString(e), 2, null);
        } finally {
            // not guaranteed to have a connection if url is malformed
            if (connection != null) {
                connection.disconnect();
            }
        }
        return present;
    }

    /**
     * Has the same shape as stopTrip: a POST of the given body string to base +
     * notifications/reply, with no retryDelay set.
     */
    public static void sendNotificationReply(Context context, String body, PermissionReporter callback) {
        HttpClient client = new HttpClient(HttpRequests.getWebApiUrl(context) + "notifications/reply", false, context);
        client.method = "POST";
        client.fallbackTrafficTag = 10008;
        client.body = body;
        NetworkResponse response = client.send();
        callback.onResponse(client.context, response.statusCode, response.body);
    }

    /**
     * Describes one violation media file. The secondary file takes the opposite camera of
     * dvrRequest.videoType: driver becomes road, and anything else becomes driver. A secondary
     * image is then forced to driver. Example: videoType road with isSecondary true and isImage
     * false gives source driver.
     */
    public static JSONObject buildViolationMediaJson(Context context, int mediaFileIndex, DVRRequest dvrRequest, boolean isSecondary, boolean isImage) throws JSONException {
        JSONObject violationMedia = new JSONObject();
        violationMedia.put("mediaFileIndex", mediaFileIndex);
        String videoType = dvrRequest.videoType;
        if (isSecondary) {
            videoType = videoType.equals("driver") ? "road" : "driver";
        }
        if (isImage && isSecondary) {
            // secondary images always use the driver source
            videoType = "driver";
        }
        violationMedia.put("source", VideoResolutionUtil.getLayoutKey(videoType, dvrRequest.pictureInPictureType));

        JSONObject mediaFile = new JSONObject();
        // For whichever of the primary and secondary files is described, the S3 name is used when
        // it is set; otherwise the local name is used.
        if (isSecondary) {
            if (dvrRequest.secondaryS3FileName != null) {
                mediaFile.put("fileName", dvrRequest.secondaryS3FileName);
            } else {
                mediaFile.put("fileName", dvrRequest.secondaryFileName);
            }
        } else {
            if (dvrRequest.s3FileName != null) {
                mediaFile.put("fileName", dvrRequest.s3FileName);
            } else {
                mediaFile.put("fileName", dvrRequest.fileName);
            }
        }
        mediaFile.put("fileType", "violationMedia");
        // The region comes from the stored region_id preference, not from dvrRequest.
        int regionId = PrefsStore.getInt(context, "region_id");
        mediaFile.put("regionId", regionId);
        violationMedia.put("mediaFile", mediaFile);

        if (isImage) {
            violationMedia.put("mediaType", "IMAGE");
            JSONObject imageDetails = new JSONObject();
            int resolutionId = isSecondary ? dvrRequest.secondaryFileResolutionId : dvrRequest.resolutionId;
            // Images are scaled by the adjusted videoType. The video branch below uses
            // dvrRequest.videoType unchanged, so a secondary video is sized by the primary's type.
            int[] resolution = VideoResolutionUtil.getScaledDimensions(resolutionId, videoType);
            imageDetails.put("imageWidth", resolution[0]);
            imageDetails.put("imageHeight", resolution[1]);
            int quality = isSecondary ? dvrRequest.secondaryFileVideoQuality : dvrRequest.videoQuality;
            imageDetails.put("imageQuality", quality);
            violationMedia.put("imageDetails", imageDetails);
        } else {
            violationMedia.put("mediaType", "VIDEO");
            JSONObject videoDetails = new JSONObject();
            int resolutionId = isSecondary ? dvrRequest.secondaryFileResolutionId : dvrRequest.resolutionId;
            int[] scaledDimensions = VideoResolutionUtil.getScaledDimensions(resolutionId, dvrRequest.videoType);
            videoDetails.put("videoWidth", scaledDimensions[0]);
            videoDetails.put("videoHeight", scaledDimensions[1]);

            // Combined layouts, checked on the primary videoType, report a higher bitrate.
            // sideBySide doubles it, and pictureInPicture multiplies it by 1.2 with the result
            // cast back to int, so 2,000,000 becomes 2,400,000.
            int videoBitrate = isSecondary ? dvrRequest.secondaryFileBitrate : dvrRequest.bitrate;
            if (dvrRequest.videoType.equals("sideBySide")) {
                videoBitrate *= 2;
            } else if (dvrRequest.videoType.equals("pictureInPicture")) {
                videoBitrate *= 1.2F;
            }
            videoDetails.put("videoBitrate", videoBitrate);
            videoDetails.put("videoQuality", isSecondary ? dvrRequest.secondaryFileVideoQuality : dvrRequest.videoQuality);
            videoDetails.put("codec_type", "h264");
            violationMedia.put("videoDetails", videoDetails);
        }

        return violationMedia;
    }
}
