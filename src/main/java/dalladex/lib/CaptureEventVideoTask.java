/*
 * Bundles a camera controller, an event time and a capture request so the event-video work can be
 * queued as a Runnable. run picks one of two static BaseCamera handlers from the stored type and
 * passes the three values through unchanged.
 */
package dalladex.lib;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

// Runs an event video capture or generation for the camera
public final class CaptureEventVideoTask implements Runnable {
    public final @TaskType
    int type;
    public final BaseCamera controller;
    public final long eventTime;
    public final CaptureEventVideoRequest captureRequest;

    public CaptureEventVideoTask(@NonNull BaseCamera controller, long eventTime,
                                 @NonNull CaptureEventVideoRequest request,
                                 @TaskType int type) {
        this.type = type;
        this.controller = controller;
        this.eventTime = eventTime;
        this.captureRequest = request;
    }

    @Override
    public final void run() {
        switch (type) {
            case TaskType.CAPTURE_EVENT_VIDEO:
                BaseCamera.handleEventVideoCapture(controller, eventTime, captureRequest);
                break;
            case TaskType.GENERATE_EVENT_VIDEO:
            // Any type other than CAPTURE_EVENT_VIDEO, including an int outside the declared pair,
            // falls through to generation.
            default:
                BaseCamera.handleGenerateEventVideo(controller, eventTime, captureRequest);
        }
    }

    /**
     * IntDef only lets lint flag ints other than 0 or 1 at call sites; nothing checks the value at
     * run time.
     */
    @IntDef({
            TaskType.CAPTURE_EVENT_VIDEO,
            TaskType.GENERATE_EVENT_VIDEO
    })
    @interface TaskType {
        int CAPTURE_EVENT_VIDEO = 0;
        int GENERATE_EVENT_VIDEO = 1;
    }
}
