package dalladex.lib;

/**
 * Receives each decoded frame of the ride camera, in NV21, after its frame info is filled.
 */
public interface FrameConsumer {
    void onFrame(NetworkTask frame);
}
