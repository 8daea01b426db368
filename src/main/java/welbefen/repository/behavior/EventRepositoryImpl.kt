/*
 * Singleton repository for events that reads them and marks them processed by time, forwarding
 * both to the event DAO fetched from the data module on each access. It names
 * BehaviorBaseRepository alongside EventRepository, which already extends it.
 */
package welbefen.repository.behavior

import welbefen.database.DataModule
import welbefen.database.dao.behavior.EventDao
import welbefen.database.entity.behavior.EventEntity
import welbefen.database.enums.BehaviorProcessedStatus
import welbefen.repository.base.BehaviorBaseRepository
import welbefen.repository.base.WeFiBaseRepositoryImpl

object EventRepositoryImpl : WeFiBaseRepositoryImpl<EventEntity, EventDao>(),
    BehaviorBaseRepository<EventEntity>,
    EventRepository {

    override val dao: EventDao
        get() = DataModule.getDataModuleInstance().databaseInstance.eventDao

    override fun read(): List<EventEntity> {
        return dao.read()
    }

    fun markProcessedByTime(
        withTime: Long,
        status: BehaviorProcessedStatus = BehaviorProcessedStatus.READSUCCESSED,
        message: String = ""
    ) {
        // Stamps the call with the current wall-clock time; the defaults record a successful read
        // with an empty message.
        dao.markProcessedByTime(withTime, status,System.currentTimeMillis(),message)
    }

}
