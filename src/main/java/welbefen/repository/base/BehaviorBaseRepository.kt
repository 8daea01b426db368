/*
 * Adds status bookkeeping for behavior tables on top of the base repository. Each mark call
 * forwards to the dao together with the current wall-clock time in milliseconds, so callers never
 * supply timestamps. The delete helpers clear rows by processed status or by temp flag, and read
 * marks a row before returning it.
 */
package welbefen.repository.base

import welbefen.database.dao.behavior.BehaviorBaseDao
import welbefen.database.enums.BehaviorProcessedStatus

interface BehaviorBaseRepository<T> : WeFiBaseRepository<T> {
    override val dao: BehaviorBaseDao<T>

    fun markRead(
        id: Long,
        read: Boolean
    ) = dao.markRead(id, read, System.currentTimeMillis())

    fun markRead(
        read: Boolean
    ) = dao.markRead(read, System.currentTimeMillis())

    /**
     * Passes three arguments, so the call resolves to the overload that takes id, status and
     * message.
     */
    fun markProcessed(id: Long) = markProcessed(id, BehaviorProcessedStatus.READSUCCESSED, "")

    fun markProcessed(
        id: Long,
        processed: BehaviorProcessedStatus = BehaviorProcessedStatus.READSUCCESSED,
        exceptionMessage: String = ""
    ) = dao.markProcessed(id, processed, System.currentTimeMillis(), exceptionMessage)

    fun markProcessed(
        id: Long,
        processed: BehaviorProcessedStatus = BehaviorProcessedStatus.READSUCCESSED
    ) = markProcessed(id, processed, "")

    fun markSent(
        id: Long,
        sent: Boolean
    ) = dao.markSent(id, sent, System.currentTimeMillis())

    fun delete(id: Long) = dao.delete(id)

    fun deleteTemps() = dao.deleteTemps()

    fun countTemps() = dao.countTemps()

    /**
     * The read flag and its time are written before the fetch, so the row is marked even when
     * dao.read then returns null.
     */
    fun read(id: Long): T? {
        markRead(id, true)
        return dao.read(id)
    }

    fun deleteSuccessfullyProcessed() = dao.delete(BehaviorProcessedStatus.READSUCCESSED)

    /**
     * Clears rows in READSUCCESSED, READFAILED, WAITING and IGNORED, then temp rows; rows in any
     * other status, such as SENDING or SENDFAILED, stay in the table.
     */
    fun deleteAll() {
        dao.delete(BehaviorProcessedStatus.READSUCCESSED)
        dao.delete(BehaviorProcessedStatus.READFAILED)
        dao.delete(BehaviorProcessedStatus.WAITING)
        dao.delete(BehaviorProcessedStatus.IGNORED)
        dao.deleteTemps()
    }

    /**
     * Removes only rows that finished reading, whether they succeeded or failed; waiting and
     * ignored rows are kept.
     */
    fun deleteAllProcessed() {
        dao.delete(BehaviorProcessedStatus.READSUCCESSED)
        dao.delete(BehaviorProcessedStatus.READFAILED)
    }

    fun updateIdInIdTable(id: Long, idInIdTable: Long) = dao.updateIdInIdTable(id, idInIdTable)

    fun readTemp(): T? = dao.readTemp()

    fun countNonTemps() = dao.countNonTemps()
}
