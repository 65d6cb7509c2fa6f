package lm.app.rideviewcompanion.ui.main

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import lm.app.rideviewcompanion.util.Util

class HomeTile : LinearLayout {

    /**
     * Only the XML-inflation constructor is provided.
     */
    constructor(context:Context, attrs:AttributeSet?) : super(context, attrs)

    /**
     * Passing the width spec as the height spec sizes children against the width. For example,
     * 100px wide at density 2 gives 108px tall.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measure as a square, then make the height slightly larger than the width
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        val width = measuredWidth
        setMeasuredDimension(width, width + Util.dpToPx(resources, 4))
    }

}
