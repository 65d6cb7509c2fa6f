package dalladex.lib;

import java.util.HashMap;
import java.util.Map;

/**
 * The side of DeviceCamServer that carries out the device cam's commands. Commands of the same
 * message class share one CommandLock.
 */
public abstract class NewRequestAdapter implements DeviceCamServer.NewRequest {
    private final Map<Class<?>, CommandLock> commandLocks = new HashMap<>();

    public synchronized CommandLock getCommandLock(Class<?> command) {
        CommandLock lock = commandLocks.get(command);
        if (lock == null) {
            lock = new CommandLock();
            commandLocks.put(command, lock);
        }
        return lock;
    }

    public abstract ConnectDeviceCam.Response connectDeviceCam();

    public abstract boolean disconnectDeviceCam();

    public abstract boolean startLivePreview(LiveStreamDetails details);

    public abstract boolean stopLivePreview();

    public abstract boolean receiveDeviceCamTransferData(DeviceCamTransferData.Request request);
}
