package dalladex.lib;

/**
 * Names of the files one recorded event is written to: the primary video, the optional secondary
 * (driver) video and the id of the recording they come from.
 */
public class EventFileNames {
    public final String fileId;
    public final String fileName;
    @androidx.annotation.Nullable
    public final String secondaryFileName;

    public EventFileNames(String fileId, String fileName, @androidx.annotation.Nullable String secondaryFileName) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.secondaryFileName = secondaryFileName;
    }
}
