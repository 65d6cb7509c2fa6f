/*
 * Uploads an APK to a SmartCam as a multipart form and, only if the camera answers 200, asks it
 * through installAPK to install the file by name, then reports the outcome to a consumer. install
 * runs the two steps in order and turns any exception into a false result after logging it. upload
 * builds its request with the camera's own request builder and HTTP client, but with longer
 * timeouts. The consumer is called on the caller's thread once the steps end, whether or not they
 * succeeded.
 */
package dalladex.lib;

import android.content.Context;

import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Installs an APK on a connected SmartCam: the file is uploaded to the camera's lmFileUpload route
 * (form fields "data", the LMFileInfo list, and "file"), then installAPK names it. The consumer
 * gets TRUE only when both steps succeed.
 */
public class NetworkInstaller {
    private static final String TAG = "NetworkInstaller";
    public final Context context;

    public NetworkInstaller(Context context) {
        this.context = context;
    }

    public void install(File apkFile, SmartCam smartCam, Consumer<Boolean> result) {
        // Stays false unless the upload returned 200 and the camera's reply is non-null with value
        // true; an exception from either step also leaves it false.
        boolean installed = false;
        try {
            if (upload(apkFile, smartCam)) {
                // installAPK names the file by its base name, the same fileName the upload sent in
                // its data part.
                InstallAPK.Response response = smartCam.installAPK(new InstallAPK.Request(apkFile.getName()));
                installed = response != null && response.value;
            }
        } catch (Exception e) {
            LMLogger.getInstance(context).logError(TAG, "install", "failed to install " + apkFile.getName(), 2, e);
        }
        LMLogger.getInstance(context).logMessage(TAG, "install", "file=" + apkFile.getName() + ", installed=" + installed, 2);
        // Runs synchronously on the calling thread, after the outcome is logged, with false for
        // any failure.
        result.accept(installed);
    }

    /**
     * Returns true only for HTTP 200, so any other code, including another 2xx, counts as failure;
     * network errors propagate to install.
     */
    private boolean upload(File apkFile, SmartCam smartCam) throws Exception {
        // The data part is a JSON array with one object, e.g. [{"fileName":"app.apk"}] for
        // app.apk.
        ArrayNode infos = DeviceUtils.jsonMapper.createArrayNode();
        infos.addObject().put("fileName", apkFile.getName());
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("data", infos.toString())
                .addFormDataPart("file", apkFile.getName(),
                        RequestBody.create(MediaType.parse("application/vnd.android.package-archive"), apkFile))
                .build();
        Request request = smartCam.newRequestBuilder(smartCam.baseUrl() + "/lmFileUpload", smartCam.apiVersion)
                .post(body)
                .build();
        // The link's one-second limits are meant for messages; a file upload needs longer.
        OkHttpClient client = smartCam.httpClient.newBuilder()
                .callTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();
        // try-with-resources closes the response even though only its status code is read.
        try (Response response = client.newCall(request).execute()) {
            LMLogger.getInstance(context).logMessage(TAG, "upload", "code=" + response.code(), 2);
            return response.code() == 200;
        }
    }
}
