/*
 * Signs outgoing SDK requests with a Hawk Authorization header. addSdkHeaders reads the stored id
 * and key and picks the content type and payload from the client's method and body. It passes
 * these, with the connection's URL, to hawkHeader. hawkHeader builds the normalized string, hashes
 * the payload with SHA-256 and signs the string with HMAC-SHA256 under the key. The header must be
 * set before the connection sends its request.
 */
package dalladex.lib;

import android.util.Base64;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Headers every web API request of the SDK carries: the Hawk authorization built from the stored
 * API credentials (hawk_username / hawk_password), signed over the request's method, path, host,
 * port and body.
 */
public final class RequestHeaders {

    private RequestHeaders() {
    }

    /**
     * Adds the Authorization header. Without stored credentials the request goes out unsigned.
     */
    public static void addSdkHeaders(ConnectionInitializer initializer, HttpClient client, HttpURLConnection connection) throws IOException {
        String id = PrefsStore.getHawkUsername(client.context);
        String key = PrefsStore.getHawkPassword(client.context);
        if (DeviceUtils.isNullOrEmpty(id) || DeviceUtils.isNullOrEmpty(key)) {
            return;
        }
        // GET requests carry no content type and no payload, so their header has no hash; other
        // methods are hashed as application/json, and a null body also gives no hash.
        String contentType = client.method.equals("GET") ? "" : "application/json";
        String payload = client.method.equals("GET") || client.body == null ? null : client.body;
        connection.setRequestProperty("Authorization",
                hawkHeader(connection.getURL(), client.method, id, key, contentType, payload));
    }

    /**
     * Builds a Hawk 1.0 header (sha256) for the given request.
     */
    public static String hawkHeader(URL url, String method, String id, String key, String contentType, String payload) throws IOException {
        try {
            // The timestamp is in whole seconds, e.g. 12345678 ms gives 12345.
            long ts = DeviceUtils.getWallClockMillis() / 1000;
            String nonce = DeviceUtils.randomAlphanumeric(6);
            // An empty path is signed as "/", and the query is appended after a "?", so path /x
            // with query a=1 is signed as /x?a=1.
            String resource = url.getPath().isEmpty() ? "/" : url.getPath();
            if (url.getQuery() != null) {
                resource += "?" + url.getQuery();
            }
            // Without an explicit port the scheme's default is signed, e.g. 443 for https.
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            String hash = "";
            if (payload != null) {
                // The content type is lowercased but keeps any parameters; the line order and
                // trailing newlines are part of what is hashed, so changing either alters the
                // hash.
                String normalizedPayload = "hawk.1.payload\n" + contentType.toLowerCase(Locale.US) + "\n" + payload + "\n";
                hash = Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                        .digest(normalizedPayload.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            }
            // The lines are ts, nonce, method, resource, host, port and hash, then an empty ext
            // line. Method and host are case-normalized, so the MAC does not depend on how the URL
            // was written.
            String normalized = "hawk.1.header\n" + ts + "\n" + nonce + "\n" + method.toUpperCase(Locale.US) + "\n"
                    + resource + "\n" + url.getHost().toLowerCase(Locale.US) + "\n" + port + "\n" + hash + "\n\n";
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String macValue = Base64.encodeToString(mac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            // The hash attribute appears only when a payload was hashed, matching the empty hash
            // line signed for requests without a body.
            return "Hawk id=\"" + id + "\", ts=\"" + ts + "\", nonce=\"" + nonce + "\""
                    + (payload != null ? ", hash=\"" + hash + "\"" : "") + ", mac=\"" + macValue + "\"";
        } catch (GeneralSecurityException e) {
            // A missing algorithm or a rejected key surfaces as IOException, the checked exception
            // the method declares.
            throw new IOException("unable to sign request", e);
        }
    }
}
