/*
 * Gives every table repository default operations that forward to the dao the implementer
 * supplies; only list insertion, read by id, update and upsert add logic of their own.
 */
package welbefen.repository.base

import android.database.sqlite.SQLiteConstraintException

import welbefen.database.dao.WeFiBaseDao

/**
 * Access to one table through its DAO. Each repository supplies the DAO, looked up in the current
 * database at each use; the operations here forward to it.
 */
interface WeFiBaseRepository<T> {
    val dao: WeFiBaseDao<T>

    /**
     * Returns the id of the new row.
     */
    fun create(item: T): Long = dao.create(item)

    /**
     * Inserts one by one through create, so ids come back in list order and an empty list gives an
     * empty list.
     */
    fun create(itemList: List<@JvmSuppressWildcards T>): List<Long>? = itemList.map { create(it) }

    fun read(): List<T> = dao.read()

    /**
     * A DAO without a query by id gives no rows.
     */
    fun read(id: String): List<T> = dao.read(id).orEmpty()

    fun readSingle(id: Long): T? = dao.readSingle(id)

    fun readSingle(id: String): T? = dao.readSingle(id)

    fun readSingle(id: Any): T? = dao.readSingle(id)

    /**
     * A null item updates nothing.
     */
    fun update(item: T?): Int? = if (item == null) 0 else dao.update(item)

    fun delete(item: T): Int? = dao.delete(item)

    fun delete(): Int? = dao.delete()

    fun delete(items: List<T>): Int? = dao.delete(items)

    /**
     * Inserts the item, or updates the row that has its key.
     */
    fun upsert(item: T) {
        // A key clash on insert raises SQLiteConstraintException and turns into an update; any
        // other failure propagates.
        try {
            create(item)
        } catch (e: SQLiteConstraintException) {
            update(item)
        }
    }
}
