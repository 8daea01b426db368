/*
 * Room data access for Event rows, using the same temp, read, sent, deleted and processed fields
 * as the other behavior DAOs. Rows are found by id, or by their evTmLcl time for processing
 * status. Every update query stamps lastAction with the caller's time.
 */
package welbefen.database.dao.behavior

import androidx.room.Dao
import androidx.room.Query

import welbefen.database.entity.behavior.EventEntity
import welbefen.database.enums.BehaviorProcessedStatus

@Dao
interface EventDao : BehaviorMeasurementsBaseDao<EventEntity> {

    @Query("Select * from Event")
    override fun read(): MutableList<EventEntity>

    /**
     * Looks up the row by primary key.
     */
    @Query("Select * from Event where id = :id Limit 1")
    override fun read(id: Long): EventEntity

    /**
     * Removes the row for good; markDeleted only flags it.
     */
    @Query("delete from Event where id = :id")
    override fun delete(id: Long)

    @Query("Delete from Event where tempEntry = 1")
    override fun deleteTemps()

    /**
     * tempEntry holds 0 or 1, so this count and countTemps together cover all rows.
     */
    @Query("select count(*) from Event where tempEntry = 0")
    override fun countNonTemps(): Int

    @Query("select count(*) from Event where tempEntry = 1")
    override fun countTemps(): Int

    /**
     * Writes idInIdTable on the row with this id.
     */
    @Query("Update Event set idInIdTable = :idInIdTable where id = :id")
    override fun updateIdInIdTable(id: Long, idInIdTable: Long)

    @Query("Update Event set sent = :sent, lastAction = :timeStamp where id = :id")
    override fun markSent(id: Long, sent: Boolean, timeStamp: Long)

    @Query("Update Event set read = :read, lastAction = :timeStamp where id = :id")
    override fun markRead(id: Long, read: Boolean, timeStamp: Long)

    /**
     * Has no WHERE clause, so it sets read on every event row.
     */
    @Query("Update Event set read = :read, lastAction = :timeStamp")
    override fun markRead(read: Boolean, timeStamp: Long)

    /**
     * The override inherits the base default, so callers may leave out exceptionMessage and get an
     * empty string.
     */
    @Query("Update Event set processed = :processed, lastAction = :timeStamp, exceptionMessage= :exceptionMessage where id = :id")
    override fun markProcessed(
        id: Long,
        processed: BehaviorProcessedStatus,
        timeStamp: Long,
        exceptionMessage: String
    )

    /**
     * Declared here, not inherited, so callers must always pass exceptionMessage. Every event with
     * that evTmLcl changes together.
     */
    @Query("Update Event set processed = :processed, lastAction = :timeStamp, exceptionMessage = :exceptionMessage where evTmLcl = :evTmLc")
    fun markProcessedByTime(
        evTmLc: Long,
        processed: BehaviorProcessedStatus,
        timeStamp: Long,
        exceptionMessage: String
    )

    /**
     * Soft delete: the row stays and only deleted and lastAction change.
     */
    @Query("Update Event set deleted = 1, lastAction = :timeStamp where id = :id")
    override fun markDeleted(id: Long, timeStamp: Long)

    @Query("Update Event set deleted = 1, lastAction = :timeStamp where tempEntry = 1")
    override fun markDeletedTemps(timeStamp: Long)

    /**
     * Removes every row in that status, temp rows included.
     */
    @Query("DELETE FROM Event where processed = :status")
    override fun delete(status: BehaviorProcessedStatus)
}
