package welbefen.database.dao.behavior

import welbefen.database.dao.WeFiBaseDao
import welbefen.database.enums.BehaviorProcessedStatus

/**
 * Shared contract for the behavior DAOs. The default bodies do nothing and return null or zero. A
 * derived DAO that does not override a method therefore reads nothing and changes nothing, and
 * reports no error.
 */
interface BehaviorBaseDao<T> : WeFiBaseDao<T> {

    fun read(id: Long): T? {
        return null
    }

    fun readTemp(): T? {
        return null
    }

    fun markSent(id: Long, sent: Boolean, timeStamp: Long) {
        //to be implemented in derived classes.
    }

    fun markRead(id: Long, read: Boolean, timeStamp: Long) {
        //to be implemented in derived classes.
    }

    fun markRead(read: Boolean, timeStamp: Long) {
        //to be implemented in derived classes.
    }

    /**
     * exceptionMessage defaults to empty, so callers recording a status without an error need not
     * pass one.
     */
    fun markProcessed(id: Long, processed: BehaviorProcessedStatus, timeStamp: Long, exceptionMessage: String = "") {
        //to be implemented in derived classes.
    }

    fun markDeleted(id: Long, timeStamp: Long) {
        //to be implemented in derived classes.
    }

    fun markDeletedTemps(timeStamp: Long) {
        //to be implemented in derived classes.
    }

    fun delete(id: Long) {
        //to be implemented in derived classes.
    }

    fun deleteTemps() {
        //to be implemented in derived classes.
    }

    fun delete(status : BehaviorProcessedStatus) {
        //to be implemented in derived classes.
    }

    fun countTemps(): Int {
        //to be implemented in derived classes.
        return 0
    }

    fun countNonTemps(): Int {
        //to be implemented in derived classes.
        return 0
    }

    fun updateIdInIdTable(id: Long, idInIdTable: Long) {
        //to be implemented in derived classes.
    }
}
