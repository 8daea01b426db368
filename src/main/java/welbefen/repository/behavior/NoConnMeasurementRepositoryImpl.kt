package welbefen.repository.behavior

import welbefen.database.DataModule
import welbefen.database.dao.behavior.NoConnMeasurementDao
import welbefen.database.entity.behavior.NoConnMeasurementEntity
import welbefen.database.enums.BehaviorProcessedStatus
import welbefen.repository.base.WeFiBaseRepositoryImpl

object NoConnMeasurementRepositoryImpl:
WeFiBaseRepositoryImpl<NoConnMeasurementEntity, NoConnMeasurementDao>(),
NoConnMeasurementRepository{

    override fun getDao(): NoConnMeasurementDao {
        return DataModule.getDataModuleInstance().databaseInstance.noConnMeasurementDao
    }

    /**
     * Reads and deletes bypass the base class and go straight to the DAO.
     */
    override fun read(): List<NoConnMeasurementEntity> {
        return getDao().read()
    }

    override fun deleteAll() {
        getDao().deleteAll()
    }

    /**
     * Stamps rows matching the given time with the status and System.currentTimeMillis(); the
     * defaults record a successful read with no message.
     */
    fun markProcessedByTime(
        time: Long,
        processed: BehaviorProcessedStatus = BehaviorProcessedStatus.READSUCCESSED,
        exceptionMessage: String = ""
    ) {
        getDao().markProcessedByTime(time, processed,System.currentTimeMillis(),exceptionMessage)
    }
}
