/*
 * Prepares a white, bold, monospace Paint and an ARGB bitmap strip for the overlay. The text size
 * is scaled so the sample text plus padding spans 98% of the width, and the strip height is twice
 * that text's height.
 */
package dalladex.lib

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import java.nio.ByteBuffer

class InscriptionCanvas(
    val width: Int,
    val frameHeight: Int,
    sampleText: String
) {
    val textPaint: Paint
    val overlayHeight: Int
    var bitmap: Bitmap
    val canvas: Canvas
    val pixelBuffer: ByteBuffer

    init {
        val inscriptionTheme = Typeface.MONOSPACE
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = 11f
            typeface = inscriptionTheme
            color = Color.rgb(255, 255, 255)
            isAntiAlias = true
            isFakeBoldText = true
        }

        val gempsText = sampleText + "000000"
        fitText(textPaint, (0.98f * width).toInt().toFloat(), gempsText)
        val textBounds = Rect()
        textPaint.getTextBounds(gempsText, 0, gempsText.length, textBounds)
        overlayHeight = textBounds.height() * 2

        bitmap = Bitmap.createBitmap(width, overlayHeight, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap)
        pixelBuffer = ByteBuffer.allocate(bitmap.byteCount)
    }

    /**
     * Text width scales linearly with size, so measuring at 48 px and scaling gives the fit; e.g.
     * 600 px measured for a 1254 px target gives 48*1254/600 ≈ 100.3.
     */
    fun fitText(paint: Paint, screenWidth: Float, text: String) {
        val DEFAULT_SIZE_PX = 48 // pixels
        val rect = Rect()

        paint.textSize = DEFAULT_SIZE_PX.toFloat()
        paint.getTextBounds(text, 0, text.length, rect)
        val width = rect.width()
        val size = DEFAULT_SIZE_PX * screenWidth / width
        paint.textSize = size
    }
}
