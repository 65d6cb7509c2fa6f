/*
 * HTTP front end for the device camera. serve first checks the client's API version header, then
 * reads the "method" header and dispatches through the routes table filled in the constructor,
 * answering with error responses when either check fails. Each command handler fetches a
 * CommandLock for its message class from the NewRequestAdapter. It then runs the adapter call
 * through invokeSinglyAcquiredCommand or invokeConcurrentAcquiredCommand and wraps the result in
 * that message's Response.
 */
package dalladex.lib;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * HTTP server that rejects clients below the minimum API version, then routes each request by its
 * "method" header through routes.
 */
public class DeviceCamServer extends LMNanoServer implements DeviceCamServerInterface {

    private static final String LOG_TAG = "Server";
    private static boolean VERBOSE = true;
    private NewRequestAdapter clientCommInstance;
    /**
     * The lowest client API version accepted. isClientSupported compares the header with it, so
     * "20" is rejected and "21" accepted.
     */
    private static int MINIMUM_CLIENT_API_VERSION = 21;

    public DeviceCamServer(DallaDex dallaDex, NewRequestAdapter clientCommInstance) {
        super(0, 0, new ArrayList<>(), dallaDex);
        this.clientCommInstance = clientCommInstance;
        // The routes the "method" header names (api_sendMessage carries the messages of
        // DeviceCamServerInterface). NanoHTTPD's serve makes the session current for makeBody and
        // hands it to the api_ method of its path.
        for (String route : new String[]{"sendmessage", "startlivepreview", "lmfileupload"}) {
            routes.put(route, super::serve);
        }
    }

    /**
     * Closes the open client connections through NanoHTTPD's closeAllConnections.
     */
    public void close() {
        closeAllConnections();
    }

    private boolean isClientSupported(NanoHTTPD.IHTTPSession session) {
        // A missing header gives null, and Integer.valueOf(null) throws NumberFormatException, so
        // it is rejected like any non-numeric text. For example, "abc" gives false and "25" gives
        // true.
        String header = session.getHeaders().get(HEADER_KEY_API_VERSION);
        try {
            return Integer.valueOf(header) >= MINIMUM_CLIENT_API_VERSION;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        try {
            // The version check runs first, so an old or unversioned client gets NOT_ACCEPTABLE
            // before its method header is even read.
            if (!isClientSupported(session))
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_ACCEPTABLE, "text/plain", "Minimum api version for client should be " + MINIMUM_CLIENT_API_VERSION);

            String method = session.getHeaders().get("method");
            if (method == null)
                return plainTextResponse(INTERNAL_ERROR, "server method is null");

            ApiPoint points = routes.get(method.toLowerCase(Locale.US));
            return points == null ? badRequest("method is null") : points.execute(session);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return badRequest("method is null");
        } catch (IOException | NanoHTTPD.ResponseException e) {
            e.printStackTrace();
            return badRequest("Internal Error");
        }
    }

    /**
     * Returns whatever invokeSinglyAcquiredCommand builds from the adapter's connectDeviceCam. The
     * request goes along with the lock, but none of its fields are read here.
     */
    @Override
    public ConnectDeviceCam.Response connectDeviceCam(ConnectDeviceCam.Request request) {

        CommandLock commandLock = clientCommInstance.getCommandLock(ConnectDeviceCam.class);

        // connectDeviceCam() runs inside invokeSinglyAcquiredCommand, while the lock is held.
        return invokeSinglyAcquiredCommand(request, commandLock,
                () -> clientCommInstance.connectDeviceCam());
    }

    /**
     * Java evaluates constructor arguments left to right, so the timestamp is read just before the
     * adapter's disconnect runs, not after it finishes.
     */
    @Override
    public DisconnectDeviceCam.Response disconnectDeviceCam(DisconnectDeviceCam.Request request) {

        CommandLock commandLock = clientCommInstance.getCommandLock(DisconnectDeviceCam.class);

        // As with connect, disconnectDeviceCam() runs while the lock is held.
        return invokeSinglyAcquiredCommand(request, commandLock,
                () -> new DisconnectDeviceCam.Response(DeviceUtils.getWallClockMillis(), clientCommInstance.disconnectDeviceCam()));
    }

    /**
     * Unlike the interface handlers, this one receives the raw session. makeBody parses the
     * current body with GSON_SMALL, and any Throwable from parsing, the lock or the adapter is
     * passed to jsonResponse instead of reaching serve.
     */
    public NanoHTTPD.Response api_startLivePreview(NanoHTTPD.IHTTPSession session) {

        try {
            StartLivePreview.Request request = makeBody(StartLivePreview.Request.class, GsonWrapper.GSON_SMALL);
            CommandLock commandLock = clientCommInstance.getCommandLock(StartLivePreview.class);

            return jsonResponse(invokeConcurrentAcquiredCommand(request,
                    commandLock, () -> new StartLivePreview.Response(clientCommInstance.startLivePreview(new LiveStreamDetails(request.liveStreamName, request.awsRegion)))));
        } catch (Throwable e) {
            return jsonResponse(e);
        }
    }

    /**
     * Uses the concurrent variant, as startLivePreview does, while connect, disconnect and data
     * transfer use the single variant. The timestamp is again read before the adapter's
     * stopLivePreview call.
     */
    @Override
    public StopLivePreview.Response stopLivePreview(StopLivePreview.Request request) {

        CommandLock commandLock = clientCommInstance.getCommandLock(StopLivePreview.class);

        return invokeConcurrentAcquiredCommand(request,
                commandLock, () -> new StopLivePreview.Response(DeviceUtils.getWallClockMillis(), clientCommInstance.stopLivePreview()));
    }

    /**
     * The whole request goes to the adapter, whose boolean result becomes the Response's received
     * flag next to a timestamp read just before that call.
     */
    @Override
    public DeviceCamTransferData.Response deviceCamTransferData(DeviceCamTransferData.Request request) {

        CommandLock commandLock = clientCommInstance.getCommandLock(DeviceCamTransferData.class);

        return invokeSinglyAcquiredCommand(request, commandLock,
                () -> new DeviceCamTransferData.Response(DeviceUtils.getWallClockMillis(), clientCommInstance.receiveDeviceCamTransferData(request)));
    }


    /**
     * Its signature declares the same three checked exceptions that serve catches and turns into
     * bad requests.
     */
    public interface NewRequest {
        NanoHTTPD.Response onNewRequestInc(NanoHTTPD.IHTTPSession session) throws UnsupportedEncodingException, IOException, NanoHTTPD.ResponseException;
    }
}
