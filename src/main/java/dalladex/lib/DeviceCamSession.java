package dalladex.lib;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.IOException;

/**
 * This device's camera as a device camera (DriverMonitor.connectToDeviceCamera): it records as the
 * ride cam does, and its DeviceCamServer, which listens on a free port, carries out the commands
 * of the device that connects to it. Data that device sends reaches the listener as
 * ReceivedDataFromClientEvent.
 */
public class DeviceCamSession extends RideCamConnection implements CameraSession2 {

    private static final String TAG = "DeviceCamSession";

    public final DeviceCamServer server;

    public DeviceCamSession(DallaDex host) {
        super(host);
        server = new DeviceCamServer(host, new ClientCommands());
        try {
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            LMLogger.getInstance(context).logException(TAG, "start", "failed to start server", e);
        }
    }

    /**
     * Stops the server once the camera is closed, then drops the pipeline as the ride cam does.
     */
    @Override
    public void awaitCameraClose() throws InterruptedException {
        server.stop();
        super.awaitCameraClose();
    }

    /**
     * The Wi-Fi network this device is on, without the quotes, or null.
     */
    private String wifiName() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null || info.getSSID() == null ? null : info.getSSID().replace("\"", "");
    }

    private final class ClientCommands extends NewRequestAdapter {

        @Override
        public ConnectDeviceCam.Response connectDeviceCam() {
            logger.logMessage(TAG, "connectDeviceCam", "Client connected", 2);
            return new ConnectDeviceCam.Response(DeviceUtils.getImei(context),
                    SmartCamServerAndClient.SMARTCAM_AND_SDK_API_VERSION, wifiName(),
                    DeviceUtils.getWallClockMillis(), DriverMonitor.currentSDKVersion(),
                    Build.MANUFACTURER + "_" + Build.MODEL, Build.VERSION.RELEASE);
        }

        @Override
        public boolean disconnectDeviceCam() {
            logger.logMessage(TAG, "disconnectDeviceCam", "Client disconnected", 2);
            return true;
        }

        /**
         * Streaming to a Kinesis Video stream is not part of this session, so no preview starts.
         */
        @Override
        public boolean startLivePreview(LiveStreamDetails details) {
            logger.logMessage(TAG, "startLivePreview", "Not started, stream=" + details.liveStreamName, 2);
            return false;
        }

        @Override
        public boolean stopLivePreview() {
            return false;
        }

        @Override
        public boolean receiveDeviceCamTransferData(DeviceCamTransferData.Request request) {
            if (request.jsonObject == null) {
                return false;
            }
            EventReporter.postCallback(new Callback.ReceivedDataFromClientEvent(request.jsonObject, request.currentTimeMillis));
            return true;
        }

        @Override
        public NanoHTTPD.Response onNewRequestInc(NanoHTTPD.IHTTPSession session) {
            return server.serve(session);
        }
    }
}
