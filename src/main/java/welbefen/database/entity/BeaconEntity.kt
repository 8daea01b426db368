package welbefen.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keeping id at 0 lets Room assign a new key on insert.
 */
@Entity
data class BeaconEntity(
    var content: String = "",
    var filenamePrefix: String = "",
    @PrimaryKey(autoGenerate = true) var id: Long = 0
)
