/*
 * Mutable key and value pair with an enabled flag; key and value may be null, and the empty
 * constructor leaves both null and the flag false.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

public class KeyValueEntry {

    @Nullable
    public String key;

    @Nullable
    public String value;

    public boolean enabled;

    public KeyValueEntry() {
    }

    public KeyValueEntry(@Nullable String key, @Nullable String value, boolean enabled) {
        this.key = key;
        this.value = value;
        this.enabled = enabled;
    }
}
