/*
 * Declares the no-connection measurement repository contract, adding nothing to the behavior base
 * repository.
 */
package welbefen.repository.behavior

import welbefen.database.entity.behavior.NoConnMeasurementEntity
import welbefen.repository.base.BehaviorBaseRepository

interface NoConnMeasurementRepository: BehaviorBaseRepository<NoConnMeasurementEntity> {
}
