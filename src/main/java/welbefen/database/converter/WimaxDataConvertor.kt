/*
 * Room type converters that store WimaxData as JSON text and parse it back through a per-call
 * Moshi class adapter.
 */
package welbefen.database.converter

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import wefi.cl.WimaxData

class WimaxDataConvertor {

    @TypeConverter
    fun fromWimaxData(data: WimaxData?): String?{
        return Moshi.Builder().build().adapter(WimaxData::class.java).toJson(data)
    }

    @TypeConverter
    fun toWimaxData(json: String?): WimaxData?{
        // A null column becomes empty text, which Moshi refuses to parse.
        return Moshi.Builder().build().adapter(WimaxData::class.java).fromJson(json ?: "")
    }

}
