/*
 * Decodes an H.264 stream with MediaCodec on a thread that the constructor starts. run calls
 * decodeLoop, which configures the codec and then keeps filling input buffers from frameSource and
 * draining output through handleOutputBuffer. Output is rendered to the surface when a SurfaceView
 * was given. Otherwise decoded key frames reach outputSink, matched to their NalUnit through
 * pendingFrames by presentation time. Any exception in the loop restarts the codec after one
 * second, and stop clears running and interrupts the thread, which then releases the codec.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.LongSparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public class WifiStreamDecoder implements Runnable, SurfaceHolder.Callback {

  public @Nullable
  MediaCodec codec = null;
  public ByteBuffer[] inputBuffers = null;
  public ByteBuffer[] outputBuffers = null;


  public Context context;
  public final int width;
  public final int height;
  public SensorPacketBuffer frameSource;
  public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
  public boolean firstInput = true;
  /**
   * Volatile so a stop() call from another thread is seen by the decoder loop.
   */
  public volatile boolean running = true;
  public @Nullable
  SurfaceHolder surfaceHolder;
  public EncoderCallback outputSink;
  /**
   * Presentation times are made relative to this value, taken from the first packet.
   */
  public long baseTimestamp;
  public boolean needBaseTimestamp = true;
  public final Thread decoderThread;
  public @Nullable EventSink errorListener;
  // key frames queued for decoding, keyed by presentation time;
  // cleared when it grows too large
  public LongSparseArray<NalUnit> pendingFrames;

  /**
   * The thread starts at the end of the constructor, after every field it reads has been assigned.
   */
  public WifiStreamDecoder(Context context, int width, int height,
                    SensorPacketBuffer sensorPacketBuffer, EncoderCallback outputSink,
                    @Nullable SurfaceView surfaceView, @Nullable EventSink errorListener) {
    this.context = context;
    this.width = width;
    this.height = height;
    this.frameSource = sensorPacketBuffer;
    this.outputSink = outputSink;
    this.errorListener = errorListener;
    if (surfaceView != null) {
      surfaceHolder = surfaceView.getHolder();
      surfaceHolder.addCallback(this);
    }
    pendingFrames = new LongSparseArray<>();
    // start the thread..
    decoderThread = NamedThreadFactory.getInstance().newNamedThread(this, "WifiStreamDecoder");
    decoderThread.start();
  }

  public final void startDecoder() {
    try {
      firstInput = true;
      codec = MediaCodec.createDecoderByType("video/avc");
      Thread.sleep(1000);
      MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
      if (surfaceHolder != null) {
        codec.configure(format, surfaceHolder.getSurface(), null, 0);
      } else {
        codec.configure(format, null, null, 0);
      }
      codec.start();
      inputBuffers = codec.getInputBuffers();
      outputBuffers = codec.getOutputBuffers();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
      releaseDecoder();
      codec = null;
      if (errorListener != null) {
        errorListener.onError("DecoderCreationFailed", e);
      }
      try {
        stop(false);
      } catch (InterruptedException e1) {
        e1.printStackTrace();
      }
    }
  }

  /**
   * Each teardown step has its own try, so a failed flush or stop still reaches release.
   */
  public final void releaseDecoder() {
    if (codec != null) {
      try {
        codec.flush();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      try {
        codec.stop();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      try {
        codec.reset();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      try {
        codec.release();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    inputBuffers = null;
    outputBuffers = null;
  }

  public final void decodeLoop() throws InterruptedException {
    startDecoder();
    while (running) {
      try {
        NalUnit nalUnit = null;
        // Waits up to 20000 µs (20 ms) for a free input buffer.
        int inputBufferIndex = codec.dequeueInputBuffer(20000);
        if (inputBufferIndex >= 0) {
          ByteBuffer buffer = null;
          try {
            buffer = codec.getInputBuffer(inputBufferIndex);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          if (buffer == null) {
            restartDecoder(1000);
            continue;
          }
          buffer.clear();
          // firstInput is true only for the first packet after each startDecoder.
          nalUnit = frameSource.writeNextPacket(buffer, firstInput);

          if (needBaseTimestamp) {
            baseTimestamp = nalUnit.timestampUs;
            needBaseTimestamp = false;
          }

          long timestamp = nalUnit.timestampUs;
          // A packet earlier than the base becomes the new base. Example: base 5000 and packet
          // 4000 give base 4000 and time 0, then a packet at 4500 gets 500.
          if (timestamp - baseTimestamp < 0) {
            baseTimestamp = timestamp;
            timestamp = 0;
          } else {
            timestamp = timestamp - baseTimestamp;
          }

          // nalUnit.flagBits is passed as the byte count. Only key frames carry their relative
          // time, and they are recorded under it so the output can be matched later.
          codec.queueInputBuffer(inputBufferIndex, 0, nalUnit.flagBits, nalUnit.type.isKeyFrame() ? timestamp : 0, nalUnit.type.getFrameKind());
          firstInput = false;
          if (nalUnit.type.isKeyFrame()) {
            pendingFrames.append(timestamp, nalUnit);
          }
        }

        int outputBufferIndex;
        // Output is drained only after input was queued, with 1 ms waits, until the codec reports
        // INFO_TRY_AGAIN_LATER.
        if (nalUnit != null) {
          outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 1000);
          while (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
            handleOutputBuffer(outputBufferIndex);
            outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 1000);
          }
        }

        // remove frames after sufficient length..
        if (pendingFrames.size() > 30) {
          pendingFrames.clear();
        }

      } catch (InterruptedException ex) {
        ex.printStackTrace();
        break;
      } catch (Exception ex) {
        ex.printStackTrace();
        restartDecoder(1000);
      }
    }
    releaseDecoder();
  }

  @Override
  public void run() {
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
    try {
      decodeLoop();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    if (surfaceHolder != null) {
      surfaceHolder.removeCallback(this);
    }
    surfaceHolder = null;
  }

  /**
   * Reports an event, releases the codec, sleeps delay ms (interruptible), then configures a fresh
   * codec.
   */
  public final void restartDecoder(int delay) throws InterruptedException {
    if (errorListener != null) {
      Event.EventBuilder builder = new Event.EventBuilder(context, "restarting decoder");
      builder.put("timestamp", DeviceUtils.getWallClockMillis());
      errorListener.createEvent(builder);
    }
    releaseDecoder();
    if (delay > 0) {
      Thread.sleep(delay);
    }
    startDecoder();
  }

  public final void handleOutputBuffer(int outputBufferIndex) throws InterruptedException {
    switch (outputBufferIndex) {
      // Refreshes the cached buffer arrays after the codec replaced them.
      case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();
        break;
      case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
        MediaFormat format = codec.getOutputFormat();
        outputSink.onOutputFormatChanged(format);
        break;
      case MediaCodec.INFO_TRY_AGAIN_LATER:
        break;
      default:
        if (outputBufferIndex < 0) {
          return;
        }
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
          // the stream is closing so we don't care
          return;
        }

        // Empty buffers are handed back without rendering.
        if (bufferInfo.size == 0) {
          try {
            codec.releaseOutputBuffer(outputBufferIndex, false);
          } catch (Exception ex) {
            ex.printStackTrace();
            restartDecoder(1000);
          }
          return;
        }

        if (surfaceHolder != null) {
          // true makes the codec render this buffer to the surface.
          codec.releaseOutputBuffer(outputBufferIndex, true);
        } else {
          ByteBuffer buffer = null;
          try {
            buffer = codec.getOutputBuffer(outputBufferIndex);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          if (buffer == null) {
            restartDecoder(1000);
          } else {
            // Narrows the buffer to the valid bytes that bufferInfo describes.
            buffer.position(bufferInfo.offset);
            buffer.limit(bufferInfo.offset + bufferInfo.size);
            // Only output whose time matches a recorded key frame reaches the sink, and the entry
            // is removed.
            int foundIndex = pendingFrames.indexOfKey(bufferInfo.presentationTimeUs);
            if (foundIndex >= 0) {
              NalUnit thisFrame = pendingFrames.valueAt(foundIndex);
              pendingFrames.removeAt(foundIndex);
              outputSink.onOutputBufferAvailable(buffer, bufferInfo, thisFrame);
            }
            codec.releaseOutputBuffer(outputBufferIndex, false);
          }
        }
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {

  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
  }

  /**
   * With wait true it interrupts and joins in one-second steps until the thread ends, so calling
   * it from the decoder thread itself never returns.
   */
  public void stop(boolean wait) throws InterruptedException {
    running = false;
    if (decoderThread != null) {
      decoderThread.interrupt();
      if (wait) {
        while (decoderThread.isAlive()) {
          decoderThread.interrupt();
          decoderThread.join(1000);
        }
      }
    }
  }
}
