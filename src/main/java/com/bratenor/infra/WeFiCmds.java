/*
 * Declares, with no state or behaviour of its own, the command surface callers use to drive the
 * service. It groups setters for levels, plans, preferences and modes; one-shot triggers for
 * scans, internet and speed tests, uploads and forced server actions; access-point connection
 * control; foreground-service start and stop; and shutdown. Almost every method returns void, so
 * results must arrive through other channels, not through these calls.
 */
package com.bratenor.infra;

import android.app.Notification;

import com.google.android.gms.location.DetectedActivity;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.UgmDialogType;
import com.bratenor.sdk.common.WeANDSFUgmCategory;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiStayConnectedEvent;
import com.bratenor.sdk.common.WeFiVoipCallEvent;

import java.util.List;

public interface WeFiCmds
{
    /**
     * Both take raw ints; nothing in this contract bounds them, so any range checks belong to
     * implementations.
     */
    public void setDcLevel(int newBar);
    public void setBarPressure(int bars);

    public void  sendStatisticsEvent( WeFiStatEventsITF evnt);
    public void  notifyVoipCallEvent( WeFiVoipCallEvent evnt);
    public void  notifyStayConnectedEvent(WeFiStayConnectedEvent evnt);
    public void  onOpaNotifRemoved();
    public void  requestLocation();
    public void  refreshScan();
    /**
     * These test triggers take no arguments and return nothing, so completion cannot be observed
     * through this interface.
     */
    public void  doInternetTest();
    public void  doSpeedTest();
    public void  doSpeedTestDownload();
    public void  doSpeedTestUpload();
    public void  doSpeedTestPing();
    /**
     * Paired with stopForegroundService; the Notification is the only input supplied.
     */
    public void  startForegroundService( final Notification notif );
    public void  stopForegroundService(  );
    public void  uploadAllUxtFiles();
    public void  launchUxtFileCreation();
    /**
     * Besides getUserPlanType and getSettingChanger, this is the only method that returns a value.
     */
    public boolean  isInitialized();
    public void  disconnect();

    public void  quitWeFi();
    public void  setWiFi( boolean bOn );
    public void  notifyNotificationCleared();
    public void  forgetAP( final WeFiAPInfo apInfo );
    /**
     * Takes the same WeFiAPInfo type as forgetAP, plus a password string and an autoConnect flag.
     */
    public void  connect( final WeFiAPInfo apInfo, final String pwd, final boolean autoConnect  );
    public void  notifySpocDisplayed();
    public void  notifySpocClicked(WeFiSpocButton type);
    public void  sendLogMail();
    public void  sendDebugInfo();
    public void  setIsCollectEncrypted( final boolean isCollectEncrypted );
    /**
     * Setter and getter pair for the plan, carried as a plain String.
     */
    public void  setUserPlanType( final String newPlan );
    public String  getUserPlanType();
    public void  setAutoMode( final boolean isAuto );
    public void  setUserPreference( final WeFiSpotPreference newPref );
    public void  setAdId( final String advertisingId );
    public void getPreferncesList();
    public void setAcceptTermsAutoLogin(String name, boolean enable);
    public void  setFilterScanList(List<WeFiAPInfo> ssidList);
    public void ugmVenueWebUpdate(WeANDSFWifiInfoRequest parameters, WeFiApAffinity affinity, WeANDSFUgmCategory blkCategory, UgmDialogType dialogType);
    public void  removeProfiles( RemoveProfilesType rmProfilesType);

    public void  killWeFiProcess();
    public void  setDefaultNotifSettings();
    public void  requestRealmsList();
    /**
     * No-argument triggers, distinguished from the other methods only by their capitalised names.
     */
    public void ForceServerTalk();
    public void ForceBandwidthTest();
    public void ForceWisprLogin();
    /**
     * Takes the password as a plain String, together with an aka flag.
     */
    public void  saveRealmCredentials( final String realm, final String userName, final String password, final boolean aka );
    public void  setMotionType( int motionType, int confidence );
    /**
     * Two motion inputs: setMotionType takes plain ints, while this one takes Play services
     * DetectedActivity objects with the full candidate list.
     */
    public void  setMotionActivity( final DetectedActivity motionActivity ,  List<DetectedActivity >  activities );
    public IWefiSettingChanger  getSettingChanger();
    public void  addBeacon(final String id, final String beacon);

}
