/*
 * Declares the incomplete measurements repository contract, adding nothing to the behavior base
 * repository.
 */
package welbefen.repository.behavior

import welbefen.database.entity.behavior.IncompleteMeasurementsEntity
import welbefen.repository.base.BehaviorBaseRepository

interface IncompleteMeasurementsRepository: BehaviorBaseRepository<IncompleteMeasurementsEntity> {
}
