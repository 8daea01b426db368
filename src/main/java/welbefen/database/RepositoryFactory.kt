/*
 * Chooses, for a given storage item type, the repository instance that stores items of that kind,
 * so callers can pick where a record is saved at runtime. The mapping lives in one stateless
 * lookup, and a type with no repository resolves to null.
 */
package welbefen.database

import com.bratenor.behave.TStorageItemType
import welbefen.repository.base.BehaviorBaseRepository
import welbefen.repository.behavior.CellMeasurementRepositoryImpl
import welbefen.repository.behavior.DeviceTagReportRepositoryImpl
import welbefen.repository.behavior.EventRepositoryImpl
import welbefen.repository.behavior.IncompleteMeasurementsRepositoryImpl
import welbefen.repository.behavior.NoConnMeasurementRepositoryImpl
import welbefen.repository.behavior.WifiMeasurementRepositoryImpl
import welbefen.repository.behavior.WimaxMeasurementRepositoryImpl

object RepositoryFactoryKt {

    /**
     * The return type is star-projected because each branch stores a different item class, so
     * callers must cast it or use it generically. A null type, or any type not listed, falls
     * through to else and returns null, which callers must check.
     */
    fun getRepository(type: TStorageItemType?): BehaviorBaseRepository<*>? {
        return when (type) {
            TStorageItemType.SIT_WIFI_MEASUREMENT -> WifiMeasurementRepositoryImpl
            TStorageItemType.SIT_EVENT -> EventRepositoryImpl
            TStorageItemType.SIT_CELL_MEASUREMENT -> CellMeasurementRepositoryImpl
            TStorageItemType.SIT_WIMAX_MEASUREMENT -> WimaxMeasurementRepositoryImpl
            TStorageItemType.SIT_NO_CONN_MEASUREMENT -> NoConnMeasurementRepositoryImpl
            TStorageItemType.SIT_DEVICE_TAG -> DeviceTagReportRepositoryImpl
            TStorageItemType.SIT_INCOMPLETE_MEASUREMENTS -> IncompleteMeasurementsRepositoryImpl
            else -> null
        }
    }
}
