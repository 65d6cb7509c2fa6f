/*
 * Stand-in for the SDK's native libraries LMLibEncDec and LMLibJni, which cannot be had here. The
 * host (Robolectric, see src/test/resources/robolectric.properties) puts it in place of the native
 * methods of dalladex.lib.NativeLMLibFunc. Local storage "encryption" is a plain length-prefixed
 * copy, so values stored by the SDK read back; it protects nothing.
 */
package nativestubs;

import dalladex.lib.NativeLMLibFunc;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLMLibFunc.class)
public class ShadowNativeLMLibFunc {
    private static final int HEADER = 4;

    @Implementation
    protected static int getEncryptFileSize(int size) {
        return size + HEADER;
    }

    @Implementation
    protected static int performEncrypt(byte[] input, int inputLength, byte[] output, int outputLength) {
        if (outputLength < inputLength + HEADER) return -1;
        ByteBuffer.wrap(output).putInt(inputLength).put(input, 0, inputLength);
        return inputLength + HEADER;
    }

    @Implementation
    protected static int getDecryptFileSize(byte[] encryptedInput) {
        return encryptedInput.length < HEADER ? 0 : ByteBuffer.wrap(encryptedInput).getInt();
    }

    @Implementation
    protected static int performDecrypt(byte[] input, int inputLength, byte[] output, int outputLength) {
        int size = getDecryptFileSize(input);
        if (size > outputLength || size > inputLength - HEADER) return -1;
        System.arraycopy(input, HEADER, output, 0, size);
        return size;
    }
}
