/*
 * Receives a byte stream into a ring buffer, splits it into packets recorded in a ring of NalUnit
 * samples, and hands those packets to a reader one at a time. readAndParse is the writer side: it
 * copies only as many bytes as fit before the oldest unread packet, scans them in the format
 * chosen by parseMode, and calls commitPacket for each unit found, waking readers that wait on
 * lock. writeNextPacket is the reader side: acquireWriteSlot blocks until two packets are unread,
 * and when the reader falls behind or the writer had to drop input it skips forward to a key
 * frame. Both sides share the byte buffer, readIndex, latestIndex and unconsumedCount. Key frames
 * are also logged for findBestIndex, and handle reports the skip counters.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Circular buffer of packets parsed from an incoming stream
 */
public class SensorPacketBuffer extends CircularSampleBuffer implements SampleBuffer {
    // G sensor state variables.
    public long gSensorSamples = 0L;

    /**
     * Wall-clock time of the most recent commitPacket call; each committed sample stores it as its
     * presentationTime.
     */
    public long lastPacketTime;

    /**
     * Ring of sample indices at which key frames (NAL type 5) were committed; keyFrameWriteIndex
     * is the next slot to overwrite, so the newest entry sits one slot behind it and findBestIndex
     * walks the ring backwards from there.
     */
    public int[] keyFrameIndices = null;
    public AtomicInteger keyFrameWriteIndex = null;
    /**
     * These arrays are reused for every sensor fragment and handed to sensorListener as they are,
     * so a listener that keeps a reference sees the values change on the next fragment.
     */
    public float[] acceleration = new float[3];
    /**
     * Holds the prior fragment's values so averagedAcceleration can be the midpoint between two
     * consecutive fragments.
     */
    public float[] previousAcceleration = new float[3];
    public float[] averagedAcceleration = new float[3];

    // Start positions and sizes of the NAL units found inside one framed packet
    public int[] nalOffsets = new int[15];
    public int[] nalSizes = new int[15];
    public int[] pendingLength = new int[1];

    @Nullable
    public LocationAdjuster locationListener;

    @Nullable
    public SensorListener sensorListener;

    /**
     * Byte position where the next readAndParse call resumes scanning; bytes between it and
     * writePosition have been received but not yet turned into packets.
     */
    public int scanPosition = 0;
    /**
     * Next byte position in buffer that incoming data goes to; the wrap handling in readAndParse
     * keeps it below bufferSize.
     */
    public int writePosition = 0;

    /**
     * Total key frames committed; findBestIndex uses it to know how many keyFrameIndices entries
     * are valid, capped at maxKeyFrameLog.
     */
    public int keyFrameCount = 0;
    public long bytesReceived = 0L;

    /**
     * Set on the first readAndParse call; handle divides bytesReceived by the seconds since then
     * to get the bitrate.
     */
    public long startTime = 0L;

    public boolean started = false;

    @Nullable
    public EventSink diagnosticsSink;

    /**
     * 0 selects '#'-framed packets that may carry sensor data, 1 raw start-code delimited NAL
     * units, 2 '#'-framed H.264 packets; other values copy bytes in but commit nothing.
     */
    public int parseMode;

    /**
     * Scratch location filled by locationListener on each key frame and copied into every
     * committed sample, so samples between key frames carry the location taken at the latest one.
     */
    public LMLocation location = new LMLocation();

    /**
     * Counts committed units of NAL type 1 or 5; sequenceNumber counts the same units and is
     * stored as each sample's index.
     */
    public AtomicInteger dataPacketCount = null;
    public int sequenceNumber = 0;

    /**
     * True until the first commitPacket; while it holds, readAndParse writes without checking for
     * room, since no unread packet occupies any bytes yet.
     */
    public boolean bufferEmpty = true;

    /**
     * Distance jumped past a header whose type or length field is out of range, so scanning
     * resyncs further on instead of retrying the same bytes.
     */
    final static int maxNalSize = 500;

    /**
     * Single-element array holding how many bytes fit when the incoming chunk does not; zero means
     * nothing fits.
     */
    public int[] skipAmount = null;

    // Size of the ring of sample indices of recent key frames
    final static int maxKeyFrameLog = 40;

    // Skip counters, reported as metrics.
    public int packetsSkipped = 0;
    public int bufferFullSkipped = 0;
    public int syncRequestSkipped = 0;
    public int highUnconsumedSkipCount = 0;
    public int bufferFullCount = 0;
    public int syncRequestCount = 0;
    /**
     * A backlog of more unread packets than this makes writeNextPacket skip, and it then drops at
     * least skipLimit + 1 packets before it may stop at a key frame.
     */
    public int bufferFullThreshold = 15;
    public int skipLimit = 10;
    /**
     * Handshake between writer and reader: -1 is disarmed, readAndParse moves it to 0 when it
     * copies data, and a read that finds no room turns 0 into half the chunk's byte count; a
     * positive value makes writeNextPacket skip, after which it goes back to -1.
     */
    public AtomicInteger unconsumedCount = new AtomicInteger(-1);
    /**
     * Counts writeNextPacket calls by backlog: bucket i holds backlogs 2i and 2i+1, and the last
     * bucket holds every backlog from 12 up.
     */
    public int[] skipHistogram = new int[7];
    /**
     * Wall-clock time of the last HighUnconsumedPacketsInDataBuffer event, used to send at most
     * one such event per five minutes.
     */
    public long lastHighUnconsumedTime = 0L;
    /**
     * Packets dropped for backlog since that event; the next event reports this value and clears
     * it.
     */
    public int packetsSkippedSinceReport = 0;

    public Context context;

    // When the buffer is full, read and drop the incoming data
    public boolean discardPayload = false;

    public SensorPacketBuffer(Context context, int maxSize, @Nullable LocationAdjuster locationListener, boolean discardPayload, @Nullable SensorListener sensorListener,
                          @Nullable EventSink diagnosticsSink, int parseMode, int startOffset, int maxUnreadSize) {
        super(maxSize, 0, maxUnreadSize);
        new Semaphore(1);
        this.context = context;
        this.locationListener = locationListener;
        this.sensorListener = sensorListener;
        this.diagnosticsSink = diagnosticsSink;

        this.parseMode = parseMode;

        bufferEmpty = true;
        started = false;

        this.discardPayload = discardPayload;

        if (keyFrameIndices == null) {
            keyFrameIndices = new int[maxKeyFrameLog];
        }

        if (keyFrameWriteIndex == null) {
            keyFrameWriteIndex = new AtomicInteger(0);
        }

        readIndex = new AtomicInteger(0);

        if (skipAmount == null)
            skipAmount = new int[1];

        // Starts at -1 so the increment in commitPacket makes it 0 for the first committed sample.
        sampleIndex  = new AtomicInteger(-1);
        if (dataPacketCount == null)
            dataPacketCount = new AtomicInteger(0);
        sequenceNumber = 0;
        scanPosition = 0;
        writePosition = 0;
        bytesReceived = 0;
        keyFrameCount = 0;

    }

    /**
     * Copies the next packet into target, followed by one zero byte, and returns its sample.
     * condition forces a skip to the next key frame, as do a backlog over bufferFullThreshold and
     * a positive unconsumedCount; the read index then moves past the returned packet, so each
     * packet is handed out once.
     */
    public NalUnit writeNextPacket(ByteBuffer target, boolean condition) throws InterruptedException {

        int count = 0;
        int bufferLevel = latestIndex.get();
        int unreadCount = distanceIndex(readIndex.get(), bufferLevel);

        // Histogram bucket: a backlog of 5 lands in bucket 2, while a backlog of 20 gives 10 and
        // is capped to bucket 6.
        int rollingCount = (int)(unreadCount / 2);
        if (rollingCount >= skipHistogram.length)
            rollingCount = skipHistogram.length - 1;
        ++skipHistogram[rollingCount];

        boolean shouldSkip = (unreadCount > bufferFullThreshold);
        int unconsumed = unconsumedCount.get();
        // unconsumedCount is read once here; a value the writer stores after this point is only
        // acted on by a later call.
        boolean skip = shouldSkip || condition || (unconsumed > 0);
        NalUnit retval = null;

        int limit;
        if (shouldSkip) {
            limit = skipLimit;
        } else {
            limit = 0;
        }

        // Waiting for two unread packets means the skip loop and the copy below never use the
        // newest packet, whose size in parse mode 1 is only set once the next start code is
        // committed.
        retval = acquireWriteSlot();
        if (skip) {
            boolean full = (unconsumed > 0);
            // Drop packets until the unconsumed bytes and the skip limit are used up and a key frame is reached
            while (unconsumed >= 0 || limit >= 0 || !retval.type.isKeyFrame()) {
                limit--;
                unconsumed -= retval.flagBits;
                // Called only to block until the following packet is committed before the read
                // index moves onto it.
                acquireWriteSlot();
                readIndex.set((readIndex.get() + 1) % sampleCapacity);
                retval = acquireWriteSlot();
                ++count;
            }

            if (shouldSkip && diagnosticsSink != null) {
                highUnconsumedSkipCount += 1;
                packetsSkipped += count;
                packetsSkippedSinceReport += count;
                long now = DeviceUtils.getWallClockMillis();
                // 5*60*1000 ms is five minutes; packets skipped in between accumulate in
                // packetsSkippedSinceReport and go out with the next event.
                if ((now - lastHighUnconsumedTime) > 5*60*1000) {
                    lastHighUnconsumedTime = now;
                    int toReport = packetsSkippedSinceReport;
                    packetsSkippedSinceReport = 0;

                    EventSink sink = diagnosticsSink;
                    Event.EventBuilder builder = new Event.EventBuilder(context, "HighUnconsumedPacketsInDataBuffer");
                    builder.put("packetsSkipped", toReport);
                    sink.createEvent(builder);
                }
            }

            // full was taken before the loop changed unconsumed, so it records whether the writer
            // had dropped input for lack of room.
            if (full) {
                ++bufferFullCount;
                bufferFullSkipped += count;
            }

            if (condition) {
                ++syncRequestCount;
                syncRequestSkipped += count;
            }

            // Report the skip counters
            this.handle(diagnosticsSink);

            // Disarms the handshake; readAndParse arms it again at 0 on its next copy, so one
            // overflow triggers one skip.
            unconsumedCount.set(-1);
        }

        int start = retval.offset;


        int size = retval.flagBits;
        // A packet that ends before the end of the byte ring is copied in one piece; otherwise its
        // tail and head are copied in order, e.g. bufferSize 1000, offset 950, size 100 copies 50
        // bytes from 950 and then 50 from 0. target needs room for size + 1 bytes, or
        // ByteBuffer.put throws BufferOverflowException.
        if ((start + size) < bufferSize) {
            target.put(buffer, start, size);
            // Put one extra zero byte after the packet
            target.put((byte)0);
        } else {
            int first = bufferSize - start;
            target.put(buffer, start, first);
            target.put(buffer, 0, size - first);
            target.put((byte)0);
        }

        // Blocks until one more packet is committed before releasing this one, so the reader never
        // catches up with the newest packet.
        acquireWriteSlot();
        readIndex.set((readIndex.get() + 1) % sampleCapacity);
        return retval;
    }

    /**
     * Blocks until at least two packets are unread and returns the packet at the read index.
     */
    public NalUnit acquireWriteSlot() throws  InterruptedException {
        while (true) {
            int bufferLevel = latestIndex.get();
            if (distanceIndex(readIndex.get(), bufferLevel) >= 2) {
                return samples[readIndex.get()];
            }
            // The count is checked again while holding lock, so a notifyAll the writer sends under
            // lock after that check cannot be lost, and the outer loop rechecks after every
            // wake-up.
            synchronized (lock) {
                // Wait until a new packet is committed
                if (distanceIndex(readIndex.get(), latestIndex.get()) < 2) {
                    lock.wait();
                }
            }
        }
    }

    /**
     * Copies up to byteCount bytes from inputStream into the byte ring without overwriting the
     * oldest unread packet, then parses the unscanned bytes by parseMode and commits each packet
     * found. Returns the number of bytes taken, or 2 when nothing fits; the end of the stream
     * raises EOFException.
     */
    public int readAndParse(InputStream inputStream, int byteCount) throws IOException, ArrayIndexOutOfBoundsException {
        // The framed modes only scan while more than this many bytes are unscanned, so a header's
        // fixed fields are already in the ring when it is parsed.
        final int minProcessingSize = 100;

        if (!started) {
            started = true;
            startTime = DeviceUtils.getWallClockMillis();
        }

        // Counted before clamping, so the reported bitrate includes bytes later dropped or left
        // unread.
        bytesReceived += byteCount;

        if (byteCount > bufferSize)
            byteCount = bufferSize;

        boolean x;

        int bufferLevel = latestIndex.get();
        int readPosition = readIndex.get();

        int bufferLength = buffer.length;
        int nalCount = samples.length;

        if (byteCount > bufferLength) {
            throw new RuntimeException("Enormous packet: " + byteCount + " vs. buffer " + bufferLength);
        }

        int unreadCount = (bufferLevel - readPosition + sampleCapacity) % sampleCapacity;

        if (bufferEmpty) {
            x = true;
        } else if (((bufferLevel + 1) % nalCount) == readPosition) {
            // Full!
            skipAmount[0] = 0;
            x = false;
        } else {
            // Free space between the write position and the oldest unread packet
            int gap = (samples[readPosition].offset + bufferLength - writePosition) % bufferLength;

            pendingLength[0] = gap;
            if (byteCount <= gap) {
                x = true;
            } else {
                // Only read as much as fits
                x = false;
                skipAmount[0] = gap;
            }
        }

        // compareAndSet only succeeds when a previous copy left the value at 0, so repeated
        // overflows before the reader reacts keep the first value.
        if (!x && skipAmount[0] == 0) {
            unconsumedCount.compareAndSet(0, byteCount/2);
            // With discardPayload the chunk is read from the stream into a throwaway array;
            // otherwise it stays in the stream for the next call.
            if (discardPayload) {
                byte[] b;
                b = new byte[byteCount];
                inputStream.read(b, 0, byteCount);
            }

            // we're full!
            return 2;
        } else if (!x) {
            // Only the bytes that fit are read, and this smaller count is what the method returns.
            byteCount = skipAmount[0];
        }


        int pendingCount = byteCount;
        int retval;

        while (pendingCount > 0) {
            // Arms the handshake for the next overflow; a value already at 0 or above is left
            // alone.
            unconsumedCount.compareAndSet(-1, 0);
            // The strict comparison sends a chunk ending exactly at bufferSize to the wrap branch:
            // with bufferSize 1000, writePosition 900 and 100 pending, it fills 900 to 999, reads
            // 0 bytes at the start and leaves writePosition at 0; with 250 pending, 100 go to the
            // end and 150 to the start, leaving writePosition at 150.
            if ((writePosition + pendingCount) < bufferSize) {
                retval = inputStream.read(buffer, writePosition, pendingCount);
                // The stream has ended (the camera closed it): the reader ends like on an IOException.
                if (retval < 0) throw new EOFException();
                writePosition += retval;
                pendingCount -= retval;
            } else {
                int consumeWrap = bufferSize - writePosition;
                // remainder wraps: fill the end of the buffer, then the beginning
                int wrapPosition = 0;

                while (consumeWrap > 0) {
                    retval = inputStream.read(buffer, writePosition + wrapPosition, consumeWrap);
                    if (retval < 0) throw new EOFException();
                    consumeWrap -= retval;
                    pendingCount -= retval;
                    wrapPosition += retval;
                }

                // A short read leaves pendingCount above zero, and the outer loop continues from
                // the new writePosition.
                retval = inputStream.read(buffer, 0, pendingCount);
                if (retval < 0) throw new EOFException();
                pendingCount -= retval;
                writePosition = retval;
            }
        }

        // Each start code found is committed as a packet of size -1 with nalRequest 0, so
        // commitPacket sizes the previous packet up to this start code and the newest packet stays
        // unsized until the next one is found.
        if (parseMode == 1) { // Raw stream of start-code delimited NAL units
            int currentPointer = scanPosition;

            // Stopping 3 bytes short of writePosition and keeping more than 10 bytes unscanned
            // keeps the start-code check within received data.
            int endScan = (bufferSize + writePosition - 3) % bufferSize;
            while ((bufferSize + endScan - currentPointer) % bufferSize > 10) {
                if (buffer[currentPointer] == (byte)0) {
                    // A value of 1 is taken as a four-byte start code; otherwise the low byte is
                    // dropped, and a value of 1 then means a three-byte code.
                    int b = DeviceUtils.bytesToInt(buffer, currentPointer, 4);
                    int preLength;

                    if (b != 1) {
                        b = (b >> 8);
                        preLength = 3;
                    } else {
                        preLength = 4;
                    }

                    if (b == 1) {
                        int nalPosition = currentPointer + preLength;
                        byte c = buffer[nalPosition % bufferSize];

                        // sequenceNumber only advances on NAL types 1 and 5, so a unit of another
                        // type gets the same timestamp as the slice committed after it.
                        commitPacket(0, currentPointer, -1, sequenceNumber * 100000L, preLength);
                        synchronized (lock) {
                            // Notify readers there's a new entry!
                            lock.notifyAll();
                        }

                        // Resumes at the NAL header byte right after the start code, so the code
                        // just found is not matched again.
                        currentPointer = nalPosition % bufferSize;
                        continue;
                    }
                }
                currentPointer = (currentPointer + 1) % bufferSize;
            }

            scanPosition = currentPointer;
        } else if (parseMode == 0) { // Framed packets carrying NAL units and sensor data
            // Frame layout, with all integers little-endian: eight '#' bytes, an 8-byte timestamp,
            // a 4-byte type from 0 to 10, a 4-byte field that is read and ignored, a 4-byte
            // length, four skipped bytes, then length bytes of payload.
            int lastPosition = scanPosition;
            int pendingScan = (writePosition - lastPosition + bufferSize) % bufferSize;
            int currentPointer = lastPosition;

            while (pendingScan - minProcessingSize > 0) {
                if (
                        (buffer[currentPointer]) == '#'  &&
                        (buffer[(currentPointer+1)%bufferSize]) == '#'  &&
                        (buffer[(currentPointer+2)%bufferSize]) == '#'  &&
                        (buffer[(currentPointer+3)%bufferSize]) == '#'  &&
                        (buffer[(currentPointer+4)%bufferSize]) == '#'  &&
                        (buffer[(currentPointer+5)%bufferSize]) == '#'  &&
                        (buffer[(currentPointer+6)%bufferSize]) == '#'  &&
                        (buffer[(currentPointer+7)%bufferSize]) == '#') {

                    // Valid header found!
                    int timestampPosition = (currentPointer + 8) % bufferSize;
                    pendingScan -= 8;

                    // Read a 64-bit little-endian timestamp
                    long sxmTimestamp;
                    // The mask stops the low word from sign-extending; a low word of 0x80000000
                    // would otherwise set all 32 upper bits.
                    sxmTimestamp = readInt(buffer, timestampPosition, bufferSize) & 0xFFFFFFFFL;
                    int highWordPosition = (timestampPosition + 4) % bufferSize;
                    sxmTimestamp |= (long)readInt(buffer, highWordPosition, bufferSize) << 32;
                    int typePosition = (highWordPosition + 4) % bufferSize;
                    pendingScan -= 8;

                    int temp = readInt(buffer, typePosition, bufferSize);
                    int nextPointer;

                    // An out-of-range type is taken as a false header match, and scanning jumps
                    // maxNalSize bytes past the type field.
                    if (temp >= 0 && temp <= 10) {
                        int tagPosition = (typePosition + 4) % bufferSize;
                        pendingScan -= 4;
                        readInt(buffer, tagPosition, bufferSize);

                        int lengthPosition = (tagPosition + 4) % bufferSize;
                        pendingScan -= 4;
                        int length = readInt(buffer, lengthPosition, bufferSize);

                        if (length >= 0 && length <= bufferSize) {
                            int payloadStart = (lengthPosition + 8) % bufferSize;
                            pendingScan -= 8;

                            // Sensor payload: 4-byte subtype and 4-byte sub-length; for subtype 1,
                            // a 2-byte fragment type and, for fragment type 1, signed 16-bit x, y,
                            // z and divisor, two 4-byte integers and two trailing bytes.
                            if (temp == 5) {
                                // Sensor packet
                                int subType = readInt(buffer, payloadStart, bufferSize);
                                int subLengthPosition = (payloadStart + 4) % bufferSize;
                                pendingScan -= 4;

                                if (subType < 0 || subType > 10) {
                                    nextPointer = (subLengthPosition + maxNalSize) % bufferSize;
                                    pendingScan -= maxNalSize;
                                } else {
                                    int subLength = readInt(buffer, subLengthPosition, bufferSize);
                                    int subPayload = (subLengthPosition + 4) % bufferSize;
                                    pendingScan -= 4;

                                    if (subType == 1) {
                                        short fragmentType = readShort(buffer, subPayload, bufferSize);
                                        lastPosition = (subPayload + 2) % bufferSize;
                                        pendingScan -= 2;

                                        if (fragmentType == 1) {
                                            short nGX = readShort(buffer, lastPosition, bufferSize);
                                            int samplePointer = (lastPosition + 2) % bufferSize;
                                            pendingScan -= 2;

                                            short nGY = readShort(buffer, samplePointer, bufferSize);
                                            samplePointer = (samplePointer + 2) % bufferSize;

                                            short nGZ = readShort(buffer, samplePointer, bufferSize);
                                            samplePointer = (samplePointer + 2) % bufferSize;

                                            short divisor = readShort(buffer, samplePointer, bufferSize);
                                            samplePointer = (samplePointer + 2) % bufferSize;
                                            pendingScan -= 6;

                                            previousAcceleration[0] = acceleration[0];
                                            previousAcceleration[1] = acceleration[1];
                                            previousAcceleration[2] = acceleration[2];

                                            // X and Z are negated and each axis divided by divisor
                                            // gives G; e.g. nGX -512 with divisor 1024 gives 0.5
                                            // G, which becomes 4.905 m/s² below. A divisor of 0
                                            // gives an infinite or NaN value, since this is float
                                            // division.
                                            acceleration[0] = (float)(-nGX)/(float)divisor;
                                            acceleration[1] = (float)(nGY)/(float)divisor;
                                            acceleration[2] = (float)(-nGZ)/(float)divisor;

                                            // Convert from G to meters per second squared
                                            acceleration[0] *= 9.81f;
                                            acceleration[1] *= 9.81f;
                                            acceleration[2] *= 9.81f;

                                            float weirdTachIdea;
                                            float weirdSpeedIdea;

                                            // The two integers are converted to float as whole
                                            // numbers.
                                            weirdTachIdea = readInt(buffer, samplePointer, bufferSize);
                                            samplePointer = (samplePointer + 4) % bufferSize;
                                            weirdSpeedIdea = readInt(buffer, samplePointer, bufferSize);
                                            samplePointer = (samplePointer + 4) % bufferSize;
                                            pendingScan -= 8;

                                            // gSensorSamples starts at 0 and grows by 2 per
                                            // fragment, so the average is skipped when it is 0,
                                            // 10, 20 and so on, which is one fragment in five.
                                            if (gSensorSamples % 10 != 0) {
                                                // Also report the average of this and the previous sample
                                                averagedAcceleration[0] = (acceleration[0] + previousAcceleration[0]) / 2.0f;
                                                averagedAcceleration[1] = (acceleration[1] + previousAcceleration[1]) / 2.0f;
                                                averagedAcceleration[2] = (acceleration[2] + previousAcceleration[2])/ 2.0f;

                                                if (sensorListener != null)
                                                    sensorListener.onSensorUpdate(averagedAcceleration, sxmTimestamp/1000L, weirdTachIdea, weirdSpeedIdea);
                                            }

                                            // The averaged sample, when sent, goes out before the
                                            // current one; both carry the header timestamp divided
                                            // by 1000.
                                            if (sensorListener != null)
                                                sensorListener.onSensorUpdate(acceleration, sxmTimestamp / 1000L, weirdTachIdea, weirdSpeedIdea);
                                            // Grows by 2 per fragment; handle halves it to report
                                            // the fragment count.
                                            gSensorSamples += 2;
                                            lastPosition = (samplePointer + 2) % bufferSize;
                                            pendingScan -= 2;
                                        }
                                        // For subtype 1, scanning continues right after the
                                        // fragment, whatever its fragment type.
                                        nextPointer = lastPosition;
                                    } else if (subLength < 0 || subLength > bufferSize) {
                                        nextPointer = (subLengthPosition + maxNalSize) % bufferSize;
                                    } else {
                                        lastPosition = (subPayload + subLength) % bufferSize;
                                        pendingScan -= subLength;
                                        nextPointer = lastPosition;
                                        if (pendingScan <= 0) {
                                            // Incomplete packet: resume from its header next time
                                            lastPosition = currentPointer;
                                        }
                                    }
                                }
                            } else {
                                // Any payload type other than 5 ends length bytes after
                                // payloadStart.
                                lastPosition = (payloadStart + length) % bufferSize;
                                pendingScan -= length;

                                if (pendingScan <= 0) {
                                    // Incomplete packet: resume from its header next time
                                    nextPointer = lastPosition;
                                    lastPosition = currentPointer;
                                } else if (temp == 1) {
                                    // Split the payload into NAL units, up to and including the IDR slice
                                    int end = (lastPosition - 3 + bufferSize) % bufferSize;
                                    int sliceStart = payloadStart;
                                    int sliceCount = 0;
                                    boolean overflow = false;

                                    while (sliceStart != end) {
                                        if (buffer[sliceStart] != 0) {
                                            sliceStart = (sliceStart + 1) % bufferSize;
                                            continue;
                                        }

                                        int codeEnd = (sliceStart + 3) % bufferSize;
                                        // The four bytes are combined big-endian, so only 00 00 00
                                        // 01 equals 1 and this mode splits only on four-byte start
                                        // codes.
                                        int quad = (buffer[sliceStart] << 24) & 0xFF000000 |
                                                (buffer[(sliceStart + 1) % bufferSize] << 16) & 0x00FF0000 |
                                                (buffer[(sliceStart + 2) % bufferSize] << 8) & 0x0000FF00 |
                                                (buffer[codeEnd] & 0xFF);

                                        if (quad != 1) {
                                            sliceStart = (sliceStart + 1) % bufferSize;
                                            continue;
                                        }

                                        byte nalType = (byte)(buffer[(sliceStart + 4) % bufferSize] & 0x1F);

                                        if (sliceCount == 0) {
                                            nalOffsets[sliceCount] = sliceStart;
                                        } else {
                                            nalOffsets[sliceCount] = sliceStart;
                                            // Each unit's size is the distance from its start code
                                            // to the next one, and length keeps what is left; a
                                            // 100-byte payload with units at +0 and +12 and an IDR
                                            // slice at +20 gives sizes 12, 8 and 80.
                                            nalSizes[sliceCount - 1] = (sliceStart - nalOffsets[sliceCount - 1] + bufferSize) % bufferSize;
                                            length -= nalSizes[sliceCount - 1];
                                        }

                                        sliceCount += 1;
                                        // The first IDR slice ends the split, and every remaining
                                        // payload byte counts toward its size.
                                        if (nalType == 5) {
                                            nalSizes[sliceCount - 1] = length;
                                            break;
                                        }
                                        // 15 is the length of nalOffsets and nalSizes.
                                        if (sliceCount >= 15) {
                                            overflow = true;
                                            break;
                                        }
                                        sliceStart = (codeEnd + 1) % bufferSize;
                                    }

                                    // On overflow nothing from this packet is committed, and
                                    // scanning jumps maxNalSize bytes past its end.
                                    if (overflow) {
                                        nextPointer = (lastPosition + maxNalSize) % bufferSize;
                                    } else {
                                        // When the scan reaches end without an IDR slice, the last
                                        // unit takes the rest of the payload; with no start code
                                        // found, nothing is committed.
                                        if (sliceCount > 0) nalSizes[sliceCount - 1] = length;
                                        for (int sliceCursor = 0; sliceCursor < sliceCount; ++sliceCursor) {
                                            // preLength 4 makes commitPacket read each unit's NAL
                                            // header right after its four-byte start code.
                                            commitPacket(1, nalOffsets[sliceCursor], nalSizes[sliceCursor], sxmTimestamp, 4);
                                        }
                                        synchronized (lock) {
                                            lock.notifyAll();
                                        }
                                        nextPointer = lastPosition;
                                    }
                                } else {
                                    // The whole payload becomes one packet with its NAL header 4
                                    // bytes in; only type 0 wakes readers here, and packets of
                                    // other types are seen once a later commit notifies.
                                    commitPacket(1, payloadStart, length, sxmTimestamp, 4);
                                    if (temp == 0) {
                                        synchronized (lock) {
                                            lock.notifyAll();
                                        }
                                    }
                                    nextPointer = lastPosition;
                                }
                            }
                        } else {
                            nextPointer = (lengthPosition + maxNalSize) % bufferSize;
                            pendingScan -= maxNalSize;
                        }
                    } else {
                        nextPointer = (typePosition + maxNalSize) % bufferSize;
                        pendingScan -= maxNalSize;
                    }

                    currentPointer = nextPointer;
                    continue;
                }
                lastPosition = currentPointer;
                currentPointer = (currentPointer + 1) % bufferSize;
                pendingScan--;
            }

            scanPosition = lastPosition;
        } else if (parseMode == 2) { // Framed packets carrying H.264 NAL units
            // Same header as mode 0, but the payload follows the length field directly, without
            // the four skipped bytes.
            int lastPosition = scanPosition;
            int pendingScan = (writePosition - lastPosition + bufferSize) % bufferSize;
            int currentPointer = lastPosition;

            while (pendingScan - minProcessingSize > 0) {
                if (
                        (buffer[currentPointer]) == '#'  &&
                        (buffer[(currentPointer+1)%bufferSize]) == '#'  &&
                        (buffer[(currentPointer+2)%bufferSize]) == '#'  &&
                        (buffer[(currentPointer+3)%bufferSize]) == '#'  &&
                        (buffer[(currentPointer+4)%bufferSize]) == '#'  &&
                        (buffer[(currentPointer+5)%bufferSize]) == '#'  &&
                        (buffer[(currentPointer+6)%bufferSize]) == '#'  &&
                        (buffer[(currentPointer+7)%bufferSize]) == '#') {

                    // Valid header found!
                    int timestampPosition = (currentPointer + 8) % bufferSize;
                    pendingScan -= 8;

                    // Read a 64-bit little-endian timestamp
                    long sxmTimestamp;
                    sxmTimestamp = readInt(buffer, timestampPosition, bufferSize) & 0xFFFFFFFFL;
                    int highWordPosition = (timestampPosition + 4) % bufferSize;
                    sxmTimestamp |= (long)readInt(buffer, highWordPosition, bufferSize) << 32;
                    int typePosition = (highWordPosition + 4) % bufferSize;
                    pendingScan -= 8;

                    int temp = readInt(buffer, typePosition, bufferSize);
                    if (temp < 0 || temp > 10) {
                        currentPointer = (typePosition + maxNalSize) % bufferSize;
                        pendingScan -= maxNalSize;
                        continue;
                    }

                    int tagPosition = (typePosition + 4) % bufferSize;
                    pendingScan -= 4;
                    readInt(buffer, tagPosition, bufferSize);

                    int lengthPosition = (tagPosition + 4) % bufferSize;
                    pendingScan -= 4;
                    int length_i = readInt(buffer, lengthPosition, bufferSize);

                    if (length_i < 0 || length_i > bufferSize) {
                        currentPointer = (lengthPosition + maxNalSize) % bufferSize;
                        pendingScan -= maxNalSize;
                        continue;
                    }

                    int sliceStart = (lengthPosition + 4) % bufferSize;
                    pendingScan -= 4;

                    int preLength;
                    // The start-code length is read from the first code in the packet and assumed
                    // for every code after it.
                    if (DeviceUtils.bytesToInt(buffer, sliceStart, 4) != 1) {
                        preLength = 3;
                    } else {
                        preLength = 4;
                    }

                    int packetEnd = (sliceStart + length_i) % bufferSize;
                    pendingScan -= length_i;

                    // A positive pendingScan means the whole packet has arrived; otherwise nothing
                    // is committed and the packet is parsed again later.
                    if (pendingScan > 0) {
                        // The NAL type 7 check reads the header byte right after the first start
                        // code.
                        if ((byte)(buffer[(sliceStart + preLength) % bufferSize] & 0x1F) == 0x7) {
                            // Packet starts with an SPS: split it into NAL units, up to and including the PPS
                            int end = (packetEnd - (preLength - 1) + bufferSize) % bufferSize;
                            int sliceCount = 0;
                            boolean overflow = false;

                            while (sliceStart != end) {
                                if (buffer[sliceStart] != 0) {
                                    sliceStart = (sliceStart + 1) % bufferSize;
                                    continue;
                                }

                                int quad = (buffer[sliceStart] << 24) & 0xFF000000 |
                                        (buffer[(sliceStart + 1) % bufferSize] << 16) & 0x00FF0000 |
                                        (buffer[(sliceStart + 2) % bufferSize] << 8) & 0x0000FF00 |
                                        (buffer[(sliceStart + 3) % bufferSize] & 0xFF);

                                // For three-byte codes the fourth byte is shifted out, so 00 00 01
                                // then gives 1.
                                if (preLength == 3)
                                    quad = quad >> 8;

                                if (quad != 1) {
                                    sliceStart = (sliceStart + 1) % bufferSize;
                                    continue;
                                }

                                int p_c = sliceStart + preLength;

                                // Find the nal byte
                                byte nalType = (byte)(buffer[p_c % bufferSize] & 0x1F);

                                if (sliceCount == 0) {
                                    nalOffsets[sliceCount] = sliceStart;
                                } else {
                                    nalOffsets[sliceCount] = sliceStart;
                                    nalSizes[sliceCount - 1] = (sliceStart - nalOffsets[sliceCount - 1] + bufferSize) % bufferSize;
                                    length_i -= nalSizes[sliceCount - 1];
                                }

                                sliceCount += 1;
                                // The first NAL type 8 ends the split, and every remaining packet
                                // byte counts toward its size.
                                if (nalType == 0x8) {
                                    nalSizes[sliceCount - 1] = length_i;
                                    break;
                                }
                                if (sliceCount >= 15) {
                                    overflow = true;
                                    break;
                                }
                                sliceStart = (p_c - 1) % bufferSize;
                                // With the line above, scanning resumes at p_c, the NAL header
                                // byte after the start code.
                                sliceStart = (sliceStart + 1) % bufferSize;
                            }

                            // lastPosition moves to packetEnd, so a later resume does not parse
                            // this packet again; none of its units are committed.
                            if (overflow) {
                                currentPointer = (packetEnd + maxNalSize) % bufferSize;
                                lastPosition = packetEnd;
                                continue;
                            }

                            for (int sliceCursor = 0; sliceCursor < sliceCount; ++sliceCursor) {
                                // Every unit gets the header timestamp multiplied by 1000, unlike
                                // mode 0, which stores it as read.
                                commitPacket(1, nalOffsets[sliceCursor], nalSizes[sliceCursor], sxmTimestamp * 1000L, preLength);
                            }
                        } else {
                            commitPacket(1, sliceStart, length_i, sxmTimestamp * 1000L, preLength);
                        }

                        synchronized (lock) {
                            // We may have multiple readers -- if no readers, this doesn't matter.
                            lock.notifyAll();
                            // Setting currentPointer here is what moves lastPosition to packetEnd
                            // below for a complete packet; an incomplete packet leaves it at the
                            // header.
                            currentPointer = packetEnd;
                        }
                    }

                    // An incomplete packet is parsed again from its header next time
                    lastPosition = currentPointer;
                    currentPointer = packetEnd;
                    continue;
                }
                lastPosition = currentPointer;
                currentPointer = (currentPointer + 1) % bufferSize;
                pendingScan--;
            }

            scanPosition = lastPosition;
        }

        return byteCount;
    }

    /**
     * Little-endian 32-bit read that wraps at bufferSize: bytes 10 00 00 00 give 16, and at offset
     * bufferSize - 2 the top two bytes come from buffer[0] and buffer[1]. offset itself is not
     * reduced, so it must already be below bufferSize.
     */
    public final int readInt(byte[] buffer, int offset, int bufferSize) {
        int ret = 0;
        ret |= ((buffer[(3 + offset) % bufferSize] << 24)&0xFF000000);
        ret |= ((buffer[(2 + offset) % bufferSize] << 16)&0x00FF0000);
        ret |= ((buffer[(1 + offset) % bufferSize] << 8)&0x0000FF00);
        ret |= buffer[offset]&0xFF;
        return ret;
    }

    /**
     * Signed little-endian 16-bit read: bytes 00 04 give 1024, and FF FF give -1 because the
     * compound assignment narrows to short.
     */
    public final short readShort(byte[] buffer, int offset, int bufferSize) {
        short retval = 0;
        retval |= ((buffer[(1 + offset) % bufferSize] << 8)&0xFF00);
        retval |= buffer[offset]&0xFF;
        return retval;
    }

    /**
     * Fills the slot at latestIndex and publishes it by advancing latestIndex. nalRequest 0 sets
     * the previous slot's size up to this start, while any other value keeps the size given. The
     * NAL header byte is read preLength bytes after start, and its low five bits give the NAL
     * type.
     */
    public final void commitPacket(int nalRequest, int start, int size, long timestamp, int preLength) {
        initialized = true;
        byte nalType;

        byte nalByte;
        byte forbidden;

        int bufferLevel;
        bufferLevel = latestIndex.get();
        int readPosition = readIndex.get();

        NalUnit[] samples = this.samples;
        samples[bufferLevel].offset = start;
        samples[bufferLevel].index = sequenceNumber;
        samples[bufferLevel].timestampUs = timestamp;
        samples[bufferLevel].flagBits = size;

        nalByte = buffer[(preLength + start) % bufferSize];
        samples[bufferLevel].header = nalByte;

        nalType = (byte)(nalByte & 0x1F);
        // The shift is signed, so a set top bit gives -1 rather than 1; only 0 passes the checks
        // below.
        forbidden = (byte)(nalByte >> 7);

        lastPacketTime = DeviceUtils.getWallClockMillis();

        if (nalType == 5 && forbidden == 0) {
            DateUtils.formatNowIso();
            if (locationListener != null) {
                location.reset();
                locationListener.adjustLocation(location);
            }

            int writeIndex = keyFrameWriteIndex.get();

            // Logs this slot as a key frame; once maxKeyFrameLog key frames are logged, each new
            // one overwrites the oldest entry.
            keyFrameIndices[writeIndex] = bufferLevel;
            writeIndex = (writeIndex + 1) % maxKeyFrameLog;

            keyFrameWriteIndex.set(writeIndex);
            ++keyFrameCount;
        }

        if ((nalType == 5 || nalType == 1) && forbidden == 0) {
            dataPacketCount.incrementAndGet();
            ++sequenceNumber;
        }

        samples = this.samples;
        samples[bufferLevel].presentationTime = lastPacketTime;
        samples[bufferLevel].location.copyFrom(location);

        int prevBufferLevel = (bufferLevel + sampleCapacity - 1) % sampleCapacity;
        // Fix the size of the previous packet, which ends where this one starts
        if (nalRequest == 0) {
            // Example in a 1000-byte ring: previous packet at offset 990, this one at 20, gives
            // (20 + 1000 - 990) % 1000 = 30 bytes.
            samples[prevBufferLevel].flagBits =
                    (start + bufferSize - samples[prevBufferLevel].offset) % bufferSize;
        }

        bufferLevel = (bufferLevel + 1) % sampleCapacity;
        int unreadCount = (bufferLevel - readPosition + sampleCapacity) % sampleCapacity;

        // latestIndex is set only after every slot field is written, so a reader that sees the new
        // index finds the slot filled.
        latestIndex.set(bufferLevel);

        // Tell readers we've written a sample
        sampleIndex.incrementAndGet();

        bufferEmpty = false;
    }

    @Override
    public void handle(EventSink s) {
        if (s != null) {
            // The sink must be a RecorderBase; any other EventSink makes this cast throw
            // ClassCastException.
            RecorderBase metrics = (RecorderBase) s;
            metrics.putInt("circularBuffer.highUnconsumedSkip.packetsSkipped", packetsSkipped);
            metrics.putInt("circularBuffer.highUnconsumedSkip.count", highUnconsumedSkipCount);
            metrics.putInt("circularBuffer.bufferFull.count", bufferFullCount);
            metrics.putInt("circularBuffer.bufferFull.packetsSkipped", bufferFullSkipped);
            metrics.putInt("circularBuffer.syncRequest.packetsSkipped", syncRequestSkipped);
            metrics.putInt("circularBuffer.syncRequest.count", syncRequestCount);
            metrics.putInt("circularBuffer.keyFrames", keyFrameCount);
            metrics.putInt("circularBuffer.gSensor", (int)(gSensorSamples >> 1));

            int seconds = (int)((DeviceUtils.getWallClockMillis() - startTime)/1000L);


            // Integer division happens before the cast, so fractions are dropped: 1,250,000 bytes
            // after 9 seconds gives 10,000,000 bits / 10 / 1000 = 1000. The + 1 avoids dividing by
            // zero during the first second.
            metrics.putDouble("circularBuffer.bitrate", (float)((long)bytesReceived*8L/(seconds+1)/1000L));
        }
    }

    /**
     * The latest logged key frame at or before the given time (in getTimestampMillis units), so a
     * recording starts on a key frame; the oldest logged key frame when all are later, and the
     * read index while no key frame has been logged.
     */
    @Override
    public int findBestIndex(long timestamp) {
        // Walks the key-frame log from newest to oldest and stops at the first entry not later
        // than timestamp; without a match, best ends on the oldest logged entry.
        int logged = Math.min(keyFrameCount, maxKeyFrameLog);
        if (logged == 0) {
            return readIndex.get();
        }
        int writeIndex = keyFrameWriteIndex.get();
        int best = readIndex.get();
        for (int i = 1; i <= logged; i++) {
            // Example: with keyFrameWriteIndex 3 and three key frames logged, slots 2, 1 and 0 are
            // checked in that order.
            best = keyFrameIndices[(writeIndex - i + maxKeyFrameLog) % maxKeyFrameLog];
            if (samples[best].getTimestampMillis() <= timestamp) {
                break;
            }
        }
        return best;
    }

    @Override
    public NalUnit getSample(int index) {
        // Returns the ring slot itself, which commitPacket overwrites once the ring wraps back to
        // it.
        return samples[index];
    }
}
