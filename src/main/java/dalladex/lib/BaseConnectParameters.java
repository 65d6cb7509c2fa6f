package dalladex.lib;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Base class to create the parameters required to connect to a device.
 */
@Keep
public abstract class BaseConnectParameters {

    private final PickDevice pickDevice;
    private final boolean alwaysConnectToSameDevice;
    private final boolean callForOne;

    /**
     * Constructor.
     *
     * @param builder A builder.
     */
    public BaseConnectParameters(Builder<?> builder){
        // Values are read once here; later setter calls on the builder do not change this object.
        pickDevice = builder.pickDevice;
        alwaysConnectToSameDevice = builder.alwaysConnectToSameDevice;
        callForOne = builder.callForOne;
    }

    /**
     * Each subclass supplies the pattern used for Wi-Fi Direct group names.
     */
    public abstract String wifiDirectGroupNameRegex();

    /**
     * The pick device callback.
     */
    public PickDevice getPickDevice() {
        return pickDevice;
    }

    /**
     * If true, the connection sticks to the same device.
     *
     * @return Whether to always connect to the same device.
     */
    public boolean isAlwaysConnectToSameDevice(){
        return alwaysConnectToSameDevice;
    }

    public boolean isCallForOne(){
        return callForOne;
    }

    /**
     * T is the concrete builder type, so inherited setters return it and calls can chain into the
     * subclass's build(). The unchecked casts hold only when T names the builder class itself.
     */
    @Keep
    public static class Builder<T extends Builder<T>>{

        /**
         * By default, picks the device with the most recent connection attempt.
         */
        private PickDevice pickDevice = Builder::pickMostRecentDevice;

        public static DeviceInfo pickMostRecentDevice(List<DeviceInfo> devices) {
            DeviceInfo max = null;
            for (DeviceInfo dev : devices) {
                // Strict less-than keeps the first of equal timestamps: attempts 5, 9, 9 pick the
                // second device.
                if (max == null || max.lastConnectionAttempt < dev.lastConnectionAttempt) {
                    max = dev;
                }
            }
            String deviceAddress = max.deviceAddress;
            LMLogger.logWarning("BaseConnectParameters", "pickDevice", "Picked device:" + deviceAddress);
            return max;
        }

        private boolean alwaysConnectToSameDevice = true;
        private boolean callForOne = false;

        public T setPickDevice(PickDevice pickDevice) {
            this.pickDevice = pickDevice;
            return (T)this;
        }

        public T setAlwaysConnectToSameDevice(boolean alwaysConnectToSameDevice) {
            this.alwaysConnectToSameDevice = alwaysConnectToSameDevice;
            return (T)this;
        }
    }

    /**
     * A Lambda operator that, given a list of DeviceInfo objects, returns one that is the device
     * to connect to.
     */
    @Keep
    public interface PickDevice{
        DeviceInfo getWhichDeviceToConnect(List<DeviceInfo> devices) throws InterruptedException;
    }
}
