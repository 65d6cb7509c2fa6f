/*
 * Turns decoded video into a single JPEG snapshot. start reports the semi-planar YUV420 colour
 * format it expects, and the first frame passed to queueFrameToEncoder is converted to NV21 and
 * compressed to recordedObj.outputFile at jpegQuality. Later frames are ignored, so framesWritten
 * only moves from 0 to 1, and didFinish and both counters follow from that one value. flush and
 * close do nothing, because the output stream is closed right after the write.
 */
package dalladex.lib

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class EventImageGeneratorConsumer(
    context: Context,
    val jpegQuality: Int,
    val recordedObj: VideoGenerator.OutputPaths,
    val width: Int,
    val height: Int
) : EventVideoGeneratorConsumer {
    val logTag = "EventImageGeneratorConsumer"

    val logger = LMLogger.getInstance(context)
    var framesWritten = 0
    override fun start(inputFormat: MediaFormat):Int {
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
    }

    /**
     * Writes the first frame as a JPEG to the output file; later frames are ignored.
     */
    @Throws(IOException::class)
    override fun queueFrameToEncoder(buffer: ByteArray, bufferInfo: MediaCodec.BufferInfo) {
        if(framesWritten == 0) {
            // swap each interleaved chroma byte pair so the order matches NV21
            val offs = width * height
            // Chroma starts after the width*height luma bytes; swapping each UV pair into VU turns
            // the semi-planar layout into NV21, which YuvImage accepts. The swap edits the
            // caller's buffer in place.
            var i = offs
            while(i < buffer.size) {
                val t = buffer[i]
                buffer[i] = buffer[i+1]
                buffer[i+1] = t
                i += 2
            }
            val image = YuvImage(buffer, ImageFormat.NV21, width, height, null)
            val os: OutputStream = BufferedOutputStream(FileOutputStream(recordedObj.outputFile))
            image.compressToJpeg(Rect(0, 0, width, height), jpegQuality, os)
            os.close()

            logger.logMessage(
                logTag,
                "queueFrameToEncoder",
                " file written. " + recordedObj.outputFile,
                2
            )
            framesWritten++
        }
    }


    override fun flush(buffer: ByteArray, bufferInfo: MediaCodec.BufferInfo) {

    }
    override fun close() {
    }

    override fun getFramesQueueToEncoder(): Int {
        return framesWritten
    }

    override fun getPacketsEncoded(): Int {
        return framesWritten
    }

    override fun didFinish():Boolean {
        return  framesWritten == 1
    }
}
