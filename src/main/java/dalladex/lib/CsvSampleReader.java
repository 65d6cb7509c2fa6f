/*
 * Reads comma-separated sample lines from a file into a ring of reusable NalUnit objects. The
 * constructor opens the file and skips leading lines, and readSample then parses forward on demand
 * until the requested index is reached. Each slot is overwritten as the index wraps, so only the
 * most recent samples.length lines stay valid. hasExtendedFields records whether any line carried
 * width and height columns.
 */
package dalladex.lib;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CsvSampleReader {
    public NalUnit[] samples;
    public int linesRead;
    public BufferedReader reader;
    public boolean hasExtendedFields;

    public CsvSampleReader(String path, int skipLines, int withFramePerSeconds) throws IOException

    {
        // Every line index maps to slot index % samples.length, so the ring is reused rather than
        // grown.
        samples = NalUnit.createArray(30, withFramePerSeconds);
        open(path);
        // Skipped lines are not counted in linesRead, so index 0 in readSample is the first line
        // after them.
        for (int index = 0; index < skipLines; index++)
        {
            reader.readLine();
        }
    }

    public NalUnit readSample(int beginLine) throws IOException
    {
        while (beginLine >= linesRead)
        {
            String line = reader.readLine();
            boolean lineOk = false;
            try
            {
                if (line != null)
                {
                    // The slot still holds an older sample; any field this line does not set keeps
                    // its old value.
                    NalUnit sample = samples[linesRead % samples.length];
                    String[] parts = line.split(",");
                    LMLocation location = sample.location;

                    byte header = Byte.parseByte(parts[0]);
                    int flagBits = Integer.parseInt(parts[1]);
                    Long timestampUs = Long.valueOf(parts[2]);
                    Long presentationTime = Long.valueOf(parts[3]);
                    Float longitude = Float.valueOf(parts[4]);
                    Float latitude = Float.valueOf(parts[5]);
                    Float speed = Float.valueOf(parts[6]);
                    int widthPx = parts.length > 7 ? Integer.parseInt(parts[7]) : 0;
                    int heightPx = parts.length > 7 ? Integer.parseInt(parts[8]) : 0;

                    sample.header = header;
                    sample.flagBits = flagBits;
                    sample.timestampUs = timestampUs;
                    sample.presentationTime = presentationTime;
                    location.longitude = longitude;
                    location.latitude = latitude;
                    location.speed = speed;

                    // Rows without extra columns leave widthPx and heightPx from the slot's
                    // earlier sample, and hasExtendedFields is never reset once true.
                    if (parts.length > 7) {
                        sample.widthPx = widthPx;
                        sample.heightPx = heightPx;
                        hasExtendedFields = true;
                    }

                    // linesRead advances only after a full parse. A malformed line is consumed
                    // from the reader without advancing it, so the next call gives the following
                    // line the same index.
                    linesRead++;
                    lineOk = true;
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            // Both end of file and a parse error end the call with null.
            if (!lineOk)
            {
                return null;
            }
        }

        return samples[beginLine % samples.length];
    }

    /**
     * Reopening does not reset linesRead, so indexes continue from the old count.
     */
    public void open(String path) throws IOException
    {
        if (reader != null)
        {
            try
            {
                reader.close();
            }
            catch (IOException exception)
            {
                exception.printStackTrace();
            }
        }

        // If FileReader throws, reader stays null.
        reader = null;
        reader = new BufferedReader(new FileReader(path));
    }

    public void close()
    {
        if (reader != null)
        {
            try
            {
                reader.close();
            }
            catch (IOException exception)
            {
                exception.printStackTrace();
            }
        }

        reader = null;
    }
}
