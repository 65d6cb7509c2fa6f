/*
 * IOException subtype that carries only a message string.
 */
package dalladex.lib;

import java.io.IOException;

public class StreamException extends IOException {
    public StreamException(String error) {
        super(error);
    }
}
