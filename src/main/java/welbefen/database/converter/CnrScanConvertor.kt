/*
 * Room type converters that map a single CnrScan to JSON text and back, using a Moshi adapter
 * created for each call.
 */
package welbefen.database.converter

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import wefi.cl.CnrScan

class CnrScanConvertor {

    @TypeConverter
    fun cnrScanToJsonString(scan : CnrScan?) : String {
        val moshi = Moshi.Builder().build()
        val adapter = moshi.adapter(CnrScan::class.java)
        val json = adapter.toJson(scan)
        return json
    }

    @TypeConverter
    fun jsonStringToCnrScan(json : String) : CnrScan?{
        val moshi = Moshi.Builder().build()
        val adapter = moshi.adapter<CnrScan>(CnrScan::class.java)
        // Returns null only when the stored text is the JSON literal null. Malformed or empty text
        // throws from Moshi.
        return adapter.fromJson(json)
    }

}
