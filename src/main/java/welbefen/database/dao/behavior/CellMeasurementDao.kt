/*
 * Room data access for CellMeasurement rows, through the ConnMeasurementDao contract. Rows carry
 * tempEntry, read, sent and deleted flags, a processed status, a Hessian result and a lastAction
 * time, and every update query stamps lastAction. Rows are found by id, or by their crTmLcl time
 * for processing status and Hessian results. Temp rows are read newest first and counted or
 * removed apart from regular ones.
 */
package welbefen.database.dao.behavior

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.bratenor.hessian.THesResult

import welbefen.database.entity.behavior.CellMeasurementEntity
import welbefen.database.enums.BehaviorProcessedStatus

@Dao
interface CellMeasurementDao : ConnMeasurementDao<CellMeasurementEntity> {

    /**
     * Uses the default ABORT strategy, so a key clash makes the call fail; the ids come back in
     * list order.
     */
    @Insert
    fun create(suggestedNetworkList: MutableList<CellMeasurementEntity?>): MutableList<Long?>

    @Query("SELECT * FROM CellMeasurement")
    override fun read(): MutableList<CellMeasurementEntity>

    /**
     * Newest rows first, by descending id.
     */
    @Query("SELECT * FROM CellMeasurement order by id desc")
    override fun readDescending(): MutableList<CellMeasurementEntity>

    /**
     * Returns the temp row with the highest id.
     */
    @Query("Select * from CellMeasurement where tempEntry = 1 order by id desc Limit 1")
    override fun readTemp(): CellMeasurementEntity

    @Query("Select * from CellMeasurement where id = :id Limit 1")
    override fun read(id: Long): CellMeasurementEntity

    /**
     * Removes the row for good; markDeleted only flags it.
     */
    @Query("delete from CellMeasurement where id = :id")
    override fun delete(id: Long)

    @Query("Delete from CellMeasurement where tempEntry = 1")
    override fun deleteTemps()

    /**
     * Clears the whole table, temp and regular rows alike.
     */
    @Query("Delete from CellMeasurement")
    fun deleteAll()

    /**
     * tempEntry holds 0 or 1, so this count and countTemps together cover all rows.
     */
    @Query("select count(*) from CellMeasurement where tempEntry = 0")
    override fun countNonTemps(): Int

    @Query("select count(*) from CellMeasurement where tempEntry = 1")
    override fun countTemps(): Int

    /**
     * Writes idInIdTable on the row with this id.
     */
    @Query("Update CellMeasurement set idInIdTable = :idInIdTable where id = :id")
    override fun updateIdInIdTable(id: Long, idInIdTable: Long)

    @Query("Update CellMeasurement set sent = :sent, lastAction = :timeStamp where id = :id")
    override fun markSent(id: Long, sent: Boolean, timeStamp: Long)

    @Query("Update CellMeasurement set read = :read, lastAction = :timeStamp where id = :id")
    override fun markRead(id: Long, read: Boolean, timeStamp: Long)

    /**
     * Has no WHERE clause, so it sets read on every row in the table.
     */
    @Query("Update CellMeasurement set read = :read, lastAction = :timeStamp")
    override fun markRead(read: Boolean, timeStamp: Long)

    /**
     * The override inherits the base default, so callers may leave out exceptionMessage and get an
     * empty string.
     */
    @Query("Update CellMeasurement set processed = :processed, lastAction = :timeStamp, exceptionMessage = :exceptionMessage where id = :id")
    override fun markProcessed(
        id: Long,
        processed: BehaviorProcessedStatus,
        timeStamp: Long,
        exceptionMessage: String
    )

    /**
     * The parameter crTmLc is matched against the column crTmLcl, so every row with that creation
     * time gets the status and message.
     */
    @Query("Update CellMeasurement set processed = :processed, lastAction = :timeStamp, exceptionMessage = :exceptionMessage where crTmLcl = :crTmLc")
    override fun markProcessedByTime(
        crTmLc: Long,
        processed: BehaviorProcessedStatus,
        timeStamp: Long,
        exceptionMessage: String
    )

    /**
     * Soft delete: the row stays and only deleted and lastAction change.
     */
    @Query("Update CellMeasurement set deleted = 1, lastAction = :timeStamp where id = :id")
    override fun markDeleted(id: Long, timeStamp: Long)

    /**
     * Soft-deletes all temp rows at once.
     */
    @Query("Update CellMeasurement set deleted = 1, lastAction = :timeStamp where tempEntry = 1")
    override fun markDeletedTemps(timeStamp: Long)

    /**
     * Stores the result on all rows sharing that crTmLcl and overwrites exceptionMessage, even
     * with an empty string.
     */
    @Query("Update CellMeasurement set hessianResult = :hessianResult, lastAction = :timeStamp, exceptionMessage = :exceptionMessage where crTmLcl = :crTmLc")
    override fun recordHessianResult(
        crTmLc: Long,
        hessianResult: THesResult,
        timeStamp: Long,
        exceptionMessage: String
    )

    /**
     * Only rows whose lastAction is strictly older change. With maxTimestamp 1000 and newTimestamp
     * 2000, a row at 900 gets newStatus and lastAction 2000, but a row at 1000 stays as it is. The
     * WHERE does not check the current status or tempEntry.
     */
    @Query("Update CellMeasurement set processed = :newStatus, lastAction = :newTimestamp where lastAction < :maxTimestamp")
    override fun markWaitingBeforeTimestamp(
        maxTimestamp: Long,
        newTimestamp: Long,
        newStatus: BehaviorProcessedStatus
    )

    /**
     * Removes every row in that status, temp rows included.
     */
    @Query("DELETE FROM CellMeasurement where processed = :status")
    override fun delete(status: BehaviorProcessedStatus)
}
