package dalladex.lib;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A byte ring (buffer) holding packets, with a ring of sample descriptors (samples) that point
 * into it. latestIndex is the next sample slot to write and readIndex the next to read; readers
 * wait on lock until a writer commits a sample.
 */
public abstract class CircularSampleBuffer implements Callback2 {
    public final Object lock = new Object();
    public final byte[] buffer;
    public final int bufferSize;
    public final NalUnit[] samples;
    public final int sampleCapacity;
    public AtomicInteger latestIndex = new AtomicInteger(0);
    public AtomicInteger readIndex = new AtomicInteger(0);
    /** Count of samples written so far, minus one. */
    public AtomicInteger sampleIndex = new AtomicInteger(-1);
    /** Set once the first sample has been committed. */
    public volatile boolean initialized;

    public CircularSampleBuffer(int bufferSize, int codecType, int sampleCapacity) {
        this.bufferSize = bufferSize;
        this.buffer = new byte[bufferSize];
        this.sampleCapacity = sampleCapacity;
        this.samples = NalUnit.createArray(sampleCapacity, codecType);
    }

    /**
     * Number of samples from one index forward to another, around the ring.
     */
    public final int distanceIndex(int from, int to) {
        return (to - from + sampleCapacity) % sampleCapacity;
    }
}
