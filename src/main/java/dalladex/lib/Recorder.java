/*
 * Frame source contract: start capture and report frame size, resolution and rate; FrameData pairs
 * raw frame bytes with their FrameInfo.
 */
package dalladex.lib;

public interface Recorder extends Callback2 {
  void start();
  int getWidth();
  int getHeight();
  @Trip.DVRResolution
  int getResolution();
  int getFrameRate();
  class FrameData {
    public FrameData(byte[] data, FrameInfo info) {
      this.data = data;
      this.info = info;
    }
    public final byte[] data;
    public final FrameInfo info;
  }
}
