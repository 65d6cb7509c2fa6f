/*
 * Reads the config string stored in preferences under a key built from the prefix and config name.
 * It returns null when that string is missing or empty, and otherwise parses it into an LMConfig.
 */
package dalladex.lib;

import android.content.Context;

public class ConfigLoader {
    public static LMConfig loadConfig(Context context, String prefix, String configName) {
        String key = PrefsStore.buildKey(prefix, configName);
        String content = PrefsStore.getStringOrDefault(context, key, "");
        if (DeviceUtils.isNullOrEmpty(content)) {
            return null;
        }
        return LMConfig.parse(content);
    }
}
