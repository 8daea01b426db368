/*
 * Cell measurement repository with the shared connection measurement operations, no additions.
 */
package welbefen.repository.behavior

import welbefen.database.entity.behavior.CellMeasurementEntity

interface CellMeasurementRepository : ConnMeasurementRepository<CellMeasurementEntity>
