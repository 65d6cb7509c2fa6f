/*
 * Loads the c++_shared, SNPE and symphony-cpu native libraries when the class is initialized,
 * ignoring link errors; symphony-cpu is skipped if SNPE fails to load.
 */
package dalladex.lib;

public abstract class NativeLoader {

    static {
        try {
            System.loadLibrary("c++_shared");
        } catch (UnsatisfiedLinkError e) {
            e.toString();
            e.toString();
        }
        try {
            System.loadLibrary("SNPE");
            System.loadLibrary("symphony-cpu");
        } catch (UnsatisfiedLinkError e) {
            e.toString();
            e.toString();
        }
    }

}
