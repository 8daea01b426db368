package welbefen.database.dao

import androidx.room.Dao
import androidx.room.Query

import welbefen.database.entity.BeaconEntity

/**
 * Room DAO for BeaconEntity: the queued beacons, read by the worker that uploads them.
 */
@Dao
interface BeaconDao : WeFiBaseDao<BeaconEntity> {
    @Query("SELECT * FROM BeaconEntity")
    override fun read(): List<BeaconEntity>
}
