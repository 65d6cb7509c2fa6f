/*
 * Holds URIs for road and driver video, their companion files and route files for a camera fed
 * from files. Frame sizes and stream layout are derived from the two resolution strings. Every
 * query compares those strings exactly against three known values, so an unrecognised string falls
 * into the default branch of each method.
 */
package dalladex.lib;

import android.net.Uri;

import androidx.annotation.Keep;

import java.util.List;

/**
 * File camera params
 */
@Keep
public class FileCameraParams {
    private static final String resolutionSideBySide720p = "2560x720";
    private static final String resolution720p = "1280x720";
    private static final String resolution1080p = "1920x1080";
    public boolean isSeparate;
    public Uri videoFileUri;
    public Uri insFileUri;
    public Uri driverVideoFileUri;
    public Uri driverInsFileUri;
    public Uri accxFileUri;
    public String videoResolution;
    public String driverVideoResolution;
    public List<Uri> routeFilesUri;
    private boolean loopBackAfterEnd;
    private float speedOverrideValue;

    public boolean encodeSeparately() {
        return isSeparate;
    }

    /**
     * Only "1920x1080" yields 1080; any other string, including "2560x720", yields 720.
     * driverVideoResolution must be non-null because equals is called on it.
     */
    public int getDriverFrameHeight() {
        if (driverVideoResolution.equals(resolution1080p)) {
            return 1080;
        } else {
            return 720;
        }
    }

    public int getDriverFrameWidth() {
        if (driverVideoResolution.equals(resolution1080p)) {
            return 1920;
        } else {
            return 1280;
        }
    }

    public int getRoadFrameHeight() {
        if (videoResolution.equals(resolution1080p)) {
            return 1080;
        } else {
            return 720;
        }
    }

    /**
     * Three cases: "1920x1080" gives 1920, "1280x720" gives 1280, and "2560x720" or any other
     * string gives 2560.
     */
    public int getRoadFrameWidth() {
        if (videoResolution.equals(resolution1080p)) {
            return 1920;
        } else if (videoResolution.equals(resolution720p)) {
            return 1280;
        } else {
            return 2560;
        }
    }

    public float getSpeedOverrideValue() {
        return speedOverrideValue;
    }

    /**
     * True when streams are encoded separately, or otherwise when the road resolution is exactly
     * "2560x720".
     */
    public boolean isDualStream() {
        if (isSeparate) {
            return true;
        } else {
            return videoResolution.equals(resolutionSideBySide720p);
        }
    }

    /**
     * @return whether the road video is 2560x720
     */
    public boolean isSideBySideStream() {
        return videoResolution.equals(resolutionSideBySide720p);
    }

    public boolean isPrimary1080p() {
        return videoResolution.equals(resolution1080p);
    }

    /**
     * Uses the same test as isPrimary1080p, so the two always agree.
     */
    public boolean shouldEncode1080p() {
        return videoResolution.equals(resolution1080p);
    }

    public boolean shouldLoopBack() {
        return loopBackAfterEnd;
    }

    public static class UriProvider {
        public static Uri getVideoFileUri() {
            throw null;
        }
    }

    private FileCameraParams(UriProvider builder) {
        // Construction is unsupported: this always ends in a NullPointerException.
        UriProvider.getVideoFileUri();
        throw null;
    }
}
