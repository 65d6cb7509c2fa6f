/*
 * Finds which recorded files and samples cover an event's time window. findRange first calls
 * locateStart, which finds a key frame near the event start and, when the sample file has extended
 * fields, an earlier start point that may lie in the previous file. findRange then scans forward
 * until it reaches a sample past the event end or a file that starts after it. The stopped flag is
 * reset by both methods, while nothing here resets startFound, so start fields are chosen only
 * once per MergePlan.
 */
package dalladex.lib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MergePlan {
   public boolean startFound=false,ready = false,stopped =false ;
    /**
     * Both scans walk this array in order, and the start search stops at the first file whose
     * startTS exceeds the event start. The array is therefore expected to be sorted by startTS.
     */
    public final RecordedFileInfo[] files;
    public final int blockSize;

    public MergePlan(RecordedFileInfo[] fileList, int blockSize) {
        files = fileList;
        this.blockSize = blockSize;
    }

    /**
     * Returns a MergeRange with every field at -1 when the event has no acc file name or no start
     * is found. Otherwise the end fields finish at the last sample read. That is the first sample
     * whose presentationTime passes event.endTime, or else the last sample of the last file that
     * does not start after the end.
     */
    public MergeRange findRange(EventVideo event) throws IOException {
        MergeRange range = new MergeRange();
        if (DeviceUtils.isNullOrEmpty(event.accFileName)) {
            return range;
        }

        boolean foundRange = locateStart(event, range);
        if (!foundRange) {
            return range;
        }

        stopped = false;
        int fileIdx = range.endFileIndex;
        // Resumes at the file and key-frame sample found by locateStart. Later files start from
        // sample 0, because sampleIdx is reset after each file.
        int sampleIdx = range.endChunkIndex;

        while (!stopped && fileIdx < files.length) {
            RecordedFileInfo recFile = files[fileIdx];
            // A file that begins after the event end cannot hold any of it, so the scan ends
            // there.
            if (recFile.startTS > event.endTime) {
                break;
            }

            range.endFileIndex = fileIdx;
            CsvSampleReader chunkIt = new CsvSampleReader(recFile.insFilePath, sampleIdx, blockSize);
            try {

            int duration;
            int sample;
            NalUnit buf;
            for (sample = 0; (buf = chunkIt.readSample(sample)) != null; ++sample) {
                range.endChunkIndex = sample;
                // Sample duration is heightPx minus widthPx, the same formula locateStart uses.
                // For example, widthPx 1000 and heightPx 1040 give 40.
                duration = buf.heightPx - buf.widthPx;
                range.endDuration = duration;

                if  (buf.presentationTime  > event.endTime) {
                    stopped = true;
                    break;
                }
            }

            } finally {
                chunkIt.close();
            }
            sampleIdx = 0;
            fileIdx ++;
        }

        return range;
    }

    /**
     * Returns true once a sample at or after the event start follows a key frame in the same file.
     * In that case the end fields are set to the last key frame seen, and the start fields may be
     * filled as well. It returns false if a file runs out, a sample passes the event end, or two
     * files are tried without success.
     */
    public final boolean  locateStart(EventVideo ev, MergeRange range) throws IOException {
        boolean result = false;
        stopped = false;

        // Picks the last file starting at or before the event start. With startTS values 0, 100
        // and 200 and a start of 150, the loop stops at index 2 and steps back to 1. A start
        // before every file stays at 0, and a start after every file ends at the last index.
        int fileIndex = 0;
        while (fileIndex < files.length) {
            RecordedFileInfo track = files[fileIndex];
            if (track.startTS > ev.startTime) {
                break;
            }

            fileIndex ++;
        }

        if (fileIndex > 0) {
            fileIndex--;
        }

        int attempts = 0;
        // Each pass scans one file. A failed pass moves on to the next file, with at most two
        // passes in total, and stops early once stopped is set or the files run out.
        while (true) {
            if (!stopped && attempts < 2) {
                boolean canProceed = (fileIndex < files.length);
                if (canProceed) {
                    String insUrl = files[fileIndex].insFilePath;
                    CsvSampleReader it = new CsvSampleReader(insUrl, 0, blockSize);

                    boolean foundInterval = false;
                    int prevTimeFromSeqStart  = 0;
                    int durationCurr = 0;

                    List<Integer> durationsPrev = new ArrayList<>();
                    List<Integer> durationsCurr = new ArrayList<>();

                    int idx = 0;
                    boolean validStart;
                    try {
                    while (true) {
                        NalUnit slot = it.readSample(idx);
                        if (slot == null) {
                            validStart = false;
                            break;
                        }

                        int wTime = slot.widthPx;

                        // Each key frame overwrites the end duration and index, so the end fields
                        // hold the latest key frame before the start sample.
                        if (slot.type.isKeyFrame()) {
                            durationCurr = slot.heightPx - wTime;

                            range.endDuration = durationCurr;
                            range.endChunkIndex = idx;
                            prevTimeFromSeqStart = wTime;
                            foundInterval = true;
                        }

                        // The two lists are indexed by sample number and record each sample's
                        // widthPx and heightPx, for walking back from the key frame.
                        durationsPrev.add(wTime);
                        durationsCurr.add(slot.heightPx);
                        // A sample past the event end means this window has no usable start.
                        // stopped also prevents a second pass.
                        if (slot.presentationTime  > ev.endTime) {
                            stopped = true;
                            validStart = false;
                            break;
                        }

                        // A sample at or after the start time counts only if a key frame appeared
                        // earlier in this file.
                        if (slot.presentationTime  >= ev.startTime && foundInterval) {
                            validStart = true;
                            break;
                        }

                        idx++;
                    }

                    } finally {
                        it.close();
                    }
                    if (validStart) {
                        range.endFileIndex = fileIndex;
                        // Start fields are computed only when no earlier call set startFound and
                        // the reader reports extended fields. Otherwise they keep their previous
                        // values, which start at -1.
                        if (!startFound && it.hasExtendedFields) {
                            // Walk back until this span is covered before the key frame
                            int span = 25500;

                            // If the key frame's widthPx equals the span exactly, the start is the
                            // key frame itself.
                            if (prevTimeFromSeqStart == span) {
                                range.startFileIndex = fileIndex;
                                range.startDuration = range.endDuration;
                                range.startChunkIndex = range.endChunkIndex;
                                startFound= true;
                            } else if (range.endDuration >= span) {
                                for (int i = range.endChunkIndex - 1; i >= 0; i--) {
                                    span -= durationsPrev.get(i);
                                    if (span <= 0) {
                                        startFound= true;
                                        range.startFileIndex = fileIndex;
                                        range.startDuration = durationsCurr.get(i) - durationsPrev.get(i);
                                        range.startChunkIndex = i;
                                        break;
                                    }
                                 }

                                // If the walk-back never covers the span, the start falls back to
                                // the first sample of this file.
                                if (!startFound) {
                                    range.startFileIndex = fileIndex;
                                    range.startDuration = 0;
                                    range.startChunkIndex = 0;
                                    startFound= true;
                                }
                            } else if (fileIndex > 0) {
                                int prevFileIndex = fileIndex - 1;
                                String prevInsUrl = files[prevFileIndex].insFilePath;
                                CsvSampleReader prevIt = new CsvSampleReader(prevInsUrl, 0, blockSize);

                                durationsPrev.clear();
                                durationsCurr.clear();
                                idx = 0;

                                try {
                                while (true) {
                                    NalUnit prevSlot = prevIt.readSample(idx);
                                    if (prevSlot == null) {
                                        break;
                                    }

                                    durationsPrev.add(prevSlot.widthPx );
                                    durationsCurr.add(prevSlot.heightPx);

                                    idx++;
                                }
                                } finally {
                                    prevIt.close();
                                }

                                int remainingDuration = span - range.endDuration;
                                for (int i = durationsCurr.size() - 1; i >= 0; i--) {
                                    remainingDuration -= durationsPrev.get(i);
                                    if (remainingDuration <= 0) {
                                        startFound= true;
                                        range.startFileIndex = prevFileIndex;
                                        range.startDuration = durationsCurr.get(i) - durationsPrev.get(i);
                                        range.startChunkIndex = i;
                                        break;
                                    }
                                }

                                if (!startFound) {
                                    range.startFileIndex = prevFileIndex;
                                    range.startDuration = 0;
                                    range.startChunkIndex = 0;
                                    startFound= true;
                                }


                            } else {
                                range.startFileIndex = fileIndex;
                                range.startDuration = 0;
                                range.startChunkIndex = 0;
                                startFound= true;
                            }
                                                    }

                        int fi = range.startFileIndex;
                        if (fi >= 0) {
                            String recAccUrl = files[fi].accFilePath;
                        }

                        result = true;
                    }

                    if (result) {
                        break;
                    }

                    // The next pass reads the following file from sample 0, with fresh duration
                    // lists.
                    fileIndex = fileIndex + 1;
                    attempts++;
                    continue;
                }
                break;
            }
            break;
        }

        return result;
    }
}
