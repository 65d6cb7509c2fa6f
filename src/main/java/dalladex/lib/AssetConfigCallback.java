/*
 * Handles the outcome of an asset-configuration request for one asset name and variant. A response
 * body that parses as an LMConfig is treated as success even when it arrives through onError.
 * Otherwise, code 0 marks the server unreachable and hands control to the subclass's onRetry, and
 * any other code records the failure and may clear the stored config. The static LOCK guards
 * PrefsStore writes across every instance, while updateNotifications is synchronized only on the
 * instance.
 */
package dalladex.lib;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.CallSuper;

import java.util.ArrayList;

public abstract class AssetConfigCallback extends RequestResultHandler {
    public Context context;
    public String assetName;
    public String variant;
    /**
     * Shared by all instances, so stored config reads and writes for any asset serialize on one
     * monitor.
     */
    public static final Object LOCK = new Object();

    public AssetConfigCallback(Context mCtx, String mAssetName, String mVariant) {
        super();
        this.context = mCtx;
        this.assetName = mAssetName;
        this.variant = mVariant;
    }

    @Override
    public final void onFailure(final int http_code, final String errorMsg) {
        // Code 0 means no HTTP status came back, as opposed to a server rejection.
        final boolean serverUnreachable = (http_code == 0);
        if (serverUnreachable) {
            updateNotifications(getRequestStatus(assetName, variant),
                    "Network error while fetching asset config");
            onRetry(http_code);
        } else {
            handleErrorCode(http_code);
        }
    }

    @Override
    public final void onError(final int http_code, final String errorMsg) {
        // The body is tried as a config first, so a parseable body always takes the success path
        // whatever the code.
        LMConfig config = LMConfig.parse(errorMsg);
        if (config != null) {
            onConfigReceived(config, errorMsg);
        } else onFailure(http_code, errorMsg);
    }

    @CallSuper
    public void onConfigReceived(LMConfig config, String errorMsg) {
        // The key built here matches the one handleErrorCode records failures under, so deleting
        // it clears an earlier failure for this asset and variant.
        String key = ConfigurationKeys.buildConfigKey(assetName, variant);
        // Delete any queued failed requests.
        AppDatabase.getDao(context).deleteFailedRequest(key);

        synchronized (LOCK) {
            // Stores the raw body with a timestamp; handleErrorCode later reads that timestamp for
            // its 401 grace window.
            PrefsStore.putStringWithDate(context, assetName, variant, errorMsg);
        }

        updateNotifications("FINISHED", null);
        if (config.hasDvrPackage()) {
            PushyUtil.registerPushy(context);
        }

        Intent intent = new Intent("asset_config_changed");
        LocalBroadcaster lb = LocalBroadcaster.getInstance(context);
        // Pending broadcasts are delivered only when sendBroadcast reports the intent was
        // accepted.
        if (lb.sendBroadcast(intent)) {
            lb.deliverPendingBroadcasts();
        }
    }

    public abstract void onRetry(int http_code);

    @CallSuper
    public void handleErrorCode(int http_code) {
        String key = ConfigurationKeys.buildConfigKey(assetName, variant);
        recordFailedRequest(key, http_code, context);
        synchronized (LOCK) {
            // A 401 within five days of the stored config keeps it; anything else clears it.
            boolean recentUnauthorized = http_code == 401
                    && ((DeviceUtils.getWallClockMillis() - PrefsStore.getKeyDate(context, assetName, variant))
                    < 432000000L);
            if (!recentUnauthorized) {
                PrefsStore.putStringWithDate(context, assetName, variant, "");
            }
        }
        updateNotifications(getRequestStatus(assetName, variant), "Invalid asset");
    }

    public final String getRequestStatus(String assetName, String variantName) {
        String key = ConfigurationKeys.buildConfigKey(assetName, variantName);
        FailedHTTPRequest failedRequest = AppDatabase.getDao(context).getFailedRequest(key);
        // "CANCELED" only when a failed request exists and is flagged to be dropped; no record
        // also yields "FAILED".
        return (failedRequest == null || !failedRequest.dropRequest) ?
                "FAILED" : "CANCELED";
    }

    public final synchronized void updateNotifications(String status, String errorMsg) {
        DallaDexDao dao = AppDatabase.getDao(context);
        ArrayList<PushNotification> notifications = (ArrayList<PushNotification>) dao.getPushNotificationsByObject(
                "assetConfiguration",
                PushNotification.TERMINAL_STATES);
        // Every matching asset-configuration notification gets the same status and message.
        if (!notifications.isEmpty()) {
            for (PushNotification n : notifications) {
                dao.updatePushStatus(n.notificationId, status, errorMsg);
            }
        }
    }
}
