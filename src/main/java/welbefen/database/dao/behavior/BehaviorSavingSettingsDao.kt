/*
 * Room data access for BehaviorSavingSettings, whose callers read it as a single row.
 */
package welbefen.database.dao.behavior

import androidx.room.Dao
import androidx.room.Query

import welbefen.database.dao.WeFiBaseDao
import welbefen.database.entity.behavior.BehaviorSavingSettingsEntity

@Dao
interface BehaviorSavingSettingsDao : WeFiBaseDao<BehaviorSavingSettingsEntity> {

    /**
     * Returns null on an empty table; there is no ORDER BY, so with several rows any one may come
     * back.
     */
    @Query("select * from BehaviorSavingSettings limit 1")
    fun readFirst() : BehaviorSavingSettingsEntity?

    @Query("Delete from BehaviorSavingSettings")
    override fun delete() : Int?
}
