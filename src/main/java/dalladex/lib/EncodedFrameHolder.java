/*
 * Holds a ByteBuffer with its own MediaCodec.BufferInfo, a track index that starts at -1, and
 * pending and ready flags, where ready starts true.
 */
package dalladex.lib;

import android.media.MediaCodec;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

public class EncodedFrameHolder {
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    public ByteBuffer buffer;
    public boolean pending;
    public boolean ready = true;
    public int trackIndex = -1;

    /**
     * Keeps the caller's buffer by reference but copies the four BufferInfo fields into this
     * holder's own instance, so the caller may reuse its BufferInfo. It clears pending and leaves
     * ready unchanged.
     */
    public void setFrame(@NonNull ByteBuffer buffer,
                  @NonNull MediaCodec.BufferInfo bufferInfo,
                  int trackIndex) {
        this.buffer = buffer;
        this.bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs;
        this.bufferInfo.flags = bufferInfo.flags;
        this.bufferInfo.size = bufferInfo.size;
        this.bufferInfo.offset = bufferInfo.offset;
        this.trackIndex = trackIndex;
        pending = false;
    }
}
