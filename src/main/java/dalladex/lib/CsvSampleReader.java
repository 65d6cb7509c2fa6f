package dalladex.lib;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads comma-separated sample lines into a ring of reused NalUnit objects. Only the most recent
 * lines stay available.
 */
public class CsvSampleReader {
    public NalUnit[] samples;
    public int linesRead;
    public BufferedReader reader;
    public boolean hasExtendedFields;

    public CsvSampleReader(String path, int skipLines, int withFramePerSeconds) throws IOException

    {
        // The ring has 30 slots. A slot is overwritten 30 lines later, so a caller can look back
        // at most 29 lines.
        samples = NalUnit.createArray(30, withFramePerSeconds);
        open(path);
        // Skipped lines are read and dropped. They do not count toward linesRead.
        for (int index = 0; index < skipLines; index++)
        {
            reader.readLine();
        }
    }

    /**
     * Reads a new line only when beginLine has not been loaded yet; otherwise it returns the
     * cached slot. Returns null at end of file or on a malformed line, and linesRead then stays
     * unchanged.
     */
    public NalUnit readSample(int beginLine) throws IOException
    {
        if (beginLine >= linesRead)
        {
            String line = reader.readLine();
            boolean lineOk = false;
            try
            {
                if (line != null)
                {
                    // The slot object is reused, so a sample returned earlier changes in place
                    // when the ring wraps.
                    NalUnit sample = samples[linesRead % samples.length];
                    String[] parts = line.split(",");
                    LMLocation location = sample.location;

                    sample.header = Byte.parseByte(parts[0]);
                    sample.flagBits = Integer.parseInt(parts[1]);
                    sample.timestampUs = Long.valueOf(parts[2]);
                    sample.presentationTime = Long.valueOf(parts[3]);
                    location.longitude = Float.valueOf(parts[4]);
                    location.latitude = Float.valueOf(parts[5]);
                    location.speed = Float.valueOf(parts[6]);

                    // Columns 7 and 8 are optional. Once any line has them, hasExtendedFields
                    // stays true for later lines.
                    if (parts.length > 7) {
                        sample.widthPx = Integer.parseInt(parts[7]);
                        sample.heightPx = Integer.parseInt(parts[8]);
                        hasExtendedFields = true;
                    }

                    linesRead++;
                    lineOk = true;
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            if (!lineOk)
            {
                return null;
            }
        }

        return samples[beginLine % samples.length];
    }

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
