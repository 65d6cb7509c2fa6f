package dalladex.lib

import android.media.MediaCodec
import android.media.MediaFormat
import java.io.IOException

/**
 * Interface for the consumer.
 */
internal interface EventVideoGeneratorConsumer {

    /**
     * Starts the consumer.
     * @param inputFormat Format for input data.
     */
    fun start(inputFormat: MediaFormat): Int

    /**
     * Signals to close.
     */
    fun close()

    /**
     * Checks if this consumer has completed all its
     * processing work.
     */
    fun didFinish(): Boolean

    /**
     * @return number of packets that have been encoded.
     */
    fun getPacketsEncoded(): Int

    /**
     * Queues a frame to the encoder.
     * @param buffer buffer to share
     * @param bufferInfo information about buffer.
     */
    @Throws(IOException::class)
    fun queueFrameToEncoder(buffer: ByteArray, bufferInfo: MediaCodec.BufferInfo)

    /**
     * Flushes the given buffer.
     */
    fun flush(buffer: ByteArray, bufferInfo: MediaCodec.BufferInfo)

    /**
     * @return number of frames queued to the encoder.
     */
    fun getFramesQueueToEncoder(): Int
}
