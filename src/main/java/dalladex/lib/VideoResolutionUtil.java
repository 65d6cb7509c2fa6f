/*
 * Maps resolution codes 0 to 3 to pixel sizes, parses size strings back to codes, and derives
 * layout keys, frame rates and whether video generation may run. Unknown codes and strings fall
 * back to code 1, 640x360, in both directions. getScaledDimensions builds on
 * getResolutionDimensions, and it doubles the width for side-by-side output.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

public class VideoResolutionUtil {
    
    /**
     * Returns a new Dimensions on each call; code 2 gives 1280 by 720, and an unknown code such as
     * 7 gives 640 by 360.
     */
    public static Dimensions getResolutionSize(@LMConstants.Resolution int resolution) {
        Dimensions size;
        if(resolution == 0) {
            size = new Dimensions(320, 180);
        } else if(resolution == 1) {
            size = new Dimensions(640, 360);
        } else if(resolution == 2) {
            size = new Dimensions(1280, 720);
        } else if(resolution == 3) {
            size = new Dimensions(1920, 1080);
        } else {
            size = new Dimensions(640, 360);
        }

        return size;
    }

    /**
     * Uses the same table as getResolutionSize but returns a new width and height array each call,
     * which getScaledDimensions relies on when it changes the result in place.
     */
    public static int[] getResolutionDimensions(@LMConstants.Resolution int resolution) {
        int[] dimensions;
        if(resolution == 0) {
            dimensions = new int[]{320, 180};
        } else if(resolution == 1) {
            dimensions = new int[]{640, 360};
        } else if(resolution == 2) {
            dimensions = new int[]{1280, 720};
        } else if(resolution == 3) {
            dimensions = new int[]{1920, 1080};
        } else {
            dimensions = new int[]{640, 360};
        }

        return dimensions;
    }

    public static int[] getScaledDimensions(@LMConstants.Resolution int resolution, String layout) {
        int[] dimensions = getResolutionDimensions(resolution);
        // Side-by-side layouts are twice as wide
        if(layout.equals("sideBySide")) {
            // Only the width doubles, so code 2 becomes 2560 by 720. A null layout throws
            // NullPointerException at the equals call above.
            dimensions[0] *= 2;
        }

        return dimensions;
    }

    @LMConstants.Resolution
    public static int parseResolution(String value) {
        int resolution;
        // A null or unrecognized string, including one that differs only in case such as 1280X720,
        // yields 1, the same default the size methods use.
        if(value != null) {
            if(value.equals("1280x720")) {
                resolution = 2;
                return resolution;
            }

            if(value.equals("640x360")) {
                resolution = 1;
                return resolution;
            }

            if(value.equals("320x180")) {
                resolution = 0;
                return resolution;
            }

            if(value.equals("1920x1080")) {
                resolution = 3;
                return resolution;
            }
        }

        resolution = 1;
        return resolution;
    }

    public static boolean isVideoGenEnabled(Context context) {
        // Video generation can only be blocked while a trip id is held; it then needs
        // media_codec_capable true and DISABLE_VIDEO_GEN_DURING_TRIP false. With no trip id it is
        // always enabled.
        boolean hasTripId = ConfigSingleton.getInstance().hasTripId();
        boolean enabled = true;
        if(hasTripId) {
            boolean disabledDuringTrip = PrefsStore.getBooleanPref(context, "DISABLE_VIDEO_GEN_DURING_TRIP");
            if(!PrefsStore.getBooleanPref(context, "media_codec_capable") || disabledDuringTrip) {
                enabled = false;
            }
        }

        return enabled;
    }

    @Nullable
    public static String getLayoutKey(@Nullable String layout, @Nullable String majorCamera) {
        if(layout == null) {
            return null;
        }

        // separate gives null. pictureInPicture with major camera back gives PIP_BACK_MAJOR, or
        // null with no camera. Any other layout becomes its upper-case form plus _FACING, so front
        // gives FRONT_FACING.
        switch(layout) {
            case "separate":
                return null;
            case "pictureInPicture":
                if(majorCamera == null) {
                    return null;
                }
                return "PIP_" + majorCamera.toUpperCase() + "_MAJOR";
            case "sideBySide":
                return "SIDE_BY_SIDE";
            default:
                return layout.toUpperCase() + "_FACING";
        }
    }

    public static int getFrameRate(@Trip.DVRFrameRate int frameRate) {
        // Code 2 gives 30 fps and 1 gives 15; 0 and every other value give 10.
        if(frameRate == 2) {
            return 30;
        }
        if(frameRate == 1) {
            return 15;
        }

        return 10;
    }

}
