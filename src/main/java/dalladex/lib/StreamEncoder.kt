package dalladex.lib

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.InputStream
import java.io.OutputStream
import org.tukaani.xz.LZMA2Options
import org.tukaani.xz.LZMAOutputStream

class StreamEncoder {
    fun encode(inputStream: InputStream, outputStream: OutputStream) {
        val bis = BufferedInputStream(inputStream)
        val bos = BufferedOutputStream(outputStream)
        // The .lzma header: properties byte 93 (lc 3, lp 0, pb 2), the dictionary size, then eight
        // bytes of -1 in place of the stream size, so the stream ends with an end marker.
        val encoder = LZMAOutputStream(bos, LZMA2Options(), -1)
        bis.copyTo(encoder)
        encoder.finish()
        bos.flush()
    }
}
