/*
 * Singleton repository for no-connection measurements that reads, clears and marks rows processed,
 * all through the DAO obtained from the data module on each access.
 */
package welbefen.repository.behavior

import welbefen.database.DataModule
import welbefen.database.dao.behavior.NoConnMeasurementDao
import welbefen.database.entity.behavior.NoConnMeasurementEntity
import welbefen.database.enums.BehaviorProcessedStatus
import welbefen.repository.base.WeFiBaseRepositoryImpl

object NoConnMeasurementRepositoryImpl:
WeFiBaseRepositoryImpl<NoConnMeasurementEntity, NoConnMeasurementDao>(),
NoConnMeasurementRepository{

    override val dao: NoConnMeasurementDao
        get() = DataModule.getDataModuleInstance().databaseInstance.noConnMeasurementDao

    /**
     * Overrides the inherited read so the DAO's own read query is used.
     */
    override fun read(): List<NoConnMeasurementEntity> {
        return dao.read()
    }

    override fun deleteAll() {
        dao.deleteAll()
    }

    fun markProcessedByTime(
        withTime: Long,
        status: BehaviorProcessedStatus = BehaviorProcessedStatus.READSUCCESSED,
        message: String = ""
    ) {
        // Stamps the call with the current wall-clock time; with the defaults, a call that passes
        // only withTime records a successful read with an empty message.
        dao.markProcessedByTime(withTime, status,System.currentTimeMillis(),message)
    }
}
