/*
 * Receives encoder output: format changes, and each output buffer with its BufferInfo and NalUnit.
 */
package dalladex.lib;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface EncoderCallback {
    void onOutputFormatChanged(MediaFormat format);
    void onOutputBufferAvailable(ByteBuffer codecBuffer, MediaCodec.BufferInfo bufferInfo, NalUnit nal);
}
