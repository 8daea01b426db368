/*
 * Room DAO for NoConnMeasurement rows: bulk insert, reads, hard deletes, and updates that set the
 * read, sent, processed or deleted flags while stamping lastAction. Rows with tempEntry = 1 have
 * their own calls to count, remove, soft-delete or fetch them. Soft deletion only sets a flag, so
 * read() still returns those rows.
 */
package welbefen.database.dao.behavior

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import welbefen.database.entity.behavior.NoConnMeasurementEntity
import welbefen.database.enums.BehaviorProcessedStatus

@Dao
interface NoConnMeasurementDao : BehaviorMeasurementsBaseDao<NoConnMeasurementEntity>
{

    /**
     * Returns the generated row ids in the same order as the input list.
     */
    @Insert
    fun create(suggestedNetworkList: List<NoConnMeasurementEntity>): List<Long>

    @Query("delete from NoConnMeasurement where id = :id")
    override fun delete(id: Long)

    @Query("Delete from NoConnMeasurement")
    fun deleteAll()

    @Query("DELETE FROM NoConnMeasurement where processed = :status")
    override fun delete(status: BehaviorProcessedStatus)

    @Query("SELECT * FROM NoConnMeasurement")
    override fun read(): List<NoConnMeasurementEntity>

    @Query("Select * from NoConnMeasurement where id = :id Limit 1")
    override fun read(id: Long): NoConnMeasurementEntity

    @Query("Update NoConnMeasurement set read = :read, lastAction = :timeStamp where id = :id")
    override fun markRead(id: Long, read: Boolean, timeStamp: Long)

    /**
     * There is no where clause, so every row is updated.
     */
    @Query("Update NoConnMeasurement set read = :read, lastAction = :timeStamp")
    override fun markRead(read: Boolean, timeStamp: Long)

    @Query("Update NoConnMeasurement set sent = :sent, lastAction = :timeStamp where id = :id")
    override fun markSent(id: Long, sent: Boolean, timeStamp: Long)

    @Query("Update NoConnMeasurement set processed = :processed, lastAction = :timeStamp, exceptionMessage = :exceptionMessage where id = :id")
    override fun markProcessed(id: Long, processed: BehaviorProcessedStatus, timeStamp: Long, exceptionMessage: String)

    /**
     * Keeps the row in the table; delete(id) is the call that removes it.
     */
    @Query("Update NoConnMeasurement set deleted = 1, lastAction = :timeStamp where id = :id")
    override fun markDeleted(id: Long, timeStamp :Long)

    /**
     * Matches on the local creation time, so every row sharing that crTmLcl gets the same status
     * and message.
     */
    @Query("Update NoConnMeasurement set processed = :processed, lastAction = :timeStamp, exceptionMessage = :exceptionMessage where crTmLcl = :crTmLc")
    fun markProcessedByTime(crTmLc: Long, processed: BehaviorProcessedStatus, timeStamp: Long, exceptionMessage: String)

    @Query("Update NoConnMeasurement set idInIdTable = :idInIdTable where id = :id")
    override fun updateIdInIdTable(id: Long, idInIdTable: Long)

    @Query("select count(*) from NoConnMeasurement where tempEntry = 1")
    override fun countTemps() : Int

    @Query("select count(*) from NoConnMeasurement where tempEntry = 0")
    override fun countNonTemps() : Int

    /**
     * Hard delete of temp rows, unlike markDeletedTemps, which only sets deleted = 1.
     */
    @Query("Delete from NoConnMeasurement where tempEntry = 1")
    override fun deleteTemps()

    @Query("Update NoConnMeasurement set deleted = 1, lastAction = :timeStamp where tempEntry = 1")
    override fun markDeletedTemps(timeStamp: Long)

    /**
     * The temp row with the highest id wins; for example, temp rows with ids 3 and 7 return 7.
     */
    @Query("Select * from NoConnMeasurement where tempEntry = 1 order by id desc Limit 1")
    override fun readTemp(): NoConnMeasurementEntity
}
