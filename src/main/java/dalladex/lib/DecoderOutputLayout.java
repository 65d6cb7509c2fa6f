/*
 * Holds the layout of a decoded frame buffer: stride, slice height, row bytes, row count, row
 * padding flag and color format. The static map links the YUV420 planar format to a list holding
 * the YUV420 semi-planar format.
 */
package dalladex.lib;

import android.media.MediaCodecInfo;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class DecoderOutputLayout {
    public int stride;
    public int sliceHeight;
    public int rowBytes;
    public int colorFormat;
    public byte[] buffer;

    public static final SparseArray<List<Integer>> codeMap = new SparseArray<>();
    public boolean hasRowPadding;
    public int rowCount;

    public final void reset() {
        throw null;
    }

    static {
        List<Integer> lib = new ArrayList<>();
        lib.add(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        codeMap.put(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, lib);
    }

}
