/*
 * Describes one NAL unit inside a shared buffer: its offset and size, timestamps, picture size,
 * index, location and header byte. A codec-specific NalType object classifies the unit from that
 * header. NalType and its subclasses are inner classes, so each call reads the enclosing unit's
 * header at that moment, and one NalUnit can be reused for successive packets. createArray
 * preallocates a batch of units that all share one codec type.
 */
package dalladex.lib;

public class NalUnit {
    public long timestampUs;
    public long presentationTime;
    public byte header;
    public int flagBits;
    public long getTimestampMillis() {
        // Truncates microseconds to milliseconds: 1500999 becomes 1500.
        return timestampUs/1000L;
    }

    public int widthPx;
    public int heightPx;
    public int index;
    public int payloadSize;
    /** Start of this packet in the owning buffer. */
    public int offset;
    public NalType type;
    public LMLocation location = new LMLocation();

    public class AvcNalType extends NalType {
        public AvcNalType() {

        }
        public byte getNalType() {
            // The AVC type is the low 5 bits: header 0x65 gives 0x65 & 0x1F = 5, which isKeyFrame
            // reports as a key frame.
            return (byte) (header & 0x1F);
        }

        @Override
        public boolean isSps() {
            byte paramSetType = getNalType();
            return paramSetType == 7;
        }

        @Override
        public boolean isPps() {
            byte paramSetType = getNalType();
            return paramSetType == 8;
        }

        @Override
        public boolean isVps() {
            return false;
        }

        @Override
        public boolean isKeyFrame() {
            byte paramSetType = getNalType();
            return paramSetType == 5;
        }

        @Override
        public int getFrameKind() {
            byte paramSetType = getNalType();
            // Types 6, 7 and 8 are grouped as parameter sets, so an SEI unit also returns 2.
            boolean isParamSet = paramSetType == 6
                    //sei
                    || paramSetType == 7
                    //sps
                    || paramSetType == 8;
            //pps

            if (isParamSet) {
                return 2;
            } else {
                boolean isKeyFrame = paramSetType == 5;
                if (isKeyFrame) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        @Override
        public boolean isLeadingParameterSet() {
            byte paramSetType = getNalType();
            // For AVC, type 7 (SPS) is the parameter set treated as leading.
            return paramSetType == 7;
        }

        @Override
        public boolean isSlice() {
            byte paramSetType = getNalType();
            // Only types 1 and 5 count as slices here.
            return paramSetType == 5 || paramSetType == 1;
        }
    }

    public class HevcNalType extends NalType {
        public HevcNalType() {

        }

        /* nal_unit_type is bits 6..1 of the header byte;
         * 16..21 are treated as key frames */

        @Override
        public boolean isKeyFrame() {
            byte paramSetType = getNalType();
            return paramSetType == 20 || paramSetType == 19 || paramSetType == 16 || paramSetType == 17 || paramSetType == 18 || paramSetType == 21;
        }

        @Override
        public boolean isPps() {
            byte paramSetType = getNalType();
            return paramSetType == 34;
        }

        @Override
        public boolean isSps() {
            byte paramSetType = getNalType();
            return paramSetType == 33;
        }

        @Override
        public boolean isVps() {
            byte paramSetType = getNalType();
            return paramSetType == 32;
        }

        @Override
        public boolean isSlice() {
            byte paramSetType = getNalType();
            // Every type below 32 counts as a slice, key-frame types included.
            return paramSetType < 32;
        }

        @Override
        public boolean isLeadingParameterSet() {
            byte paramSetType = getNalType();
            // For HEVC, type 32 (VPS) is the parameter set treated as leading.
            return paramSetType == 32;
        }

        public byte getNalType() {
            // Shift away the low bit, then mask 6 bits. Header 0x40 gives (0x40 >> 1) & 0x3F = 32,
            // a VPS. The mask also drops the sign bits a negative byte carries after the shift.
            return (byte) ((header >> 1) & 0x3F);
        }

        @Override
        public int getFrameKind() {
            byte paramSetType = getNalType();
            boolean isParamSet = paramSetType == 32
                    //vps
                    || paramSetType == 33
                    //sps
                    || paramSetType == 34;
            //pps
            boolean isKeyFrame = isKeyFrame();
            // Parameter sets are tested before key frames, so the result follows the order
            // documented on NalType.getFrameKind.
            if (isParamSet) {
                return 2;
            } else if (isKeyFrame) {
                return 1;
            }
            return 0;
        }
    }

    public abstract class NalType {
        public abstract boolean isSps();
        public abstract boolean isPps();
        public abstract boolean isVps();
        public abstract boolean isKeyFrame();
        public abstract boolean isSlice();
        // 2 for a parameter set, 1 for a key frame, 0 otherwise
        public abstract int getFrameKind();
        public abstract boolean isLeadingParameterSet();
    }

    /**
     * This constructor leaves type null; only the codec constructor sets it.
     */
    public NalUnit() {

    }

    public static NalUnit[] createArray(int size, int codecType) {
        NalUnit[] nalUnits = new NalUnit[size];
        // Fills the array from the last index down, so every element ends up non-null.
        while (size > 0) {
            nalUnits[--size] = new NalUnit(codecType);
        }
        return nalUnits;
    }

    public NalUnit(int codecType) {
        // codec type 1 is HEVC, anything else is AVC
        if (codecType == 1) {
            type = new HevcNalType();
        } else {
            type = new AvcNalType();
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
