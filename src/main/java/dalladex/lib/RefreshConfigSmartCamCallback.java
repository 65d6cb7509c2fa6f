package dalladex.lib;

import androidx.annotation.Keep;

@Keep
public interface RefreshConfigSmartCamCallback {

    /**
     * Callback invoked when a refresh configuration is performed
     */
    void onConfigUpdated();

    /**
     * Callback invoked when the configuration update cannot be performed
     * @param errorCode Error code that describes why the operation failed
     */
    void onConfigUpdateFailed(int errorCode);

    /**
     * Interface constant, implicitly public static final. It is an errorCode value for
     * onConfigUpdateFailed.
     */
    int SMART_CAM_NOT_CONNECTED = 0;
}
