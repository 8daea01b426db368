/*
 * Declares the event repository contract, adding no members to the behavior base repository.
 */
package welbefen.repository.behavior

import welbefen.database.entity.behavior.EventEntity
import welbefen.repository.base.BehaviorBaseRepository

interface EventRepository: BehaviorBaseRepository<EventEntity> {
}
