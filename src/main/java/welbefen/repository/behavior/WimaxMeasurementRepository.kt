/*
 * Declares the WiMAX measurement repository contract, adding nothing to the behavior base
 * repository.
 */
package welbefen.repository.behavior

import welbefen.database.entity.behavior.WimaxMeasurementEntity
import welbefen.repository.base.BehaviorBaseRepository

interface WimaxMeasurementRepository: BehaviorBaseRepository<WimaxMeasurementEntity> {
}
