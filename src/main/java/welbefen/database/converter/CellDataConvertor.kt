/*
 * Room type converters that store CellData as JSON text through a Moshi class adapter built fresh
 * on each call, and parse it back.
 */
package welbefen.database.converter

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import wefi.cl.CellData

class CellDataConvertor {

    @TypeConverter
    fun fromCellData(data: CellData?): String?{
        return Moshi.Builder().build().adapter(CellData::class.java).toJson(data)
    }

    @TypeConverter
    fun toCellData(json: String?): CellData?{
        // A null column is read as empty text, and Moshi throws on empty input instead of
        // returning null.
        return Moshi.Builder().build().adapter(CellData::class.java).fromJson(json ?: "")
    }

}
