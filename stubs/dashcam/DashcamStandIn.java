// Stand-in for the SmartCam dashcam (a device that is not rebuilt here): answers the SDK's link, POST /sendMessage?method=<m> over TLS, bodies sealed by dalladex.lib.CipherUtil, and streams the live preview (GET /startLivePreview).
package dashcam;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import dalladex.lib.CipherUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;

import fi.iki.elonen.NanoHTTPD;

/**
 * Listens on 127.0.0.1:4545 (the port HttpLinkClient uses), over TLS with a self-signed key made
 * at start (trustStore() names the file a client may trust; its password is PASSWORD). It keeps
 * every message received (method and decrypted JSON) and the settings the phone pushed (volume,
 * Wi-Fi access points, APNs), and answers with its configured device id and versions. Its live
 * preview is a generated stream (see PreviewStream).
 */
public class DashcamStandIn extends NanoHTTPD {
    public static final String PASSWORD = "dashcam";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public final String deviceId;
    public final String appVersion;
    public final int apiVersion;
    public final int maxVolume = 15;
    /** Device details it reports (the fleet it is provisioned to, or null). */
    public String deviceModel = "SmartCam 2";
    public String fleetId;
    public int volume = 8;
    /** Method and decrypted request body of every message, oldest first. */
    public final List<Map.Entry<String, JsonNode>> received = new ArrayList<>();
    /** Wi-Fi access points by SSID, as last pushed (value: password). */
    public final Map<String, String> accessPoints = new LinkedHashMap<>();
    public final List<String> apns = new ArrayList<>();
    public String preferredApn;
    /** Methods answered with an error (500), as by a camera whose protocol server is not up. */
    public final java.util.Set<String> refused = new java.util.HashSet<>();
    private final File keyStore;
    private volatile boolean streaming = true;

    public DashcamStandIn(String deviceId, String appVersion, int apiVersion) throws Exception {
        super("127.0.0.1", 4545);
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.apiVersion = apiVersion;
        keyStore = File.createTempFile("dashcam", ".p12");
        keyStore.delete();
        keyStore.deleteOnExit();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                "-keypass", PASSWORD, "-alias", "dashcam", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1")
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        makeSecure(NanoHTTPD.makeSSLSocketFactory(ks, kmf), null);
    }

    /** The PKCS12 file holding the stand-in's certificate. */
    public File trustStore() {
        return keyStore;
    }

    public synchronized List<JsonNode> messages(String method) {
        List<JsonNode> out = new ArrayList<>();
        for (Map.Entry<String, JsonNode> e : received) if (e.getKey().equals(method)) out.add(e.getValue());
        return out;
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        try {
            if (session.getMethod() == Method.GET && "/startLivePreview".equals(session.getUri())) {
                received.add(Map.entry("startLivePreview", MAPPER.valueToTree(session.getParameters())));
                return newChunkedResponse(Response.Status.OK, "application/octet-stream", new PreviewStream());
            }
            List<String> m = session.getParameters().get("method");
            if (session.getMethod() != Method.POST || !"/sendMessage".equals(session.getUri()) || m == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
            }
            String method = m.get(0);
            int length = Integer.parseInt(session.getHeaders().getOrDefault("content-length", "0"));
            byte[] body = new byte[length];
            int read = 0;
            while (read < length) {
                int n = session.getInputStream().read(body, read, length - read);
                if (n < 0) break;
                read += n;
            }
            JsonNode request = MAPPER.readTree(CipherUtil.decrypt(new String(body, 0, read, "UTF-8")));
            received.add(Map.entry(method, request));
            if (refused.contains(method)) return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "");
            ObjectNode reply = answer(method, request);
            if (reply == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
            boolean encrypt = "true".equalsIgnoreCase(session.getHeaders().get("x-response-encrypted-2"));
            Response r = newFixedLengthResponse(Response.Status.OK, "application/json",
                    encrypt ? CipherUtil.encrypt(reply.toString()) : reply.toString());
            if (encrypt) r.addHeader("X-Response-Encrypted-2", "true");
            return r;
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", String.valueOf(e));
        }
    }

    /** The name it advertises over Wi-Fi Direct: its model and device id. */
    public String wifiDirectName() {
        return "SC" + apiVersion + "_" + deviceId;
    }

    /** Ends the live preview (its streams end), as a camera that stops previewing. */
    public void endPreview() {
        streaming = false;
    }

    @Override
    public void stop() {
        endPreview();
        super.stop();
    }

    /**
     * The live preview: a 40-byte header ("########", then little-endian group id, file id,
     * version 10, frame rate, width and height of the side-by-side 2560x720 frame), then framed
     * H.264 packets ("########", 64-bit millisecond timestamp, type, tag, length, then the NAL
     * units with start codes) paced at FRAME_RATE until the phone hangs up or the stand-in stops.
     * Each second starts with an SPS+PPS packet and an IDR slice; the other frames are P slices.
     * Frame sizes keep about one frame per 6250-byte read of the SDK's preview reader.
     */
    private class PreviewStream extends InputStream {
        private static final int FRAME_RATE = 15;
        private byte[] chunk = previewHeader();
        private int pos;
        private int frame;
        private long next = System.currentTimeMillis();

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (!streaming) return -1;
            if (pos == chunk.length) {
                long wait = next - System.currentTimeMillis();
                if (wait > 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        return -1;
                    }
                }
                next += 1000 / FRAME_RATE;
                chunk = nextPackets();
                pos = 0;
            }
            int n = Math.min(len, chunk.length - pos);
            System.arraycopy(chunk, pos, b, off, n);
            pos += n;
            return n;
        }

        private byte[] previewHeader() {
            java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(40).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            h.put("########".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
            h.putInt(1).putInt(1).putInt(10).putInt(FRAME_RATE).putInt(2560).putInt(720);
            return h.array();
        }

        private byte[] nextPackets() {
            long millis = frame * 1000L / FRAME_RATE;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            if (frame % FRAME_RATE == 0) {
                byte[] sps = nal(0x67, 24, frame);
                byte[] pps = nal(0x68, 8, frame);
                byte[] params = new byte[sps.length + pps.length];
                System.arraycopy(sps, 0, params, 0, sps.length);
                System.arraycopy(pps, 0, params, sps.length, pps.length);
                packet(out, millis, params);
                packet(out, millis, nal(0x65, 6000, frame));
            } else {
                packet(out, millis, nal(0x41, 4000, frame));
            }
            frame++;
            return out.toByteArray();
        }

        private void packet(java.io.ByteArrayOutputStream out, long millis, byte[] payload) {
            java.nio.ByteBuffer p = java.nio.ByteBuffer.allocate(28 + payload.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            p.put("########".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
            p.putLong(millis).putInt(1).putInt(frame).putInt(payload.length).put(payload);
            out.write(p.array(), 0, p.capacity());
        }

        /** A start code, the NAL header byte, then size bytes that never form a start code. */
        private byte[] nal(int header, int size, int seed) {
            byte[] n = new byte[5 + size];
            n[3] = 1;
            n[4] = (byte) header;
            for (int i = 0; i < size; i++) n[5 + i] = (byte) (1 + (i * 31 + seed) % 254);
            return n;
        }
    }

    private ObjectNode answer(String method, JsonNode req) {
        ObjectNode r = MAPPER.createObjectNode();
        switch (method) {
            case "connect":
                r.put("id", deviceId).put("imei", deviceId).put("apiVersion", apiVersion)
                        .put("wifiName", "SC" + apiVersion + "_" + deviceId)
                        .put("currentTimeMillis", System.currentTimeMillis())
                        .put("sdkVersion", req.path("sdkVersion").asText()).put("appVersion", appVersion)
                        .put("volume", volume).put("maxVolume", maxVolume).put("deviceName", "MSCAM")
                        .put("deviceOS", "Android").put("watchdogInterval", 10000);
                ObjectNode status = r.putObject("currentStatus").put("ignitionOn", true).put("powerPlugged", true)
                        .put("canRunTrip", true);
                status.putObject("provisionedDeviceDetails").put("deviceModel", deviceModel)
                        .put("fleetId", fleetId).put("assetId", deviceId).put("provisioned", fleetId != null);
                return r;
            case "checkAlive":
                return r.put("alive", true);
            case "changeVolume":
                volume = req.path("volume").asInt(volume);
                return r.put("volume", volume);
            case "updateDeviceConfiguration2":
                if (req.hasNonNull("volume")) volume = req.get("volume").asInt();
                for (JsonNode ap : req.path("accessPoints")) {
                    if (ap.path("deleted").asBoolean()) accessPoints.remove(ap.path("SSID").asText());
                    else accessPoints.put(ap.path("SSID").asText(), ap.path("password").asText());
                }
                return r.put("value", true);
            case "dataTransfer": {
                // Jackson (fields only) writes an org.json JSONObject as {"nameValuePairs": {...}}.
                JsonNode data = req.path("data").has("nameValuePairs") ? req.path("data").path("nameValuePairs") : req.path("data");
                if (data.path("type").asInt() == 718) {
                    try {
                        for (JsonNode a : MAPPER.readTree(data.path("apn_list_add").asText("[]"))) apns.add(a.asText());
                        for (JsonNode a : MAPPER.readTree(data.path("apn_list_del").asText("[]"))) apns.remove(a.asText());
                    } catch (IOException e) {
                        return null;
                    }
                    if (data.hasNonNull("apn_preferred")) preferredApn = data.get("apn_preferred").asText();
                }
                return r.put("currentTimeMillis", System.currentTimeMillis()).put("received", true);
            }
            case "updateDriver":
            case "updateDriverLanguage":
                return r.put("value", true);
            case "syncData2":
                return r.put("success", true);
            default:
                return null;
        }
    }
}
