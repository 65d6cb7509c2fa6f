/*
 * Builds per-version configuration keys, e.g. version "2.1" and key "mode" give
 * "configuration_2.1_mode".
 */
package dalladex.lib;

public class ConfigurationKeys {

    public static String buildConfigKey(String versionName, String configKey) {
        return "configuration_" + versionName + "_" + configKey;
    }

}
