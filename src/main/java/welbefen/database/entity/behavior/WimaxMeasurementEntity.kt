/*
 * Stores a WiMAX measurement row in Room whose only own column is a generated id. `asPairsList`
 * emits that id, followed by whatever pairs the superclass adds.
 */
package welbefen.database.entity.behavior

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "WimaxMeasurement")
data class WimaxMeasurementEntity @JvmOverloads constructor(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0L
) : ConnMeasurementEntity() {

    override fun asPairsList(): List<Pair<String, String>> {
        val asPairsList = arrayListOf<Pair<String, String>>()
        asPairsList.add(Pair(first = "id", second = "${this.id}"))
        asPairsList.addAll(super.asPairsList())
        return asPairsList
    }
}
