/*
 * Repository for behavior saving settings, shared through one eagerly built instance, with the dao
 * fetched on each access.
 */
package welbefen.repository.behavior

import welbefen.database.DataModule
import welbefen.database.dao.behavior.BehaviorSavingSettingsDao
import welbefen.database.entity.behavior.BehaviorSavingSettingsEntity
import welbefen.repository.base.WeFiBaseRepositoryImpl

class BehaviorSavingSettingsRepositoryImpl :
    WeFiBaseRepositoryImpl<BehaviorSavingSettingsEntity, BehaviorSavingSettingsDao>(),
    BehaviorSavingSettingsRepository {
    override val dao: BehaviorSavingSettingsDao
        get() = DataModule.getDataModuleInstance().databaseInstance.behaviorSavingSettingsDao

    /**
     * With no stored row, a default entity is created through dao.create and then returned, so
     * callers always get a settings object.
     */
    fun readFirst(): BehaviorSavingSettingsEntity =
        dao.readFirst()
            ?: BehaviorSavingSettingsEntity().also { dao.create(it) }

    companion object {
        val instance = BehaviorSavingSettingsRepositoryImpl()
    }
}
