/*
 * Only the String constructor has an effect: it passes its message to CrashHandler.reportError.
 */
package dalladex.lib;

import androidx.annotation.Keep;

@Keep
public class exceptionJNI {

  public exceptionJNI(String message) {
    CrashHandler.reportError(message);
  }

  public exceptionJNI() {
  }

  public exceptionJNI(int code) {
  }
}
