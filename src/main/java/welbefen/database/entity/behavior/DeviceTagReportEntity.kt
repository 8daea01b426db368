/*
 * Describes a Room table row holding a tag with two Long values, firstSet and lastSet. It flattens
 * the row into name/value string pairs, listing its own four fields before whatever the base class
 * supplies.
 */
package welbefen.database.entity.behavior

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlin.jvm.JvmOverloads

@Entity(tableName = "DeviceTagReport")
data class DeviceTagReportEntity @JvmOverloads constructor(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    var firstSet: Long = 0L,
    var lastSet: Long = 0L,
    var tag: String? = null
):BehaviorBaseEntity(){
    override fun asPairsList(): List<Pair<String, String>> {
        val list = mutableListOf<Pair<String, String>>()
        list.add(Pair("id", "$id"))
        list.add(Pair("firstSet", "$firstSet"))
        list.add(Pair("lastSet", "$lastSet"))
        // A null tag becomes the text "null" here.
        list.add(Pair("tag", "$tag"))
        list.addAll(super.asPairsList())
        return list
    }
}
