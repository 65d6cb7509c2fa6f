/*
 * Stand-in for the phone's cameras (a device). CameraX's own camera implementation (camera-camera2,
 * served) drives them through the platform's camera2 API, which Robolectric's shadows answer
 * (camera list, device, session, ImageReader) except for what the sensor delivers. This Robolectric
 * shadow of the capture session (src/test/resources/robolectric.properties) is that sensor: the
 * repeating (preview) requests report a capture result 30 times a second, and each still capture
 * puts a JPEG frame (a face-shaped oval on a background that changes per shot) into the ImageReader
 * that the request targets, with its result. Preview frames are not drawn. install() adds a back and
 * a front camera to the camera service. Screen stands in for the display's surface behind a
 * SurfaceView, which Robolectric leaves without a Surface (CameraX's PreviewView waits for it before
 * the camera's session opens); tests that show a camera preview name it in @Config(shadows = ...).
 */
package phonecamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
public class PhoneCameraStandIn extends ShadowCameraCaptureSessionImpl {
    /** JPEG frames put into each ImageReader and not yet read. */
    private static final Map<ImageReader, Queue<byte[]>> FRAMES = Collections.synchronizedMap(new WeakHashMap<>());
    private static int shots;

    private static final ScheduledExecutorService SENSOR = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "phone-camera-sensor");
        thread.setDaemon(true);
        return thread;
    });

    @RealObject private CameraCaptureSession session;
    private ScheduledFuture<?> repeating;

    /** Adds the phone's back ("0") and front ("1") cameras, each streaming 640x480 and 320x240. */
    public static void install(Context context) {
        ShadowCameraManager manager = Shadow.extract(context.getSystemService(CameraManager.class));
        manager.addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK, 90));
        manager.addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT, 270));
    }

    private static CameraCharacteristics characteristics(int facing, int orientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 640, 480));
        // Stream formats as the HAL names them: BLOB (JPEG), YCbCr_420_888, IMPLEMENTATION_DEFINED.
        int[] formats = {0x21, 0x23, 0x22};
        int[][] sizes = {{640, 480}, {320, 240}};
        StreamConfiguration[] configurations = new StreamConfiguration[formats.length * sizes.length];
        StreamConfigurationDuration[] frameDurations = new StreamConfigurationDuration[configurations.length];
        StreamConfigurationDuration[] stallDurations = new StreamConfigurationDuration[configurations.length];
        int i = 0;
        for (int format : formats) {
            for (int[] size : sizes) {
                configurations[i] = new StreamConfiguration(format, size[0], size[1], false);
                frameDurations[i] = new StreamConfigurationDuration(format, size[0], size[1], 33_333_333L);
                stallDurations[i++] = new StreamConfigurationDuration(format, size[0], size[1], 0L);
            }
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(configurations, frameDurations,
                stallDurations, null, null, null, null, null, null, null, null, null, null, null, null, null, null, true));
        return characteristics;
    }

    @Implementation
    protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return expose(Collections.singletonList(request), callback, runnable -> handler.post(runnable));
    }

    @Implementation
    protected int captureSingleRequest(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
        return expose(Collections.singletonList(request), callback, executor);
    }

    @Implementation
    protected int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return expose(requests, callback, runnable -> handler.post(runnable));
    }

    @Implementation
    protected int captureBurstRequests(List<CaptureRequest> requests, Executor executor, CameraCaptureSession.CaptureCallback callback) {
        return expose(requests, callback, executor);
    }

    @Implementation
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return repeat(Collections.singletonList(request), callback, runnable -> handler.post(runnable));
    }

    @Implementation
    protected int setSingleRepeatingRequest(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
        return repeat(Collections.singletonList(request), callback, executor);
    }

    @Implementation
    protected int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return repeat(requests, callback, runnable -> handler.post(runnable));
    }

    @Implementation
    protected int setRepeatingBurstRequests(List<CaptureRequest> requests, Executor executor, CameraCaptureSession.CaptureCallback callback) {
        return repeat(requests, callback, executor);
    }

    @Implementation
    protected void stopRepeating() {
        if (repeating != null) repeating.cancel(false);
    }

    @Override
    @Implementation
    protected void close() {
        stopRepeating();
        super.close();
    }

    /** The repeating requests (the preview) are exposed 30 times a second, until stopped. */
    private synchronized int repeat(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Executor executor) {
        stopRepeating();
        repeating = SENSOR.scheduleAtFixedRate(() -> expose(requests, callback, executor, false), 0, 33, TimeUnit.MILLISECONDS);
        return 1;
    }

    /** The sensor's exposure for each request: a frame into each ImageReader it targets, then its result. */
    private int expose(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Executor executor) {
        return expose(requests, callback, executor, true);
    }

    private int expose(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Executor executor, boolean still) {
        for (CaptureRequest request : requests) {
            long timestamp = SystemClock.elapsedRealtimeNanos();
            for (Surface target : request.getTargets()) {
                if (!still || !target.getClass().getName().endsWith("ShadowImageReader$FakeSurface")) continue;
                ShadowImageReader shadowReader = ReflectionHelpers.getField(target, "this$0");
                ImageReader reader = ReflectionHelpers.getField(shadowReader, "imageReader");
                FRAMES.computeIfAbsent(reader, r -> new ArrayDeque<>()).add(takeFrame(reader.getWidth(), reader.getHeight()));
                target.unlockCanvasAndPost(target.lockCanvas(null));
                // The reader stamps the image it hands out with its count of frames.
                timestamp = ((AtomicLong) ReflectionHelpers.getField(shadowReader, "imageCount")).get();
            }
            TotalCaptureResult result = TotalCaptureResultBuilder.newBuilder().set(CaptureResult.SENSOR_TIMESTAMP, timestamp)
                    .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED)
                    .set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED)
                    .set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED).build();
            ReflectionHelpers.setField(CaptureResult.class, result, "mRequest", request);
            long frame = timestamp;
            if (callback != null) {
                executor.execute(() -> {
                    callback.onCaptureStarted(session, request, frame, frame);
                    callback.onCaptureCompleted(session, request, result);
                });
            }
        }
        return 1;
    }

    /** A JPEG frame as the front camera sees a face: an oval on a background that changes per shot. */
    static byte[] takeFrame(int width, int height) {
        int shot;
        synchronized (PhoneCameraStandIn.class) {
            shot = ++shots;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color((40 * shot) % 200, 90, 140));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(225, 185, 150));
        g.fillOval(width / 2 - height / 4, height / 6, height / 2, height * 2 / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * The screen's surface behind a SurfaceView (the display compositor): Robolectric's holder never
     * has a Surface. When the view asks for a buffer size (as CameraX's PreviewView does), a real
     * Surface is made at that size and the view's callbacks are told; all else is Robolectric's holder.
     */
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        private Holder holder;

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            if (holder == null) holder = new Holder(getFakeSurfaceHolder());
            return holder;
        }
    }

    static final class Holder implements SurfaceHolder {
        private final ShadowSurfaceView.FakeSurfaceHolder fake;
        private final Rect frame = new Rect();
        private Surface surface;

        Holder(ShadowSurfaceView.FakeSurfaceHolder fake) {
            this.fake = fake;
        }

        @Override public void addCallback(Callback callback) { fake.addCallback(callback); }
        @Override public void removeCallback(Callback callback) { fake.removeCallback(callback); }
        @Override public boolean isCreating() { return fake.isCreating(); }
        @Override public void setType(int type) { fake.setType(type); }
        @Override public void setSizeFromLayout() { fake.setSizeFromLayout(); }
        @Override public void setFormat(int format) { fake.setFormat(format); }
        @Override public void setKeepScreenOn(boolean screenOn) { fake.setKeepScreenOn(screenOn); }
        @Override public Canvas lockCanvas() { return fake.lockCanvas(); }
        @Override public Canvas lockCanvas(Rect dirty) { return fake.lockCanvas(dirty); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { fake.unlockCanvasAndPost(canvas); }
        @Override public Rect getSurfaceFrame() { return surface == null ? fake.getSurfaceFrame() : frame; }
        @Override public Surface getSurface() { return surface == null ? fake.getSurface() : surface; }

        /** The compositor makes the surface at the asked size, then tells the view's callbacks. */
        @Override
        public void setFixedSize(int width, int height) {
            fake.setFixedSize(width, height);
            new Handler(Looper.getMainLooper()).post(() -> {
                frame.set(0, 0, width, height);
                if (surface == null) {
                    surface = new Surface(new SurfaceTexture(0));
                    for (Callback callback : fake.getCallbacks()) callback.surfaceCreated(this);
                }
                for (Callback callback : fake.getCallbacks()) callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
            });
        }
    }

    /** An image of an ImageReader: its one plane holds the JPEG frame put into that reader. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject private Object image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws ClassNotFoundException {
            ImageReader reader = ReflectionHelpers.getField(image, "this$0");
            Queue<byte[]> frames = FRAMES.get(reader);
            byte[] jpeg = frames == null ? null : frames.poll();
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object planes = java.lang.reflect.Array.newInstance(planeClass, 1);
            java.lang.reflect.Array.set(planes, 0, ReflectionHelpers.callConstructor(planeClass,
                    ClassParameter.from(image.getClass(), image), ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, 0), ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(jpeg == null ? new byte[0] : jpeg))));
            return planes;
        }
    }
}
