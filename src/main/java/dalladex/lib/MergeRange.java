/*
 * Start and end file, sample and duration of a merge window; -1 means unset.
 */
package dalladex.lib;

public class MergeRange {
   public int startFileIndex = -1;
    public int endFileIndex = -1;
     public int startDuration = -1;
     public int startChunkIndex = -1;
    public int endDuration = -1;
    public int endChunkIndex = -1;

    public MergeRange() {
    }
}
