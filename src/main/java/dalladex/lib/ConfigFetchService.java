/*
 * Fetches the fleet configuration once as a background service. On creation it reads the stored
 * fleet and asset ids and asks the remote API for their configuration. It stops itself when the
 * callback reports a result, an error code or a retry. The static helpers address the service by
 * the fixed ID that getID returns.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Keep;

/**
 * This service is used to fetch the fleet configuration.
 */
@Keep
public class ConfigFetchService extends BackgroundService {

    /**
     * The service id.
     */
    private static final int ID = 4912923;

    @Override
    public void onCreate() {
        super.onCreate();
        final String fleetId = PrefsStore.getStringOrDefault(getApplicationContext(), "fleet_id", "");
        final String assetId = PrefsStore.getStringOrDefault(getApplicationContext(), "asset_id", "");
        // Both ids must be non-empty. If either is null or empty there is nothing to fetch, so the
        // service stops and returns before making any request.
        if(DeviceUtils.isNullOrEmpty(fleetId) || DeviceUtils.isNullOrEmpty(assetId)){
            stop();
            return;
        }

        RemoteApi.getFleetConfigurationAsync(getApplicationContext(), fleetId, assetId, new AssetConfigCallback(getApplicationContext(), fleetId, assetId){
            @Override
            public void onConfigReceived(LMConfig config, String errorMsg) {
                // The superclass handles the received config or error message first, and the
                // service is stopped only after that handling returns.
                super.onConfigReceived(config, errorMsg);
                ConfigFetchService.this.stop();
            }

            @Override
            public void handleErrorCode(int errorCode) {
                super.handleErrorCode(errorCode);
                ConfigFetchService.this.stop();
            }

            // Does not delegate to the superclass and only stops the service.
            @Override
            public void onRetry(int statusCode) {
                ConfigFetchService.this.stop();
            }
        }, true);
    }

    /**
     * Starts the fetch configuration service in the background.
     *
     * @param context application context.
     */
    public static void start(Context context) {
        startService(context, ConfigFetchService.class, null, ID);
    }

    /**
     * Stops the config fetch service in the background.
     *
     * @param context application context.
     */
    public static void stop(Context context) {
        stopService(context, ConfigFetchService.class, ID);
    }

    @Override
    public int getID() {
        return ID;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
