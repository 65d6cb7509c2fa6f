/*
 * Client side of the SmartCam server interface. Each method sends its request under a fixed
 * message name through sendMessage and casts the reply to the matching Response type. Every
 * instance gets the same static handler list and local API version, and only the peer version, SSL
 * and key store differ. Most calls pass the inherited failure callback. dataTransfer never passes
 * it, and connect passes it only on its last attempt.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class SmartCamServerClient extends ServerClientBase implements SmartCamServerAndClient.ServerInterface {
    /**
     * The same static, mutable list object is passed to every instance's constructor.
     */
    public static List<VersionedJsonHandler> serverList = new ArrayList<>();
    public SmartCamServerClient(Context context, int peerApiVersion, boolean useSSL, @Nullable KeyStoreConfig storeConfig) {
        // This side's API version is SMARTCAM_AND_SDK_API_VERSION for every instance.
        super(context, serverList, SMARTCAM_AND_SDK_API_VERSION, peerApiVersion, useSSL, storeConfig);
    }

    /**
     * The cast expects sendMessage to return a syncData response or null. A null reply passes
     * through as null, while a reply of another type throws ClassCastException.
     */
    @Override
    public SyncData.Response syncData(SyncData.Request request) {
        // callback is read at call time, so setting it after construction affects later calls. If
        // it is null, no failure callback is given.
        return (SyncData.Response) sendMessage("syncData", request, callback);
    }

    @Override
    public SyncData2.Response syncData2(SyncData2.Request request) {
        return (SyncData2.Response) sendMessage("syncData2", request, callback);
    }

    @Override
    public CheckAlive.Response checkAlive(CheckAlive.Request request) {
        return (CheckAlive.Response) sendMessage("checkAlive", request, callback);
    }

    @Override
    public RefreshAssetConfig.Response refreshAssetConfig(RefreshAssetConfig.Request request) {
        return (RefreshAssetConfig.Response) sendMessage("refreshAssetConfig", request, callback);
    }

    @Override
    public GetSIMDetails.Response getSIMDetails(GetSIMDetails.Request request) {
        return (GetSIMDetails.Response) sendMessage("getSIMDetails", request, callback);
    }

    @Override
    public ChangeVolume.Response changeVolume(ChangeVolume.Request request) {
        return (ChangeVolume.Response) sendMessage("changeVolume", request, callback);
    }

    @Override
    public CaptureImage.Response captureImage(CaptureImage.Request request) {
        return (CaptureImage.Response) sendMessage("captureImage", request, callback);
    }

    @Override
    public CaptureVideo2.Response captureVideo2(CaptureVideo2.Request request) {
        return (CaptureVideo2.Response) sendMessage("captureVideo2", request, callback);
    }

    @Override
    public ConfigureDataTransfer.Response configureDataTransfer(ConfigureDataTransfer.Request request) {
        return (ConfigureDataTransfer.Response) sendMessage("configureDataTransfer", request, callback);
    }

    @Override
    public PendingDataToTransfer.Response pendingDataToTransfer(PendingDataToTransfer.Request request) {
        return (PendingDataToTransfer.Response) sendMessage("pendingDataToTransfer", request, callback);
    }

    /**
     * Unlike the other calls, this one passes null instead of callback, so this call never hands
     * failures to the failure callback.
     */
    @Override
    public DataTransfer.Response dataTransfer(DataTransfer.Request request) {
        return (DataTransfer.Response) sendMessage("dataTransfer", request, null);
    }

    @Override
    public PendingDVRRequests.Response pendingDVRRequests(PendingDVRRequests.Request request) {
        return (PendingDVRRequests.Response) sendMessage("pendingDVRRequests", request, callback);
    }

    @Override
    public InstallAPK.Response installAPK(InstallAPK.Request request) {
        return (InstallAPK.Response) sendMessage("installAPK", request, callback);
    }

    /**
     * Tries up to five times without a callback and returns the first non-null response. Only if
     * all five return null does a sixth call run with the callback. For example, if the third try
     * succeeds, sendMessage runs three times and the callback is never passed. If every try fails,
     * it runs six times.
     */
    @Override
    public Connect.Response connect(Connect.Request request) {
        Connect.Response response = null;
        for (int i = 0; i < 5; i++) {
            response = (Connect.Response) sendMessage("connect", request, null);
            if(response != null) {
                return response;
            }
        }
        return (Connect.Response) sendMessage("connect", request, callback);
    }

    @Override
    public UpdateDeviceConfiguration.Response updateDeviceConfiguration(UpdateDeviceConfiguration.Request request) {
        return (UpdateDeviceConfiguration.Response) sendMessage("updateDeviceConfiguration", request, callback);
    }

    /**
     * Numbered variants such as updateDeviceConfiguration2 use their own message names and request
     * types; they are not overloads of the unnumbered calls.
     */
    @Override
    public UpdateDeviceConfiguration2.Response updateDeviceConfiguration2(UpdateDeviceConfiguration2.Request request) {
        return (UpdateDeviceConfiguration2.Response) sendMessage("updateDeviceConfiguration2", request, callback);
    }

    @Override
    public UpdateGPS.Response updateGPS(UpdateGPS.Request request) {
        return (UpdateGPS.Response) sendMessage("updateGPS", request, callback);
    }

    @Override
    public UpdateVehicleConfiguration.Response updateVehicleConfiguration(UpdateVehicleConfiguration.Request request) {
        return (UpdateVehicleConfiguration.Response) sendMessage("updateVehicleConfiguration", request, callback);
    }

    @Override
    public StartMonitoring.Response startMonitoring(StartMonitoring.Request request) {
        return (StartMonitoring.Response) sendMessage("startMonitoring", request, callback);
    }

    /**
     * startMonitoring2 is sent under its own message name, separate from startMonitoring, with its
     * own response cast.
     */
    @Override
    public StartMonitoring2.Response startMonitoring2(StartMonitoring2.Request request) {
        return (StartMonitoring2.Response) sendMessage("startMonitoring2", request, callback);
    }

    @Override
    public GenerateVideo.Response generateVideo(GenerateVideo.Request request) {
        return (GenerateVideo.Response) sendMessage("generateVideo", request, callback);
    }

    @Override
    public StopMonitoring.Response stopMonitoring(StopMonitoring.Request request) {
        return (StopMonitoring.Response) sendMessage("stopMonitoring", request, callback);
    }

    @Override
    public UpdateAudioAlertsConfiguration.Response updateAudioAlertsConfiguration(UpdateAudioAlertsConfiguration.Request request) {
        return (UpdateAudioAlertsConfiguration.Response) sendMessage("updateAudioAlertsConfiguration", request, callback);
    }

    @Override
    public UpdateMasterTripParameters.Response updateMasterTripParameters(UpdateMasterTripParameters.Request request) {
        return (UpdateMasterTripParameters.Response) sendMessage("updateMasterTripParameters", request, callback);
    }

    @Override
    public SwitchIRLED.Response switchIRLED(SwitchIRLED.Request request) {
        return (SwitchIRLED.Response) sendMessage("switchIRLED", request, callback);
    }

    @Override
    public UpdateDriverLanguage.Response updateDriverLanguage(UpdateDriverLanguage.Request request) {
        return (UpdateDriverLanguage.Response) sendMessage("updateDriverLanguage", request, callback);
    }

    /**
     * Like most calls here, it passes whatever callback is set when the call is made.
     */
    @Override
    public UpdateDriver.Response updateDriver(UpdateDriver.Request request) {
        return (UpdateDriver.Response) sendMessage("updateDriver", request, callback);
    }
}
