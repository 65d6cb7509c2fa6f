/*
 * Room type converter that stores a list of numbers as one comma-separated string, or null when
 * the list is empty.
 */
package dalladex.lib

import androidx.room.TypeConverter

internal class LongListConverter {
    @TypeConverter
    fun joinLongs(longList: List<Number>): String? {
        var longString: String?
        if (longList.isEmpty())
            longString = null
        else {
            val stringBuilder = StringBuilder()
            for (i in longList)
                stringBuilder.append(i.toString() + ",")
            // Drops the trailing comma, so [1, 2] builds "1,2," and returns "1,2".
            longString = stringBuilder.substring(0, stringBuilder.length - 1)
        }
        return longString
    }
}
