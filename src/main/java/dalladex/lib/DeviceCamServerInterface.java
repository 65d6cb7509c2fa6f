package dalladex.lib;

/**
 * Messages a device cam sends to the phone's DeviceCamServer.
 */
public interface DeviceCamServerInterface {
    ConnectDeviceCam.Response connectDeviceCam(ConnectDeviceCam.Request request);

    DisconnectDeviceCam.Response disconnectDeviceCam(DisconnectDeviceCam.Request request);

    StopLivePreview.Response stopLivePreview(StopLivePreview.Request request);

    DeviceCamTransferData.Response deviceCamTransferData(DeviceCamTransferData.Request request);
}
