/*
 * Room type converters that store an Ssid as its string form and rebuild it through
 * Ssid.FromString, passing null text on as empty text.
 */
package welbefen.database.converter

import androidx.room.TypeConverter
import com.bratenor.util.types.Ssid

class SsidConvertor {
    @TypeConverter
    fun fromSsid(ssid: Ssid?): String? {
        return ssid?.toString()
    }

    @TypeConverter
    fun toSsid(json: String?): Ssid? {
        return Ssid.FromString(json ?: "")
    }
}
