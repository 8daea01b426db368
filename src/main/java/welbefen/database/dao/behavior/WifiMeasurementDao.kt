/*
 * Room DAO for WifiMeasurement rows, using the same flag-and-timestamp updates as the other
 * measurement tables plus some Wi-Fi steps. Rows with a null or empty ssid can be listed and
 * purged. One bulk status change applies to rows idle since a cutoff. tInetState moves from one
 * value to another only for rows still in the expected state. Results keyed by creation time are
 * written with recordHessianResult.
 */
package welbefen.database.dao.behavior

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.bratenor.hessian.THesResult
import com.bratenor.types.hes.TInetState
import welbefen.database.entity.behavior.WifiMeasurementEntity
import welbefen.database.enums.BehaviorProcessedStatus

@Dao
interface WifiMeasurementDao : ConnMeasurementDao<WifiMeasurementEntity>
{
    /**
     * ifNull turns a null ssid into '', so null and empty ssids both count as empty; getEmpties
     * selects the same rows.
     */
    @Query("Delete from WifiMeasurement where ifNull(ssid, '') = ''")
    fun deleteEmpties()

    @Insert
    fun create(suggestedNetworkList: List<WifiMeasurementEntity>): List<Long>

    @Query("delete from WifiMeasurement where id = :id")
    override fun delete(id: Long)

    @Query("Delete from WifiMeasurement")
    fun deleteAll()

    @Query("SELECT * FROM WifiMeasurement")
    override fun read(): List<WifiMeasurementEntity>

    /**
     * Returns the newest rows first, ordered by id.
     */
    @Query("SELECT * FROM WifiMeasurement order by id desc")
    override fun readDescending(): List<WifiMeasurementEntity>

    @Query("Select * from WifiMeasurement where id = :id Limit 1")
    override fun read(id: Long): WifiMeasurementEntity

    @Query("DELETE FROM WifiMeasurement where processed = :status")
    override fun delete(status: BehaviorProcessedStatus)

    /**
     * SQLite table names ignore case, so WiFiMeasurement is the same table; the result is null
     * when no row has that id.
     */
    @Query("select * from WiFiMeasurement where id = :key")
    override fun readSingle(key: Long): WifiMeasurementEntity?

    @Query("select * from WifiMeasurement where id = (select max(id) from WifiMeasurement where tempEntry = 1 )")
    fun getLastTemp(): WifiMeasurementEntity?

    @Query("Update WifiMeasurement set read = :read, lastAction = :timeStamp where id = :id")
    override fun markRead(id: Long, read: Boolean, timeStamp: Long)

    @Query("Update WifiMeasurement set read = :read, lastAction = :timeStamp")
    override fun markRead(read: Boolean, timeStamp: Long)

    @Query("Update WifiMeasurement set sent = :sent, lastAction = :timeStamp where id = :id")
    override fun markSent(id: Long, sent: Boolean, timeStamp: Long)

    @Query("Update WifiMeasurement set processed = :processed, lastAction = :timeStamp, exceptionMessage = :exceptionMessage where id = :id")
    override fun markProcessed(id: Long, processed: BehaviorProcessedStatus, timeStamp: Long, exceptionMessage: String)

    @Query("Update WifiMeasurement set processed = :processed, lastAction = :timeStamp, exceptionMessage = :exceptionMessage where crTmLcl = :crTmLc")
    override fun markProcessedByTime(crTmLc: Long, processed: BehaviorProcessedStatus, timeStamp: Long, exceptionMessage: String)

    /**
     * Every row with lastAction strictly below maxTimestamp gets newStatus, whatever its current
     * status, and lastAction becomes newTimestamp; for example, a cutoff of 1000 updates a row at
     * 999 but not one at 1000.
     */
    @Query("Update WifiMeasurement set processed = :newStatus, lastAction = :newTimestamp where lastAction < :maxTimestamp")
    override fun markWaitingBeforeTimestamp(maxTimestamp: Long, newTimestamp: Long, newStatus: BehaviorProcessedStatus)

    /**
     * Soft delete: the row stays and read() still returns it.
     */
    @Query("Update WifiMeasurement set deleted = 1, lastAction = :timeStamp where id = :id")
    override fun markDeleted(id: Long, timeStamp :Long)

    /**
     * Acts as a compare-and-set: only rows for this ssid that still hold oldTInetState and
     * currentStatus change. Once tInetState differs from oldTInetState, a repeated call finds
     * nothing to update. lastAction is left untouched.
     */
    @Query("Update WifiMeasurement set tInetState = :tInetState, processed = :status where ssid = :ssid and tInetState = :oldTInetState and processed = :currentStatus")
    fun updateTInetState(ssid: String, tInetState : TInetState, oldTInetState : TInetState, status: BehaviorProcessedStatus, currentStatus: BehaviorProcessedStatus = BehaviorProcessedStatus.WAITING)

    /**
     * Writes the result to every row with that crTmLcl and leaves processed as it is.
     */
    @Query("Update WifiMeasurement set hessianResult = :hessianResult, lastAction = :timeStamp, exceptionMessage = :exceptionMessage where crTmLcl = :crTmLc")
    override fun recordHessianResult(crTmLc: Long, hessianResult: THesResult, timeStamp: Long, exceptionMessage :String)


    @Query("Update WifiMeasurement set idInIdTable = :idInIdTable where id = :id")
    override fun updateIdInIdTable(id: Long, idInIdTable: Long)

    @Query("select count(*) from WifiMeasurement where tempEntry = 1")
    override fun countTemps() : Int

    @Query("select count(*) from WifiMeasurement where tempEntry = 0")
    override fun countNonTemps() : Int

    @Query("Delete from WifiMeasurement where tempEntry = 1")
    override fun deleteTemps()

    @Query("Update WifiMeasurement set deleted = 1, lastAction = :timeStamp where tempEntry = 1")
    override fun markDeletedTemps(timeStamp: Long)

    /**
     * Picks the same row as getLastTemp, but through a non-null return type.
     */
    @Query("Select * from WifiMeasurement where tempEntry = 1 order by id desc Limit 1")
    override fun readTemp(): WifiMeasurementEntity

    @Query("select * from WiFiMeasurement where ifNull(ssid, '') = ''")
    fun getEmpties(): List<WifiMeasurementEntity>

}
