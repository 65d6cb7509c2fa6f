package dalladex.lib;

/**
 * This class is to wrap jni code calls into Java
 */

class SnpeAdasJniWrapper extends NativeLoader {

    static {
        // A missing native library is tolerated; the error is ignored
        try {
            // Each library loads in its own try block, so a failure to load the first library does
            // not stop the second.
            System.loadLibrary("LMLibFineModeADASEnginesJni");
        } catch (UnsatisfiedLinkError e) {
            e.toString();
            e.toString();
        }
        try {
            System.loadLibrary("LMLibSNPEADASEnginesJni");
        } catch (UnsatisfiedLinkError e) {
            e.toString();
            e.toString();
        }
    }

    public SnpeAdasJniWrapper() {
    }

    /**
     * Null messages are dropped. snpeLogLevel is ignored, and everything is logged at debug level.
     */
    public static void log(int snpeLogLevel, String message) {
        if (message == null) {
            return;
        }
        LMLogger.logWarning("SnpeAdasJniWrapper", "log", message);
    }
}
