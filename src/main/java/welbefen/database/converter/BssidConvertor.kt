/*
 * Room type converters that store a Bssid as its string form and rebuild it through
 * Bssid.FromString.
 */
package welbefen.database.converter

import androidx.room.TypeConverter
import com.bratenor.types.Bssid

class BssidConvertor {

    @TypeConverter
    fun fromBssid(bssid: Bssid?): String?{
        return bssid?.toString()
    }

    @TypeConverter
    fun toBssid(json: String?): Bssid?{
        return Bssid.FromString(json ?: "")
    }

}
