/*
 * Narrows the inherited dao to the DAO type D that each subclass returns.
 */
package welbefen.repository.base

import welbefen.database.dao.WeFiBaseDao

/**
 * Base of the repositories, typed with their own DAO.
 */
abstract class WeFiBaseRepositoryImpl<T, D : WeFiBaseDao<T>> : WeFiBaseRepository<T> {
    abstract override val dao: D
}
