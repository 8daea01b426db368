/*
 * Room type converters that serialize SessionData to JSON with Moshi and parse it back, logging
 * each input and result at debug level.
 */
package welbefen.database.converter

import android.util.Log
import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import wefi.cl.SessionData

class SessionDataConvertor {

    @TypeConverter
    fun fromSessionData(data: SessionData?): String?{
        Log.d("SessionDataConvertor","fromSessionData input = $data")
        val string = Moshi.Builder().build().adapter(SessionData::class.java).toJson(data)
        Log.d("SessionDataConvertor","fromSessionData result = $string")
        return string
    }

    @TypeConverter
    fun toSessionData(json: String?): SessionData?{
        Log.d("SessionDataConvertor","toSessionData input = $json")
        // The !! turns a null parse result, such as from the stored text null, into a
        // NullPointerException. This reader therefore never returns null, despite its nullable
        // return type.
        val data:SessionData = Moshi.Builder().build().adapter(SessionData::class.java).fromJson(json?:"")!!
        Log.d("SessionDataConvertor","toSessionData result = $data")
        return data
    }

}
