/*
 * Mirrors a SurfaceView into a plain view: while not paused, requestFrame copies the surface into
 * frameBitmap every 200 ms, and onDraw crops a vertical strip of that bitmap, rotates it by
 * rotationMatrix and stretches it over the whole canvas. Every public field must be set by the
 * owner before paused is cleared.
 */
package lm.app.rideviewcompanion.ui.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import lm.app.rideviewcompanion.util.Util;

@RequiresApi(api = Build.VERSION_CODES.N) //Only used in >= API 24
public class LiveVideoView extends View {
    public static final int DEFAULT_VALUE = 0;

    public Bitmap croppedBitmap;
    public int cropX;
    public int cropHeight;
    public int cropWidth;
    public Matrix rotationMatrix;
    public SurfaceView sourceView;
    public volatile Bitmap frameBitmap;

    public boolean paused = true;
    public HandlerThread copyThread;
    public Handler copyHandler;

    public LiveVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public final void requestFrame() {
        if (paused) return;
        // The copy runs asynchronously, and the next request is posted to the main looper 200 ms
        // later, so requests keep coming until paused turns true.
        PixelCopy.request(sourceView, frameBitmap, new LiveVideoFrameListener(this), copyHandler);
        // Schedule the next frame copy
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::requestFrame, 200);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the owner has set the crop fields and the frame bitmap.
        if(paused)return;
        // Crop and rotate the current frame
        croppedBitmap = Bitmap.createBitmap(frameBitmap, cropX, 0, cropWidth, cropHeight, rotationMatrix, true);
        // Rescale and display
        Rect src = new Rect(0, 0, Util.roundToEven(croppedBitmap.getWidth()), Util.roundToEven(croppedBitmap.getHeight()));
        Rect dst = new Rect(0, 0, Util.roundToEven(canvas.getWidth()), Util.roundToEven(canvas.getHeight()));
        canvas.drawBitmap(croppedBitmap, src, dst, null);
        // Invalidating from onDraw asks for another draw at once, so drawing repeats continuously
        // while not paused.
        invalidate();
    }

    /**
     * Selects which half of the source frame is shown, used when switching cameras.
     *
     * @param frontCamera whether the front camera is being used
     */
    public void setCameraSide(boolean frontCamera) {
        // The new bitmap is used only for the source view's current size; the frame being copied
        // into is not replaced.
        Bitmap frameBitmap = Bitmap.createBitmap(sourceView.getWidth(), sourceView.getHeight(), Bitmap.Config.ARGB_8888);
        if (frontCamera) {
            cropX = 0;
        } else {
            cropX = frameBitmap.getWidth() / 2;
        }

        // Keep the crop inside the frame
        cropWidth = Math.min(cropWidth, frameBitmap.getWidth() - cropX);
    }

}
