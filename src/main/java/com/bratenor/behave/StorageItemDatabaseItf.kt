package com.bratenor.behave

import welbefen.database.dao.WeFiBaseDao
import welbefen.database.entity.behavior.BehaviorBaseEntity

interface StorageItemDatabaseItf: StorageItemItf {

    // override to have more dynamic save logic
    fun shouldSaveToFile(force: Boolean): Boolean {
        // The default ignores force and defers to the global file-save switch.
        return BehaviorStorageRoom.saveAllToFile()
    }

    /**
     * The default also ignores force; the global database switch decides.
     */
    fun shouldSaveToDatabase(force: Boolean): Boolean {
        return BehaviorStorageRoom.saveAllToDatabase()
    }

    // override to have more advanced logic
    fun preSave(entity: BehaviorBaseEntity?) {}
    fun postSave(id: Long, entity: BehaviorBaseEntity?) {}

    // override to have more advanced logic
    fun newFromEntity(entity: BehaviorBaseEntity?): MsrBase? = null

    // override to have more advanced logic
    fun getDao(): WeFiBaseDao<BehaviorBaseEntity>? {
        return null
    }

    fun getBaseEntity(): BehaviorBaseEntity? {
        return null
    }

    fun toEntity(entity: BehaviorBaseEntity?) {
    }

    fun fromEntity(entity: BehaviorBaseEntity?) {
    }

    /**
     * isUpdate is negated before being passed on, so a fresh save passes true.
     */
    fun toDatabase(isUpdate: Boolean){
        BehaviorStorageRoom.toDatabase(this, !isUpdate)
    }

}
