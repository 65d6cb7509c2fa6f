/*
 * Callback whose single method reports only whether a request succeeded.
 */
package dalladex.lib;

import androidx.annotation.Keep;

@Keep
public interface RequestToSmartCamCallback {

    void onFinished(boolean success);
}
