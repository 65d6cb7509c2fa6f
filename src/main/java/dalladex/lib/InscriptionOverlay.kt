/*
 * Burns a timestamp and location line into the luma plane of a YUV frame. The text is drawn white
 * on black into the InscriptionCanvas strip and then copied into the bottom overlayHeight rows of
 * the frame.
 */
package dalladex.lib

import android.content.Context
import android.graphics.Color

class InscriptionOverlay(
    context: Context,
    width: Int,
    frameHeight: Int,
    speedUnit:Int,
    suffix: String?,
    timeZoneOffset: Int
){
    val inscription: InscriptionCanvas

    val formatter: InscriptionTextBuilder = InscriptionTextBuilder(context, speedUnit, suffix, timeZoneOffset)

    init {

        // Wide coordinates and speed make the sample text long, so the canvas is sized to fit long
        // real text.
        val location = LMLocation()
        location.latitude = 999.9999999
        location.longitude = 999.9999999
        location.speed = 999.999f
        location.hasSpeed = true


        val gempsText = formatter.formatText(DeviceUtils.getWallClockMillis(), location)
        inscription = InscriptionCanvas(width, frameHeight,gempsText)
    }

    fun drawInscription(inpFrame: ByteArray, epochMillis: Long, location: LMLocation) {
        val text = formatter.formatText(epochMillis, location)
        inscription.bitmap.eraseColor(Color.BLACK)
        inscription.canvas.setBitmap(inscription.bitmap)
        inscription.canvas.drawText(text, inscription.width * 0.01f, inscription.overlayHeight * 0.75f, inscription.textPaint)
        // clear resets the position so the copy starts at byte 0.
        inscription.pixelBuffer.clear()
        inscription.bitmap.copyPixelsToBuffer(inscription.pixelBuffer)
        blit(inpFrame)
    }

    private fun blit(inpFrame: ByteArray) {
        val inscriptionFrame = inscription.pixelBuffer.array()
        val MIN = 0
        val MAX = 50
        val width = inscription.width
        val overlayHeight = inscription.overlayHeight
        val frameHeight = inscription.frameHeight
        val currentFrame = inpFrame
        // Start of the bottom overlayHeight rows; e.g. 1280 wide and 720 high with a 40-row strip
        // gives 680*1280 = 870400.
        val overlayOffset = (frameHeight - overlayHeight) * width
        val wh = overlayHeight * width

        with(inscriptionFrame) {
            for (i in 0 until wh) {
                val red = get(i * 4 + 2) // blue
                val green = get(i * 4 + 1) // green

                val newValue = ((green + red) / 2f).toInt().toByte()
                // Bytes are signed, so white 255 reads as -1, averages to -1 and is written as
                // luma 0xFF, while black 0 is skipped and the frame shows through.
                if (newValue < MIN || newValue >= MAX) {
                    currentFrame[overlayOffset + i] = newValue
                }
            }
        }
    }
}
