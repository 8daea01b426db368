/*
 * Gives device tag report entities the shared behavior repository operations, adding nothing.
 */
package welbefen.repository.behavior

import welbefen.database.entity.behavior.DeviceTagReportEntity
import welbefen.repository.base.BehaviorBaseRepository

interface DeviceTagReportRepository :
    BehaviorBaseRepository<DeviceTagReportEntity>
