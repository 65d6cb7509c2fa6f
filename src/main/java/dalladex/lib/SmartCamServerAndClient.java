/*
 * Declares the request and response contract between a SmartCam server side and a client side. The
 * outer interface holds the shared int constants and the two shared calls, checkAlive and
 * dataTransfer, and both nested interfaces inherit them. ServerInterface adds the server-side
 * operations and ClientInterface adds three client-side ones. Each call takes a nested Request
 * type and returns the matching nested Response type.
 */
package dalladex.lib;

import androidx.annotation.Keep;

/**
 * Keep stops code shrinking from removing or renaming this interface and its members.
 */
@Keep
interface SmartCamServerAndClient {

    /**
     * Interface constants are implicitly public static final, so any implementer, or any class in
     * this package, can read them unqualified.
     */
    int SMARTCAM_PROVISIONING = 2000;
    int SMARTCAM_AND_SDK_API_VERSION = 2030;
    int MINIMUM_API_VERSION_FOR_DRIVER_LANGUAGE_SUPPORT = 2023;
    int MAXIMUM_VERSION_TO_FORCE_INSTALL = 260;

    int GET_SIM_DETAILS_START_VERSION = 2030;

    int MINIMUM_API_VERSION_FOR_LIMITED_SMARTCAM_REQUEST = 2026;

    int MINIMUM_API_VERSION_FOR_PACKAGES_PLAN_IN_CURR_STATUS = 2022;

    int MAXIMUM_VERSION_FOR_DELIMITED_PACKAGES_STRING = 262;

    int MINIMUM_CLIENT_API_VERSION = 21;

    /**
     * Extending the outer interface means an implementer must also provide checkAlive and
     * dataTransfer, and sees all the outer constants directly.
     */
    interface ServerInterface extends SmartCamServerAndClient {
        int CLIENT_HTTPS_DYNAMIC_PORT_START_VERSION = 2029;
        int HTTPS_AWS_CERTIFICATE_START_VERSION = 2029;
        /**
         * This has the same value, 2000, as the outer SMARTCAM_PROVISIONING.
         */
        int SMARTCAM_START_MONITORINGV2 = 2000;
        int SMARTCAM_HTTPS_START_VERSION = 310;
        int MINIMUM_VERSION_FOR_MASTER_CONFIGURATION = 350;

        /**
         * Deprecated calls are still abstract, so every implementer must supply them. Several have
         * a numbered successor declared beside them, such as startMonitoring2 and syncData2.
         */
        @Deprecated
        ChangeVolume.Response changeVolume(ChangeVolume.Request request);

        Connect.Response connect(Connect.Request request);

        CaptureImage.Response captureImage(CaptureImage.Request request);

        CaptureVideo2.Response captureVideo2(CaptureVideo2.Request request);

        GenerateVideo.Response generateVideo(GenerateVideo.Request request);

        PendingDataToTransfer.Response pendingDataToTransfer(PendingDataToTransfer.Request request);

        @Deprecated
        ConfigureDataTransfer.Response configureDataTransfer(ConfigureDataTransfer.Request request);

        @Deprecated
        UpdateVehicleConfiguration.Response updateVehicleConfiguration(UpdateVehicleConfiguration.Request request);

        RefreshAssetConfig.Response refreshAssetConfig(RefreshAssetConfig.Request request);

        @Deprecated
        StartMonitoring.Response startMonitoring(StartMonitoring.Request request);

        StartMonitoring2.Response startMonitoring2(StartMonitoring2.Request request);

        StopMonitoring.Response stopMonitoring(StopMonitoring.Request request);

        @Deprecated
        UpdateAudioAlertsConfiguration.Response updateAudioAlertsConfiguration(UpdateAudioAlertsConfiguration.Request request);

        @Deprecated
        UpdateDeviceConfiguration.Response updateDeviceConfiguration(UpdateDeviceConfiguration.Request request);

        @Deprecated
        SwitchIRLED.Response switchIRLED(SwitchIRLED.Request request);

        UpdateGPS.Response updateGPS(UpdateGPS.Request request);

        UpdateDriver.Response updateDriver(UpdateDriver.Request request);

        UpdateDriverLanguage.Response updateDriverLanguage(UpdateDriverLanguage.Request request);

        PendingDVRRequests.Response pendingDVRRequests(PendingDVRRequests.Request request);

        @Deprecated
        SyncData.Response syncData(SyncData.Request request);

        SyncData2.Response syncData2(SyncData2.Request request);

        @Deprecated
        UpdateMasterTripParameters.Response updateMasterTripParameters(UpdateMasterTripParameters.Request request);

        UpdateDeviceConfiguration2.Response updateDeviceConfiguration2(UpdateDeviceConfiguration2.Request request);

        GetSIMDetails.Response getSIMDetails(GetSIMDetails.Request request);

        InstallAPK.Response installAPK(InstallAPK.Request request);
    }

    /**
     * The client side declares three calls of its own and inherits the two shared ones.
     */
    interface ClientInterface extends SmartCamServerAndClient {
        PushEvents.Response pushEvents(PushEvents.Request request);

        ConnectedAccessPoint.Response connectedAccessPoint(ConnectedAccessPoint.Request request);

        CurrentStatus.Response currentStatus(CurrentStatus.Request request);
    }

    /**
     * Because this is declared on the outer interface, server and client implementations both
     * carry this call and dataTransfer.
     */
    CheckAlive.Response checkAlive(CheckAlive.Request request);

    DataTransfer.Response dataTransfer(DataTransfer.Request request);
}
