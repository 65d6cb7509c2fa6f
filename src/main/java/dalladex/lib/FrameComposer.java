/*
 * Composes two decoded YUV 4:2:0 frames into one output frame, either side by side or as
 * picture-in-picture, then converts its color format. The two configure methods record each
 * decoder's size, stride and slice height. onConversionEvent then fixes the layout and the output
 * size. compose copies each ByteBuffer into a packed array, shrinks frames that are too tall, and
 * lays them out with toSideBySide or overlayPip. Working arrays are created on first use and
 * reused, so their sizes are fixed by the settings in force at that first call.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class FrameComposer extends ImageFormatConverter {
    public String layoutMode = "pictureInPicture";
    public String pipSource = "road";
    public int secondaryWidth, secondaryHeight, secondaryColorFormat,
            secondaryStride, secondarySliceHeight;

    public int primaryWidth, primaryHeight, primaryColorFormat,
            primaryStride, primarySliceHeight;

    public int compositeWidth, outputWidth, outputHeight;

    public boolean wideLayout;

    public byte[] primaryBuffer, secondaryBuffer, outputBuffer, primaryScratch, secondaryScratch;
    public boolean primaryResized = false, secondaryResized = false;
    public int outputColorFormat;

    public FrameComposer(Context context) {
        super(context);
    }

    public void configurePrimary(MediaFormat outputFormat, int primaryWidth, int primaryHeight) {
        this.primaryWidth = primaryWidth;
        this.primaryHeight = primaryHeight;
        this.primaryColorFormat = outputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        this.primaryStride = outputFormat.getInteger(MediaFormat.KEY_STRIDE);
        this.primarySliceHeight = outputFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
        // A stride or slice height that is zero or negative falls back to the format's width or
        // height.
        if (this.primaryStride <= 0) this.primaryStride = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
        if (this.primarySliceHeight <= 0) this.primarySliceHeight = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        // Set when rows or planes carry padding. For example, a height of 1080 with a slice height
        // of 1088 sets it, so copyFrame copies row by row instead of in one bulk read.
        this.primaryResized = (primaryWidth != primaryStride || primaryHeight != primarySliceHeight);

    }

    public void configureSecondary(MediaFormat outputFormat, int secondaryWidth, int secondaryHeight) {
        this.secondaryWidth = secondaryWidth;
        this.secondaryHeight = secondaryHeight;
        this.secondaryColorFormat = outputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        this.secondaryStride = outputFormat.getInteger(MediaFormat.KEY_STRIDE);
        this.secondarySliceHeight = outputFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
        if (this.secondaryStride <= 0) this.secondaryStride = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
        if (this.secondarySliceHeight <= 0) this.secondarySliceHeight = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        this.secondaryResized = (secondaryWidth != secondaryStride || secondaryHeight != secondarySliceHeight);
    }

    @Override
    public void onConversionEvent(int outputColorFormat, @LMConstants.Resolution int resolution,
                                  int sourceCount, String layoutMode, String pipSource) {
        this.outputColorFormat = outputColorFormat;
        this.layoutMode = layoutMode;
        this.pipSource = pipSource;
        // Only exactly two sources are handled; any other count throws before any size is set.
        if (sourceCount != 2)
            throw new RuntimeException("Error, source count not supported");

        Dimensions resolutionSize = VideoResolutionUtil.getResolutionSize(resolution);
        outputWidth = resolutionSize.width;
        outputHeight = resolutionSize.height;

        // For example, a 1280x720 resolution becomes 2560x720, with each source getting a
        // 1280-wide half. compositeWidth is likewise twice the narrower source.
        if (layoutMode.equals("sideBySide")) {
            compositeWidth = Math.min(primaryWidth, secondaryWidth);
            int compositeHeight = Math.min(primaryHeight, secondaryHeight);
            outputWidth = outputWidth << 1;
            compositeWidth = compositeWidth << 1;
        } else if (layoutMode.equals("pictureInPicture")) {
            if (pipSource.equals("road")) {
                compositeWidth = primaryWidth;
            } else {
                compositeWidth = secondaryWidth;
            }
        } else {
            throw new RuntimeException("Error, event media type not supported");
        }

        // Tested after the side-by-side doubling, so there it matches base widths of 160 or 320.
        // The flag is passed on to downscale.
        wideLayout = (outputWidth == 320 || outputWidth == 640);
    }

    public final void copyFrame(ByteBuffer sourceBuffer, int width, int height, int stride,
                           int sliceHeight, byte[] destinationBuffer, boolean isRescaled,
                           int inputFormat) {

        switch (inputFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                copyBuffer(sourceBuffer, width, height, stride, sliceHeight, destinationBuffer, isRescaled);
                break;

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:

                if(!isRescaled) {
                    // Reads from the buffer's current position, which assumes the caller left it
                    // at the start of the frame data.
                    sourceBuffer.get(destinationBuffer, 0, width * height * 3 / 2);
                } else {
                    int strideHeight = sliceHeight;
                    int i;
                    for(i=0; i<height; i++) {
                        // The Y plane's rows start every stride bytes, and only the first width
                        // bytes of each row are kept.
                        sourceBuffer.position(i*stride);
                        sourceBuffer.get(destinationBuffer, i*width, width);
                    }
                    for(i=0; i<(height/2); i++){
                        // The U plane starts after stride*sliceHeight bytes, with rows of
                        // stride/2. For 1920 wide, stride 1920 and slice height 1088, it starts at
                        // 2088960, and the rows are packed from 2073600.
                        sourceBuffer.position((stride*strideHeight)+(stride >> 1)*i);
                        sourceBuffer.get(destinationBuffer, (width*height)+(i*(width/2)), width/2);
                    }
                    for(i=0; i<(height/2); i++){
                        // The V plane follows a U plane of (stride/2)*(sliceHeight/2) bytes. In
                        // the example above it starts at 2611200 and is packed from 2592000.
                        sourceBuffer.position((stride*strideHeight)+
                                ((((stride >> 1)*(sliceHeight >> 1))+i*(stride >> 1))));
                        sourceBuffer.get(destinationBuffer, (width*height)+(((width/2)*(height/2))+i*(width/2)), width/2);
                    }
                }
                break;
            default:
                throw new RuntimeException("Unsupported inputFormat for copy, " +
                        "format=" + inputFormat);
        }
    }

    public final byte[] fitPrimary(byte[] inputFrame, int colorFormat, int width, int height) {
        // Only height decides. A frame no taller than the target is returned as is, whatever its
        // width.
        if (primaryHeight > height) {
            if (primaryScratch == null)
                primaryScratch = new byte[((int)(outputHeight * width * 1.5f))];
            downscale(inputFrame, primaryWidth, primaryHeight, width,
                    height, primaryScratch, wideLayout, colorFormat);
            return primaryScratch;
        } else {
            return inputFrame;
        }
    }

    public final byte[] fitSecondary(byte[] inputFrame, int colorFormat, int width, int height) {
        // Mirrors fitPrimary, with its own scratch array, so both sources can be shrunk in one
        // compose call.
        if (secondaryHeight > height) {
            if (secondaryScratch == null)
                secondaryScratch = new byte[(int) (outputHeight * width * 1.5f)];
            downscale(inputFrame, secondaryWidth, secondaryHeight, width,
                    height, secondaryScratch, wideLayout, colorFormat);
            return secondaryScratch;
        } else {
            return inputFrame;
        }
    }

    public byte[] compose(ByteBuffer primaryBuffer, ByteBuffer secondaryBuffer) {

        int compositeColorFormat;

        // The layout helpers get one shared color format, so both decoders must report the same
        // one.
        if (primaryColorFormat != secondaryColorFormat)
            throw new RuntimeException("Different formats for primary and secondary not supported, " +
                    "primaryFormat=" + primaryColorFormat + ", secondaryColorFormat: " + secondaryColorFormat);

        compositeColorFormat = primaryColorFormat;

        // buffers for the copied primary and secondary frames
        if (this.primaryBuffer == null) {
            // Sized from the configured dimensions at the first call; a later configurePrimary
            // with a larger size does not grow it.
            this.primaryBuffer = new byte[primaryWidth * primaryHeight * 3 / 2];
        }
        byte[] primaryBytes = this.primaryBuffer;

        if (this.secondaryBuffer == null) {
            this.secondaryBuffer = new byte[secondaryWidth * secondaryHeight * 3 / 2];
        }
        byte[] secondaryBytes = this.secondaryBuffer;

        copyFrame(primaryBuffer, primaryWidth, primaryHeight,
                primaryStride, primarySliceHeight, primaryBytes, primaryResized, primaryColorFormat);
        copyFrame(secondaryBuffer, secondaryWidth, secondaryHeight,
                secondaryStride, secondarySliceHeight, secondaryBytes, secondaryResized, secondaryColorFormat);

        byte[] outputBytes;

        if (layoutMode.equals("sideBySide")) {
            if (this.outputBuffer == null)
                this.outputBuffer = new byte[(int) (outputWidth * outputHeight * 1.5f)];
            outputBytes = this.outputBuffer;
            // Each source is fitted to half the doubled output width at full output height.
            int outputHalfWidth = outputWidth >> 1;
            toSideBySide(
                    fitPrimary(primaryBytes, compositeColorFormat,
                            outputHalfWidth, outputHeight), compositeColorFormat,
                    fitSecondary(secondaryBytes, compositeColorFormat,
                            outputHalfWidth, outputHeight), compositeColorFormat,
                    outputHalfWidth, outputHeight, outputBytes);
        } else if (pipSource.equals("road")) {
            // The inset is a quarter of the output in each direction. At 1080 rows it is half the
            // secondary's own size instead; for a 1280x720 secondary that gives 640x360 rather
            // than 480x270.
            int pipWidth = outputWidth >> 2;
            int pipHeight = outputHeight >> 2;
            if (outputHeight == 1080) {
                pipWidth = secondaryWidth >> 1;
                pipHeight = secondaryHeight >> 1;
            }

            // When no shrinking is needed, this is primaryBuffer itself, so the inset is drawn
            // straight into the copied primary frame.
            outputBytes = fitPrimary(primaryBytes, compositeColorFormat, outputWidth, outputHeight);

            overlayPip(outputBytes, compositeColorFormat,
                    fitSecondary(secondaryBytes, compositeColorFormat, pipWidth, pipHeight), compositeColorFormat,
                    outputWidth, outputHeight,
                    pipWidth, pipHeight,
                    PipPosition.TOP_RIGHT);

        } else {

            PipPosition pipPosition;
            // The stored right-hand-drive preference moves the inset to the bottom right;
            // otherwise it sits bottom left.
            boolean rightSideDrive = PrefsStore.getRightHandDrive(context, false);
            if (rightSideDrive) {
                pipPosition = PipPosition.BOTTOM_RIGHT;
            } else {
                pipPosition = PipPosition.BOTTOM_LEFT;
            }
            int pipWidth = outputWidth >> 2;
            int pipHeight = outputHeight >> 2;

            // Here the roles swap: primary becomes the quarter-size inset and secondary fills the
            // frame.
            byte[] croppedPrimary = fitPrimary(primaryBytes, compositeColorFormat, pipWidth, pipHeight);
            outputBytes = fitSecondary(secondaryBytes, compositeColorFormat, outputWidth, outputHeight);

            overlayPip(outputBytes, compositeColorFormat,
                    croppedPrimary, compositeColorFormat,
                    outputWidth, outputHeight,
                    pipWidth, pipHeight,
                    pipPosition);

        }

        // Converts in place from the decoders' format to the requested one. The returned array is
        // one of this object's reused buffers and is overwritten by the next compose call.
        convertFormat(outputBytes, outputWidth, outputHeight, primaryColorFormat, outputColorFormat);

        return outputBytes;
    }
}
