package dalladex.lib;

import android.media.MediaCodec;

/**
 * Stops and releases a MediaCodec, ignoring the state errors a codec throws when it was never
 * started or has already failed. A null codec is ignored.
 */
public class CodecReleaser {

    public static void release(MediaCodec codec) {
        if (codec == null) {
            return;
        }
        try {
            codec.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            codec.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
