/*
 * Defines the Room table row for one Wi-Fi measurement, with a generated Moshi JSON adapter for
 * the same class. Every constructor parameter has a default, so `@JvmOverloads` also lets Java
 * callers pass only a leading subset. `asPairsList` flattens the row into name/value string pairs,
 * with this class's fields first and the superclass's pairs after them.
 */
package welbefen.database.entity.behavior

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass
import com.bratenor.types.Bssid
import com.bratenor.types.hes.TEncMode
import com.bratenor.util.types.Ssid

/**
 * Room keeps these rows in a table named WifiMeasurement rather than one named after the class.
 */
@Entity(tableName = "WifiMeasurement")
@JsonClass(generateAdapter = true)
data class WifiMeasurementEntity @JvmOverloads constructor(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0L,

    var timeStamp: Long = System.currentTimeMillis(), // this is the client time when the measurement was entered

    var apIpAddress: String? = null,

    var apConnTm: Long = 0L,

    var bssid: Bssid? = null,

    var cnr: Long = 0,

    var connDev: Int = 0,

    var connDevMask: Long = 0,

    var connected: Boolean = false,

    var connectedTime: Long = 0L,

    var encType: TEncMode? = TEncMode.ENC_UNKNOWN,

    var internetFailure: Boolean = false,

    var operatorFriendlyName: String? = "unknown",

    var profileStatus : Byte = 0,

    var ssid: Ssid? = null,

    var venueName: String? = null,

    var inetStateTrace: String? = null,
) : ConnMeasurementEntity() {

    // This implementation returns the entity's properties
    // They are followed by the super's properties
    override fun asPairsList() : List<Pair<String, String>> {
        // A fresh list is built on each call, so callers may keep or change it without touching
        // the entity.
        val asPairsList = arrayListOf<Pair<String, String>>()
        // With `autoGenerate`, Room treats an id of 0 as unset, so a row not yet inserted reports
        // "0" here.
        asPairsList.add(Pair(first = "id", second = "${this.id}"))
        asPairsList.add(Pair(first = "timeStamp", second = "${this.timeStamp}"))
        // Only `apIpAddress`, `venueName` and `inetStateTrace` turn null into an empty string; a
        // null `bssid`, `ssid`, `encType` or `operatorFriendlyName` comes out as the text "null".
        asPairsList.add(Pair(first = "apIpAddress", second = "${this.apIpAddress ?: ""}"))
        asPairsList.add(Pair(first = "apConnTm", second = "${this.apConnTm}"))
        asPairsList.add(Pair(first = "bssid", second = "${this.bssid}"))
        asPairsList.add(Pair(first = "cnr", second = "${this.cnr}"))
        asPairsList.add(Pair(first = "connDev", second = "${this.connDev}"))
        asPairsList.add(Pair(first = "connDevMask", second = "${this.connDevMask}"))
        asPairsList.add(Pair(first = "connected", second = "${this.connected}"))
        asPairsList.add(Pair(first = "connectedTime", second = "${this.connectedTime}"))
        asPairsList.add(Pair(first = "encType", second = "${this.encType}"))
        asPairsList.add(Pair(first = "internetFailure", second = "${this.internetFailure}"))
        asPairsList.add(Pair(first = "operatorFriendlyName", second = "${this.operatorFriendlyName}"))
        asPairsList.add(Pair(first = "profileStatus", second = "${this.profileStatus}"))
        asPairsList.add(Pair(first = "ssid", second = "${this.ssid}"))
        asPairsList.add(Pair(first = "venueName", second = "${this.venueName ?: ""}"))
        asPairsList.add(Pair(first = "inetStateTrace", second = "${this.inetStateTrace ?: ""}"))

        // Appending last keeps the entity's fields ahead of inherited ones; names repeated by the
        // superclass are not merged.
        asPairsList.addAll(super.asPairsList())
        return asPairsList
    }
}
