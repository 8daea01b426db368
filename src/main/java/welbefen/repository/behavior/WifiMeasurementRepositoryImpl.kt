/*
 * Singleton repository for Wi-Fi measurements that clears them, fetches empty and latest temporary
 * rows, and rewrites the internet state for an SSID. Each call forwards to the DAO obtained from
 * the data module on each access. The only logic of its own is picking the processed status that
 * goes with a new internet state.
 */
package welbefen.repository.behavior

import com.bratenor.types.hes.TInetState
import welbefen.database.DataModule
import welbefen.database.dao.behavior.WifiMeasurementDao
import welbefen.database.entity.behavior.WifiMeasurementEntity
import welbefen.database.enums.BehaviorProcessedStatus
import welbefen.repository.base.WeFiBaseRepositoryImpl

object WifiMeasurementRepositoryImpl: WeFiBaseRepositoryImpl<WifiMeasurementEntity, WifiMeasurementDao>(), WifiMeasurementRepository {

    override val dao: WifiMeasurementDao
        get() = DataModule.getDataModuleInstance().databaseInstance.wifiMeasurementDao

    override fun deleteAll() {
        dao.deleteAll()
    }

    fun getEmpties(): List<WifiMeasurementEntity> {
        return dao.getEmpties()
    }

    /**
     * The result is nullable, so callers must handle the case where the DAO returns no row.
     */
    fun getLastTemp(): WifiMeasurementEntity? {
        return dao.getLastTemp()
    }

    /**
     * Updates the inet state of the measurements for the given SSID.
     */
    fun updateTInetState(
        ssid: String,
        tInetState: TInetState,
        oldTinetState: TInetState = TInetState.INS_UNKNOWN
    ) {
        // A valid new state is queued for processing, an invalid one is flagged
        dao.updateTInetState(
            ssid,
            tInetState,
            oldTinetState,
            if (tInetState.isValid()) BehaviorProcessedStatus.WAITING else BehaviorProcessedStatus.INVALIDINETSTATE
        )
    }
}
