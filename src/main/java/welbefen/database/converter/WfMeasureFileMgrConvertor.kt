/*
 * Room type converters that write a single WfMeasureFileMgr object as JSON text and read it back.
 * Both directions use a Moshi class adapter made on each call, so no adapter is shared between
 * conversions.
 */
package welbefen.database.converter

import androidx.room.TypeConverter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.bratenor.behave.WfMeasureFileMgr

class WfMeasureFileMgrConvertor {

    @TypeConverter
    fun listToJsonString(mgr: WfMeasureFileMgr?) : String? {
        val moshi = Moshi.Builder().build()
        val adapter = moshi.adapter(WfMeasureFileMgr::class.java)
        return adapter.toJson(mgr)
    }

    @TypeConverter
    fun jsonStringToList(wfMeasureFileMgr : String) : WfMeasureFileMgr?{
        val moshi = Moshi.Builder().build()
        val adapter : JsonAdapter<WfMeasureFileMgr> = moshi.adapter(WfMeasureFileMgr::class.java)
        return adapter.fromJson(wfMeasureFileMgr)
    }
}
