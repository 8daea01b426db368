/*
 * Room row for this kind of session, holding the inherited measurement fields plus its own key;
 * asPairsList lists the key first, so id 12 gives ("id", "12") before the base class's pairs.
 */
package welbefen.database.entity.behavior

import androidx.room.Entity
import androidx.room.PrimaryKey

import welbefen.database.entity.MsrBaseEntity

/**
 * A no-connection session: only the common measurement fields. An id of 0 lets the database
 * assign the key on insert.
 */
@Entity(tableName = "NoConnMeasurement")
data class NoConnMeasurementEntity @JvmOverloads constructor(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0L
) : MsrBaseEntity() {

    override fun asPairsList(): List<Pair<String, String>> {
        val pairs = arrayListOf<Pair<String, String>>()
        pairs.add(Pair("id", "$id"))
        pairs.addAll(super.asPairsList())
        return pairs
    }
}
