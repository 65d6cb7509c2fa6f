/*
 * Accepts only names that contain "event_" and point to directories with no entries. When
 * listFiles returns null, the directory also counts as empty.
 */
package dalladex.lib;

import java.io.File;
import java.io.FilenameFilter;

public class EmptyEventDirFilter implements FilenameFilter {

    @Override
    public boolean accept(File parent, String child) {
        if(child.contains("event_")){
            File folder = new File(parent.getAbsolutePath() +
                    File.separator + child);
            if(folder.isDirectory()){
                File[]files = folder.listFiles();
                return files == null || files.length == 0;
            }else{
                return false;
            }
        }
        return false;
    }

    /**
     * The owner argument is not stored or used.
     */
    public EmptyEventDirFilter(EventVideoGenerationService owner) {
    }
}
