/*
 * Singleton repository for device tag report entities that inherits all behaviour from the base
 * implementation and supplies only the DAO.
 */
package welbefen.repository.behavior

import welbefen.database.DataModule
import welbefen.database.dao.behavior.DeviceTagReportDao
import welbefen.database.entity.behavior.DeviceTagReportEntity
import welbefen.repository.base.WeFiBaseRepositoryImpl

object DeviceTagReportRepositoryImpl: WeFiBaseRepositoryImpl<DeviceTagReportEntity, DeviceTagReportDao>(), DeviceTagReportRepository {
    /**
     * Re-read from the data module on every access rather than cached, so it always follows the
     * module's current database instance.
     */
    override val dao: DeviceTagReportDao
        get() = DataModule.getDataModuleInstance().databaseInstance.deviceTagReportDao
}
