package com.bratenor.sdk.common;

import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.UgmDialogType;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFUgmCategory;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStatEventsITF;

/**
 * Requests of an SDK client to the engine service. Every request names the client's callback and
 * identity; the answer comes back through IWeANDSFCallback, the result only tells whether the
 * request was accepted.
 */
interface IWeANDSFRemoteService
{
    WeANDSFResults wefiInit(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, String sdkKey, in WeFiSdkClientVersion ver, in WeANDSFCallingAppInfo otherVer, boolean acceptEula);
    WeANDSFResults unregisterCallback(IWeANDSFCallback cb, in WeFiSdkClientIdentity clntId);
    WeANDSFResults turnWiFiOn(IWeANDSFCallback cb, in WeFiSdkClientIdentity clntId);
    WeANDSFResults turnWiFiOff(IWeANDSFCallback cb, in WeFiSdkClientIdentity clntId);
    WeANDSFResults connect(IWeANDSFCallback cb, in WeFiSdkClientIdentity clntId, in WeFiAPInfo apInfo);
    WeANDSFResults connectWithPassword(IWeANDSFCallback cb, in WeFiSdkClientIdentity clntId, in WeFiAPInfo apInfo, String enc_pswrd);
    WeANDSFResults getInternetOverWiFi(IWeANDSFCallback cb, in WeFiSdkClientIdentity clntId, boolean wifiOn);
    WeANDSFResults releaseInternetOverWiFi(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, boolean turnWiFiOff);
    WeANDSFResults getWeFiBasicState(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults getWeFiExtendedState(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults forceServerTalk(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults scanRefresh(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults turnAutoModeOff(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults turnAutoModeOn(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults weFiSdkServiceVersion(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults removeProfiles(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, in RemoveProfilesType type);
    WeANDSFResults forgetAp(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, in WeFiAPInfo apInfo);
    WeANDSFResults openFile(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, String path, boolean copyOnly);
    WeANDSFResults sendAllErrors(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults quitWeFi(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults killWeFiProcess(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults internalCmd(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, in WeFiInternalCmds internalCmd);
    WeANDSFResults ugmWebVenueUpdate(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, in WeANDSFWifiInfoRequest info, in WeFiApAffinity affinity, in WeANDSFUgmCategory category, in UgmDialogType dlgType);
    WeANDSFResults sendStatisticsEvent(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, in WeFiStatEventsITF event);
    WeANDSFResults resetWefiCache(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, boolean fullReset);
    WeANDSFResults filterWeFiScanList(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, in List<WeFiAPInfo> apList);
    WeANDSFResults saveRealmCredentials(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, String realmId, String username, String enc_password, boolean acceptedTerms);
    WeANDSFResults setAcceptTermsAutoLoginCallable(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, String realmId, boolean doAutologin);
    WeANDSFResults setClientProperty(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, in SettingsProperties prop, in WeFiSettingsData data);
    WeANDSFResults sendLogFile(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId);
    WeANDSFResults setOperationMode(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, in ProvisionClientMode clientMode);
    WeANDSFResults retrieveNetworkInfo(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, in WeANDSFWifiInfoRequest infoReq);
    WeANDSFResults prioritizeNetworks(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, in List<WeANDSFNetworkInfo> prioritizedList);
    WeANDSFResults updateDataCount(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, String id, String counterName, long bytesSinceLastCall);
    WeANDSFResults setMockCellLocation(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, in WeFiLocation location);
    WeANDSFResults setUserPreference(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, in WeFiSpotPreference prefs);
    WeANDSFResults notifySpocClicked(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, in WeFiSpocButton button);
    WeANDSFResults setAdId(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, String adId);
    WeANDSFResults setDcLevel(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, int dcLevel);
    WeANDSFResults setIsCollectEncrypted(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, boolean isCollect);
    WeANDSFResults setStayConnectedStatus(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, boolean isStayConnected);
    WeANDSFResults setSubscriberType(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, String subType);
    WeANDSFResults setDeviceTag(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, String tag);
    WeANDSFResults searchNetworksInVicinity(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, in WeANDSFSearchFilter filter, boolean isReportPeriodic);
    WeANDSFResults setSpeedTest(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId);
    WeANDSFResults setSpeedTestDownload(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId);
    WeANDSFResults setSpeedTestUpload(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId);
    WeANDSFResults setSpeedTestPing(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId);
    WeANDSFResults setEncryptSecret(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, String secret);
    WeANDSFResults addBeacon(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, String content, String logFilePrefix);
    WeANDSFResults setUserData(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId, String userData);
    WeANDSFResults measurementRequest(IWeANDSFCallback clb, in WeFiSdkClientIdentity clntId);
}
