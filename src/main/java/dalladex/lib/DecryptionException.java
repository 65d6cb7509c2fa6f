package dalladex.lib;

import java.io.IOException;

/**
 * Thrown by CipherUtil when a SmartCam message body cannot be encrypted or decrypted.
 */
public class DecryptionException extends IOException {
    public DecryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
