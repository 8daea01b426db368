package welbefen.repository;

import welbefen.database.entity.WeFiNetworkAffinity;
import welbefen.repository.base.WeFiBaseRepository;

/**
 * The affinity the user set to each network, by SSID.
 */
public interface WeFiNetworkAffinityRepository extends WeFiBaseRepository<WeFiNetworkAffinity> {
}
