/*
 * Polls a per-camera shared memory file for new YUV420 frames on its own handler thread and tells
 * a callback each time it copies one out. The constructor sizes the frame arrays and opens the
 * CameraMemoryFile. readShareBuffer starts a read loop that posts itself again every frame
 * interval while isLooper stays true. closeShareBuffer stops that loop and quits the thread's
 * looper. Frames alternate between the data and checksum arrays of a PacketBuffer, chosen by its
 * offset field.
 */
package com.vellatro.camera.carrecorder;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Keep;

import packets.PacketBuffer;

import java.io.IOException;

@Keep
public class RawPreview {

    private String TAG = "RawPreview";

    private static final int MSG_READ_BUFFER = 0;
    private static final int MSD_CLOSE_BUFFER = 1;

    /**
     * Passed to native_read as the position argument for frame bytes, while the header read passes
     * 0 there.
     */
    private final int FRAME_HEADER = 4;
    public static final boolean VERBOSE = false;
    private CallBack mCallBack;
    /**
     * Volatile because the public start and close methods can set it from another thread while the
     * handler thread reads it to decide whether to post the next read.
     */
    private volatile boolean isLooper = false;
    private ShareBufferHandler mShareBufferHandler;
    private CameraMemoryFile mMemoryFile;

    /**
     * Holds the two-entry header plus the two frame arrays; offset picks the array that the next
     * frame fills.
     */
    private PacketBuffer mBufferBean;

    private Context mContext;
    private boolean mIsPreview = true;

    private int IMAGE_WIDTH = 1280;
    private int IMAGE_HEIGHT = 720;
    private int BUFFER_SIZE;

    private int mCameraId;
    private boolean isSetShareMemory = false;
    private int mSdkFramerate = 15;
    /**
     * With the default 15 fps, 1/15 s is about 66.67 ms, and the int cast truncates it to 66.
     */
    private int frameIntervalInMillis = (int)((1.0f/mSdkFramerate) * 1000);
    private int mSdkBitrate = -1;

    public RawPreview(Context context, int cameraId, int width, int height, int scale, boolean isPreview, int sdkframerate) {
        TAG = "RawPreview" + cameraId;
        mContext = context;
        mCameraId = cameraId;
        mIsPreview = isPreview;
        mSdkFramerate = sdkframerate;
        frameIntervalInMillis = (int)((1.0f/mSdkFramerate) * 1000);

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mShareBufferHandler = new ShareBufferHandler(handlerThread.getLooper());

       if(scale == 1) {
           IMAGE_WIDTH = width;
           IMAGE_HEIGHT = height;
        } else {
           // With scale 2, a 1280x720 request becomes 640x360, so BUFFER_SIZE is 640*360*3/2 =
           // 345600; integer division truncates odd sizes.
           IMAGE_WIDTH = width/scale;
           IMAGE_HEIGHT = height/scale;
        }
        // YUV420 frame size
        BUFFER_SIZE = IMAGE_WIDTH * IMAGE_HEIGHT * 3 / 2;
        mBufferBean = new PacketBuffer();
        if(BUFFER_SIZE > 0) {
            mBufferBean.data = new byte[BUFFER_SIZE];
            mBufferBean.checksum = new byte[BUFFER_SIZE];
        }

        // If opening fails, isSetShareMemory stays false, so readShareBuffer never posts a read,
        // and mMemoryFile stays null, so the read and enable calls do nothing.
        try {
            mMemoryFile = new CameraMemoryFile(mCameraId, IMAGE_WIDTH, IMAGE_HEIGHT, scale, mIsPreview);
            isSetShareMemory = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the looper of the thread made in the constructor or in readShareBuffer, so the
     * messages it gets are handled one at a time on that thread.
     */
    public class ShareBufferHandler extends Handler {

        public ShareBufferHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_READ_BUFFER:
                    readShareBufferMsg();
                    break;
                case MSD_CLOSE_BUFFER:
                    closeShareBuffer();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the two header entries first and copies a frame only when entry 0 is non-zero and
     * entry 1 matches this camera. Whether or not a frame arrived, it posts the next read while
     * isLooper is true.
     */
    private void readShareBufferMsg() {

        try {
            if(mMemoryFile != null) {
                mMemoryFile.native_read(mBufferBean.header, 0, 0, 2, mCameraId, mIsPreview);
                // header[0] flags a new frame, header[1] holds the camera id it belongs to
                if (mBufferBean.header[0] != 0 && mBufferBean.header[1] == mCameraId) {
                    // Offset 0 fills data and offset 1 fills checksum; for example, the first
                    // frame goes to data, the second to checksum and the third back to data.
                    if (mBufferBean.offset == 0) {
                        mMemoryFile.native_read(mBufferBean.data, FRAME_HEADER, 0,
                                mBufferBean.data.length, mCameraId, mIsPreview);
                    } else {
                        mMemoryFile.native_read(mBufferBean.checksum, FRAME_HEADER, 0,
                                mBufferBean.checksum.length, mCameraId, mIsPreview);
                    }
                    // Clears only the local copy of the flag; the next poll reads the header again
                    // from shared memory.
                    mBufferBean.header[0] = 0;
                    // Offset advances only when a callback is set, so with no callback every frame
                    // lands in data.
                    if(mCallBack != null) {
                        if(mBufferBean.offset == 0) {
                            mCallBack.onFrameReady();
                        } else {
                            mCallBack.onFrameReady();
                        }
                        // Alternate between the two frame buffers
                        mBufferBean.offset = (++mBufferBean.offset) % 2;
                    }
                }

                if (isLooper) {
                    // Clearing pending reads before posting keeps one read queued at a time, so
                    // the read posted by readShareBuffer and this repost do not stack up.
                    mShareBufferHandler.removeMessages(0);
                    if(mCameraId == 0) {
                        mShareBufferHandler.sendEmptyMessageDelayed(0, frameIntervalInMillis);
                    } else {
                        mShareBufferHandler.sendEmptyMessageDelayed(0, frameIntervalInMillis);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing isLooper first stops a read that is running from posting another; quitSafely drops
     * delayed messages, and a quit looper cannot restart.
     */
    public void closeShareBuffer() {
        isLooper = false;
        mShareBufferHandler.removeMessages(0);
        mShareBufferHandler.removeCallbacksAndMessages(null);
        mShareBufferHandler.getLooper().quitSafely();
        mCallBack = null;
    }

    public void readShareBuffer() {
        isLooper = true;
        if(mShareBufferHandler != null && isSetShareMemory) {
            mShareBufferHandler.removeMessages(0);
            // Posting fails once the looper has quit, for example after closeShareBuffer, so a new
            // handler thread is built and the first read, 100 ms later, goes to it instead.
            if (!mShareBufferHandler.sendEmptyMessageDelayed(0, 100)) {
                HandlerThread handlerThread = new HandlerThread(TAG);
                handlerThread.start();
                mShareBufferHandler = new ShareBufferHandler(handlerThread.getLooper());
                mShareBufferHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    }

    /**
     * Passes both flags unchanged to the native layer with this camera id, and does nothing if the
     * memory file failed to open.
     */
    public void setShareBufferEnable(boolean flag1, boolean flag2) {
        if(mMemoryFile != null) {
            mMemoryFile.native_shareBufferEnable(mCameraId, flag1, flag2);
        }
    }

    public CallBack getCallBack() {
        return mCallBack;
    }

    public int getSdkBitrate() {
        return mSdkBitrate;
    }

    public int getSdkFramerate() {
        return mSdkFramerate;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public void setSdkBitrate(int bitrate) {
        mSdkBitrate = bitrate;
    }

    /**
     * Values outside 1 to 30 are ignored; for example, 30 gives an interval of 33 ms. The read
     * already queued keeps its old delay, so the change applies from the next post.
     */
    public void setSdkFramerate(int framerate) {
        if(framerate > 0 && framerate <= 30) {
            mSdkFramerate = framerate;
            frameIntervalInMillis = (int)((1.0f/mSdkFramerate) * 1000);
        }
    }

    /**
     * Called on the handler thread after each copied frame, with no arguments.
     */
    public interface CallBack {
        void onFrameReady();
    }
}
