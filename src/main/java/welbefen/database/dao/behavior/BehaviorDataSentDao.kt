/*
 * Room data access for BehaviorDataSent rows, which are found by actionTime and later stamped with
 * sentTime and sentAs.
 */
package welbefen.database.dao.behavior

import androidx.room.Dao
import androidx.room.Query

import welbefen.database.dao.WeFiBaseDao
import welbefen.database.entity.behavior.BehaviorDataSentEntity

@Dao
interface BehaviorDataSentDao : WeFiBaseDao<BehaviorDataSentEntity> {

    /**
     * Oldest action first; readInverse orders by savedTime, newest first.
     */
    @Query("SELECT * FROM BehaviorDataSent order by actionTime")
    override fun read(): List<BehaviorDataSentEntity>?

    @Query("Select * from BehaviorDataSent order by savedTime desc")
    fun readInverse(): List<BehaviorDataSentEntity>?

    @Query("Select id from BehaviorDataSent where actionTime = :actionTime")
    fun getId(actionTime: Long): Int

    /**
     * Returns null when no row has that actionTime; if several do, LIMIT 1 returns one of them.
     */
    @Query("Select * from BehaviorDataSent where actionTime = :actionTime LIMIT 1")
    fun getOld(actionTime: Long): BehaviorDataSentEntity?

    @Query("Delete from BehaviorDataSent")
    fun deleteAll()

    /**
     * Updates every row with that actionTime, not just one.
     */
    @Query("update BehaviorDataSent set sentTime = :sentTime, sentAs = :sentAs where actionTime = :actionTime")
    fun updateSentTime(actionTime: Long, sentTime: Long, sentAs: Int)
}
