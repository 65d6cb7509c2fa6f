/*
 * Holds two FrameBuffer references and an untyped value, plus a single-method consumer interface.
 */
package dalladex.lib;

public class Slot<T extends FrameBuffer> {

  public FrameBuffer first;

  public FrameBuffer second;

  public Object value;

  public interface ValueConsumer<T> {
    void accept(T value);
  }
}
