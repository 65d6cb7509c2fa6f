package dalladex.lib;

import android.content.Context;
import android.media.MediaCodecInfo;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Extract out YUV data from the media codec.
 */
public class YuvConverter extends ImageFormatConverter {
    /**
     * Every pre-allocated buffer below is created on first use and never resized, so a later
     * change to width, height or output size keeps the old allocation. The exception is
     * outputBuffer, which is reallocated when a larger output size no longer fits.
     */
    public byte[] yuvBuffer;               // Raw YUV input, pre-allocated
    public byte[] intermediateBuffer;      // Holds one half of the stitched input frame, pre-allocated
    public byte[] outputBuffer;            // Scaled output frame, pre-allocated
    public byte[] secondaryBuffer;         // Buffer used to collect left or right half of the image
    public byte[] pictureInPictureBuffer;  // Used for PiP mode, to hold the scaled down small image

    public int width;      // Width of the input frame
    public int height;     // Height of the input frame
    public int stride;     // horizontal stride of the input in number of samples, may be bigger than width
    public int cropY;      // Number of luma rows in the input before the chroma data starts
    public int scaledWidth;    // Width of the image before scaling to the output resolution
    public int scaledHeight;   // Height of the image before scaling to the output resolution

    public int outputWidth;    // Output resolution to be scaled
    public int outputHeight;

    public boolean isSmallOutput;           // Passed on to the scaler for small output widths
    public boolean needsResize;            // Output height differs from the input, so the frame is scaled

    public String layoutMode;              // sideBySide, pictureInPicture, driver or road
    /**
     * Color format the output frame is converted to.
     */
    public int outputColorFormat;
    public String cameraView = "road";
    public boolean mirrored = false;
    public int rotationMode = 0;
    public int inputFormat;                // Color format of the input frame (planar or semi planar YUV 420)

    public YuvConverter(Context context) {
        super(context);
    }

    @Override
    public void onConversionEvent(int outputColorFormat, @LMConstants.Resolution int outputResolutionID, int cameraCount, String layoutMode, @Nullable String cameraView) {
        this.outputColorFormat = outputColorFormat;
        this.layoutMode = layoutMode;
        if (cameraView != null) {
            this.cameraView = cameraView;
        }

        /*
         * Need to determine number of cameras in output image
         */
        if (cameraCount != 1 && cameraCount != 2) {
            throw new RuntimeException("Error, not supported");
        }

        scaledWidth = width;
        scaledHeight = height;
        // Only one half of the stitched input is used, unless the layout is side by side
        if (rotationMode == 0 && !layoutMode.equals("sideBySide")) {
            scaledWidth = scaledWidth/2;
        }

        outputWidth = VideoResolutionUtil.getResolutionSize(outputResolutionID).width;
        outputHeight = VideoResolutionUtil.getResolutionSize(outputResolutionID).height;
        if (cameraCount == 2 && layoutMode.equals("sideBySide")) {
            outputWidth = outputWidth * 2; // side by side
        }

        // Compares against cropY, not height, because cropY is the number of real luma rows; an
        // output height equal to cropY skips scaling.
        needsResize = (outputHeight != cropY);

        // Checked after the side-by-side doubling, so a 320 wide resolution with two cameras side
        // by side arrives here as 640.
        isSmallOutput = (outputWidth==320) || (outputWidth == 640 && cameraCount == 2);
    }

    /**
     * Pipeline order is copy, extract half, scale, convert. The result is one of the reused
     * buffers, so the next call overwrites it.
     */
    public byte[] convertFrame(ByteBuffer buffer) {
        /*
         * Copy to raw frame buffer
         */
        if (yuvBuffer == null) {
            // YUV 420 holds 1.5 bytes per pixel, e.g. 2560x720 gives 2,764,800 bytes.
            yuvBuffer = new byte[this.width * this.height * 3 / 2]; // size of yuv 420
        }
        switch (inputFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                copyBuffer(buffer, width, height, stride, cropY, yuvBuffer, mirrored);
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                if (mirrored) {
                    // Copy row by row, skipping the stride padding of each plane
                    for (int y = 0; y < height; y++) {
                        buffer.position(y * stride);
                        buffer.get(yuvBuffer, y * width, width);
                    }
                    // Chroma planes have half the luma stride, and the U plane starts after cropY
                    // padded luma rows.
                    int u_stride = stride/2;
                    int positionInYBuffer = cropY * stride;
                    for (int y = 0; y < height/2; y++) {
                        buffer.position(positionInYBuffer + u_stride*y);
                        // Output is packed without padding: Y plane, then U, then V, each chroma
                        // plane (width/2)*(height/2) bytes. For 1280x720, U starts at 921,600 and
                        // V at 1,152,000.
                        int index = width*height + (width/2)*y;
                        buffer.get(yuvBuffer, index, width/2);

                    }
                    for (int v = 0; v < height/2; v++) {
                        // The V plane begins cropY/2 chroma rows after the start of the U plane.
                        buffer.position(positionInYBuffer + (stride/2)*(v + cropY/2));
                        int index = width*height + (height/2)*(width/2) + (width/2)* v;
                        buffer.get(yuvBuffer, index, width/2);
                    }
                } else {
                    // A single copy works only when the frame has no row or plane padding, i.e.
                    // stride equals width and cropY equals height.
                    buffer.get(yuvBuffer, 0, width * height * 3 / 2);
                }
                break;
            default:
                throw new RuntimeException("Unsupported inputFormat for copy, format=" + inputFormat);
        }

        byte[] returnBuffer = yuvBuffer;

        /*
         * Extract the required half of the stitched frame
         */
        if (rotationMode == 0 && !layoutMode.equals("sideBySide")) {
            if (intermediateBuffer == null) {
                intermediateBuffer = new byte[(int) (scaledWidth * scaledHeight * 1.5f)];
            }
            byte[] inBuffer = yuvBuffer;
            returnBuffer = intermediateBuffer;

            if (layoutMode.equals("pictureInPicture")) {
                // The road view takes the left half as the large image, otherwise the right half
                boolean isRoadView = cameraView.equals("road");

                if (secondaryBuffer == null) {
                    // The picture-in-picture path works on halves of 1280x720, so this buffer and
                    // the scaling below use that fixed size rather than width and height.
                    secondaryBuffer = new byte[1280 * 720 * 3 / 2];
                }
                byte[] largeInput = intermediateBuffer;
                byte[] smallInput = secondaryBuffer;

                // Extract out the large image ( Out of left and right)
                if (isRoadView) {
                    copyLeftHalf(inBuffer, largeInput);
                    copyRightHalf(inBuffer, smallInput);   // Small input
                } else {
                    copyRightHalf(inBuffer, largeInput);
                    copyLeftHalf(inBuffer, smallInput); // Small input
                }

                // Scale the small image to (320, 180)
                if (pictureInPictureBuffer == null) {
                    pictureInPictureBuffer = new byte[1280 * 720 * 3 / 2];
                }

                byte[] smallScaledInput = pictureInPictureBuffer;
                // Scale the small input to smallScaledInput
                downscale(smallInput, 1280, 720, 320, 180, smallScaledInput, false, inputFormat);

                boolean rhDrive = PrefsStore.getRightHandDrive(context, false);
                // Place the small image at the bottom, on the right or left side depending on the right hand drive
                // setting; for the road view it always goes to the top right corner
                PipPosition placementPipPosition = rhDrive ? PipPosition.BOTTOM_RIGHT :
                        PipPosition.BOTTOM_LEFT;

                placementPipPosition = isRoadView ? PipPosition.TOP_RIGHT :
                        placementPipPosition; // put on the top right

                // The small image is written into largeInput, i.e. intermediateBuffer, so that
                // buffer becomes the result.
                overlayPip(largeInput, inputFormat, smallScaledInput, inputFormat, 1280,
                        720, 320, 180, placementPipPosition);
                returnBuffer = largeInput;
            } else if (layoutMode.equals("driver")) {
                copyRightHalf(inBuffer, returnBuffer);

            } else if (layoutMode.equals("road")){
                copyLeftHalf(inBuffer, returnBuffer);
            } else {
               throw new RuntimeException("Invalid type - " + layoutMode);
            }
        }
        /*
         * Scale to the output resolution
         */
        if (needsResize) {
            if (outputBuffer == null || outputBuffer.length < (int) (outputWidth * outputHeight * 1.5f)) {
                outputBuffer = new byte[(int) (outputWidth * outputHeight * 1.5f)];
            }

            byte[] inBuffer = returnBuffer;
            returnBuffer = outputBuffer;

            // Scales from the half-frame size computed in onConversionEvent, not from the full
            // input width.
            downscale(inBuffer, scaledWidth, scaledHeight, outputWidth, outputHeight, returnBuffer, isSmallOutput, inputFormat);
        }

        /*
         * Convert to the output color format
         */
        convertFormat(returnBuffer, outputWidth, outputHeight, inputFormat, outputColorFormat);

        return returnBuffer;
    }

    // Copy right half of YUV image to the buffer
    public final void copyRightHalf(byte[] in, byte[] out) {
        copyRegionWithFormat(in, inputFormat, width, height, width/2, 0, width/2, height, out);
    }

    // Copy a region of interest from 'in' to 'out'
    public final void copyRegionWithFormat(byte[] in, int inputFmt, int in_width, int in_height,
                                      int x_orig, int y_orig, int width, int height, byte[] out) {
        /*
         * Copy the luma rows of the region, each source row is in_width samples apart
         */
        int offset = (y_orig)*in_width+(x_orig);
        for (int y_pos = 0; y_pos < height; y_pos++) {
            System.arraycopy(in, y_pos * in_width + offset, out, y_pos * width, width);
        }

        // Chroma data starts right after the in_width*in_height luma samples.
        int uv_offset = in_height * in_width;

        if (inputFmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            // Interleaved UV rows, half as many as the luma rows
            offset = (y_orig/2)*in_width + uv_offset + x_orig;
            int outOffset = width * height;
            for (int y_pos = 0; y_pos < (height/2); y_pos++) {
                System.arraycopy(in, y_pos * in_width + offset, out, y_pos * width + outOffset, width);
            }
        } else if (inputFmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            /*
             * NOTE:
             *      It is assumed that the region starts at even offsets
             */
            int uv_row = in_width/2;
            offset = x_orig/2 + ((y_orig/2)*uv_row + uv_offset);
            int out_uv_row = width/2;
            int u_plane = width*height; //u plane always comes before v plane
            // The V plane starts a quarter of the luma size after the U plane, in both input and
            // output.
            int v_offset = uv_offset/4 + offset;
            // Output V plane offset is 5/4 of the region's luma size, e.g. 1,152,000 for 1280x720.
            int v_plane = u_plane/4 + u_plane;
            for (int y_pos = 0; y_pos < (height/2); y_pos++) {
                int inRow = y_pos*uv_row;
                int outRow = y_pos*out_uv_row;
                System.arraycopy(in, offset + inRow, out, u_plane + outRow, out_uv_row);
                System.arraycopy(in, inRow + v_offset, out, outRow + v_plane, out_uv_row);
            }
        } else {
            throw new RuntimeException("Unsupported src format="+inputFmt);
        }
    }

    public final void copyLeftHalf(byte[] in, byte[] out) {
        copyRegionWithFormat(in, inputFormat, width, height, 0, 0, width/2, height, out);
    }
}
