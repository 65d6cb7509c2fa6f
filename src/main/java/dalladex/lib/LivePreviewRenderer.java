/*
 * Shows camera frames in a floating overlay window. The constructor posts creation of a
 * SurfaceView overlay to the main thread and waits for it. It then starts a render thread that
 * takes frames from a 10-slot ring buffer, draws each one and releases its slot. Drawing turns the
 * 1280x720 YUV frame into ARGB with a native call, copies the result into a Bitmap and scales it
 * onto the surface, but only while running is true. release stops the loop and removes the view.
 */
package dalladex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

public class LivePreviewRenderer {
  public volatile boolean running;
  public Context context;
  public int width;
  public int height;
  public SurfaceView surfaceView;
  public Bitmap bitmap = null;
  public byte[] argbBytes = null;
  public ByteBuffer pixelBuffer = null;
  /**
   * Sized for a 1280x720 4:2:0 frame: 921600 luma bytes plus 460800 interleaved chroma bytes,
   * 1382400 in all.
   */
  public byte[] yuvBuffer = new byte[1280 * 720 * 3 / 2];

  public final FrameRingBuffer<FrameBuffer> frameQueue;
  public Thread renderThread;

  public LivePreviewRenderer(Context context, boolean isStartImmediately) {
    this(context, 1280, 720, isStartImmediately);
  }

  public LivePreviewRenderer(Context context, int width, int height, boolean isStartImmediately) {
    this.context = context;
    this.width = width;
    this.height = height;
    // The bitmap is always 1280x720, whatever width and height are. The ARGB buffer needs 4 bytes
    // per pixel, 3686400 bytes. argbBytes is pixelBuffer's backing array, so the native output
    // lands directly in the buffer that is copied into the bitmap.
    bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
    int bufferSize = 1280 * 720 * 4;
    pixelBuffer = ByteBuffer.allocate(bufferSize);
    argbBytes = pixelBuffer.array();
    frameQueue = new FrameRingBuffer<>(10, true);
    // The semaphore holds the constructor until the main thread has created surfaceView, so the
    // render thread and release never see it unset. If the wait is interrupted, the stack trace is
    // printed and construction continues.
    Semaphore semaphore = new Semaphore(0);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // On API 26 and later, TYPE_APPLICATION_OVERLAY is used; older levels get
        // TYPE_SYSTEM_OVERLAY.
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
            width,
            height,
            windowType,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        surfaceView = new SurfaceView(context);
        surfaceView.setVisibility(View.VISIBLE);
        surfaceView.getHolder().addCallback(new LivePreviewSurfaceCallback(LivePreviewRenderer.this));
        if (windowManager != null) {
          windowManager.addView(surfaceView, layoutParams);
        }
        // The permit is released even when no WindowManager was found, so the waiting constructor
        // cannot hang.
        semaphore.release();
      }
    });
    try {
      semaphore.acquire();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    renderThread = NamedThreadFactory.getInstance().newNamedThread(new Runnable() {
      @Override
      public void run() {
        try {
          // The loop only ends through an InterruptedException from take or release, which
          // release() causes by interrupting this thread.
          while (true) {
            FrameBuffer frameBuffer = frameQueue.take();
            renderFrame(frameBuffer);
            frameQueue.release();
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }, "LivePreview");
    renderThread.start();
  }

  /**
   * Ends the render loop and removes the overlay view that the constructor added.
   */
  public void release() {
    // The view was added on the main thread, so its removal is posted there too.
    renderThread.interrupt();
    new Handler(Looper.getMainLooper()).post(() -> {
      WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
      if (windowManager != null) {
        windowManager.removeView(surfaceView);
      }
    });
  }

  public void renderFrame(FrameBuffer frameBuffer) {
    try {
      if (running == false)
        return;
      byte[] frameData = frameBuffer.frameData;
      // When the frame does not already use yuvBuffer, only the 921600 luma bytes are copied; the
      // chroma half is written by the loop below.
      if (frameData != yuvBuffer) {
        System.arraycopy(frameData, 0, yuvBuffer, 0, 1280 * 720);
      }
      // Swap the two bytes of every interleaved chroma pair
      int offset = 1280 * 720;
      // 1280*720/4 = 230400 two-byte pairs, which covers the 460800-byte chroma plane that starts
      // right after the luma plane.
      int length = 1280 * 720 / 4;
      for (int i = 0; i < length; i++) {
        byte b = frameData[offset + i * 2];
        yuvBuffer[offset + i * 2] = frameData[offset + i * 2 + 1];
        yuvBuffer[offset + i * 2 + 1] = b;
      }
      NativeLMLibFunc.convertYUVToARGB8888(yuvBuffer, argbBytes, 1280, 720, 1280, 720);
      // The rewind resets the position to 0 so copyPixelsFromBuffer reads the whole frame.
      pixelBuffer.rewind();
      bitmap.copyPixelsFromBuffer(pixelBuffer);
      Canvas canvas = surfaceView.getHolder().lockCanvas();
      // A null source rect draws the whole 1280x720 bitmap, scaled into a width by height
      // rectangle.
      canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
      surfaceView.getHolder().unlockCanvasAndPost(canvas);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
