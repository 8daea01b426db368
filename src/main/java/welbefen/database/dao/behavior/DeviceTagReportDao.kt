/*
 * Room data access for DeviceTagReport rows, using the same temp, read, sent, deleted and
 * processed fields as the other behavior DAOs. Rows are found only by id or flag here, and every
 * mark query also stamps lastAction. Batches go in through the list insert.
 */
package welbefen.database.dao.behavior

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import welbefen.database.entity.behavior.DeviceTagReportEntity
import welbefen.database.enums.BehaviorProcessedStatus

@Dao
interface DeviceTagReportDao : BehaviorMeasurementsBaseDao<DeviceTagReportEntity> {

    /**
     * Uses the default ABORT strategy, so a key clash makes the call fail; the ids come back in
     * list order.
     */
    @Insert
    fun create(deviceTagReportEntities: MutableList<DeviceTagReportEntity?>): MutableList<Long?>

    @Query("SELECT * FROM DeviceTagReport")
    override fun read(): MutableList<DeviceTagReportEntity>

    /**
     * Looks up the row by primary key.
     */
    @Query("Select * from DeviceTagReport where id = :id Limit 1")
    override fun read(id: Long): DeviceTagReportEntity

    /**
     * Removes the row for good; markDeleted only flags it.
     */
    @Query("delete from DeviceTagReport where id = :id")
    override fun delete(id: Long)

    @Query("Delete from DeviceTagReport where tempEntry = 1")
    override fun deleteTemps()

    /**
     * Clears the whole table, temp and regular rows alike.
     */
    @Query("Delete from DeviceTagReport")
    fun deleteAll()

    /**
     * tempEntry holds 0 or 1, so this count and countTemps together cover all rows.
     */
    @Query("select count(*) from DeviceTagReport where tempEntry = 0")
    override fun countNonTemps(): Int

    @Query("select count(*) from DeviceTagReport where tempEntry = 1")
    override fun countTemps(): Int

    /**
     * Writes idInIdTable on the row with this id.
     */
    @Query("Update DeviceTagReport set idInIdTable = :idInIdTable where id = :id")
    override fun updateIdInIdTable(id: Long, idInIdTable: Long)

    @Query("Update DeviceTagReport set sent = :sent, lastAction = :timeStamp where id = :id")
    override fun markSent(id: Long, sent: Boolean, timeStamp: Long)

    @Query("Update DeviceTagReport set read = :read, lastAction = :timeStamp where id = :id")
    override fun markRead(id: Long, read: Boolean, timeStamp: Long)

    /**
     * Has no WHERE clause, so it sets read on every row in the table.
     */
    @Query("Update DeviceTagReport set read = :read, lastAction = :timeStamp")
    override fun markRead(read: Boolean, timeStamp: Long)

    /**
     * The override inherits the base default, so callers may leave out exceptionMessage and get an
     * empty string.
     */
    @Query("Update DeviceTagReport set processed = :processed, lastAction = :timeStamp, exceptionMessage = :exceptionMessage where id = :id")
    override fun markProcessed(
        id: Long,
        processed: BehaviorProcessedStatus,
        timeStamp: Long,
        exceptionMessage: String
    )

    /**
     * Soft delete: the row stays and only deleted and lastAction change.
     */
    @Query("Update DeviceTagReport set deleted = 1, lastAction = :timeStamp where id = :id")
    override fun markDeleted(id: Long, timeStamp: Long)

    @Query("Update DeviceTagReport set deleted = 1, lastAction = :timeStamp where tempEntry = 1")
    override fun markDeletedTemps(timeStamp: Long)

    /**
     * Removes every row in that status, temp rows included.
     */
    @Query("DELETE FROM DeviceTagReport where processed = :status")
    override fun delete(status: BehaviorProcessedStatus)
}
