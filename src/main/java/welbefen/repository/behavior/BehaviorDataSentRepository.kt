/*
 * Gives sent-behavior entities the base repository operations and adds nothing else.
 */
package welbefen.repository.behavior

import welbefen.database.entity.behavior.BehaviorDataSentEntity
import welbefen.repository.base.WeFiBaseRepository

interface BehaviorDataSentRepository : WeFiBaseRepository<BehaviorDataSentEntity>
