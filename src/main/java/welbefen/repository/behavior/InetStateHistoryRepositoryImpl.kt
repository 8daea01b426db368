/*
 * Singleton repository for internet state history entities that inherits everything from the base
 * implementation. It extends only the base class, not InetStateHistoryRepository, so it is not
 * typed as that interface.
 */
package welbefen.repository.behavior

import welbefen.database.DataModule
import welbefen.database.dao.behavior.InetStateHistoryDao
import welbefen.database.entity.behavior.InetStateHistoryEntity
import welbefen.repository.base.WeFiBaseRepositoryImpl

object InetStateHistoryRepositoryImpl:
    WeFiBaseRepositoryImpl<InetStateHistoryEntity, InetStateHistoryDao>() {
    override val dao: InetStateHistoryDao
        get() = DataModule.getDataModuleInstance().databaseInstance.inetStateHistoryDao
}
