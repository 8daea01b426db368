/*
 * Room DAO that reads and deletes InetStateTracer rows, either all of them or those for one ssid.
 */
package welbefen.database.dao.behavior

import androidx.room.Dao
import androidx.room.Query
import welbefen.database.dao.WeFiBaseDao
import welbefen.database.entity.behavior.InetStateTraceEntity

@Dao
interface InetStateTracerDao : WeFiBaseDao<InetStateTraceEntity>
{
    @Query("Delete from InetStateTracer")
    override fun delete(): Int?

    @Query("Delete from InetStateTracer where ssid = :ssid or ifNull(ssid, '') = ''")
    override fun delete(ssid: String): Int?

    @Query("SELECT * FROM InetStateTracer")
    override fun read(): List<InetStateTraceEntity>

    /**
     * Rows whose ssid is null or empty match every ssid argument, so both this read and
     * delete(ssid) include them.
     */
    @Query("select *  from InetStateTracer where ssid = :ssid or ifNull(ssid, '') = ''")
    override fun read(ssid: String): List<InetStateTraceEntity>
}
