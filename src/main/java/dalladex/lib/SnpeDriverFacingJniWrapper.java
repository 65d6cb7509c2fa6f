package dalladex.lib;

class SnpeDriverFacingJniWrapper {

    public SnpeDriverFacingJniWrapper() {
    }

    /**
     * Logs a message; null messages are ignored.
     * @param snpeLogLevel The log level, not used
     * @param msg The message to log
     */
    @SuppressWarnings("unused")
    public static void log(int snpeLogLevel, String msg) {
        if(msg == null) {
            return;
        }
        // Every message goes to debug level whatever snpeLogLevel says.
        LMLogger.logWarning("SnpeDriverFacingJniWrap", "log", msg);
    }
}
