/*
 * Wraps one of two SmartCameraImpl video calls as a Runnable so it can be posted and run later;
 * the constructor keeps every argument, and run picks the call by kind.
 */
package dalladex.lib;

public final class CaptureEventVideoTask2 implements Runnable {
    public final int kind;
    public final SmartCameraImpl smartCamera;
    public final long timestamp;
    public final CaptureEventVideoRequest request;
    public final RequestToSmartCamCallback callback;

    public CaptureEventVideoTask2(SmartCameraImpl smartCamera, long timestamp, CaptureEventVideoRequest request, RequestToSmartCamCallback requestToSmartCamCallback, int kind) {
        this.kind = kind;
        this.smartCamera = smartCamera;
        this.timestamp = timestamp;
        this.request = request;
        this.callback = requestToSmartCamCallback;
    }

    @Override
    public final void run() {
        // Kind 0 captures the event video with the callback; every other kind, negative ones
        // included, calls postGenerateVideo with the same three arguments.
        switch (this.kind) {
            case 0:
                this.smartCamera.captureVideoWithCallback(this.timestamp, this.request, this.callback);
                return;
            default:
                this.smartCamera.postGenerateVideo(this.timestamp, this.request, this.callback);
                return;
        }
    }
}
