/*
 * Stand-in for the car recorder's camera shared memory, a device reached through a native library
 * that cannot be had here. It holds one frame area per camera, with a header whose first byte flags
 * a new frame; nothing writes frames into it here, so a reader sees no new frame.
 */
package com.vellatro.camera.carrecorder;

import java.io.IOException;

public class CameraMemoryFile {
    private final byte[] memory;
    private boolean enabled;

    public CameraMemoryFile(int cameraId, int width, int height, int scale, boolean isPreview) throws IOException {
        if (width <= 0 || height <= 0) throw new IOException("no shared memory for camera " + cameraId);
        memory = new byte[4 + width * height * 3 / 2];
    }

    /** Copies count bytes from the shared memory at srcOffset into buffer at destOffset. */
    public int native_read(byte[] buffer, int srcOffset, int destOffset, int count, int cameraId, boolean isPreview) throws IOException {
        int n = Math.max(0, Math.min(count, Math.min(memory.length - srcOffset, buffer.length - destOffset)));
        System.arraycopy(memory, srcOffset, buffer, destOffset, n);
        return n;
    }

    public void native_shareBufferEnable(int cameraId, boolean preview, boolean record) {
        enabled = preview || record;
    }
}
