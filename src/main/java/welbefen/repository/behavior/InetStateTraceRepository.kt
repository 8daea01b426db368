/*
 * Declares the internet state trace repository contract on the plain base repository, adding no
 * members.
 */
package welbefen.repository.behavior

import welbefen.database.entity.behavior.InetStateTraceEntity
import welbefen.repository.base.WeFiBaseRepository

interface InetStateTraceRepository: WeFiBaseRepository<InetStateTraceEntity> {
}
