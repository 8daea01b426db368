/*
 * Room DAO for WeFiNetworkAffinity rows: a plain insert and a lookup of one row by SSID, which
 * yields null when no row matches.
 */
package welbefen.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import welbefen.database.entity.WeFiNetworkAffinity;

@Dao
public interface WeFiNetworkAffinityDao extends WeFiBaseDao<WeFiNetworkAffinity> {

    @Override
    @Insert
    Long create(WeFiNetworkAffinity weFiNetworkAffinity);

    @Override
    @Query("Select * from WeFiNetworkAffinity where SSID = :ssid")
    WeFiNetworkAffinity readSingle(String ssid);
}
