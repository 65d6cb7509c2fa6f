/*
 * Holds a firmware version and file name. version is private with a getter and no setter, while
 * fileName is a public field callers can overwrite.
 */
package dalladex.lib;

import androidx.annotation.Keep;

@Keep
public class SmartCamFirmwareInfo {
    private String version;
    public String fileName;

    public SmartCamFirmwareInfo(String version, String fileName) {
        this.version = version;
        this.fileName = fileName;
    }

    public String getVersion() {
        return version;
    }
}
