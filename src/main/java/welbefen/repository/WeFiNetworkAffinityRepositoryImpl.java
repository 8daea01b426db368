/*
 * Gives one shared access point to stored network affinities, forwarding single-item create,
 * lookup by ssid and delete to the DAO. upsert writes an entity whether or not a row with its ssid
 * already exists.
 */
package welbefen.repository;

import android.database.sqlite.SQLiteConstraintException;

import androidx.annotation.NonNull;
import androidx.room.Transaction;

import java.util.List;

import welbefen.database.DataModule;
import welbefen.database.dao.WeFiNetworkAffinityDao;
import welbefen.database.entity.WeFiNetworkAffinity;
import welbefen.repository.base.WeFiBaseRepositoryImpl;

public class WeFiNetworkAffinityRepositoryImpl extends WeFiBaseRepositoryImpl<WeFiNetworkAffinity, WeFiNetworkAffinityDao>
        implements WeFiNetworkAffinityRepository {

    private static WeFiNetworkAffinityRepository instance = null;
    private WeFiNetworkAffinityRepositoryImpl() {
    }

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static WeFiNetworkAffinityRepository getInstance(){
        if (instance == null){
            instance = new WeFiNetworkAffinityRepositoryImpl();
        }
        return instance;
    }

    @Override
    public WeFiNetworkAffinityDao getDao() {
        // The DAO is looked up through the data module on every call instead of being kept in a
        // field.
        return DataModule.getDataModuleInstance().getDatabaseInstance().getNetworkAffinityDao();
    }

    @Override
    public List<Long> create(List<WeFiNetworkAffinity> itemList) {
        return null;
    }

    @Override
    public long create(@NonNull WeFiNetworkAffinity itemList) {
        return getDao().create(itemList);
    }

    public WeFiNetworkAffinity get(String ssid){
        return getDao().readSingle(ssid);
    }

    @Override
    public Integer delete( WeFiNetworkAffinity weFiNetworkAffinity){
        return getDao().delete(weFiNetworkAffinity);
    }

    @Override
    @Transaction
    public void upsert(WeFiNetworkAffinity entity) {
        // Insert first; an existing row with the same ssid triggers the update
        try {
            create(entity);
        } catch (SQLiteConstraintException e ) {
            update(entity);
        }
    }
}
