/*
 * Room DAO for WeFiSuggestedNetwork rows: a batch insert returning row ids in list order, a read
 * of the whole table, and a delete() that empties it.
 */
package welbefen.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import welbefen.database.entity.WeFiSuggestedNetwork;

@Dao
public interface WeFiSuggestedNetworkDao extends WeFiBaseDao<WeFiSuggestedNetwork> {
    @Insert
    List<Long> create(List<WeFiSuggestedNetwork> networkList);

    @Override
    @Query("SELECT * FROM WeFiSuggestedNetwork")
    List<WeFiSuggestedNetwork> read();

    @Override
    @Query("DELETE FROM WeFiSuggestedNetwork")
    Integer delete();
}
