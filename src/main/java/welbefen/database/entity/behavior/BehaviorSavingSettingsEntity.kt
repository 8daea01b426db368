/*
 * Room table holding an auto-keyed flag for whether behavior data is kept.
 */
package welbefen.database.entity.behavior

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "BehaviorSavingSettings")
data class BehaviorSavingSettingsEntity(@PrimaryKey(autoGenerate = true) var id: Int=0,
                                        var keepData:Boolean=false)
