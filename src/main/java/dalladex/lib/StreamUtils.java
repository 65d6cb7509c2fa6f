/*
 * Helpers for files under the app directory: building paths, reading up to 20 MiB of a file and
 * deflating it, writing bytes out, closing streams without errors and taking file extensions.
 * compressFile and writeBytes call closeQuietly in finally blocks, so their streams are closed
 * even when reading or writing throws.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Stream Utilities
 */
public class StreamUtils {

    /**
     * Resolves file resource.
     */
    public static File resolveFile(Context context, String fileName) {
        return new File(DeviceUtils.getAppDir(context) + File.separator + fileName);
    }

    public static byte[] compressFile(File file) throws IOException {

        int bytesRead = 0;
        byte[] buffer;
        FileInputStream in = new FileInputStream(file);
        try {
            // reads at most 20 MiB of the file
            int maxBytesRead = Math.min(in.available(), 20971520);
            buffer = new byte[maxBytesRead];
            while (in.available() > 0 && bytesRead < 20971520) {
                // Each read may only fill the space left in the buffer after the bytes already
                // read.
                int length = maxBytesRead - bytesRead;
                bytesRead += in.read(buffer, bytesRead, length);
            }
        } finally {
            closeQuietly(in);
        }

        // The default Deflater writes zlib-wrapped output, with a header and checksum around the
        // deflate data.
        Deflater compressor = new Deflater();
        compressor.setLevel(Deflater.BEST_COMPRESSION);
        compressor.setStrategy(Deflater.FILTERED);
        compressor.setInput(buffer);
        compressor.finish();
        byte[] compressBuffer = new byte[1024];
        ByteArrayOutputStream compresed = new ByteArrayOutputStream();
        // finish() marks the end of the input, so deflating in 1 KiB chunks goes on until all of
        // it has been written out.
        while (!compressor.finished()) {
            int byteCount = compressor.deflate(compressBuffer);
            compresed.write(compressBuffer, 0, byteCount);
        }
        // end() frees the compressor's native memory at once instead of waiting for garbage
        // collection.
        compressor.end();
        return compresed.toByteArray();
    }

    public static void writeBytes(byte[] bytes, File file) throws IOException {
        FileOutputStream fo = null;
        try {
            //noinspection ResultOfMethodCallIgnored
            file.createNewFile();
            // FileOutputStream truncates an existing file, so the file ends up holding only these
            // bytes.
            fo = new FileOutputStream(file);
            fo.write(bytes);
            fo.flush();
            fo.close();
        } finally {
            // This closes the stream when the write throws; after a normal close, closing again
            // does nothing.
            closeQuietly(fo);
        }
    }

    /**
     * Null is allowed, and any exception thrown by close is swallowed.
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Extracts extension out of given file in string.
     */
    public static String getExtension(String file) {
        // "a.tar.gz" gives "gz"; ".bashrc" gives "" because its only dot is at index 0; "readme"
        // gives "".
        return DeviceUtils.isNullOrEmpty(file) || file.lastIndexOf(".") <= 0
                ? "" : file.substring(file.lastIndexOf(".") + 1);
    }
}
