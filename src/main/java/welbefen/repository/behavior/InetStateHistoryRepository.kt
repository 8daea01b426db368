/*
 * Declares the internet state history repository contract on the plain base repository, with no
 * extra members.
 */
package welbefen.repository.behavior

import welbefen.database.entity.behavior.InetStateHistoryEntity
import welbefen.repository.base.WeFiBaseRepository

interface InetStateHistoryRepository: WeFiBaseRepository<InetStateHistoryEntity> {
}
