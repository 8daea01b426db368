/*
 * Declares the operations the engine uses on its access-point list: reading scan results, tracking
 * the active access point, recording connection outcomes and user responses, and filtering the
 * scan list. Implementations receive the OS and engine state through updateActiveAp and the
 * outcome of each connection step through SetAssociateResult, SetDhcpResult and SetDisconnected.
 * Access points are addressed either by Bssid or by WeFiAPInfo, depending on the method.
 */
package com.bratenor.engine.logic;

import com.bratenor.engine.EngineState;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TUserPreference;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine's list of access points: the scan results, the active access point and the user's
 * choices on them. ApListManImpl holds it.
 */
public interface ApListManItf
{
    boolean forgetAP(WeFiAPInfo apInfo, boolean overrideKeepSettings);

    ArrayList<BeaconItf> readScanResults();

    long cnrId();

    AccessPointItf activeAp();

    Bssid getLastActiveBssid();

    void RestartIteration(String why);

    void updateActiveAp(OSState osStt, EngineState engnState);

    AccessPointItf GetAccessPointByBssid(Bssid bssid);

    void onScanChanged();

    ArrayList<AccessPointItf> apList();

    void updateApState(Bssid mac, TUserPreference tPref);

    void SetAssociateResult(AccessPointItf activeAp, boolean bOk);

    void SetDhcpResult(AccessPointItf activeAp, boolean bOk);

    void SetDisconnected();

    boolean SetNonPublicDisclaimerResponse(Bssid bssid, boolean accept);

    boolean SetPremiumCredentials(String providerName, String userName, String password);

    boolean SetPremiumDisclaimerResponse(Bssid bssid, boolean accept);

    boolean SetUserPreference(Bssid bssid, TUserPreference userPref);

    void SetInvalidRssiParams(int maxRepeats, int maxMilisec);

    void setWifiDisconnected(WiFiState lastKnownState);

    void setAffinity(WeFiAPInfo ap, WeFiApAffinity newAffinity);

    void setUgmCategory(WeFiAPInfo ap, WeANDSFApCategories newCategory);

    void markAsAbandoned(AccessPointItf activeAp);

    void setFilterScanList(List<WeFiAPInfo> aps);

    void initiatingWifiConnection(BeaconItf activeBeacon);

    boolean hasFilter();
}
