/*
 * Plain holder for one frame's info, index, slot and timestamp, defaulting to null and -1.
 */
package dalladex.lib;

public class FrameRecord {
    public FrameInfo frameInfo = null;
    public int index = -1;
    public int slot = -1;
    public long timestamp = -1;
}
