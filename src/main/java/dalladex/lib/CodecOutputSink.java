/*
 * Implements both encoder output callbacks, for a format change and for an encoded buffer
 * arriving, with empty bodies. It keeps only the context it was built with.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class CodecOutputSink implements Listener, EncoderCallback {

    public Context context;

    public CodecOutputSink(Context context) {
        this.context = context;
    }

    @Override
    public void onOutputFormatChanged(MediaFormat format) {

    }

    @Override
    public void onOutputBufferAvailable(ByteBuffer encodedData, MediaCodec.BufferInfo info, NalUnit opaqueData) {

    }
}
