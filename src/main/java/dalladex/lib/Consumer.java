/*
 * Callback that takes one value, which may be null, and returns nothing.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public interface Consumer<T> {
    void accept(@Nullable T data);
}
