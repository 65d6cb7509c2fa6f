/*
 * Throwable that carries an info string, kept as its message and in a private field; @Keep
 * preserves the class when code shrinking runs.
 */
package dalladex.lib;

import androidx.annotation.Keep;

@Keep
public class nativeException extends Throwable{

    private String exceptionInfo = "null";
    public nativeException(String exceptionInfo) {
        super(exceptionInfo);
        this.exceptionInfo = exceptionInfo;
    }
}
