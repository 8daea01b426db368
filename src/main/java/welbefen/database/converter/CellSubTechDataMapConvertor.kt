/*
 * Room type converters that store a map from Int keys to CellSubTechData as JSON text and parse it
 * back. The two directions use different adapters, so their types resolve differently.
 */
package welbefen.database.converter

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import wefi.cl.CellSubTechData

class CellSubTechDataMapConvertor {
    @TypeConverter
    fun mapToJsonString(map: Map<Int, CellSubTechData>?): String {
        val moshi = Moshi.Builder().build()
        // This raw Map adapter serializes each value by its runtime class and writes the Int keys
        // as JSON name strings.
        val adapter = moshi.adapter(Map::class.java)
        val json = adapter.toJson(map)
        return json
    }

    @TypeConverter
    fun jsonStringToMap(map : String) : Map<Int, CellSubTechData>?{
        val moshi = Moshi.Builder().build()
        // Int::class.javaObjectType gives java.lang.Integer, because a Map type argument cannot be
        // the primitive int. Moshi then reads the string keys back as Integers.
        val type = Types.newParameterizedType(Map::class.java, Int::class.javaObjectType, CellSubTechData::class.java)
        val adapter = moshi.adapter<Map<Int, CellSubTechData>>(type)
        return adapter.fromJson(map)
    }
}
