/*
 * show idles the main looper so posted UI work has run, walks the view tree into an indented text
 * outline, then measures and lays out the decor view at a fixed 1080 by 1920 and draws it into a
 * PNG. count numbers the files across calls in the same process, so a run's screens sort in the
 * order they were shown.
 */
package lm.app.rideviewcompanion

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream
import org.robolectric.shadows.ShadowLooper

/** Prints a screen's visible views (ids and texts) and writes it as a PNG under target/screens. */
object Screens {
    private var count = 0

    fun show(activity: Activity): String {
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        val out = StringBuilder("== ${activity.javaClass.simpleName}\n")
        describe(root, 0, out)
        print(out)
        val width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
        val height = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        root.measure(width, height)
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // %02d keeps the files in order up to 99 screens; the third call with MainActivity writes
        // 03-MainActivity.png.
        val file = File("target/screens/%02d-%s.png".format(++count, activity.javaClass.simpleName))
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out.toString()
    }

    private fun describe(view: View, depth: Int, out: StringBuilder) {
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown) return
        // An id with no resource entry makes the lookup throw; runCatching turns that into no id
        // printed.
        val id = if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
        // A view with neither id nor text is not printed, but its children still are, one level
        // deeper.
        if (id != null || text != null) {
            out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
            id?.let { out.append(" #").append(it) }
            text?.let { out.append(" \"").append(it).append('"') }
            out.append('\n')
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), depth + 1, out)
    }
}
