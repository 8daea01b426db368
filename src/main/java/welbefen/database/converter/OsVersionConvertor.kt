/*
 * Room type converters that store an OsVersion as JSON text and rebuild it, with a new Moshi
 * adapter made on every call.
 */
package welbefen.database.converter

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import wefi.cl.OsVersion

class OsVersionConvertor {

    @TypeConverter
    fun fromOsVersion(version: OsVersion?): String?{
        return Moshi.Builder().build().adapter(OsVersion::class.java).toJson(version)
    }

    @TypeConverter
    fun toOsVersion(json: String?): OsVersion?{
        // Empty or malformed text makes the Moshi parse throw.
        return Moshi.Builder().build().adapter(OsVersion::class.java).fromJson(json ?: "")
    }

}
