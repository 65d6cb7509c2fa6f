package dalladex.lib;

import androidx.annotation.Keep;

import java.io.File;

/**
 * Listener to capture calibration related callbacks.
 */
@Keep
public interface CalibrationImageCaptureListener {

    /**
     * Invoked when a calibration image file has been captured by the camera.
     *
     * @param imageFile is the captured calibration image file.
     */
    void onCapture(File imageFile);

    /**
     * Capture of the calibration image file failed.
     *
     * @param reason that describes the failure.
     */
    void onFailure(String reason);
}
