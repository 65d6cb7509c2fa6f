package dalladex.lib;

class CpuDriverFacingJniWrapper {

    public CpuDriverFacingJniWrapper() {
    }

    // This is called from JNI with logs from CPU.
    public static void log(int statusCode, String msg) {
        // statusCode is not used. Every non-null message is logged as a warning.
        if (msg == null)
            return;
        LMLogger.logWarning("CpuJniWrapper", "log", msg);
    }
}
