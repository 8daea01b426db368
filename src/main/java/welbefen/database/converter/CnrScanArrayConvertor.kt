/*
 * Room type converters that store a list of CnrScan as JSON text and read it back, logging the
 * JSON at debug level in both directions. Each call builds its own Moshi instance and list
 * adapter, so the converters hold no state.
 */
package welbefen.database.converter

import android.util.Log
import androidx.room.TypeConverter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import wefi.cl.CnrScan

class CnrScanArrayConvertor {

    @TypeConverter
    fun listToJsonString(list: List<CnrScan>?) : String {
        val moshi = Moshi.Builder().build()
        val type = Types.newParameterizedType(List::class.java, CnrScan::class.java)
        val adapter = moshi.adapter<List<CnrScan>>(type)
        val json = adapter.toJson(list)
        Log.d("CnrScanArrayConvertor", "listToJsonString:  $json")
        return json
    }

    @TypeConverter
    fun jsonStringToList(list : String) : List<CnrScan>?{
        val moshi = Moshi.Builder().build()
        val type = Types.newParameterizedType(List::class.java, CnrScan::class.java, String::class.java)
        val adapter : JsonAdapter<List<CnrScan>?> = moshi.adapter(type);
        Log.d("CnrScanArrayConvertor", "jsonStringToList:  $list")
        // Empty or malformed text makes Moshi throw, while the literal text null yields a null
        // list.
        return adapter.fromJson(list)
    }

}
