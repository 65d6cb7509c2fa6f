/*
 * Mutable per-frame metadata: size, frame number, timestamps, location, color mode and media type,
 * with defaults of 1280x720, COLOR_YUV and "road".
 */
package dalladex.lib;

import androidx.annotation.Keep;

@Keep
public class FrameInfo
{
    public int width     = 1280;
    public int height    = 720;
    public int frameNum;
    public long timestamp;
    public long processTimestamp;

    public LMLocation location  = new LMLocation();

    public int colorMode = COLOR_YUV;

    public static final int COLOR_NV21    = 0;
    public static final int COLOR_YUV     = 1;
    public static final int COLOR_DEFAULT = 3;

    public String mediaType = "road";

  public void copyFrom(FrameInfo fi) {
    this.width      = fi.width;
    this.height     = fi.height;
    this.frameNum   = fi.frameNum;
    this.timestamp  = fi.timestamp;
    this.processTimestamp = fi.processTimestamp;
    // Copies into this object's own LMLocation instead of taking the reference from fi, so the two
    // frames do not share one location object.
    this.location.copyFrom(fi.location);
    this.colorMode  = fi.colorMode;
    this.mediaType  = fi.mediaType;
  }

  @Override
  public String      toString()
  {
    return "FrameInfo{"
        + "width="        + width
        + ", height="     + height
        + ", frameNum="   + frameNum
        + ", timestamp="  + timestamp
        + ", processTimestamp="
        + processTimestamp
        + ", location="   + location
        + ", colorMode="  + colorMode
        + ", mediaType="  + mediaType
        + '}';
  }

  public long frameTimeInMicro() { return timestamp; }
  /**
   * timestamp is treated as microseconds, and integer division truncates; for example, 1,234,567
   * gives 1234.
   */
  public long frameTimeInMillis() { return timestamp/1000; }
}
