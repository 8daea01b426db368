package welbefen.database.dao

import androidx.room.Dao

import welbefen.database.entity.BeaconEntity

/**
 * Room DAO for BeaconEntity. It adds no queries to those inherited from WeFiBaseDao.
 */
@Dao
interface BeaconDao : WeFiBaseDao<BeaconEntity> {
}
