/*
 * Room data access for the BehaviorDataId table, an index of stored behavior items by
 * TStorageItemType. Each row has tempEntry, read, sent and deleted flags, a processed status and a
 * lastAction time. Temp rows (tempEntry = 1) are counted and removed apart from regular ones. Each
 * mark query stamps lastAction with the caller's time along with the flag it sets.
 */
package welbefen.database.dao.behavior

import androidx.room.Dao
import androidx.room.Query

import com.bratenor.behave.TStorageItemType

import welbefen.database.entity.behavior.BehaviorDataIdEntity
import welbefen.database.enums.BehaviorProcessedStatus

@Dao
interface BehaviorDataIdDao : BehaviorBaseDao<BehaviorDataIdEntity> {

    /**
     * Removes the row for good, while markDeleted only flags it.
     */
    @Query("delete from BehaviorDataId where id = :id")
    override fun delete(id: Long)

    /**
     * Removes every row of the type, temp and regular alike.
     */
    @Query("delete from BehaviorDataId where type = :type")
    fun deleteByType(type: TStorageItemType)

    /**
     * Returns null when the type has no temp row; with several, no ORDER BY fixes which one comes
     * back.
     */
    @Query("Select * from BehaviorDataId where type = :type and tempEntry = 1 Limit 1")
    fun getTempsByType(type: TStorageItemType): BehaviorDataIdEntity?

    @Query("Delete from BehaviorDataId where tempEntry = 1")
    override fun deleteTemps()

    /**
     * tempEntry is stored as 0 or 1, so this count and countTemps together cover the table.
     */
    @Query("select count(*) from BehaviorDataId where tempEntry = 0")
    override fun countNonTemps(): Int

    @Query("select count(*) from BehaviorDataId where tempEntry = 1")
    override fun countTemps(): Int

    /**
     * Temp rows are left out even when unread; results come in ascending id.
     */
    @Query("select * from BehaviorDataId where read = 0 and tempEntry = 0 order by id")
    fun getUnread(): List<BehaviorDataIdEntity>

    /**
     * Room expands the array into the IN list, so for types [A, B] this counts unread regular rows
     * of A or B.
     */
    @Query("select count(*) from BehaviorDataId where read = 0 and type in (:types) and tempEntry = 0")
    fun getUnreadCount(types: Array<TStorageItemType>): Int

    /**
     * Takes the lowest-id unread row of any type, or null. Unlike getUnread it does not filter
     * tempEntry, so a temp row can come first.
     */
    @Query("select * from BehaviorDataId where id = (select min(id) from BehaviorDataId where read = 0) limit 1")
    fun getNext(): BehaviorDataIdEntity?

    @Query("select * from BehaviorDataId where type = :type and idInTable = (select min(idInTable) from BehaviorDataId where type = :type) limit 1")
    fun getNextByType(type: TStorageItemType): BehaviorDataIdEntity?

    @Query("DELETE FROM BehaviorDataId where id in (:ids)")
    fun deleteByIds(ids: List<Long>)

    /**
     * With the defaults it returns regular rows still WAITING, oldest id first; pass tempEntry =
     * true to get temp rows instead.
     */
    @Query("select * from BehaviorDataId where processed = :status and tempEntry = :tempEntry order by id")
    fun getWaiting(
        status: BehaviorProcessedStatus = BehaviorProcessedStatus.WAITING,
        tempEntry: Boolean = false
    ): List<BehaviorDataIdEntity>

    /**
     * Removes every row in that status, temp rows included.
     */
    @Query("DELETE FROM BehaviorDataId where processed = :status")
    override fun delete(status: BehaviorProcessedStatus)

    /**
     * Soft delete: the row stays and only deleted and lastAction change.
     */
    @Query("Update BehaviorDataId set deleted = 1, lastAction = :timeStamp where id = :id")
    override fun markDeleted(id: Long, timeStamp: Long) {
    }

    /**
     * Soft-deletes all temp rows in one statement.
     */
    @Query("Update BehaviorDataId set deleted = 1, lastAction = :timeStamp where tempEntry = 1")
    override fun markDeletedTemps(timeStamp: Long)

    /**
     * The override inherits the base default, so callers may leave out exceptionMessage and get an
     * empty string.
     */
    @Query("Update BehaviorDataId set processed = :processed, lastAction = :timeStamp, exceptionMessage = :exceptionMessage where id = :id")
    override fun markProcessed(
        id: Long,
        processed: BehaviorProcessedStatus,
        timeStamp: Long,
        exceptionMessage: String
    )

    @Query("Update BehaviorDataId set read = :read, lastAction = :timeStamp where id = :id")
    override fun markRead(id: Long, read: Boolean, timeStamp: Long)

    /**
     * Has no WHERE clause, so it sets read on every row, temp rows included.
     */
    @Query("Update BehaviorDataId set read = :read, lastAction = :timeStamp")
    override fun markRead(read: Boolean, timeStamp: Long)

    @Query("Update BehaviorDataId set sent = :sent, lastAction = :timeStamp where id = :id")
    override fun markSent(id: Long, sent: Boolean, timeStamp: Long)

    @Query("Select * from BehaviorDataId")
    override fun read(): MutableList<BehaviorDataIdEntity>

    /**
     * Looks up the row by primary key.
     */
    @Query("Select * from BehaviorDataId where id = :id Limit 1")
    override fun read(id: Long): BehaviorDataIdEntity

    /**
     * Writes idInIdTable on the row with this id; no other column changes.
     */
    @Query("Update BehaviorDataId set idInIdTable = :idInIdTable where id = :id")
    override fun updateIdInIdTable(id: Long, idInIdTable: Long)
}
