/*
 * Packet byte holder; header starts as four bytes, data and checksum start null.
 */
package packets;

public class PacketBuffer {
  public byte[] header;
  public byte[] data;
  public int offset;
  public byte[] checksum;

  public PacketBuffer() {
    offset = 0;
    header = new byte[4];
  }
}
