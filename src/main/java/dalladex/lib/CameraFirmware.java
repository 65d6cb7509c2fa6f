package dalladex.lib;

/**
 * Describes the firmware update information.
 */
class CameraFirmware {

    /**
     * @return The software version to which the upgrade is available.
     */
    public String getSwVersion() {
        return null;
    }

    /**
     * @return The size of the upgrade firmware file.
     */
    public long getFileSize() {
        return 0;
    }

    /**
     * @return The date of revision.
     */
    public String getRevisionDate() {
        return null;
    }

    /**
     * @return The file name of the firmware binary.
     */
    public String getFileName() {
        return null;
    }

    @Override
    public String toString() {
        // Built from the getters rather than from fields, so a subclass overriding them is
        // reflected in this text.
        return "CameraFirmware{" +
                "swVersion='" + getSwVersion() + '\'' +
                ", fileSize=" + getFileSize() +
                ", revisionDate='" + getRevisionDate() + '\'' +
                ", fileName='" + getFileName() + '\'' +
                ", url='" + null + '\'' +
                ", upgradeNeeded=" + false +
                '}';
    }
}
