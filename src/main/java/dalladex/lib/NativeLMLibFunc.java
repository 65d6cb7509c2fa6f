/*
 * A static bridge to native code that converts YUV frames to ARGB8888 and encrypts and decrypts
 * byte buffers. Both libraries load once, when the class is first initialised. Each method is a
 * native call whose int result comes from that native code.
 */
package dalladex.lib;

public class NativeLMLibFunc {

    static {
        // A load failure is caught, so class initialisation still completes. Calling a method
        // whose library did not load then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("LMLibJni");
        } catch (UnsatisfiedLinkError e) {
            e.toString();
            e.toString();
        }
        try {
            System.loadLibrary("LMLibEncDec");
        } catch (UnsatisfiedLinkError e) {
            e.toString();
        }
    }

    public static native int convertYUVToARGB8888(byte[] input, byte[] output,
                                                  int width, int height,
                                                  int pitch, int imageFormat);

    public static native int performWebDecrypt(byte[] input, int inLength, byte[] output,
                                               int length, byte[] secretKey, byte version);

    public static native int performWebDecryptPushReceiver(byte[] input, int inLength, byte[] output,
                                                           int length, byte[] secretKey);

    public static native int performDecrypt(byte[] input, int inputLength, byte[] output,
                                            int outputLength);

    public static native int performEncrypt(byte[] input, int inputLength, byte[] output,
                                            int outputLength);

    public static native int getDecryptFileSize(byte[] encryptedInput);

    public static native int getEncryptFileSize(int size);
}
