/*
 * Singleton repository for data-id rows. Each call passes straight to the dao, which is fetched
 * from the data module's database on every access, and adds the shared behavior status helpers.
 * Lookups either filter by storage item type or return the next pending, unread or waiting rows.
 */
package welbefen.repository.behavior

import com.bratenor.behave.TStorageItemType
import welbefen.database.DataModule
import welbefen.database.dao.behavior.BehaviorDataIdDao
import welbefen.database.entity.behavior.BehaviorDataIdEntity
import welbefen.repository.BehaviorDataIdRepository
import welbefen.repository.base.WeFiBaseRepositoryImpl

object BehaviorDataIdRepositoryImpl :
    WeFiBaseRepositoryImpl<BehaviorDataIdEntity, BehaviorDataIdDao>(), BehaviorDataIdRepository {
    override val dao: BehaviorDataIdDao
        get() = DataModule.getDataModuleInstance().databaseInstance.behaviorDataIdDao

    override fun read(): List<BehaviorDataIdEntity> = dao.read()

    /**
     * Returns null when no row of this type matches.
     */
    fun getNextByType(type: TStorageItemType): BehaviorDataIdEntity? = dao.getNextByType(type)
    fun deleteByType(type: TStorageItemType) = dao.deleteByType(type)
    fun getNext(): BehaviorDataIdEntity? = dao.getNext()
    fun getUnread(): List<BehaviorDataIdEntity> = dao.getUnread()

    fun getWaiting(): List<BehaviorDataIdEntity> = dao.getWaiting()

    /**
     * Nullable here, like getNext and getNextByType, so a missing temp row arrives as null.
     */
    fun getTempsByType(type: TStorageItemType): BehaviorDataIdEntity? = dao.getTempsByType(type)

    /**
     * Counts unread rows whose type is any entry of the given array.
     */
    fun getUnreadCount(types: Array<TStorageItemType>): Int = dao.getUnreadCount(types)

    /**
     * Deletes all listed ids in one dao call; an empty list is passed on unchanged.
     */
    fun deleteByIds(ids: List<Long>) = dao.deleteByIds(ids)
}
