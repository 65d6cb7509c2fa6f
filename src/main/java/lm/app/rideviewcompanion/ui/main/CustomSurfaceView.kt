package lm.app.rideviewcompanion.ui.main

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

/**
 * The SurfaceView that CameraFragment's layout hosts for the dash cam live preview.
 */
class CustomSurfaceView : SurfaceView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
