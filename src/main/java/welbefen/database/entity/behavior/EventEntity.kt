/*
 * Describes a Room table row for an event with many numeric fields, an ssid and a string
 * parameter, and flattens it into name/value string pairs by overriding the base class's
 * asPairsList.
 */
package welbefen.database.entity.behavior

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlin.jvm.JvmOverloads

@Entity(tableName = "Event")
data class EventEntity @JvmOverloads constructor(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    var clVer: Long = 0L,
    var cnr: Long = 0L,
    var cnu: Long = 0L,
    var connectionId: Long = 0L,
    var duration: Long = 0L,
    var evTmLcl: Long = 0L,
    var evTmSrvr: Long = 0L,
    var evTmUtc: Long = 0L,
    var failReason: Int = 0,
    var intParam1: Int = 0,
    var recType: Int = 0,
    var ssid: String? = null,
    var strParam1: String? = null
):BehaviorBaseEntity(){
    override fun asPairsList(): List<Pair<String, String>> {
        val list = mutableListOf<Pair<String, String>>()
        list.add(Pair("id", "$id"))
        list.add(Pair("clVer", "$clVer"))
        list.add(Pair("cnr", "$cnr"))
        list.add(Pair("cnu", "$cnu"))
        list.add(Pair("connectionId", "$connectionId"))
        list.add(Pair("duration", "$duration"))
        list.add(Pair("evTmLcl", "$evTmLcl"))
        list.add(Pair("evTmSrvr", "$evTmSrvr"))
        list.add(Pair("evTmUtc ", "$evTmUtc"))
        list.add(Pair("failReason", "$failReason"))
        list.add(Pair("intParam1", "$intParam1"))
        list.add(Pair("recType", "$recType"))
        // String templates turn a null ssid or strParam1 into the text "null", so an absent value
        // and that literal word look the same.
        list.add(Pair("ssid", "$ssid"))
        list.add(Pair("strParam1", "$strParam1"))
        list.addAll(super.asPairsList())
        return list
    }
}
