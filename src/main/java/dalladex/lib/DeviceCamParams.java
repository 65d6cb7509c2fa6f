package dalladex.lib;

/**
 * Configuration parameters for a device camera connection.
 */
public class DeviceCamParams {
}
