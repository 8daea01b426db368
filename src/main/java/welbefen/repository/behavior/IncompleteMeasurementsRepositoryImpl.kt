/*
 * Singleton repository for incomplete measurement entities that takes its DAO from the data module
 * on each access. Its deleteAll override replaces the inherited one and goes straight to the DAO.
 */
package welbefen.repository.behavior

import welbefen.database.DataModule
import welbefen.database.dao.behavior.IncompleteMeasurementsDao
import welbefen.database.entity.behavior.IncompleteMeasurementsEntity
import welbefen.repository.base.WeFiBaseRepositoryImpl

object IncompleteMeasurementsRepositoryImpl:
    WeFiBaseRepositoryImpl<IncompleteMeasurementsEntity, IncompleteMeasurementsDao>(),
    IncompleteMeasurementsRepository{

    override val dao: IncompleteMeasurementsDao
        get() = DataModule.getDataModuleInstance().databaseInstance.incompleteMeasurementsDao

    override fun deleteAll() {
        dao.deleteAll()
    }

}
