/*
 * Singleton repository for WiMAX measurements that clears all rows and marks rows processed, both
 * through the DAO fetched from the data module on each access.
 */
package welbefen.repository.behavior

import welbefen.database.DataModule
import welbefen.database.dao.behavior.WimaxMeasurementDao
import welbefen.database.entity.behavior.WimaxMeasurementEntity
import welbefen.database.enums.BehaviorProcessedStatus
import welbefen.repository.base.WeFiBaseRepositoryImpl

object WimaxMeasurementRepositoryImpl:
    WeFiBaseRepositoryImpl<WimaxMeasurementEntity, WimaxMeasurementDao>(),
    WimaxMeasurementRepository{

    override val dao: WimaxMeasurementDao
        get() = DataModule.getDataModuleInstance().databaseInstance.wimaxMeasurementDao

    override fun deleteAll() {
        dao.deleteAll()
    }

    fun markProcessedByTime(
        withTime: Long,
        status: BehaviorProcessedStatus = BehaviorProcessedStatus.READSUCCESSED,
        message: String = ""
    ) {
        // Passes the current wall-clock time as the processing timestamp; status defaults to a
        // successful read and message to empty, so a call with only withTime records a plain
        // success.
        dao.markProcessedByTime(withTime, status,System.currentTimeMillis(),message)
    }


}
