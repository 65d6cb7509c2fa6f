/*
 * Stand-in for the device that connects to a device camera (a phone or recorder that drives this
 * device's camera through the SDK's DeviceCamServer), which cannot be had here: a plain HTTP client
 * that speaks the server's protocol, as DeviceCamServer and LMNanoServerBase read it (its API
 * version in the server-api-version header, the route in the method header and the path, the
 * messages of ConnectDeviceCam, DeviceCamTransferData and DisconnectDeviceCam as JSON bodies of
 * /sendMessage?method=...), and keeps every answer it gets.
 */
package devicecam;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DeviceCamClientStandIn {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String host;
    private final int port;
    private final int apiVersion;

    /** Status and body of every answer, oldest first. */
    public final List<Answer> answers = new ArrayList<>();

    public DeviceCamClientStandIn(String host, int port, int apiVersion) {
        this.host = host;
        this.port = port;
        this.apiVersion = apiVersion;
    }

    public static final class Answer {
        public final int status;
        public final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public JsonNode json() throws IOException {
            return MAPPER.readTree(body);
        }
    }

    /** Connects as a device named "standin_devicecam" in this machine's time zone. */
    public Answer connect() throws IOException {
        ObjectNode request = MAPPER.createObjectNode()
                .put("currentTimeMillis", System.currentTimeMillis())
                .put("timeZone", TimeZone.getDefault().getID())
                .put("sdkVersion", "standin")
                .put("apiVersion", apiVersion)
                .put("deviceName", "standin_devicecam")
                .put("deviceOS", System.getProperty("os.name"));
        return sendMessage("connectDeviceCam", request);
    }

    /** Sends data (its JSON object in the form the SDK's mapper gives an org.json JSONObject). */
    public Answer transferData(ObjectNode data) throws IOException {
        ObjectNode request = MAPPER.createObjectNode().put("currentTimeMillis", System.currentTimeMillis());
        request.putObject("jsonObject").set("nameValuePairs", data);
        return sendMessage("deviceCamTransferData", request);
    }

    public Answer disconnect() throws IOException {
        return sendMessage("disconnectDeviceCam",
                MAPPER.createObjectNode().put("currentTimeMillis", System.currentTimeMillis()));
    }

    public Answer sendMessage(String message, JsonNode request) throws IOException {
        return post("sendMessage", "/sendMessage?method=" + message, request);
    }

    /** Posts a JSON body to a path with the route in the method header. */
    public Answer post(String route, String pathAndQuery, JsonNode body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http", host, port, pathAndQuery).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("server-api-version", String.valueOf(apiVersion));
            connection.setRequestProperty("method", route);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(MAPPER.writeValueAsBytes(body));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Answer answer = new Answer(status, text);
            synchronized (answers) {
                answers.add(answer);
            }
            return answer;
        } finally {
            connection.disconnect();
        }
    }
}
