/*
 * Shrinks a YUV 4:2:0 frame in src into dst. It writes the luma plane first and then the chroma
 * data in the input's own layout, so dst needs dstWidth*dstHeight*3/2 bytes. downscale picks the
 * route. A 1080-row source going to a height of at most 720 that does not divide 1080 takes a
 * fixed path that keeps two of every three rows and columns. Other sizes go through averageRows
 * for luma, then a chroma sampler for the layout. The samplers step through src by integer ratios
 * in fixed-size groups, and they skip rows only when the read position lands exactly on a row
 * boundary.
 */
package dalladex.lib;

import android.media.MediaCodecInfo;

public class YuvDownscaler {
   // inputFormat 21 is YUV420 semi-planar, 19 is YUV420 planar
   public void downscale(byte[] src, int srcWidth, int srcHeight, int dstWidth, int dstHeight, byte[] dst, boolean smooth, int inputFormat) {
      // Counts chroma row ends seen by the fixed two-thirds loops; every second count triggers a
      // skipped row.
      int chromaRowCount = 0;
      if (inputFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
         if (srcHeight == 1080) {
            // For example, 1080 to 720 gives 1080 % 720 = 360 and 1080 - 720 = 360, so this path
            // runs. 1080 to 540 divides evenly and goes to the general sampler.
            if (srcHeight % dstHeight != 0 && srcHeight - dstHeight >= 360) {
               // Luma first; with smooth false, copyRows keeps bytes 0-1 of every 3 across and
               // rows 0-1 of every 3 down.
               this.copyRows(src, srcWidth, srcHeight, dstWidth, dstHeight, dst, false);
               int srcPos = srcHeight * srcWidth;
               int dstPos = dstWidth * dstHeight;
               // Interleaved chroma is half the luma size, so the dst chroma ends at 1.5 times the
               // dst luma size.
               int dstEnd = (dstPos >> 1) + dstPos;
               // Each pass reads 24 source bytes as four groups of six and keeps the first four of
               // each group (two chroma pairs), writing 16 bytes. The loop leaves only through the
               // return, so downscaleSemiPlanarRows below runs only when the size test fails.
               while (true) {
                  int lastIndex = dstPos + 15;
                  if (lastIndex >= dstEnd) {
                     return;
                  }
                  dst[dstPos] = src[srcPos];
                  dst[dstPos + 1] = src[srcPos + 1];
                  dst[dstPos + 2] = src[srcPos + 2];
                  dst[dstPos + 3] = src[srcPos + 3];
                  srcPos += 6;
                  dst[dstPos + 4] = src[srcPos];
                  dst[dstPos + 5] = src[srcPos + 1];
                  dst[dstPos + 6] = src[srcPos + 2];
                  dst[dstPos + 7] = src[srcPos + 3];
                  int thirdPos = srcPos + 6;
                  dst[dstPos + 8] = src[thirdPos];
                  dst[dstPos + 9] = src[thirdPos + 1];
                  dst[dstPos + 10] = src[thirdPos + 2];
                  dst[dstPos + 11] = src[thirdPos + 3];
                  int fourthPos = thirdPos + 6;
                  dst[dstPos + 12] = src[fourthPos];
                  dst[dstPos + 13] = src[fourthPos + 1];
                  dst[dstPos + 14] = src[fourthPos + 2];
                  dst[lastIndex] = src[fourthPos + 3];
                  srcPos = fourthPos + 6;
                  // skip every second chroma row
                  if (srcPos % srcWidth == 0) {
                     chromaRowCount++;
                     if (chromaRowCount % 2 == 0) {
                        // Rows are kept as 0,1, then 2 is skipped, then 3,4 kept, and so on, so
                        // 540 source chroma rows become 360. The row-end test runs only after
                        // whole 24-byte groups; 1920 holds 80 of them.
                        srcPos += srcWidth;
                     }
                  }
                  dstPos += 16;
               }
            }
            this.downscaleSemiPlanarRows(src, srcWidth, srcHeight, dstWidth, dstHeight, dst, smooth);
         } else {
            this.downscaleSemiPlanarRows(src, srcWidth, srcHeight, dstWidth, dstHeight, dst, smooth);
         }
      } else {
         // Any format other than the two handled here throws, with the format value in the
         // message.
         if (inputFormat != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            StringBuilder message = new StringBuilder();
            message.append("Unsupported inputFormat for downscale, format=");
            message.append(inputFormat);
            throw new RuntimeException(message.toString());
         }
         if (srcHeight == 1080) {
            if (srcHeight % dstHeight != 0 && srcHeight - dstHeight >= 360) {
               this.copyRows(src, srcWidth, srcHeight, dstWidth, dstHeight, dst, false);
               int dstUPos = dstWidth * dstHeight;
               int srcUPos = srcHeight * srcWidth;
               // The planar V plane starts a quarter of the luma size past U, in both src and dst.
               // Each chroma row is half the luma width.
               int dstVStart = (dstUPos >> 2) + dstUPos;
               int chromaWidth = srcWidth >> 1;
               int srcVPos = (srcUPos >> 2) + srcUPos;
               int dstVPos = dstVStart;
               // Each pass copies two of every three bytes from U and from V in step, reading 12
               // source bytes per plane and writing 8. The loop ends when the dst U plane is full,
               // since V fills alongside it.
               while (true) {
                  int lastUIndex = dstUPos + 7;
                  if (lastUIndex >= dstVStart) {
                     return;
                  }
                  dst[dstVPos] = src[srcVPos];
                  dst[dstVPos + 1] = src[srcVPos + 1];
                  dst[dstUPos] = src[srcUPos];
                  dst[dstUPos + 1] = src[srcUPos + 1];
                  srcUPos += 3;
                  srcVPos += 3;
                  dst[dstVPos + 2] = src[srcVPos];
                  dst[dstVPos + 3] = src[srcVPos + 1];
                  dst[dstUPos + 2] = src[srcUPos];
                  dst[dstUPos + 3] = src[srcUPos + 1];
                  int srcUThird = srcUPos + 3;
                  int srcVThird = srcVPos + 3;
                  dst[dstVPos + 4] = src[srcVThird];
                  dst[dstVPos + 5] = src[srcVThird + 1];
                  dst[dstUPos + 4] = src[srcUThird];
                  dst[dstUPos + 5] = src[srcUThird + 1];
                  int srcUFourth = srcUThird + 3;
                  int srcVFourth = srcVThird + 3;
                  dst[dstVPos + 6] = src[srcVFourth];
                  dst[dstVPos + 7] = src[srcVFourth + 1];
                  dst[dstUPos + 6] = src[srcUFourth];
                  dst[lastUIndex] = src[srcUFourth + 1];
                  srcUPos = srcUFourth + 3;
                  srcVPos = srcVFourth + 3;
                  // skip every second chroma row
                  if (srcUPos % chromaWidth == 0) {
                     chromaRowCount++;
                     if (chromaRowCount % 2 == 0) {
                        // Row ends are tested on the U position only, and V is moved by the same
                        // amount, which skips one chroma row in both planes.
                        srcUPos += chromaWidth;
                        srcVPos += chromaWidth;
                     }
                  }
                  dstUPos += 8;
                  dstVPos += 8;
               }
            }
            this.downscalePlanarRows(src, srcWidth, srcHeight, dstWidth, dstHeight, dst, smooth);
         } else {
            this.downscalePlanarRows(src, srcWidth, srcHeight, dstWidth, dstHeight, dst, smooth);
         }
      }
   }

   /**
    * Luma-only two-thirds sampler: it keeps the first two of every three bytes across and the
    * first two of every three rows down, so 1920x1080 becomes 1280x720. It writes nothing when
    * smooth is true. A row end is noticed only when it falls on a 12-byte group boundary.
    */
   public final void copyRows(byte[] src, int srcWidth, int srcHeight, int dstWidth, int dstHeight, byte[] dst, boolean smooth) throws NullPointerException {
      int dstSize = dstWidth * dstHeight;
      if (!smooth) {
         int dstPos = 0;
         int srcPos = 0;
         int rowCount = 0;
         while (true) {
            int lastIndex = dstPos + 7;
            // The loop stops before a group of 8 would pass dstSize, so a remainder smaller than 8
            // bytes stays unwritten.
            if (lastIndex >= dstSize) {
               return;
            }
            dst[dstPos] = src[srcPos];
            dst[dstPos + 1] = src[srcPos + 1];
            srcPos += 3;
            dst[dstPos + 2] = src[srcPos];
            dst[dstPos + 3] = src[srcPos + 1];
            int thirdPos = srcPos + 3;
            dst[dstPos + 4] = src[thirdPos];
            dst[dstPos + 5] = src[thirdPos + 1];
            int fourthPos = thirdPos + 3;
            dst[dstPos + 6] = src[fourthPos];
            dst[lastIndex] = src[fourthPos + 1];
            srcPos = fourthPos + 3;
            // skip every second source row
            if (srcPos % srcWidth == 0) {
               rowCount++;
               if (rowCount % 2 == 0) {
                  srcPos += srcWidth;
               }
            }
            dstPos += 8;
         }
      }
   }

   /**
    * General route for planar input: averageRows writes luma, then each U sample and the V sample
    * at the same offset are copied every step bytes. For example, 1920x1080 to 960x540 gives step
    * 2 and rowSkip 1920. Each 960-byte U row yields 480 samples, and rowSkip/2 = 960 then skips
    * one chroma row.
    */
   public final void downscalePlanarRows(byte[] src, int srcWidth, int srcHeight, int dstWidth, int dstHeight, byte[] dst, boolean smooth) throws NullPointerException {
      int srcPos = srcWidth * srcHeight;
      int dstPos = dstWidth * dstHeight;
      int step = srcWidth / dstWidth;
      int rowSkip = (srcHeight / dstHeight - 1) * srcWidth;
      this.averageRows(src, srcWidth, srcHeight, dstWidth, dstHeight, dst, smooth);
      // One offset per side reaches the V sample from the matching U position, because each V
      // plane lies a quarter of the luma size after its U plane.
      int dstVOffset = dstPos >> 2;
      int srcVOffset = srcPos >> 2;
      int dstEnd = dstPos + dstVOffset;
      int chromaWidth = srcWidth >> 1;
      while (true) {
         int lastIndex = dstPos + 3;
         if (lastIndex >= dstEnd) {
            return;
         }
         int dstVPos = dstPos + dstVOffset;
         dst[dstVPos] = src[srcPos + srcVOffset];
         dst[dstPos] = src[srcPos];
         int secondPos = srcPos + step;
         dst[dstVPos + 1] = src[secondPos + srcVOffset];
         dst[dstPos + 1] = src[secondPos];
         int thirdPos = secondPos + step;
         dst[dstVPos + 2] = src[thirdPos + srcVOffset];
         dst[dstPos + 2] = src[thirdPos];
         int fourthPos = thirdPos + step;
         dst[dstVPos + 3] = src[fourthPos + srcVOffset];
         dst[lastIndex] = src[fourthPos];
         srcPos = fourthPos + step;
         // Chroma rows are half as wide as luma rows, so both the row test and the skip use half
         // widths.
         if (srcPos % chromaWidth == 0) {
            srcPos += rowSkip >> 1;
         }
         dstPos += 4;
      }
   }

   /**
    * General route for interleaved chroma: after averageRows writes luma, one chroma pair is
    * copied every pairStep bytes. A chroma row here is srcWidth bytes, so rowSkip drops ratio-1
    * whole chroma rows. For example, 2:1 gives step 2, pairStep 4, and one chroma row skipped
    * after each kept row.
    */
   public final void downscaleSemiPlanarRows(byte[] src, int srcWidth, int srcHeight, int dstWidth, int dstHeight, byte[] dst, boolean smooth) throws NullPointerException {
      int srcPos = srcWidth * srcHeight;
      int dstPos = dstWidth * dstHeight;
      int step = srcWidth / dstWidth;
      int rowSkip = (srcHeight / dstHeight - 1) * srcWidth;
      this.averageRows(src, srcWidth, srcHeight, dstWidth, dstHeight, dst, smooth);
      int dstEnd = (dstPos >> 1) + dstPos;
      // Doubling the step moves by whole chroma pairs, so each copy stays aligned on a pair.
      int pairStep = step << 1;
      while (true) {
         int lastIndex = dstPos + 7;
         if (lastIndex >= dstEnd) {
            return;
         }
         dst[dstPos] = src[srcPos];
         dst[dstPos + 1] = src[srcPos + 1];
         int secondPos = srcPos + pairStep;
         dst[dstPos + 2] = src[secondPos];
         dst[dstPos + 3] = src[secondPos + 1];
         int thirdPos = secondPos + pairStep;
         dst[dstPos + 4] = src[thirdPos];
         dst[dstPos + 5] = src[thirdPos + 1];
         int fourthPos = thirdPos + pairStep;
         dst[dstPos + 6] = src[fourthPos];
         dst[lastIndex] = src[fourthPos + 1];
         srcPos = fourthPos + pairStep;
         if (srcPos % srcWidth == 0) {
            srcPos += rowSkip;
         }
         dstPos += 8;
      }
   }

   // Downscales the luma plane, optionally averaging neighbouring pixels
   public final void averageRows(byte[] src, int srcWidth, int srcHeight, int dstWidth, int dstHeight, byte[] dst, boolean smooth) throws NullPointerException {
      // Both ratios are integer divisions. rowSkip is the number of bytes of source rows to jump
      // past after each sampled row ends.
      int dstSize = dstWidth * dstHeight;
      int step = srcWidth / dstWidth;
      int rowSkip = (srcHeight / dstHeight - 1) * srcWidth;
      int dstPos = 0;
      // The smooth branch ends in a return, so the plain sampling below runs only when smooth is
      // false.
      if (smooth) {
         // The corner pixel averages the 2x2 block at the corner. & 0xff reads each byte as
         // unsigned, and >> applies after the sum: 10,20,30,40 gives 100 >> 2 = 25.
         dst[0] = (byte) ((src[0] & 0xff) + (src[1] & 0xff) + (src[srcWidth] & 0xff) + (src[srcWidth + 1] & 0xff) >> 2);
         int firstRowPos = step + 0;
         int smoothPos = 1;
         // First-row pixels use 1-2-1 weights on row 0 and on row 1 below it; the weights total 8,
         // hence >> 3.
         for (; firstRowPos < srcWidth; firstRowPos += step) {
            int upperSum = (src[firstRowPos - 1] & 0xff) + ((src[firstRowPos] & 0xff) << 1) + (src[firstRowPos + 1] & 0xff);
            int belowPos = srcWidth + firstRowPos;
            dst[smoothPos] = (byte) (upperSum + (src[belowPos - 1] & 0xff) + ((src[belowPos] & 0xff) << 1) + (src[belowPos + 1] & 0xff) >> 3);
            smoothPos++;
         }
         // When srcWidth is a multiple of step, firstRowPos ends at srcWidth, so adding rowSkip
         // lands on the start of the next sampled row. The first pixel of each row is copied raw,
         // since it has no left neighbour.
         int srcPos = firstRowPos + rowSkip;
         dst[smoothPos] = src[srcPos];
         while (true) {
            smoothPos++;
            srcPos += step;
            if (smoothPos >= dstSize) {
               return;
            }
            if (srcPos % srcWidth == 0) {
               int rowStart = srcPos + rowSkip;
               dst[smoothPos] = src[rowStart];
               srcPos = rowStart;
               continue;
            }
            int leftPos = srcPos - 1;
            // Inner pixels use a 3x3 kernel weighted 1 2 1 / 2 4 2 / 1 2 1, which totals 16, hence
            // >> 4. A flat area of 50 gives 800 >> 4 = 50.
            int centerSum = ((src[leftPos] & 0xff) << 1) + ((src[srcPos] & 0xff) << 2);
            int rightPos = srcPos + 1;
            int aboveSum = centerSum + ((src[rightPos] & 0xff) << 1) + (src[leftPos - srcWidth] & 0xff) + ((src[srcPos - srcWidth] & 0xff) << 1)
                    + (src[rightPos - srcWidth] & 0xff);
            int belowPos = srcWidth + srcPos;
            dst[smoothPos] = (byte) (aboveSum + (src[belowPos - 1] & 0xff) + ((src[belowPos] & 0xff) << 1) + (src[belowPos + 1] & 0xff) >> 4);
         }
      }
      // Plain sampling takes one byte every step, 16 per pass. The row-end test runs only after 16
      // samples, so a row end counts only when it falls on a pass boundary.
      int srcPos = 0;
      while (true) {
         int lastIndex = dstPos + 15;
         if (lastIndex >= dstSize) {
            break;
         }
         dst[dstPos] = src[srcPos];
         int pos1 = srcPos + step;
         dst[dstPos + 1] = src[pos1];
         int pos2 = pos1 + step;
         dst[dstPos + 2] = src[pos2];
         int pos3 = pos2 + step;
         dst[dstPos + 3] = src[pos3];
         int pos4 = pos3 + step;
         dst[dstPos + 4] = src[pos4];
         int pos5 = pos4 + step;
         dst[dstPos + 5] = src[pos5];
         int pos6 = pos5 + step;
         dst[dstPos + 6] = src[pos6];
         int pos7 = pos6 + step;
         dst[dstPos + 7] = src[pos7];
         int pos8 = pos7 + step;
         dst[dstPos + 8] = src[pos8];
         int pos9 = pos8 + step;
         dst[dstPos + 9] = src[pos9];
         int pos10 = pos9 + step;
         dst[dstPos + 10] = src[pos10];
         int pos11 = pos10 + step;
         dst[dstPos + 11] = src[pos11];
         int pos12 = pos11 + step;
         dst[dstPos + 12] = src[pos12];
         int pos13 = pos12 + step;
         dst[dstPos + 13] = src[pos13];
         int pos14 = pos13 + step;
         dst[dstPos + 14] = src[pos14];
         int pos15 = pos14 + step;
         dst[lastIndex] = src[pos15];
         srcPos = pos15 + step;
         // At a row end the position jumps rowSkip bytes; at 2:1 that skips one source row.
         if (srcPos % srcWidth == 0) {
            srcPos += rowSkip;
         }
         dstPos += 16;
      }
   }
}
