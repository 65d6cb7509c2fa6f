/*
 * Callback receiving sensor values with a timestamp, bearing and compass reading.
 */
package dalladex.lib;

public interface SensorListener {

    void onSensorUpdate(float[] values, long timestamp, float bearings, float compass);

}
