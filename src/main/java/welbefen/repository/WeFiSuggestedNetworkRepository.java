/*
 * Declares the queue of suggested networks kept in one table: addSuggestedNetwork appends a row
 * and removeOldestSuggestedNetwork takes the oldest row out.
 */
package welbefen.repository;

import welbefen.database.entity.WeFiSuggestedNetwork;
import welbefen.repository.base.WeFiBaseRepository;

/**
 * The network suggestions WeFi made to the system, oldest first.
 */
public interface WeFiSuggestedNetworkRepository extends WeFiBaseRepository<WeFiSuggestedNetwork> {

    void addSuggestedNetwork(WeFiSuggestedNetwork network);

    /**
     * Removes the oldest suggestion and returns it; null when there is none.
     */
    WeFiSuggestedNetwork removeOldestSuggestedNetwork();
}
