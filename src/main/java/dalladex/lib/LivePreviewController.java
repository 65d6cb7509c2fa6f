/*
 * Requests a live video preview over HTTP from a linked device and feeds the response to a decoder
 * that renders onto a SurfaceView. startPreview builds the packet buffer and WifiStreamDecoder,
 * then posts handleRequest to a dedicated handler thread. That thread sends the request, reads a
 * 40-byte header for the video size, and parses packets into the buffer until stopped is set.
 * Start and end are reported to the callback on the main thread, and status goes to
 * statusListener: 0 once streaming, -1 on a read error.
 */
package dalladex.lib;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceView;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

public class LivePreviewController implements EncoderCallback {
    public SurfaceView surfaceView;
    public Context context;
    public int streamBitrate = 21250;
    public int width = 1280, height = 720, videoWidth = 1280, videoHeight = 720;
    public static String logTag = "Client_LivePreview";
    public WifiStreamDecoder renderer;
    public SensorPacketBuffer streamFeeder;
    @Nullable
    public LivePreviewCallback callback;
    public Handler handler;
    public boolean started = false;
    /**
     * Volatile because the streaming loop on the handler thread polls it; setting it ends the
     * loop.
     */
    public volatile boolean stopped = false;
    public IndexListener statusListener;
    public EventSink settings;

    public LivePreviewController(Context context, SurfaceView surfaceView, @Nullable LivePreviewCallback callback, IndexListener statusListener, EventSink settings) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.callback = callback;
        this.statusListener = statusListener;
        this.settings = settings;
        // Each controller gets its own background thread. handleRequest quits its looper at the
        // end and started is never cleared, so one controller runs one preview.
        HandlerThread thread = new HandlerThread(logTag);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    synchronized public void startPreview(Marker marker) {

        // Repeated calls are ignored, and synchronized keeps two callers from both creating the
        // feeder and renderer.
        if (started) {
            return;
        }

        streamFeeder = new SensorPacketBuffer(context, 3_400_000, null, false, null, null, 2, streamBitrate, 10);
        renderer = new WifiStreamDecoder(context, width, height, streamFeeder, this, surfaceView, settings);
        handler.post(() -> handleRequest(marker));
        started = true;
    }

    public final void handleRequest(Marker marker) {

        boolean lowBitrate = DeviceUtils.isLowBitrateDevice();
        LMLogger.getInstance(context).logMessage(logTag, "run", "Requesting live preview", 2);

        // The marker must be an HttpLinkClient or the cast throws; a closed link skips the request
        // but still runs the cleanup below.
        HttpLinkClient link = (HttpLinkClient) marker;
        if (!link.closed) {
            Request.Builder builder = link.newRequestBuilder(link.baseUrl() + "/startLivePreview?lowBitrate=" + lowBitrate, link.apiVersion);
            Response response = null;
            builder.method("GET", null);
            Request request = builder.build();
            LMLogger.logWarning("HTTPLink", "startLivePreview", "Sending request, url=" + request.url());
            try {
                // The link's one-second call limit is meant for messages; the preview stream stays
                // open until stopped, so only a read timeout applies to it.
                response = link.httpClient.newBuilder()
                        .callTimeout(0, TimeUnit.MILLISECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build()
                        .newCall(request).execute();
                // Blocks until the stream fails or stopped is set; any exception, including the
                // null-stream RuntimeException, is only logged.
                streamPreview(response.body().source().inputStream());
            } catch (Exception e) {
                link.logger.logError("HTTPLink", "startLivePreview", "exception  stacktrace=" + DeviceUtils.stackTraceToString(e), 2, null);
            } finally {
                if (response != null) {
                    try {
                        response.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        try {
            // Cleanup runs whether or not the request succeeded; quitSafely lets messages that are
            // already due finish first.
            renderer.stop(true);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        handler.getLooper().quitSafely();
    }

    private void notifyPreviewStart() {
        // Reports the size parsed from the stream header, or the 1280x720 defaults when no header
        // matched.
        if (callback != null) {
            //should we consider surface crop if any ?
            callback.onPreviewStart(videoWidth, videoHeight, new Rect(215, 240 - 120, 1080 - 15, 0 + 600), null);
        }
    }

    private void streamPreview(InputStream inputStream) {

        if (inputStream == null) throw new RuntimeException("Couldn't get InputStream");

        try {

            // The header is consumed before any packets, so the feeder starts at packet data.
            parseMetadata(inputStream);
            statusListener.onIndexChanged(0);

            DeviceUtils.mainHandler.post(this::notifyPreviewStart);

            while (!stopped) {

                try {
                    // Array index errors from one packet are dropped so the preview keeps running;
                    // an IOException ends the loop and reports -1.
                    streamFeeder.readAndParse(inputStream, 6250);
                } catch (ArrayIndexOutOfBoundsException ignored) {
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
            statusListener.onIndexChanged(-1);
        }

        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The end notice is posted to the main thread after both a normal stop and a read failure.
        DeviceUtils.mainHandler.post(this::notifyPreviewEnded);
    }

    /**
     * Reads up to 40 bytes, fewer if the stream ends. Only eight leading '#' bytes mark a header,
     * whose little-endian ints start at offset 8; bytes 24-27 of 80 07 00 00 give width 1920.
     * Without the marker the bytes are still consumed and the size is unchanged. A version other
     * than 10 is only logged.
     */
    public final void parseMetadata(InputStream is) throws IOException {
        byte[] buffer = new byte[40];

        // fill the whole 40-byte header, stopping at end of stream
        for (int i = 0; i < buffer.length; ) {
            int read = is.read(buffer, i, buffer.length - i);
            if (read < 0) break;
            i += read;
        }

        if ((buffer[0] == (byte) '#') && (buffer[1] == (byte) '#') && (buffer[2] == (byte) '#') && (buffer[3] == (byte) '#')
                && (buffer[4] == (byte) '#') && (buffer[5] == (byte) '#') && (buffer[6] == (byte) '#') && (buffer[7] == (byte) '#')) {
            int streamGroupID = DeviceUtils.readIntLittleEndian(buffer, 8);
            int streamFileID = DeviceUtils.readIntLittleEndian(buffer, 12);
            int version = DeviceUtils.readIntLittleEndian(buffer, 16);
            if (version != 10)
                LMLogger.getInstance(context).logMessage(logTag, "parseMetadataIfExists", "Stream Doesn't contain metadata:" + version, 2);
            int frameRate = DeviceUtils.readIntLittleEndian(buffer, 20);
            int width = DeviceUtils.readIntLittleEndian(buffer, 24);
            int height = DeviceUtils.readIntLittleEndian(buffer, 28);
            videoWidth = width;
            videoHeight = height;
            LMLogger.getInstance(context).logMessage(logTag, "parseMetadataIfExists", "Parsed stream metadata, Width:" + videoWidth + " Height:" + videoHeight, 2);
        }
    }

    private void notifyPreviewEnded() {
        if (callback != null)
            callback.onPreviewEnded();
    }

    /**
     * The encoder callbacks do nothing for the preview.
     */
    @Override
    public void onOutputFormatChanged(MediaFormat mediaFormat) {

    }

    @Override
    public void onOutputBufferAvailable(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo, NalUnit bufferSlot) {

    }

    /**
     * Static helpers let other callers run the private notify methods and handleRequest.
     */
    public static void invokeNotifyPreviewStart(LivePreviewController controller) {
        controller.notifyPreviewStart();
    }

    public static void invokeNotifyPreviewEnded(LivePreviewController controller) {
        controller.notifyPreviewEnded();
    }

    public static void invokeHandleRequest(LivePreviewController controller, Marker marker) {
        controller.handleRequest(marker);
    }
}
