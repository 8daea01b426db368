/*
 * One object hands out the Wi-Fi command and read wrappers, cell commands, the system-service
 * wrappers, cell and device support, and identity strings. OsObjects itself overrides only
 * wifiCmds and getPartialDataCollection; OsBaseFactory supplies the rest.
 */
package com.bratenor.infra.os.factories;

import com.bratenor.infra.os.factories.location.LocationManagerItf;
import com.bratenor.support.cell_identity.WfCellSupportItf;
import com.bratenor.support.cell_identity.WfDeviceSupportItf;

/**
 * The OS objects of the process: wrappers of Android's managers (each made on first use, a setter
 * replaces it) and the device identifiers. OsObjects.factory() gives the instance.
 */
public interface OsObjectsItf
{
    /**
     * The full Wi-Fi surface (WiFiCoreMethods); wifiObsrvr() offers only its read getters.
     */
    WiFiCommands wifiCmds();
    WiFiObserverMethods wifiObsrvr();
    CellCommands cellCmds();

    /**
     * The window, Wi-Fi, cell and subscription wrappers have no setter, unlike the other managers
     * here.
     */
    WindowManagerItf windowMgr();
    ActivityManagerItf activityManager();
    void setActivityManager(ActivityManagerItf activityManager);
    LayoutInflaterItf layoutInflaterMgr();
    void setLayoutInflaterMngr(LayoutInflaterItf layoutInflater);
    ConnectivityMngrItf connectivityMngr();
    void setConnectivityMngr(ConnectivityMngrItf connectivityMngr);
    NotificationManagerItf notificationMgr();
    void setNotifMgr(NotificationManagerItf notifMgr);
    LocationManagerItf locationManager();
    void setLocationManager(LocationManagerItf locationMgr);
    TelephonyMngrItf telephonyMgr();
    void setTelephonyMgr(TelephonyMngrItf mgr);
    SubscriptionMgrItf subscriptionMgr();
    WfCellSupportItf getSupportCellIdentity();
    WfDeviceSupportItf getDeviceSupport();

    /** Whether only partial data may be collected: no cell or serial identifiers then. */
    boolean getPartialDataCollection();
    /** A new random id on each call. */
    String getUUID();
    String deviceId();
    String userId();
    String persistentDeviceId();
    String getAdvertisingId(String advertisingId);
    void updateAdvertisingId();
    String getMobileDirectoryNumberSha256();
    String getMdnDigitsOnlySha256();
    String getSimSerialNumberSha256();
    String getSimSerialWithoutSuffixSha256();
    String getImeiSha256();
    String getImsiSha256();
}
