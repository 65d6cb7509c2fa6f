package dalladex.lib

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.InputStream
import java.io.OutputStream

class StreamEncoder {
    fun encode(inputStream: InputStream, outputStream: OutputStream) {
        val bis = BufferedInputStream(inputStream)
        val bos = BufferedOutputStream(outputStream)
        val encoder = b.b_2()
        // First header byte is (j * 5 + 0) * 9 + l, cut to eight bits; j 2 and l 3 give 93.
        encoder.a_20[0] = ((encoder.j * 5 + 0) * 9 + encoder.l).toByte()
        for (i in 0..3) {
            // Bytes 1 to 4 hold m, lowest byte first.
            encoder.a_20[1 + i] = (encoder.m shr 8 * i).toByte()
        }
        bos.write(encoder.a_20, 0, 5)
        encoder.c_6 = true
        // Eight bytes of -1 are written in place of the stream size
        var abPos = 0
        val inSize: Long = -1
        while (abPos < 8) {
            bos.write(((inSize ushr 8 * abPos)).toInt())
            abPos++
        }
        encoder.d_5 = false
        try {
            encoder.h(bis, bos)
            // Repeats until the encoder sets a_19[0].
            do {
                encoder.i(encoder.a_18, encoder.b_10, encoder.a_19)
            } while (!encoder.a_19[0])
        } finally {
            // Runs even when encoding throws, dropping references the encoder holds.
            val buffer = encoder.a_11
            if (buffer != null && encoder.d_5) {
                buffer.a_4 = null
                encoder.d_5 = false
            }
            encoder.a_12.a_6 = null
        }
    }
}
