/*
 * Backs the suggested-network queue with a lazily created process-wide instance whose DAO is
 * fetched from the data module's current database on every call; adding writes one row, and
 * removing the oldest reads all rows, keeps the lowest id and deletes that row.
 */
package welbefen.repository;

import java.util.List;

import welbefen.database.DataModule;
import welbefen.database.dao.WeFiSuggestedNetworkDao;
import welbefen.database.entity.WeFiSuggestedNetwork;
import welbefen.repository.base.WeFiBaseRepositoryImpl;

public class WeFiSuggestedNetworkRepositoryImpl extends WeFiBaseRepositoryImpl<WeFiSuggestedNetwork, WeFiSuggestedNetworkDao>
        implements WeFiSuggestedNetworkRepository {

    private static WeFiSuggestedNetworkRepository instance = null;

    private WeFiSuggestedNetworkRepositoryImpl() {
    }

    /**
     * Synchronized so two first callers cannot create two instances.
     */
    public static synchronized WeFiSuggestedNetworkRepository getInstance() {
        if (instance == null) {
            instance = new WeFiSuggestedNetworkRepositoryImpl();
        }
        return instance;
    }

    @Override
    public WeFiSuggestedNetworkDao getDao() {
        return DataModule.getDataModuleInstance().getDatabaseInstance().getWeFiSuggestedNetworkDao();
    }

    @Override
    public void addSuggestedNetwork(WeFiSuggestedNetwork network) {
        getDao().create(network);
    }

    /**
     * The oldest is the one with the lowest id, the ids growing with each insert.
     */
    @Override
    public synchronized WeFiSuggestedNetwork removeOldestSuggestedNetwork() {
        List<WeFiSuggestedNetwork> networks = getDao().read();
        WeFiSuggestedNetwork oldest = null;
        for (WeFiSuggestedNetwork network : networks) {
            // For ids 4, 2, 9 the scan keeps 4, then 2, and returns 2; an empty table leaves
            // oldest null, so nothing is deleted.
            if (oldest == null || network.getId() < oldest.getId()) {
                oldest = network;
            }
        }
        if (oldest != null) {
            getDao().delete(oldest);
        }
        return oldest;
    }
}
