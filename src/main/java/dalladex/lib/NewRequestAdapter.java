package dalladex.lib;

/**
 * Adds no members to DeviceCamServer.NewRequest.
 */
public class NewRequestAdapter implements DeviceCamServer.NewRequest {
}
