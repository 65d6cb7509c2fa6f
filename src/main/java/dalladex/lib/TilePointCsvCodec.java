/*
 * Converts arrays of TilePoint subtypes to and from CSV that has a header row, using Jackson's CSV
 * mapper. parseCsv matches columns to the element type's properties by header name. toCsv builds
 * its columns from the array's runtime component type.
 */
package dalladex.lib;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import java.io.IOException;
import java.io.StringWriter;

public class TilePointCsvCodec {
    /**
     * dummy supplies the element type through its runtime component type, and for null or empty
     * input that same array instance is returned as-is.
     */
    public static <T extends TilePoint> T[] parseCsv(@NonNull String csvContent, @NonNull T[] dummy)
            throws IOException {
        if (DeviceUtils.isNullOrEmpty(csvContent)) return dummy;

        final ObjectMapper csvMapper = new CsvMapper();
        // Creator parameters that have no CSV column get default values instead of raising an
        // error.
        csvMapper.configure(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES, false);
        // no need to get an error for columns without a matching field
        csvMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // An empty schema with a header takes column names from the first line, so columns are
        // matched by name and may come in any order.
        final CsvSchema csvSchema = CsvSchema.emptySchema().withHeader();
        final MappingIterator<T> it = csvMapper.readerFor(dummy.getClass().getComponentType())
                .with(csvSchema).readValues(csvContent);
        // readAll loads every row before converting. toArray reuses dummy only when it is long
        // enough: for example, a zero-length dummy and 3 rows give a new array of length 3.
        return it.readAll().toArray(dummy);
    }

    @NonNull
    public static <T extends TilePoint> String toCsv(T[] list) throws IOException {
        final CsvMapper csvMapper = new CsvMapper();
        // The header row is written first, with columns taken from the array's runtime component
        // class.
        final CsvSchema csvSchema = csvMapper.schemaFor(list.getClass().getComponentType()).withHeader();
        final StringWriter sw = new StringWriter();
        csvMapper.writerFor(list.getClass()).with(csvSchema).writeValue(sw, list);
        return sw.toString();
    }
}
