/*
 * Callback that receives an InputStream once it is ready for reading.
 */
package dalladex.lib;

import java.io.InputStream;

public interface StreamCallback {
    void onStreamReady(InputStream stream);
}
