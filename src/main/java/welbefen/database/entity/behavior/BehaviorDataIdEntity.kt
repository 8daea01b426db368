/*
 * Room row in table BehaviorDataId that records a behavior item's type and its id inside that
 * type's own table. It also inherits the base status columns.
 */
package welbefen.database.entity.behavior

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.bratenor.behave.TStorageItemType

@Entity(tableName = "BehaviorDataId")
data class BehaviorDataIdEntity(@PrimaryKey(autoGenerate = true) val id: Long=0,val type : TStorageItemType, // general behavior record type
                                val idInTable:Long)
    : BehaviorBaseEntity() {

    /**
     * id stays 0, so Room assigns the real key on insert.
     */
    constructor(recordType:TStorageItemType, idInTable:Long) : this(type = recordType, idInTable = idInTable) {
    }

    /**
     * This record's own pairs come first, followed by the inherited ones. Data-class equality uses
     * only id, type and idInTable, never the inherited fields.
     */
    override fun asPairsList (): MutableList<Pair<String, String>> {
        val pairsList: MutableList<Pair<String, String>> = mutableListOf()
        pairsList += Pair("id", id.toString())
        pairsList += Pair("type", type.toString())
        pairsList += Pair("idInTable",idInTable.toString())

        pairsList.addAll(super.asPairsList())
        return pairsList
    }
}
