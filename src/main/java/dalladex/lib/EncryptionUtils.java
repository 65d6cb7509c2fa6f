/*
 * Wraps native encrypt and decrypt calls from NativeLMLibFunc for files, Base64 strings and web
 * payloads. Each method sizes its output buffer before the native call and then checks the
 * returned count: the file and string helpers need an exact size match, while the two IV-based
 * ones accept any positive count and keep only that many bytes. Failures surface as IOException or
 * StreamException.
 */
package dalladex.lib;

import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptionUtils {
    public static void writeEncryptedFile(String content, File destinationFile) throws IOException {

        // Uses the platform default charset, as encrypt does by name.
        byte[] clearText = content.getBytes();
        // Native code sizes the cipher buffer from the clear length; any other returned count is
        // treated as failure.
        int encryptSize = NativeLMLibFunc.getEncryptFileSize(clearText.length);
        byte[] cipherText = new byte[encryptSize];
        int res = NativeLMLibFunc.performEncrypt(clearText, clearText.length,
                cipherText, encryptSize);
        if (res != encryptSize) {
            throw new IOException();
        }

        // Creates the file if absent; the stream then overwrites any earlier contents.
        destinationFile.createNewFile();
        FileOutputStream file = new FileOutputStream(destinationFile);
        file.write(cipherText);
        file.flush();
        file.close();
    }

    public static String encrypt(String message) throws StreamException {

        // Null gives an empty string instead of an exception, as in decrypt.
        if(message == null) {
            return "";
        }

        byte[] clearText = message.getBytes(Charset.defaultCharset());
        int encryptSize = NativeLMLibFunc.getEncryptFileSize(clearText.length);
        byte[] cipherText = new byte[encryptSize];
        int res = NativeLMLibFunc.performEncrypt(clearText, clearText.length, cipherText, encryptSize);
        if (res != encryptSize) {
            throw new StreamException("failed to encrypt data");
        }
        return Base64.encodeToString(cipherText, Base64.DEFAULT);
    }

    public static String decrypt(String message) throws StreamException {

        if(message == null) {
            return "";
        }

        // DEFAULT decoding matches the DEFAULT encoding in encrypt, which may insert line breaks.
        byte[] decoded = Base64.decode(message, Base64.DEFAULT);
        // The clear length is read from the cipher bytes, so the input must be exactly what
        // encrypt produced.
        int decryptedLength = NativeLMLibFunc.getDecryptFileSize(decoded);
        byte[] decrypted = new byte[decryptedLength];
        int res = NativeLMLibFunc.performDecrypt(decoded, decoded.length, decrypted, decryptedLength);
        if (res != decrypted.length) {
            throw new StreamException("failed to decrypt data");
        }
        return new String(decrypted, Charset.defaultCharset());
    }

    @Nullable
    public static String decryptWithIv(String tokenIv, String encryptedTokenB64) throws StreamException {
        // Unlike decrypt, null input throws here.
        if (tokenIv == null || encryptedTokenB64 == null) {
            throw new StreamException("iv or content is null");
        }
        byte[] iv = Base64.decode(tokenIv, Base64.DEFAULT);
        byte[] encryptedToken = Base64.decode(encryptedTokenB64, Base64.DEFAULT);
        // The output buffer is as long as the cipher text; only the first res bytes are used.
        byte[] decrypted = new byte[encryptedToken.length];

        int res = NativeLMLibFunc.performWebDecryptPushReceiver(encryptedToken,
                encryptedToken.length,
                decrypted,
                decrypted.length,
                iv);

        if (res <= 0) {
            throw new StreamException("failed to decrypt data");
        }

        // Decodes only the first res bytes, with the default charset.
        return new String(decrypted, 0, res);
    }

    @Nullable
    public static byte[] decryptWebPayload(String payload, boolean somethingBoolean) throws JSONException, StreamException {
        JSONObject jsonObject = new JSONObject(payload);
        // getString throws JSONException when iv or encrypted is missing.
        String iv = jsonObject.getString("iv");
        String content = jsonObject.getString("encrypted");
        byte[] ivDecoded = Base64.decode(iv, Base64.DEFAULT);
        byte[] encryptedContent = Base64.decode(content, Base64.DEFAULT);
        byte[] decrypted = new byte[encryptedContent.length];

        // The flag reaches native code as byte 1 or 0.
        int res = NativeLMLibFunc.performWebDecrypt(encryptedContent,
                encryptedContent.length,
                decrypted,
                decrypted.length,
                ivDecoded,
                (byte)(somethingBoolean ? 1 : 0));

        if (res <= 0) {
            throw new StreamException("failed to decrypt data");
        }
        // The returned array holds only the first res bytes.
        return Arrays.copyOf(decrypted, res);
    }
}
