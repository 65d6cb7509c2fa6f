/*
 * Keeps the last known smart camera state. On connection loss it stamps the time, finalizes a
 * ConnectionToSmartCameraLost event, clears the current status, resets the error code, posts that
 * code as a debug event, and posts a connection-lost callback.
 */
package dalladex.lib;

import android.content.Context;

public class SmartCamConnectionMonitor {

    public final Context context;
    /**
     * -351 is both the starting value and the value set on connection loss, so a new monitor
     * reports the same code as one whose connection was just lost.
     */
    public int lastErrorCode = -351;
    public long lastUpdateTime;

    public Callback.SmartCamAccountInfoEvent accountInfo;
    public Callback.SmartCamCurrentStatusChangedEvent currentStatus;
    public Callback.SmartCamLteConnectivityChangedEvent lteStatus;

    public SmartCamConnectionMonitor(DallaDex host) {
        this.context = host.getContext();
        lastUpdateTime = DeviceUtils.getWallClockMillis();
    }

    public void onConnectionLost() {
        lastUpdateTime = DeviceUtils.getWallClockMillis();
        Context context1 = context;
        Event.EventBuilder eventBuilder = new Event.EventBuilder(context1, "ConnectionToSmartCameraLost");
        EventReporter.finalizeEvent(context1, eventBuilder);

        // Only currentStatus is cleared here; accountInfo and lteStatus keep their last values.
        currentStatus = null;

        lastErrorCode = -351;
        EventReporter.postDebugEvent(-351);

        Callback.SmartCamConnectionLostEvent lostEvent = new Callback.SmartCamConnectionLostEvent();
        EventReporter.postCallback(lostEvent);
    }
}
