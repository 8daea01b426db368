package com.bratenor.infra.os.factories;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.bratenor.datapolling.factories.advertising.AdvertisingInfo;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.location.LocationManagerItf;
import com.bratenor.infra.os.factories.location.WeFiLocationMgr;
import com.bratenor.sdk.common.WeFiCellPhoneType;
import com.bratenor.support.cell_identity.WfCellSupportImpl;
import com.bratenor.support.cell_identity.WfCellSupportItf;
import com.bratenor.support.cell_identity.WfDeviceSupportImpl;
import com.bratenor.support.cell_identity.WfDeviceSupportItf;
import com.bratenor.util.infra.Global;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.Logger;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Each OS wrapper is created on first use and then cached. A setter replaces the cached instance,
 * and the getter returns it from then on.
 */
public abstract class OsBaseFactory implements OsObjectsItf {

    final private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.INFRA);
    private WiFiObserverMethods m_wifiObsrvr ;
    private WindowManagerItf m_windowMgr;
    private ActivityManagerItf m_activityMgr;
    private LayoutInflaterItf m_layoutInflaterMgr;
    private ConnectivityMngrItf   m_connectivityMgr;
    private NotificationManagerItf m_notifMgr;
    private LocationManagerItf m_locationMgr;
    private TelephonyMngrItf m_telephonyMgr;
    private SubscriptionMgrItf m_subscriptionMgr;
    private WfCellSupportItf cellIdentityItf;
    private WfDeviceSupportItf deviceSupportItf;
    private CellCommands m_cellCmds;





    protected  OsBaseFactory(){
    }

    public WiFiObserverMethods wifiObsrvr(){
        if (m_wifiObsrvr==null)
            m_wifiObsrvr = new WeFiWiFiObserver(SingleWeFiApp.getInstance().App());
        return m_wifiObsrvr;
    }

    @Override
    public WindowManagerItf windowMgr() {
        if (m_windowMgr==null)
            m_windowMgr = new WeFiWindowManagerMgr(SingleWeFiApp.getInstance().App());

        return m_windowMgr;
    }

    @Override
    public ActivityManagerItf activityManager() {
        if (m_activityMgr==null)
            m_activityMgr = new WeFiActivityServiceMgr(SingleWeFiApp.getInstance().App());
        return m_activityMgr;
    }

    @Override
    public void setActivityManager(ActivityManagerItf ActivityManager) {
        m_activityMgr = ActivityManager;
    }

    public LayoutInflaterItf layoutInflaterMgr(){
        if (m_layoutInflaterMgr==null)
            m_layoutInflaterMgr = new WeFiLayoutInflaterMgr(SingleWeFiApp.getInstance().App());
        return m_layoutInflaterMgr;
    }

    public void setLayoutInflaterMngr(LayoutInflaterItf LayoutInflater){
        m_layoutInflaterMgr = LayoutInflater;
    }

    @Override
    public ConnectivityMngrItf connectivityMngr() {
        if (m_connectivityMgr==null)
            m_connectivityMgr = new WeFiConnectivityMgr(SingleWeFiApp.getInstance().App());
        return m_connectivityMgr;
    }

    @Override
    public void setConnectivityMngr(ConnectivityMngrItf ConnectivityMngr) {
        m_connectivityMgr = ConnectivityMngr;
    }

    public NotificationManagerItf notificationMgr(){
        if (m_notifMgr == null)
            m_notifMgr = new WeFiNotificationMgr(SingleWeFiApp.getInstance().App());
        return m_notifMgr;
    }

    @Override
    public void setNotifMgr(NotificationManagerItf notifMgr) {
        m_notifMgr = notifMgr;
    }

    @Override
    public void setLocationManager(LocationManagerItf locationMgr) {
        m_locationMgr = locationMgr;
    }

    @Override
    public LocationManagerItf locationManager() {
        if (m_locationMgr == null)
            m_locationMgr = new WeFiLocationMgr(SingleWeFiApp.getInstance().App());
        return m_locationMgr;
    }

    @Override
    public void setTelephonyMgr(TelephonyMngrItf mgr) {
        m_telephonyMgr = mgr;
    }

    @Override
    public TelephonyMngrItf telephonyMgr() {
        if(m_telephonyMgr == null) {
            LOG.d("OsBaseFactory ,Telephony mgr created");
            m_telephonyMgr = new WeFiTelephonyMgr(SingleWeFiApp.getInstance().App());
        }
        return m_telephonyMgr;
    }

    @Override
    public SubscriptionMgrItf subscriptionMgr() {
        if(m_subscriptionMgr == null) {
            LOG.d("OsBaseFactory ,Subscription mgr created");
            m_subscriptionMgr = new WeFiSubscriptionMgr(SingleWeFiApp.getInstance().App());
        }
        return m_subscriptionMgr;
    }

    @Override
    public WfCellSupportItf getSupportCellIdentity() {
        if(cellIdentityItf == null) {
            LOG.d("OsBaseFactory ,Support CellIdentity created");
            cellIdentityItf = new WfCellSupportImpl();
        }
        return cellIdentityItf;
    }

    @Override
    public WfDeviceSupportItf getDeviceSupport(){
        if(deviceSupportItf == null) {
            LOG.d("OsBaseFactory ,Support Device created");
            deviceSupportItf = new WfDeviceSupportImpl();
        }
        return deviceSupportItf;
    }

    @Override
    public CellCommands cellCmds() {
        if (m_cellCmds == null)
            m_cellCmds = new CellCmdsImpl();
        return m_cellCmds;
    }

    @Override
    public String getUUID() {
        try{
            // Returns a new random value on each call, not a stable id. Null comes back only if
            // generation throws.
            return UUID.randomUUID().toString();
        }catch (Exception e){
            LOG.ex(e);
        }
        return null;
    }

    @Override
    public String deviceId(){
        LOG.d("deviceId()");
        return null;
    }

    @Override
    @SuppressLint("MissingPermission")
    public String userId() {
        String leftParameter = "";
        String rightParameter = "";
        String accountName = "";

        boolean partialDataCollection = getPartialDataCollection();

        LOG.d("calculateUniqueUserId start, getPartialData=" , partialDataCollection);

        // With partial data collection, no cell or serial identifiers are read at all.
        if(partialDataCollection){
            return deviceId();
        }

        // This uses the global factory's cell commands, not this instance's cached ones.
        CellCommands cellCommands = OsObjects.factory().cellCmds();

        WeFiCellPhoneType phoneType = null;
        if (cellCommands != null){
            phoneType = cellCommands.getPhoneType(WeFiCellPhoneType.NONE);

            // GSM pairs the subscriber id with the SIM serial, and CDMA pairs the device id with
            // the line number. Any other type leaves both empty, so the fallbacks below fill them.
            switch (phoneType){
                case GSM:
                    leftParameter = cellCommands.getSubscriberId();
                    rightParameter = cellCommands.getSimSerialNumber();

                    break;
                case CDMA:
                    leftParameter = cellCommands.getDeviceId();
                    rightParameter = cellCommands.getLine1Number();
                    break;
                default:
                    LOG.d("ServerTalkerDataSupplierImpl.calculateUniqueId: no state found, default called");
                    break;
            }
        }

        try {
            String serialNumber;
            // From API 26 on, Build.getSerial needs a permission and throws SecurityException
            // without it. That exception selects the advertising-id branch below.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                serialNumber = Build.SERIAL;
            } else {
                serialNumber = Build.getSerial();
            }
            if (TextUtils.isEmpty(serialNumber)) {
                serialNumber = "";
            }
            accountName = serialNumber;

            // Empty cell values are replaced by the serial. With no known phone type, both halves
            // are the serial.
            if (TextUtils.isEmpty(leftParameter)) {
                leftParameter = serialNumber;
            }

            if (TextUtils.isEmpty(rightParameter)) {
                rightParameter = serialNumber;
            }
        }
        catch (SecurityException e){
            // serial number is not readable, fall back to the advertising id
            String advertisingId = EnginePrefs.getInstance().getAdvertisingId();
            if (TextUtils.isEmpty(advertisingId)) {
                advertisingId = "";
            }
            accountName = advertisingId;
            if (TextUtils.isEmpty(leftParameter)){
                leftParameter = advertisingId;
            }
            if (TextUtils.isEmpty(rightParameter)){
                // In this branch the right half stays empty. The id then rests on the cell value
                // or the advertising id alone.
                rightParameter = "";
            }
        }

        LOG.d("Account = " + accountName);
        String result = BaseUtilExt.buildStr(leftParameter,rightParameter);

        if (TextUtils.isEmpty(result)){
            // The report carries only a null/empty/present status for each input, never the values
            // themselves.
            String param1Status = getParamStatus(leftParameter);
            String param2Status = getParamStatus(rightParameter);
            String param3Status = getParamStatus(accountName);
            String message = BaseUtilExt.buildStr("calculateUniqueUserId returns null, phoneType=", phoneType, ", leftParameterStatus->", param1Status, " rightParameterStatus->", param2Status, " accountParameterStatus=", param3Status);
            ErrorReportsMngr.errorReport(new UnknownError("Error while calculating user id, received empty result"), message);
        }

        // 3 is the debug log level
        if (Logger.getMinLogLevel() <= 3) {
            String s = "unknown hash";
            try {
                // Only the SHA-256 digest is logged, never the id itself. If hashing fails, the
                // placeholder text is logged instead.
                s = Global.sha256(result);
            } catch (Throwable t) {
                // swallow
            }
            LOG.d("calculateUniqueUserId received:", s);
        }

        return result;
    }

    public String getAdvertisingId(String advertisingId) {
        // This function must return the advertising id or an empty/unknown id,
        // never a general device id.

        String id = EnginePrefs.getInstance().getAdvertisingId();
        // Only when nothing is stored yet. With ad tracking limited, an empty id is stored so
        // later calls return "" without querying. Otherwise a background fetch is started, and
        // this call returns what prefs hold right now, which can still be null.
        if (id == null){
            try {

                boolean isAllowDataReady = AdvertisingInfo.isLimitAdTrackingEnabled(SingleWeFiApp.getInstance().App());

                LOG.d("isLimitAdTrackingEnabled: ", isAllowDataReady);

                if (!isAllowDataReady) {
                    id = EnginePrefs.getInstance().getAdvertisingId();
                    updateAdvertisingId();
                }
                else{
                    id = "";
                    EnginePrefs.getInstance().setAdvertisingId("");
                }

            } catch (Exception e) {
                LOG.e("getAdvertisingId: ", e.getMessage(), e);
            }
        }

        LOG.d("getAdvertisingId: ", id);

        return id;
    }

    /**
     * Fetches are limited to one per 60 seconds. The state is static, so it is shared by all
     * factory instances.
     */
    private static int secondsBetweenFetches = 60 /* seconds */;
    private static long lastFetchTime = 0;

    public void updateAdvertisingId () {
        LOG.ds("In ");

        long currentUnixTimestampSeconds = System.currentTimeMillis() / 1000L;

        // lastFetchTime starts at 0, so the first call always fetches. The time is recorded when
        // the fetch is scheduled, so a failed fetch also waits out the interval.
        if (lastFetchTime + secondsBetweenFetches < currentUnixTimestampSeconds) {
            Executor executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    try {

                        // getAdvertisingIdInfo blocks and must not run on the main thread, which
                        // is why it runs on its own executor.
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SingleWeFiApp.getInstance().App());
                        EnginePrefs.getInstance().setAdvertisingId(adInfo.getId());

                        LOG.d("updateAdvertisingId: ", adInfo.getId());

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    }
                }

            });

            lastFetchTime = currentUnixTimestampSeconds;

        }
    }

    private String getParamStatus(Object param){
        String s = (param != null) ? param.toString():null;
        // For example, null gives "null", "" gives "empty" and "x" gives "Exist".
        return (s == null) ? "null":"".equals(s) ? "empty":"Exist";
    }

    @Override
    public String persistentDeviceId() {
        return Global.getAndroidID(SingleWeFiApp.getInstance().App());
    }

    /**
     * Prepends country code 1 when it is missing. With a leading "+", the other non-digits are
     * stripped and the "+" is put back. For example, "+1 (555) 0100" gives "+15550100" and
     * "5550100" gives "15550100".
     */
    private String addInterPrefixIfNeeded(String mdn) {
        if (mdn != null) {
            boolean startsFromPlus = mdn.startsWith("+");
            if (startsFromPlus) {
                mdn = replaceAllNotDigits(mdn);
            }
            if (!mdn.startsWith("1")) {
                mdn = "1" + mdn;
            }
            if (startsFromPlus) {
                mdn = "+" + mdn;
            }
        }
        return mdn;
    }

    private String replaceAllNotDigits(String val) {
        if (val != null && val.length() != 0) {
            val = val.replaceAll("\\D+","");
        }
        return val;
    }

    /**
     * Null or empty input is returned unhashed, and a hashing failure returns null. The second try
     * guards only the log call, so the digest is still returned if logging fails.
     */
    private String sha256 (String val, String valName) {
        if (TextUtils.isEmpty(val)) {
            LOG.d("Hash ", valName, ": empty value - \"", val, "\"");
            return val;
        }
        final String digest;
        try {
            digest = Global.sha256(val);
        } catch (Throwable t) {
            LOG.w("failed to hash ", valName, " - sending null");
            return null;
        }
        try {
            LOG.d("Hash ", valName, ": --> ", digest);
        } catch (Throwable t) {
            LOG.w("failed to hash ", valName, " - sending null");
        }
        return digest;
    }

    @Override
    public String getMobileDirectoryNumberSha256() {
        final String mdn = OsObjects.factory().cellCmds().getLine1Number();
        addInterPrefixIfNeeded(mdn);
        return sha256(mdn, "MDN");
    }

    @Override
    public String getMdnDigitsOnlySha256() {
        final String rawMdn = OsObjects.factory().cellCmds().getLine1Number();
        String mdn = replaceAllNotDigits(rawMdn);
        addInterPrefixIfNeeded(mdn);
        return sha256(mdn, "MdnDigitsOnly");
    }

    /**
     * Strips trailing 'f' or 'F' characters. For example, "8901fF" gives "8901" and "ff" gives "".
     */
    private String removeFSuffix (String val) {
        if (val == null || val.length() == 0) {
            return val;
        }
        while (true) {
            if (val.length() == 0) {
                return val;
            }
            char c = val.charAt(val.length() - 1);
            String s = Character.toString(Character.toLowerCase(c));
            if (!"f".equals(s)) {
                return val;
            }
            val = val.substring(0, val.length() - 1);
        }
    }

    @Override
    public String getSimSerialNumberSha256() {
        final String simSerialNumber = OsObjects.factory().cellCmds().getSimSerialNumber();
        return sha256(simSerialNumber, "SimSerialNumber");
    }

    @Override
    public String getSimSerialWithoutSuffixSha256() {
        final String simSerialNumber = OsObjects.factory().cellCmds().getSimSerialNumber();
        final String modifiedSim = removeFSuffix(simSerialNumber);
        return sha256(modifiedSim, "SimSerialWithoutSuffix");
    }

    @Override
    public String getImeiSha256() {
        final String imei = OsObjects.factory().cellCmds().getDeviceId();
        return sha256(imei, "Imei");
    }

    @Override
    public String getImsiSha256() {
        final String imsi = OsObjects.factory().cellCmds().getSubscriberId();
        return sha256(imsi, "Imsi");
    }

}
