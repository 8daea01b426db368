/*
 * Singleton cell measurement repository whose dao is fetched from the data module's database on
 * each access; read returns every row from that dao.
 */
package welbefen.repository.behavior

import welbefen.database.DataModule
import welbefen.database.dao.behavior.CellMeasurementDao
import welbefen.database.entity.behavior.CellMeasurementEntity
import welbefen.repository.base.WeFiBaseRepositoryImpl

object CellMeasurementRepositoryImpl
    : WeFiBaseRepositoryImpl<CellMeasurementEntity, CellMeasurementDao>(),
    CellMeasurementRepository {
    override val dao: CellMeasurementDao
        get() = DataModule.getDataModuleInstance().databaseInstance.cellMeasurementDao

    override fun read(): List<CellMeasurementEntity> = dao.read()
}
