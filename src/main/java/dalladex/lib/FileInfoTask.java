package dalladex.lib;

/**
 * Work on one stored file, posted through DispatchTask kind 12 with the file info and a string
 * argument.
 */
public interface FileInfoTask {

    void processFile(LMFileInfo fileInfo, String value);

    /**
     * Static entry point used by DispatchTask.
     */
    static void processFile(FileInfoTask task, LMFileInfo fileInfo, String value) {
        task.processFile(fileInfo, value);
    }
}
