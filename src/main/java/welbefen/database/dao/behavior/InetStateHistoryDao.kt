/*
 * Room DAO that reads InetStateHistoryEntity rows, either all of them or those whose ssid equals
 * the given key.
 */
package welbefen.database.dao.behavior

import androidx.room.Dao
import androidx.room.Query
import welbefen.database.dao.WeFiBaseDao
import welbefen.database.entity.behavior.InetStateHistoryEntity

@Dao
interface InetStateHistoryDao : WeFiBaseDao<InetStateHistoryEntity>
{
    @Query("Select * from InetStateHistoryEntity")
    override fun read(): List<InetStateHistoryEntity>

    @Query("Select * from InetStateHistoryEntity where ssid = :key")
    override fun read(key: String) : List<InetStateHistoryEntity>

    /**
     * Uses the same filter as read(key) but returns one row; a null key never matches under SQL
     * equality, so the result is null.
     */
    @Query("Select * from InetStateHistoryEntity where ssid = :key")
    override fun readSingle(key : String?) : InetStateHistoryEntity?
}
