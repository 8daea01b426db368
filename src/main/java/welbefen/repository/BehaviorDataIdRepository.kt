/*
 * Gives data-id entities the shared behavior repository operations and adds no members.
 */
package welbefen.repository

import welbefen.database.entity.behavior.BehaviorDataIdEntity
import welbefen.repository.base.BehaviorBaseRepository

interface BehaviorDataIdRepository :
    BehaviorBaseRepository<BehaviorDataIdEntity>
