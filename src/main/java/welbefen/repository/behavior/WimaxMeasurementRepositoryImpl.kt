package welbefen.repository.behavior

import welbefen.database.DataModule
import welbefen.database.dao.behavior.WimaxMeasurementDao
import welbefen.database.entity.behavior.WimaxMeasurementEntity
import welbefen.database.enums.BehaviorProcessedStatus
import welbefen.repository.base.WeFiBaseRepositoryImpl

object WimaxMeasurementRepositoryImpl:
    WeFiBaseRepositoryImpl<WimaxMeasurementEntity, WimaxMeasurementDao>(),
    WimaxMeasurementRepository{

    override fun getDao(): WimaxMeasurementDao {
        return DataModule.getDataModuleInstance().databaseInstance.wimaxMeasurementDao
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
