/*
 * Room type converters that persist a LayerTwoConn as JSON, building a fresh Moshi instance and
 * class adapter on every conversion.
 */
package welbefen.database.converter

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import com.bratenor.behave.LayerTwoConn

class LayerTwoConnConvertor {

    @TypeConverter
    fun fromLayerTwoConn(conn: LayerTwoConn?): String{
       return Moshi.Builder().build().adapter(LayerTwoConn::class.java).toJson(conn)
    }

    @TypeConverter
    fun toLayerTwoConn(json: String?): LayerTwoConn?{
        // A null column arrives here as empty text, which Moshi rejects with an exception.
        return Moshi.Builder().build().adapter(LayerTwoConn::class.java).fromJson(json ?: "")
    }

}
