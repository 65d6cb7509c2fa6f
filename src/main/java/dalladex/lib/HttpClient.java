/*
 * Sends one HTTP request described by this object's public fields and returns the status code and
 * body as a NetworkResponse. Callers construct it, set method, body, headers and other fields,
 * then call send. send tags the thread's traffic, opens the connection, applies the connection
 * initializer and the headers map, writes the body for any non-GET method, and reads the reply. A
 * status of 300 or above goes to HttpRequests.addOrUpdateFailedRequest, while a success with a
 * pendingId deletes that id's stored failed request.
 */
package dalladex.lib;

import android.content.Context;
import android.net.TrafficStats;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;

public class HttpClient {
    /**
     * Static and shared, so every client constructed later starts with whatever initializer this
     * field holds at that moment.
     */
    public static ConnectionInitializer defaultInitializer = new ConnectionInitializer() {
        @Override
        public final void configure(HttpClient instance, HttpURLConnection connection) throws IOException {
            RequestHeaders.addSdkHeaders(this, instance, connection);
        }
    };
    @Nullable
    public LocationAwareTask requestCallback;
    public final Context context;
    public LMFileInfo fileInfo;
    public final boolean useRawUrl;
    /**
     * Used only when fileInfo is null; if it is left at 0, send replaces it with 10001.
     */
    public int fallbackTrafficTag = 0;
    public final String url;
    public String method = "GET";
    public String body;
    public ConnectionInitializer connectionInitializer;
    public HashMap<String, String> headers = new HashMap<>();
    /**
     * Milliseconds that send sleeps in its finally block, so the wait happens after failed calls
     * too.
     */
    public int retryDelay = 0;
    /**
     * Id of a stored failed request; a successful send deletes that row.
     */
    public String pendingId;

    /**
     * Creates a client for building the HTTP request
     * @param uri the endpoint
     * @param context Android's context
     */
    public HttpClient(Uri uri, Context context) {
        // Passes useRawUrl as true, so buildUrl uses the Uri's string exactly as given.
        this(uri.toString(), true, context);
    }

    public HttpClient(String url, boolean useRawUrl, Context context) {
        this.useRawUrl = useRawUrl;
        LMLogger.getInstance(context);
        this.url = url;
        this.context = context;
        connectionInitializer = defaultInitializer;
    }

    public NetworkResponse send() {
        LMLogger.logWarning("HTTPClient", "SEND", "Request="+this.hashCode()+", url="+url+", method="+method);
        HttpURLConnection urlConnection = null;
        int responseCode = 0;
        String body = "";

        try {
            int trafficTag = getNetworkUsageTag();
            if (trafficTag == 0) {
                trafficTag = 10001;
            }
            // Cleared in the finally block, so the tag does not carry over to later traffic on the
            // same thread.
            TrafficStats.setThreadStatsTag(trafficTag);

            URL url = buildUrl();
            long beforeReq = DeviceUtils.getWallClockMillis();
            // Open the connection
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(60000);
            urlConnection.setConnectTimeout(60000);

            // Set the request method
           urlConnection.setRequestMethod(method);

            urlConnection.setRequestProperty("device-id",DeviceUtils.getImei(context));
            // Headers are set in order: device-id, then the initializer, then Content-Type, then
            // the headers map, so for the same key the later value replaces the earlier one.
            connectionInitializer.configure(this, urlConnection);
            if(!method.equals("GET")){
                urlConnection.setRequestProperty("Content-Type","application/json");
            }
            for(String key : headers.keySet()){
                String value = headers.get(key);
                urlConnection.setRequestProperty(key,headers.get(key));
            }
            // Configure input and output
            urlConnection.setDoOutput(method.equals("GET")? false : true);
            urlConnection.setDoInput(true);

            if (!method.equals("GET")) {
                OutputStream os = urlConnection.getOutputStream();
                // With a non-GET method and a null body, this throws; the catch block turns the
                // exception message into the returned body.
                byte[] requestBody = this.body.getBytes();
                String.format("SEND: id:%s, data length:%s",hashCode(),requestBody.length);
                os.write(requestBody);
            }
            urlConnection.connect();
            responseCode = urlConnection.getResponseCode();
            long afterReq = DeviceUtils.getWallClockMillis();

            // For example, a request that takes 61000 ms and gets 401 returns this fixed text,
            // records no failed request and does not read the response body.
            boolean unsuccessfulStaleReq = ((afterReq - beforeReq) > 60000L)
                    && (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED);
            if (unsuccessfulStaleReq) {
                body = "Unauthorized due to stale timestamp";
            } else {
                if (responseCode >= 300) {
                    HttpRequests.addOrUpdateFailedRequest(this, responseCode);
                } else {
                    // Remove reqId from the database if needed
                    if (pendingId != null) {
                        AppDatabase.getDao(context).deleteFailedRequest(pendingId);
                    }
                }
                body = HttpRequests.readResponseBody(urlConnection);
            }
        } catch (Exception ex) {
            LMLogger.logStackTrace(ex);
            // responseCode keeps its last value, which is 0 when the failure came before any
            // response.
            body = ex.getMessage();
        } finally {
            HttpRequests.logResponse(this, responseCode, body);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            TrafficStats.clearThreadStatsTag();
            if (retryDelay != 0) {
                LMLogger.getInstance(context).logMessage("HTTPClient", "SEND", "delaying network call "+retryDelay, Log.VERBOSE);
                try {
                    Thread.sleep(retryDelay);
                } catch(InterruptedException ie) {}
            }
        }

        return new NetworkResponse(responseCode,body);
    }

    public URL buildUrl() throws Exception {
        // we do not build a Uri when using raw url
        if (useRawUrl) {
            return new URL(url);
        } else {
            URL url = new URL(this.url);
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            return uri.toURL();
        }
    }

    public int getNetworkUsageTag() {
        if (fileInfo == null) {
            return fallbackTrafficTag;
        } else {
            return fileInfo.networkUsageTag;
        }
    }

    /**
     * Encrypt and timeout are printed as fixed values, and the headers map is not included.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RequestBuilder{");
        sb.append("url='").append(url).append('\'');
        sb.append(", context=").append(context);
        sb.append(", method=").append(method);
        sb.append(", body='").append(body).append('\'');
        sb.append(", encrypt=").append(false);
        sb.append(", timeout=").append(60000);
        sb.append('}');
        return sb.toString();
    }
}
