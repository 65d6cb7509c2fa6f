/*
 * Rearranges raw YUV 4:2:0 frames held in byte arrays for MediaCodec use. It strips row padding
 * from a source buffer, joins two equal frames side by side, stamps a smaller frame into a corner
 * as picture-in-picture, and swaps chroma between planar and semi-planar layout in place. The
 * layout methods accept only matching pairs of YUV420Planar or YUV420SemiPlanar input and throw
 * RuntimeException for anything else. Every convertFormat call on one instance reuses a single
 * scratch array from getFormatConvertBuffer.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.util.SparseArray;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public abstract class ImageFormatConverter extends YuvDownscaler {

	public static final SparseArray<List<Integer>> formatMap;
	public final Context context;
	/**
	 * Scratch array owned by getFormatConvertBuffer and shared by every convertFormat call on this
	 * instance.
	 */
	public byte[] convertBuffer;

	static {
		formatMap = new SparseArray<>();
		List<Integer> yuv420SpArray = new ArrayList<Integer>();
		yuv420SpArray.add(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		formatMap.put(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, yuv420SpArray);
	}

	public ImageFormatConverter(Context context) {
		this.context = context;
	}

	/**
	 * Only BOTTOM_LEFT places the inset on the left, and only TOP_RIGHT places it at the top;
	 * overlayPip treats every other value as right or bottom.
	 */
	public enum PipPosition {
		TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT
	}

	public abstract void onConversionEvent(int outputColorFormat, int resolution,
		int sourceCount, String layoutMode, String cameraView);

	/**
	 * With isDirect set, it drops row padding: it reads outputHeight luma rows of outputWidth
	 * bytes, one every srcYStride bytes, then outputHeight/2 full-width chroma rows starting
	 * srcCbcrOffset rows into the source. E.g. width 640, stride 704, height 480 and offset 480
	 * read chroma from byte 337920 and pack it at 307200.
	 */
	public void copyBuffer(
		ByteBuffer srcBuffer, int outputWidth, int outputHeight,
		int srcYStride, int srcCbcrOffset, byte[] copyBuffer, boolean isDirect) {
		if (isDirect) {
			int bufferIndex = 0;

			for (int row = 0; row < outputHeight; ++row) {
				((Buffer) srcBuffer).position(row * srcYStride);

				srcBuffer.get(copyBuffer, row * outputWidth, outputWidth);
			}

			bufferIndex += outputWidth * outputHeight;
			int srcOffset = srcYStride * srcCbcrOffset;

			for (int row = 0; row < outputHeight / 2; ++row) {
				((Buffer) srcBuffer).position(row * srcYStride + srcOffset);
				srcBuffer.get(copyBuffer, row * outputWidth + bufferIndex, outputWidth);
			}
		} else {
			// Without isDirect the bytes are taken as already packed: get reads exactly
			// copyBuffer.length bytes from the current position and throws
			// BufferUnderflowException if fewer remain.
			srcBuffer.get(copyBuffer);
		}

	}

	// ToDo - Optimize this function
	public void toSideBySide(
		byte[] mainFrame,
		int mainFrameFormat,
		byte[] secondaryFrame,
		int secondaryFrameFormat,
		int frameWidth,
		int frameHeight,
		byte[] outputFrame) {
		// Joins two frames of equal size and format into one frame twice as wide, so outputFrame
		// must hold 3 * frameWidth * frameHeight bytes. Each output luma row is the main row
		// followed by the secondary row.
		int i, j;

		// Copy Y component
		for (i = 0; i < frameHeight; i++) {
			int dstIndex = 2 * i * frameWidth;
			int srcIndex = i * frameWidth;
			System.arraycopy(mainFrame, srcIndex, outputFrame, dstIndex, frameWidth);
			System.arraycopy(secondaryFrame, srcIndex, outputFrame, dstIndex + frameWidth, frameWidth);
		}

		int lumaSize = frameWidth * frameHeight;
		int srcIndex, dstIndex;
		if (mainFrameFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar && secondaryFrameFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
			dstIndex = 2 * lumaSize;

			for (i = 0; i < frameHeight / 2; i++) {

				srcIndex = lumaSize + i * frameWidth;
				System.arraycopy(mainFrame, srcIndex, outputFrame, dstIndex, frameWidth);
				System.arraycopy(secondaryFrame, srcIndex, outputFrame, dstIndex + frameWidth,
					frameWidth);

				dstIndex += 2 * frameWidth;
			}
		} else if (mainFrameFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar && secondaryFrameFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
			int outputLumaSize = 2 * lumaSize;

			int cbSrcStart = lumaSize;
			int crSrcStart = lumaSize + (lumaSize >> 2);

			int cbDstStart = outputLumaSize;
			int crDstStart = outputLumaSize + (outputLumaSize >> 2);

			int halfWidth = frameWidth / 2;

			for (j = 0; j < frameHeight / 2; j++) {
				// Each output chroma row is two half-width source rows, so it is frameWidth long.
				// E.g. with 4x2 frames the source Cb is at 8 and Cr at 10, and the output Cb is at
				// 16 and Cr at 20, 24 bytes in all.
				int dstRowOffset = j * frameWidth;
				int srcRowOffset = j * halfWidth;

				int cbDstIndex = cbDstStart + dstRowOffset;
				int cbSrcIndex = cbSrcStart + srcRowOffset;
				System.arraycopy(mainFrame, cbSrcIndex, outputFrame, cbDstIndex, halfWidth);
				System.arraycopy(secondaryFrame, cbSrcIndex, outputFrame, cbDstIndex + halfWidth, halfWidth);

				int crDstIndex = crDstStart + dstRowOffset;
				int crSrcIndex = crSrcStart + srcRowOffset;
				System.arraycopy(mainFrame, crSrcIndex, outputFrame, crDstIndex, halfWidth);
				System.arraycopy(secondaryFrame, crSrcIndex, outputFrame, crDstIndex + halfWidth, halfWidth);
			}
		} else {
			throw new RuntimeException("Unsupported inputFormat for converting to sideBySide, leftFormat=" + mainFrameFormat + ", rightFormat: " + secondaryFrameFormat);
		}
	}

	public void overlayPip(
		byte[] mainFrame,
		int mainFrameFormat,
		byte[] pipFrame,
		int pipFrameFormat,
		int mainFrameWidth,
		int mainFrameHeight,
		int pipFrameWidth,
		int pipFrameHeight,
		PipPosition pipPosition) {
		// The margin is one sixteenth of the main width and is used on both axes. E.g. a 320x180
		// inset on a 1280x720 frame gets an 80-pixel margin, so BOTTOM_RIGHT starts at x 880, y
		// 460 and TOP_RIGHT at x 880, y 80.
		int pipLumaOffset = (mainFrameWidth >> 4);

		int mainFramePipLumaStartOffsetX;
		int mainFramePipLumaStartOffsetY;

		if (pipPosition == PipPosition.BOTTOM_LEFT) {
			mainFramePipLumaStartOffsetX = pipLumaOffset;
		} else {
			mainFramePipLumaStartOffsetX = mainFrameWidth - (pipLumaOffset + pipFrameWidth);
		}

		if (pipPosition == PipPosition.TOP_RIGHT) {
			mainFramePipLumaStartOffsetY = pipLumaOffset;
		} else {
			mainFramePipLumaStartOffsetY = mainFrameHeight - (pipLumaOffset + pipFrameHeight);
		}

		// The inset plus its margin must fit in the main frame; a negative start or an overrun
		// makes System.arraycopy throw IndexOutOfBoundsException.
		int mainFramePipLumaStartIndex = mainFrameWidth * mainFramePipLumaStartOffsetY + mainFramePipLumaStartOffsetX;
		int mainFrameLumaSize = mainFrameWidth * mainFrameHeight;
		int pipFrameLumaSize = pipFrameWidth * pipFrameHeight;

		// Copy Y component
		for (int i = 0; i < pipFrameHeight; i++) {
			System.arraycopy(pipFrame, i * pipFrameWidth, mainFrame, mainFramePipLumaStartIndex + i * mainFrameWidth, pipFrameWidth);
		}

		if (mainFrameFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar && pipFrameFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
			// Semi-planar chroma has half the rows at full width, so x carries over unchanged and
			// y is halved. Cb/Cr pairs stay aligned only when x is even, as 880 is.
			int mainFramePipCbcrOffset = mainFrameLumaSize + (mainFramePipLumaStartOffsetY / 2) * mainFrameWidth + mainFramePipLumaStartOffsetX;

			for (int i = 0; i < pipFrameHeight / 2; i++) {
				System.arraycopy(pipFrame, pipFrameLumaSize + i * pipFrameWidth,
					mainFrame, mainFramePipCbcrOffset + i * mainFrameWidth, pipFrameWidth);
			}
		} else if (mainFrameFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar && pipFrameFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
			int pipFrameWidthHalf = pipFrameWidth >> 1;
			int mainFrameWidthHalf = mainFrameWidth >> 1;

			int pipFrameChromaSize = pipFrameLumaSize >> 2;
			// Planar chroma planes are half as wide, so y/2 rows and x/2 are counted in units of
			// mainFrameWidth/2. The Cr plane lies a quarter of the luma size after the Cb plane.
			int mainFrameChromaStartOffset = mainFrameLumaSize + (mainFramePipLumaStartOffsetY / 2) * mainFrameWidthHalf;
			int mainFramePipCrcbCbStart = mainFrameChromaStartOffset + mainFramePipLumaStartOffsetX / 2;
			int mainFramePipCrcbCrStart = mainFramePipCrcbCbStart + (mainFrameLumaSize >> 2);

			for (int i = 0; i < pipFrameHeight / 2; i++) {
				System.arraycopy(pipFrame, pipFrameLumaSize
						+ i * pipFrameWidthHalf,
					mainFrame, mainFramePipCrcbCbStart + i * mainFrameWidthHalf, pipFrameWidthHalf);
				System.arraycopy(pipFrame, pipFrameLumaSize
						+ pipFrameChromaSize
						+ i * pipFrameWidthHalf,
					mainFrame, mainFramePipCrcbCrStart + i * mainFrameWidthHalf, pipFrameWidthHalf);
			}
		} else {
			throw new RuntimeException("Unsupported inputFormat for PiP, format=" + mainFrameFormat + ", " + pipFrameFormat);
		}
	}

	/**
	 * Allocates a width * height / 2 scratch array on first use, e.g. 460800 bytes for 1280x720,
	 * and then reuses it. A later call with a different product throws, while 720x1280 is
	 * accepted.
	 */
	public final byte[] getFormatConvertBuffer(int width, int height) {
		if (convertBuffer == null) {
			convertBuffer = new byte[(width * height) / 2];
		}

		if (convertBuffer.length != (width * height) / 2) {
			throw new RuntimeException("getFormatConvertBuffer called with different dimensions");
		}

		return convertBuffer;
	}

	public void convertFormat(byte[] input, int width, int height, int inputColorFormat, int outputColorFormat) {
		if (outputColorFormat == 0 || outputColorFormat == inputColorFormat) {
			return;
		}

		if (inputColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar && outputColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
			int chromaStart = width * height;
			byte[] convertBuffer = getFormatConvertBuffer(width, height);
			int chromaLen = ((width * height) / 2);
			int frameSize = (width * height) / 4;
			// The chroma is copied out first because the in-place writes below would overwrite
			// source bytes that have not been read yet.
			System.arraycopy(input, chromaStart, convertBuffer, 0, chromaLen);
			for (int j = 0; j < chromaLen; j += 2) {
				// Interleaves Cb from the first quarter-size plane with Cr from the second, e.g.
				// 4x2 chroma U0 U1 V0 V1 becomes U0 V0 U1 V1.
				input[chromaStart + j + 1] = convertBuffer[frameSize + j / 2];
				input[chromaStart + j] = convertBuffer[j / 2];
			}
		} else if (inputColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar && outputColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
			int chromaStart = width * height;
			byte[] convertBuffer = getFormatConvertBuffer(width, height);
			int chromaLen = ((width * height) / 2);
			int frameSize = (width * height) / 4;
			// From 21 to 19, even bytes fill the first plane and odd bytes fill the second.
			System.arraycopy(input, chromaStart, convertBuffer, 0, chromaLen);
			for (int j = 0; j < chromaLen; j += 2) {
				input[chromaStart + frameSize + j / 2] = convertBuffer[j + 1];
				input[j / 2 + chromaStart] = convertBuffer[j];
			}
		} else {
			throw new RuntimeException("Unsupported Format for convert, inputColorFormat=" + inputColorFormat + ", outputColorFormat: " + outputColorFormat);
		}
	}
}
