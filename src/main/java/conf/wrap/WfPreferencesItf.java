/*
 * Read-write view of the user's choices: two boolean connection switches, the connection filter
 * and two spot-handling modes, each with a getter and a setter, plus the per-spot preference
 * array. Open it before any call and close it after.
 */
package conf.wrap;

import com.bratenor.types.conf.TSpotHandling;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import conf.TConnFilterUser;

/**
 * The user's preferences ("/wefi/preferences").
 */
public interface WfPreferencesItf extends WfUnknownItf {
    void Open() throws WfException;
    void Close();

    void SetConnectWifi(boolean aValue) throws WfException;
    boolean GetConnectWiFi() throws WfException;
    void SetConnectCell(boolean aValue) throws WfException;
    boolean GetConnectCell() throws WfException;

    /** The per-spot preferences; null if they cannot be reached. */
    WfSpotPreferenceArrayItf GetOrCreateSpotPreferences() throws WfException;

    TConnFilterUser GetUserConnFilter() throws WfException;
    void SetUserConnFilter(TConnFilterUser aFilter) throws WfException;

    void SetPremiumHandling(TSpotHandling aHandling) throws WfException;
    TSpotHandling GetPremiumHandling() throws WfException;
    TSpotHandling GetNonPublicHandling() throws WfException;
    void SetNonPublicHandling(TSpotHandling aHandling) throws WfException;

    /**
     * A getter only: this view cannot change the accept-terms approval.
     */
    boolean GetUserApprovalForAcceptTerms() throws WfException;
}
