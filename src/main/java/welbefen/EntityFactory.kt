/*
 * Maps a storage item type to a new, empty behaviour entity of the matching class, for the caller
 * to fill and store.
 */
package welbefen

import com.bratenor.behave.TStorageItemType
import welbefen.database.entity.behavior.BehaviorBaseEntity
import welbefen.database.entity.behavior.CellMeasurementEntity
import welbefen.database.entity.behavior.DeviceTagReportEntity
import welbefen.database.entity.behavior.EventEntity
import welbefen.database.entity.behavior.IncompleteMeasurementsEntity
import welbefen.database.entity.behavior.NoConnMeasurementEntity
import welbefen.database.entity.behavior.WifiMeasurementEntity
import welbefen.database.entity.behavior.WimaxMeasurementEntity

/**
 * Makes the empty entity that stores an item of the given type; null for a type with no table.
 */
object EntityFactory {

    fun createEntity(type: TStorageItemType): BehaviorBaseEntity? {
        // Each call builds a fresh instance, so no two callers share one entity; a
        // TStorageItemType value without a branch here, including any added later, lands in else.
        return when (type) {
            TStorageItemType.SIT_WIFI_MEASUREMENT -> WifiMeasurementEntity()
            TStorageItemType.SIT_EVENT -> EventEntity()
            TStorageItemType.SIT_CELL_MEASUREMENT -> CellMeasurementEntity()
            TStorageItemType.SIT_WIMAX_MEASUREMENT -> WimaxMeasurementEntity()
            TStorageItemType.SIT_NO_CONN_MEASUREMENT -> NoConnMeasurementEntity()
            TStorageItemType.SIT_DEVICE_TAG -> DeviceTagReportEntity()
            TStorageItemType.SIT_INCOMPLETE_MEASUREMENTS -> IncompleteMeasurementsEntity()
            else -> null
        }
    }
}
