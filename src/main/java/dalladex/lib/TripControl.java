package dalladex.lib;

/**
 * A camera that runs trips itself and hands its session id to the RideMonitor it creates.
 */
public interface TripControl extends SessionIdSource {
}
