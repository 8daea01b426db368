/*
 * Describes a network to suggest: its ssid, bssid, password, encryption mode and EAP settings,
 * along with a row id that the database assigns.
 */
package welbefen.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.types.hes.TEncMode;

@Entity
public class WeFiSuggestedNetwork {
    /**
     * A new object has a null id, so the database generates one on insert. Because the constructor
     * does not take the id, setId is how it gets filled in when rows are read back.
     */
    @PrimaryKey(autoGenerate = true)
    private Long id;
    private String ssid;
    private String bssid;
    private String password;
    private TEncMode tEncMode;
    private WeFiAPInfo.EapConfig eapConfig;

    public WeFiSuggestedNetwork(String ssid, String bssid, String password, TEncMode tEncMode, WeFiAPInfo.EapConfig eapConfig) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.password = password;
        this.tEncMode = tEncMode;
        this.eapConfig = eapConfig;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getPassword() {
        return password;
    }

    public TEncMode getTEncMode() {
        return tEncMode;
    }

    public WeFiAPInfo.EapConfig getEapConfig() {return eapConfig;}
}
