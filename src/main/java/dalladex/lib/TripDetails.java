/*
 * Holds a trip's ids, start and stop times as strings, start and stop locations, violation event
 * count and distance, in public fields with no logic.
 */
package dalladex.lib;

import androidx.annotation.Keep;

@Keep
public class TripDetails {
    public String tripId;
    public String fleetId;
    public String assetId;
    public String driverId;
    public String tripStartTime;
    public String tripStopTime;
    public LMLocation tripStartLocation;
    public LMLocation tripStopLocation;
    public int violationEventCount;
    public float tripDistance;
}
