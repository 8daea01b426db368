/*
 * Room data access for IncompleteMeasurements rows, using the same temp, read, sent, deleted and
 * processed fields as the other behavior DAOs. Rows go in singly or as a list and are found by id,
 * or newest first by id. Every mark query stamps lastAction with the caller's time.
 */
package welbefen.database.dao.behavior

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import welbefen.database.entity.behavior.IncompleteMeasurementsEntity
import welbefen.database.enums.BehaviorProcessedStatus

@Dao
interface IncompleteMeasurementsDao : BehaviorMeasurementsBaseDao<IncompleteMeasurementsEntity> {

    /**
     * Uses the default ABORT strategy, so a key clash makes the call fail; the ids come back in
     * list order.
     */
    @Insert
    fun create(suggestedNetworkList: MutableList<IncompleteMeasurementsEntity?>): MutableList<Long?>

    @Query("Select * from IncompleteMeasurements")
    override fun read(): MutableList<IncompleteMeasurementsEntity>

    @Query("Select * from IncompleteMeasurements where id = :id Limit 1")
    override fun read(id: Long): IncompleteMeasurementsEntity

    /**
     * Returns the row with the highest id, temp or not.
     */
    @Query("Select * from IncompleteMeasurements order by id desc limit 1")
    override fun readNewest(): IncompleteMeasurementsEntity

    /**
     * Removes the row for good; markDeleted only flags it.
     */
    @Query("delete from IncompleteMeasurements where id = :id")
    override fun delete(id: Long)

    @Query("Delete from IncompleteMeasurements where tempEntry = 1")
    override fun deleteTemps()

    /**
     * Clears the whole table, temp and regular rows alike.
     */
    @Query("Delete from IncompleteMeasurements")
    fun deleteAll()

    /**
     * tempEntry holds 0 or 1, so this count and countTemps together cover all rows.
     */
    @Query("select count(*) from IncompleteMeasurements where tempEntry = 0")
    override fun countNonTemps(): Int

    @Query("select count(*) from IncompleteMeasurements where tempEntry = 1")
    override fun countTemps(): Int

    /**
     * Writes idInIdTable on the row with this id.
     */
    @Query("Update IncompleteMeasurements set idInIdTable = :idInIdTable where id = :id")
    override fun updateIdInIdTable(id: Long, idInIdTable: Long)

    @Query("Update IncompleteMeasurements set sent = :sent, lastAction = :timeStamp where id = :id")
    override fun markSent(id: Long, sent: Boolean, timeStamp: Long)

    @Query("Update IncompleteMeasurements set read = :read, lastAction = :timeStamp where id = :id")
    override fun markRead(id: Long, read: Boolean, timeStamp: Long)

    /**
     * Has no WHERE clause, so it sets read on every row in the table.
     */
    @Query("Update IncompleteMeasurements set read = :read, lastAction = :timeStamp")
    override fun markRead(read: Boolean, timeStamp: Long)

    /**
     * The override inherits the base default, so callers may leave out exceptionMessage and get an
     * empty string.
     */
    @Query("Update IncompleteMeasurements set processed = :processed, lastAction = :timeStamp, exceptionMessage = :exceptionMessage where id = :id")
    override fun markProcessed(
        id: Long,
        processed: BehaviorProcessedStatus,
        timeStamp: Long,
        exceptionMessage: String
    )

    /**
     * Soft delete: the row stays and only deleted and lastAction change.
     */
    @Query("Update IncompleteMeasurements set deleted = 1, lastAction = :timeStamp where id = :id")
    override fun markDeleted(id: Long, timeStamp: Long)

    /**
     * Soft-deletes all temp rows in one statement.
     */
    @Query("Update IncompleteMeasurements set deleted = 1, lastAction = :timeStamp where tempEntry = 1")
    override fun markDeletedTemps(timeStamp: Long)

    /**
     * Removes every row in that status, temp rows included.
     */
    @Query("DELETE FROM IncompleteMeasurements where processed = :status")
    override fun delete(status: BehaviorProcessedStatus)
}
