/*
 * Draws a camera capture guide: a translucent scrim with a rounded accent frame whose inside is
 * cut out, under inflated title and hint texts. The offscreen bitmap and frame rectangles are
 * built once, on the first layout with a non-zero size. scale must therefore be set before that
 * layout. onDraw repaints the bitmap and blits it at half opacity; loading shades the cut-out.
 */
package lm.app.rideviewcompanion.ui.main

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import kotlin.math.min
import kotlin.math.roundToInt
import lm.app.rideviewcompanion.R
import lm.app.rideviewcompanion.databinding.ImagecaptureOverlayViewBinding

class ImageCaptureOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs, 0) {

    init {
        LayoutInflater.from(context).inflate(R.layout.imagecapture_overlay_view, this)
    }

    companion object {
    }

    val binding = ImagecaptureOverlayViewBinding.bind(this)
    val accentColor = ContextCompat.getColor(context, R.color.teal_200)
    /**
     * 255 * 0.25 = 63.75 rounds to alpha 64.
     */
    val scrimColor = ColorUtils.setAlphaComponent(Color.BLACK, (255 * 0.25f).roundToInt())
    /**
     * 255 * 0.5 = 127.5 rounds to alpha 128, so the whole overlay is half transparent.
     */
    val bitmapPaint =  Paint().apply { alpha = (255 * 0.5f).roundToInt() }
    val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = scrimColor }
    val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.TRANSPARENT
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    var bitmapCanvas: Canvas? = null

    val outerRadius = dpToPx(16f)
    val innerRadius = dpToPx(12f)

    var overlayBitmap: Bitmap? = null
    val outerRect = RectF()
    val innerRect = RectF()

    var scale = 1f

    var loading = false

    init {
        // FrameLayout skips onDraw by default; without this line no overlay would appear.
        setWillNotDraw(false)
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs only once, so later size changes keep the first bitmap and rectangles.
        if (overlayBitmap == null && width > 0 && height > 0) {
            overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmapCanvas = Canvas(overlayBitmap!!)

            val cx = width / 2
            val cy = height / 2
            val half = min(cx, cy)

            // Half-width of the frame, shrunk further when the scale is above 1
            val s = if (scale > 1f) (1f / scale * 1.5f) else 1f
            val size = half - s * 0.25f * half
            val thickness = dpToPx(4f)


            // Dividing only the vertical extent by scale flattens the frame when scale is above 1.
            // At scale 2, size is 162.5 and the half-height is 81.25.
            outerRect.set(cx - size, cy - size / scale, cx + size, cy + size / scale)
            innerRect.set(outerRect.left + thickness, outerRect.top + thickness, outerRect.right - thickness,outerRect.bottom - thickness)

        }
    }

    override fun onDraw(canvas: Canvas) {
        fillPaint.color = accentColor
        // Needs onLayout to have created the bitmap first; the !! throws otherwise.
        bitmapCanvas!!.apply {
            drawColor(scrimColor)
            drawRoundRect(outerRect, outerRadius, outerRadius, fillPaint)
            // CLEAR erases both scrim and accent inside innerRect, leaving a 4dp accent ring
            // around a transparent hole.
            drawRoundRect(innerRect, innerRadius, innerRadius, clearPaint)
            if (loading) drawRoundRect(innerRect, innerRadius, innerRadius, strokePaint)
        }
        canvas.drawBitmap(overlayBitmap!!, 0f, 0f, bitmapPaint)
        // Child views are drawn after onDraw, so the texts sit above the overlay.
        super.onDraw(canvas)
    }

    fun setTexts(title: String, subtitle: String) {
        // A missing resource leaves the previous texts in place.
        try {
            binding.titleText.text = title
            binding.hintText.text = subtitle
        } catch (e: Resources.NotFoundException) { }
    }

    fun dpToPx(value: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
    }
}
