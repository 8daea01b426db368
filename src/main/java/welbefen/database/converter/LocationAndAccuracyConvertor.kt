/*
 * Room type converters that write a LocationAndAccuracy value as JSON text and parse it back
 * through the same kind of Moshi class adapter.
 */
package welbefen.database.converter

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import wefi.cl.LocationAndAccuracy

class LocationAndAccuracyConvertor {

    @TypeConverter
    fun fromLocationAndAccuracy(accuracy: LocationAndAccuracy?): String?{
        return Moshi.Builder().build().adapter(LocationAndAccuracy::class.java).toJson(accuracy)
    }

    @TypeConverter
    fun toLocationAndAccuracy(json: String?): LocationAndAccuracy?{
        // Null text is replaced with empty text before parsing. Only a stored JSON null parses to
        // a null result.
        return Moshi.Builder().build().adapter(LocationAndAccuracy::class.java).fromJson(json?:"")
    }

}
