/*
 * Reads a fixed number of deflate-compressed bytes, inflates them, and appends one JSON object per
 * fixed-size record to the caller's array. Each record holds a big-endian 8-byte timestamp and
 * 4-byte latitude and longitude in millionths of a degree. Three shorts for speed, bearing and
 * accuracy follow, then skipped bytes whose count depends on dataVersion.
 */
package dalladex.lib;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsDecoder {
    public final void decodeGpsRecords(JSONArray array, InputStream contentStream, int complexityLevel, byte dataVersion) throws IOException, DataFormatException {
        // complexityLevel is the exact compressed length; readFully throws EOFException if the
        // stream ends sooner, and closing the DataInputStream also closes contentStream.
        byte[] encodedGpsRecords = new byte[complexityLevel];
        DataInputStream dataInputStream = new DataInputStream(contentStream);
        dataInputStream.readFully(encodedGpsRecords);
        dataInputStream.close();

        Inflater inflater = new Inflater();
        inflater.setInput(encodedGpsRecords);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(complexityLevel);
        byte[] buffer = new byte[1024];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // Zero output while more input or a preset dictionary is needed means the data is
                // truncated or unusable; throwing keeps the loop from spinning forever.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("Incomplete deflate stream");
                }
                outputStream.write(buffer, 0, count);
            }
        } finally {
            inflater.end();
        }

        byte[] output = outputStream.toByteArray();
        int[] index = new int[1];
        int totalSize = 0;
        while (totalSize < output.length) {
            long timestamp = 0;
            for (int i = 0; i < 8; i++) {
                timestamp = (timestamp << 8) | (output[index[0]] & 0xFF);
                index[0]++;
            }
            totalSize += 8;

            int lat = readInt(output, index);
            int lon = readInt(output, index);
            totalSize += 8;

            short speed = ShortReader.readShort(output, index);
            short bearing = ShortReader.readShort(output, index);
            short accuracy = ShortReader.readShort(output, index);
            totalSize += 6;

            // Record size is 8+8+6+29, giving 51 bytes, or 52 when dataVersion is above 3; a
            // trailing partial record makes the array reads throw.
            index[0] += 29;
            totalSize += 29;
            if (dataVersion > 3) {
                index[0]++;
                totalSize++;
            }
            // Example: a raw latitude of 37774929 becomes 37.774929 degrees.
            float convertedLat = lat / 1000000f;
            float convertedLon = lon / 1000000f;
            try {
                JSONObject record = new JSONObject();
                record.put("timeStamp", timestamp);
                record.put("lat", convertedLat);
                record.put("lon", convertedLon);
                record.put("speed", speed);
                record.put("bearing", bearing);
                record.put("accuracy",accuracy);
                array.put(record);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        outputStream.close();
    }


    /**
     * Big-endian signed read that advances the shared index by four; bytes 00 00 01 00 give 256,
     * and a leading byte at or above 0x80 gives a negative value.
     */
    public final int readInt(byte[] output, int[] index) {
        int val = 0;
        for (int i = 0; i < 4; i++) {
            val = (val << 8) | (output[index[0]] & 0xFF);
            index[0]++;
        }
        return val;
    }
}
