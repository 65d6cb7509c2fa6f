package dalladex.lib;

/**
 * Reads big-endian 16-bit values from a byte array at a shared read position.
 */
public class ShortReader {

    /**
     * Reads 2 bytes big-endian and advances index by 2. For example, 01 F4 gives 500.
     */
    public static short readShort(byte[] output, int[] index) {
        int val = 0;
        for (int i = 0; i < 2; i++) {
            val = (val << 8) | (output[index[0]] & 0xFF);
            index[0]++;
        }
        return (short) val;
    }
}
