/*
 * Stores one affinity value per network, keyed by ssid. The ssid is the non-null primary key, so
 * each ssid has at most one row; the affinity can be replaced later, while the ssid stays fixed.
 */
package welbefen.database.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.bratenor.sdk.common.WeFiApAffinity;

@Entity
public class WeFiNetworkAffinity {
    @PrimaryKey
    @NonNull
    private String ssid;

    private WeFiApAffinity affinity;

    public WeFiNetworkAffinity(String ssid, WeFiApAffinity affinity) {
        this.ssid = ssid;
        this.affinity = affinity;
    }

    public void setAffinity(WeFiApAffinity affinity) {
        this.affinity = affinity;
    }

    public WeFiApAffinity getAffinity() {
        return affinity;
    }

    public String getSsid() {
        return ssid;
    }
}
