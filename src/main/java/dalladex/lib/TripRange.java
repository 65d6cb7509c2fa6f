/*
 * Marks a span of a CircularSampleBuffer by its start offset and its length.
 */
package dalladex.lib;

public class TripRange {
  public CircularSampleBuffer owner;
  public int offset;
  public int length;

  public TripRange(CircularSampleBuffer owner, int offset, int length) {
    this.owner = owner;
    this.offset = offset;
    this.length = length;
  }
}
