/*
 * Marker interface with no members, implemented by the saving settings repository.
 */
package welbefen.repository.behavior

interface BehaviorSavingSettingsRepository
