package dalladex.lib;

/**
 * Ring of recorded samples a VideoRecorder starts its segments from.
 */
public interface SampleBuffer {
    /**
     * Index of the sample a recording covering the given time should start at.
     */
    int findBestIndex(long timestamp);

    NalUnit getSample(int index);
}
