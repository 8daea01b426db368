/*
 * Repository for internet state trace entities that implements its interface directly instead of
 * extending the base implementation, so both delete methods forward to the DAO themselves. A
 * shared instance lives in the companion object.
 */
package welbefen.repository.behavior

import welbefen.database.DataModule
import welbefen.database.dao.behavior.InetStateTracerDao
import welbefen.database.entity.behavior.InetStateTraceEntity

class InetStateTraceRepositoryImpl :
    InetStateTraceRepository{
    override val dao: InetStateTracerDao
        get() = DataModule.getDataModuleInstance().databaseInstance.inetStateTracerDao

    override fun delete(): Int? {
        return dao.delete()
    }

    override fun delete(items: List<InetStateTraceEntity>): Int? {
        return dao.delete(items)
    }

    companion object {
        val instance = InetStateTraceRepositoryImpl()
    }
}
