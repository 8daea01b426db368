/*
 * Repository for partitions data, reached through one shared instance that is built lazily. Its
 * dao is looked up from the data module's database on each access, not stored in a field.
 */
package welbefen.repository

import welbefen.database.DataModule
import welbefen.database.dao.WeFiPartitionsDataDao
import welbefen.database.entity.WeFiPartitionsData
import welbefen.repository.base.WeFiBaseRepositoryImpl

class WeFiPartitionsDataRepositoryImpl :
    WeFiBaseRepositoryImpl<WeFiPartitionsData, WeFiPartitionsDataDao>() {
    override val dao: WeFiPartitionsDataDao
        get() = DataModule.getDataModuleInstance().databaseInstance.weFiPartitionsDataDao

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls to instance still
         * build only one object.
         */
        private val instanceDelegate = lazy {
            WeFiPartitionsDataRepositoryImpl()
        }

        val instance
            get() = instanceDelegate.value
    }
}
