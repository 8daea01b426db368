/*
 * Wraps the platform TelephonyManager, obtained once from a Context, so that callers get plain
 * default values instead of exceptions. Most getters start from a default (0, empty string, false,
 * null or an empty list), call the platform only when READ_PHONE_STATE and/or location permission
 * is enabled, and return that default if the call is refused or fails. A SecurityException is
 * logged, and other exceptions are passed to ErrorReportsMngr. The cell-identity and signal
 * methods scan getAllCellInfo for the first registered cell and build SDK identity objects,
 * reading newer fields only on API levels that have them. Listener registration accepts either a
 * PhoneStateListener or, on API S and later, a TelephonyCallback. IMEI, MEID and subscription ids
 * go through objects supplied by the OsObjects factory.
 */
package com.bratenor.infra.os.factories;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.engine.cell.OverrideNetworkTypeFetcher;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.permissions.WeFiPermissionMgr;
import com.bratenor.sdk.common.WeFiCellIdentityLte;
import com.bratenor.sdk.common.WeFiCellIdentityNr;
import com.bratenor.support.cell_identity.WfDeviceSupportItf;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implementation of TelephonyMngrItf. A returned 0, empty string, false or null can mean a real
 * platform value, a missing permission or a failed call, and callers cannot tell these apart.
 */
public class WeFiTelephonyMgr implements TelephonyMngrItf
{
    /**
     * Set only in the constructor and used by every query and registration method. It is the only
     * instance state the class holds.
     */
    private TelephonyManager m_tlMngr;
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CELL_IMPL);

    /**
     * The context is used only to look up the telephony service and is not stored.
     */
    public WeFiTelephonyMgr (Context ctx) 
    {
        m_tlMngr = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Returns 0, which is TelephonyManager.DATA_ACTIVITY_NONE, both when READ_PHONE_STATE is not
     * enabled and when the call throws.
     */
    public int getDataActivity () 
    {
        int data = 0;
        try
        {
            if(PermissionType.READ_PHONE_STATE.enabled()) {
                data = m_tlMngr.getDataActivity();
            }
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getCellLocation()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return data;
    }
    /**
     * Has no permission gate. On failure it returns 0, which equals
     * TelephonyManager.DATA_DISCONNECTED.
     */
    public int getDataState ()
    {
        int data = 0;
        try
        {
            data = m_tlMngr.getDataState();
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getCellLocation()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return data;
    }

    /**
     * The fallback 0 is TelephonyManager.NETWORK_TYPE_UNKNOWN. The override display info is
     * fetched only for the debug log and never changes the result.
     */
    @SuppressLint("MissingPermission")
    public int getNetworkType ()
    {
        int networkType = 0;
        try
        {
           // The value is stored before logging, so an exception thrown while building the log
           // line still lets the real network type be returned.
           networkType = m_tlMngr.getNetworkType();
            Log.d("WeFiTelephonyMgr", "networkType: " + networkType + " " + "telephonyDisplayInfo = " + OverrideNetworkTypeFetcher.getInstance().getTelephonyDisplayInfo());
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getCellLocation()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return networkType;
    }

    /**
     * The fallback 0 is TelephonyManager.PHONE_TYPE_NONE. No permission is checked.
     */
    public int getPhoneType () 
    {
        int data = 0;
        try
        {
            data = m_tlMngr.getPhoneType();
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getCellLocation()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return data;
    }

    /**
     * Unlike the other getters, this one has no try/catch, so any exception from the platform
     * reaches the caller.
     */
    public int getCallState () 
    {
        return m_tlMngr.getCallState();
    }

    /**
     * Gated on location permission only, not on READ_PHONE_STATE. Returns null when location is
     * not permitted or the call fails.
     */
    @SuppressLint("MissingPermission")
    public CellLocation getCellLocation () 
    {
        CellLocation cellLoc = null;
        try
        {
            if (WeFiPermissionMgr.isLocationPermitted() == true) {
                cellLoc = m_tlMngr.getCellLocation();
            }
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getCellLocation()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return cellLoc;
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    public String getDeviceId () 
    {
        // The empty-string default survives when READ_PHONE_STATE is off or the call throws.
        // Otherwise the platform's value replaces it as is.
        String deviceId = "";
        try
        {
            if(PermissionType.READ_PHONE_STATE.enabled()) {
                deviceId = m_tlMngr.getDeviceId();
            }
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getDeviceId()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return deviceId;
    }

    @SuppressLint("MissingPermission")
    public String getDeviceSoftwareVersion ()
    {
        // Same gating and fallback as getDeviceId: "" unless READ_PHONE_STATE is enabled and the
        // call succeeds.
        String softwareVersion = "";
        try
        {
            if(PermissionType.READ_PHONE_STATE.enabled()) {
                softwareVersion = m_tlMngr.getDeviceSoftwareVersion();
            }
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getDeviceSoftwareVersion()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return softwareVersion;
    }

    @SuppressLint("MissingPermission")
    public String getLine1Number () 
    {
        // Returns "" without permission or on failure, and otherwise the platform's line number
        // value unchanged.
        String number = "";
        try
        {
            if(PermissionType.READ_PHONE_STATE.enabled()) {
                number = m_tlMngr.getLine1Number();
            }
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getLine1Number()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return number;
    }

    /**
     * Returns the complete getAllCellInfo list, covering serving and neighbouring cells alike.
     * Both READ_PHONE_STATE and location permission are required. If either is missing, or the
     * call throws, the caller gets the empty ArrayList created here.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressLint("MissingPermission")
    public List<CellInfo> getNeighboringCellInfo () 
    {
        List<CellInfo> cellInfos = new ArrayList<CellInfo>();
        try
        {
            if(PermissionType.READ_PHONE_STATE.enabled())
            {
                if (WeFiPermissionMgr.isLocationPermitted() == true) {
                    cellInfos = m_tlMngr.getAllCellInfo();
                }
            }
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getNeighboringCellInfo()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return cellInfos;
    }

    /**
     * The value is returned from inside the try. The trailing "" is reached only after an
     * exception.
     */
    public String getNetworkCountryIso () 
    {
        try
        {
            return m_tlMngr.getNetworkCountryIso();
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getNetworkCountryIso()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return "";
    }

    /**
     * No permission gate. This is the registered network's operator code as the platform reports
     * it, or "" on failure.
     */
    public String getNetworkOperator () 
    {
        String operator = "";
        try
        {
            operator = m_tlMngr.getNetworkOperator();
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getNetworkOperator()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return operator;
    }

    public String getNetworkOperatorName () 
    {
        String operatorName = "";
        try
        {
            operatorName = m_tlMngr.getNetworkOperatorName();
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getNetworkOperatorName()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return operatorName;
    }

    /**
     * No permission gate. Returns "" only when the platform call throws.
     */
    public String getSimCountryIso () 
    {
        String simCountryIso = "";
        try
        {
            simCountryIso = m_tlMngr.getSimCountryIso();
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getSimCountryIso()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        
        return simCountryIso;
    }

    /**
     * Any value passed is discarded, so a later getSimOperatorName still reads the platform's
     * value.
     */
    @Override
    public void setSimOperatorName(String value) {
        //TelephonyManager class not support this functionality.
    }

    /**
     * Ungated SIM operator code lookup with "" as the failure fallback.
     */
    public String getSimOperator () 
    {
        String simOperator = "";
        try
        {
            simOperator = m_tlMngr.getSimOperator();
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getSimOperator()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return simOperator;
    }

    /**
     * Ungated read of the SIM operator name, with "" when the call throws.
     */
    public String getSimOperatorName () 
    {
        String simOperatorName = "";
        try
        {
            simOperatorName = m_tlMngr.getSimOperatorName();
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getSimOperatorName()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return simOperatorName;
    }

    @SuppressLint("MissingPermission")
    public String getSimSerialNumber () 
    {
        // Requires READ_PHONE_STATE. The "" default is kept when it is off or the call fails.
        String simSerialNumber = "";
        try
        {
            if(PermissionType.READ_PHONE_STATE.enabled()) {
                simSerialNumber = m_tlMngr.getSimSerialNumber();
            }
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getSimSerialNumber()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return simSerialNumber;
    }

    public int getSimState ()
    {
        // The fallback 0 equals TelephonyManager.SIM_STATE_UNKNOWN, so a failed call looks like an
        // unknown SIM state.
        int simState = 0;
        try
        {
            simState = m_tlMngr.getSimState();
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getSimState()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return simState;
    }

    @SuppressLint("MissingPermission")
    public String getSubscriberId () 
    {
        // Also used by getSubscriberIds on devices below LOLLIPOP_MR1. Returns "" without
        // permission or on failure.
        String subscriberId = "";
        try
        {
            if(PermissionType.READ_PHONE_STATE.enabled()) {
                subscriberId = m_tlMngr.getSubscriberId();
            }
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getSubscriberId()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return subscriberId;
    }

    /**
     * Collects one id per active subscription and returns them as a single bracketed string.
     * Because the return sits after the catch blocks, an exception part-way through the loop still
     * returns the ids added so far.
     */
    public String getSubscriberIds ()
    {
        List<String> ids = new ArrayList<String>();
        try
        {
            if(PermissionType.READ_PHONE_STATE.enabled())
            {
                // On API 22 and later the active SubscriptionInfo list comes from the factory's
                // subscription manager. A null factory, manager or list leaves ids empty. Older
                // devices fall back to the single getSubscriberId value.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    OsObjectsItf osObjects = OsObjects.factory();
                    if (osObjects != null)
                    {
                        SubscriptionMgrItf subsciptions = osObjects.subscriptionMgr();
                        if (subsciptions != null)
                        {
                            List<SubscriptionInfo> sbinfos = subsciptions.getActiveSubscriptionInfoList();
                            // Each entry contributes its numeric subscription id, not a subscriber
                            // identity. For example, two SIMs with ids 1 and 2 yield "[1, 2]".
                            if (sbinfos != null && !sbinfos.isEmpty())
                                for (SubscriptionInfo sbi : sbinfos)
                                    ids.add(String.valueOf(sbi.getSubscriptionId()));
                        }
                    }
                }
                else
                    ids.add(getSubscriberId()); //if here then single sim for sdk < LOLLIPOP_MR1
            }
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getSubscriberIds()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        // Arrays.toString formats the list. No ids gives "[]", one id 3 gives "[3]", and a single
        // empty-string id from the older-API branch also prints as "[]".
        return Arrays.toString(ids.toArray(new String[ids.size()]));
    }

    @SuppressLint("MissingPermission")
    public String getVoiceMailAlphaTag () 
    {
        // Returns "" unless READ_PHONE_STATE is enabled and the call succeeds.
        String voiceMailAlphaTag = "";
        try
        {
            if(PermissionType.READ_PHONE_STATE.enabled()) {
                voiceMailAlphaTag = m_tlMngr.getVoiceMailAlphaTag();
            }
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getVoiceMailAlphaTag()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        
        return voiceMailAlphaTag;
    }

    @SuppressLint("MissingPermission")
    public String getVoiceMailNumber () 
    {
        // Same READ_PHONE_STATE gate and "" fallback as the other identity getters.
        String voiceMailNumber = "";
        try
        {
            if(PermissionType.READ_PHONE_STATE.enabled()) {
                voiceMailNumber = m_tlMngr.getVoiceMailNumber();
            }
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getVoiceMailNumber()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return voiceMailNumber;
    }

    public boolean isNetworkRoaming () 
    {
        // No permission gate. false is returned both when not roaming and when the call throws.
        boolean isNetworkRoaming = false;
        try
        {
            isNetworkRoaming = m_tlMngr.isNetworkRoaming();
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: isNetworkRoaming()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return isNetworkRoaming;
    }

    /**
     * flag is the PhoneStateListener LISTEN_* bitmask to subscribe to. Returns true only when
     * READ_PHONE_STATE is enabled and the platform accepted the registration without throwing.
     */
    public boolean listen(PhoneStateListener listener, int flag) {
        boolean res = false;
        try
        {
            if(PermissionType.READ_PHONE_STATE.enabled()) {
                m_tlMngr.listen(listener, flag);
                res = true;
            }
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: listen()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return res;
    }

    /**
     * Re-registers with LISTEN_NONE to stop updates. This passes through the same READ_PHONE_STATE
     * gate, so with the permission revoked nothing is sent to the platform and false is returned.
     */
    @Override
    public boolean unListen(PhoneStateListener listener) {
        return listen(listener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Callbacks are delivered on the application context's main executor, taken from the
     * SingleWeFiApp instance. Returns true only if the permission is enabled and registration did
     * not throw.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.S)
    public boolean listen(TelephonyCallback listener) {
        boolean res = false;
        try
        {
            if(PermissionType.READ_PHONE_STATE.enabled()) {
                m_tlMngr.registerTelephonyCallback(SingleWeFiApp.getInstance().App().getApplicationContext().getMainExecutor(), listener);
                res = true;
            }
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: unListen()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return res;
    }

    /**
     * Also requires READ_PHONE_STATE. Without it the callback stays registered and false is
     * returned.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.S)
    public boolean unListen(TelephonyCallback listener) {
        boolean res = false;
        try
        {
            if(PermissionType.READ_PHONE_STATE.enabled()) {
                m_tlMngr.unregisterTelephonyCallback(listener);
                res = true;
            }
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: unListen()");
        }
        catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return res;
    }

    /**
     * Returns the first registered LTE cell's identity, or null when there is none or
     * READ_PHONE_STATE is off.
     */
    @Override
    public WeFiCellIdentityLte getLteCellIdentity()
    {
        return getLteCellInfo();
    }

    /**
     * CellInfoNr exists only from API Q, so older devices always get null without querying the
     * platform.
     */
    @Override
    public WeFiCellIdentityNr getNrCellIdentity() {
        WeFiCellIdentityNr identity = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
        {
            identity = getNrCellInfo();
        }

        return identity;
    }

    /**
     * Unlike getNeighboringCellInfo, this checks no location permission and returns null rather
     * than an empty list when the permission is off. Only SecurityException is caught here; other
     * exceptions reach the caller.
     */
    @SuppressLint("MissingPermission")
    public List<CellInfo> getAllCellInfo () 
    {
        List<CellInfo> data = null;
        try
        {
            if(PermissionType.READ_PHONE_STATE.enabled()) {
                data = m_tlMngr.getAllCellInfo();
            }
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getLteCellInfo()");
        }
        return data;
    }

    //for new TelephonyManager system interface
    @SuppressLint("MissingPermission")
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    private WeFiCellIdentityLte getLteCellInfo ()
    {
        // Stays null without READ_PHONE_STATE or after a SecurityException, which makes the method
        // return null. Other exceptions propagate to getLteCellIdentity's caller.
        List<CellInfo> cellInfos = null;
        try
        {
            if(PermissionType.READ_PHONE_STATE.enabled()) {
                cellInfos = m_tlMngr.getAllCellInfo();
            }
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getLteCellInfo()");
        }

        // Shared fallback so the identity object always receives a non-null bands array.
        final int[] emptyArray = new int[0];
        // The first cell that is non-null, registered and LTE wins, and later cells are ignored.
        // Unregistered or non-LTE entries are skipped.
        if (cellInfos != null)
            for (CellInfo cell : cellInfos)
                if (cell != null && cell.isRegistered() && cell instanceof CellInfoLte)
                {
                    CellIdentityLte id = ((CellInfoLte)cell).getCellIdentity();
                    int bandWidth = 0;
                    int[] bands = null;
                    // Bandwidth is read only on API P and later and stays 0 below. Bands are read
                    // only on API R and later. For example, on an API 29 device the bandwidth is
                    // filled in and bands becomes the empty array.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                        bandWidth = id.getBandwidth();
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
                        bands = id.getBands();
                    if (bands == null || bands.length < 0)
                        bands = emptyArray;
                    // The arguments go in this order: MCC, MNC, cell id, PCI, TAC, bandwidth,
                    // bands.
                    return new WeFiCellIdentityLte (id.getMcc(), id.getMnc(), id.getCi(), id.getPci(), id.getTac(), bandWidth, bands);
                }

        return null;
    }

    //for new TelephonyManager system interface
    @SuppressLint("MissingPermission")
    @TargetApi(android.os.Build.VERSION_CODES.Q)
    private WeFiCellIdentityNr getNrCellInfo ()
    {
        // Same permission gate and SecurityException handling as getLteCellInfo. A null list
        // yields a null result.
        List<CellInfo> cellInfos = null;
        try
        {
            if(PermissionType.READ_PHONE_STATE.enabled()) {
                cellInfos = m_tlMngr.getAllCellInfo();
            }
        }
        catch (SecurityException e)
        {
            LOG.e("SecurityException: getLteCellInfo()");
        }

        // Fallback used when bands cannot be read (below API R) or come back null or empty.
        final int[] emptyArray = new int[0];
        if (cellInfos != null)
            for (CellInfo cell : cellInfos)
                if (cell != null && cell.isRegistered() && cell instanceof CellInfoNr)
                {
                    // CellInfoNr.getCellIdentity is declared with the base CellIdentity type, so
                    // the cast is needed to reach the NR-specific getters.
                    CellIdentityNr id = (CellIdentityNr) ((CellInfoNr)cell).getCellIdentity();
                    int[] bands = null;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
                        bands = id.getBands();
                    if (bands == null || bands.length <= 0)
                        bands = emptyArray;
                    // Only the NR-ARFCN and the bands are carried into the SDK object.
                    return new WeFiCellIdentityNr(id.getNrarfcn(), bands);
                }

        return null;
    }

    /**
     * Reports the dBm of the first registered cell if it is WCDMA, GSM or LTE, and defaultVal
     * otherwise. There is no permission pre-check, so a missing permission surfaces as a
     * SecurityException and the value 100.
     */
    @SuppressLint("MissingPermission")
    @TargetApi(18)
    public int getSignalStrength(int defaultVal) 
    {
        try
        {
            List<CellInfo> cellInfoList = m_tlMngr.getAllCellInfo();
            if (cellInfoList != null) 
            {
                // Unregistered cells are passed over. For example, a list of an unregistered GSM
                // cell followed by a registered LTE cell at -95 dBm returns -95.
                for (CellInfo cellInfo : cellInfoList) 
                { 
                    // only the first registered cell is considered
                    if (cellInfo.isRegistered()) 
                    {
                        // Each branch returns directly once it has a strength object, so this
                        // initial value matters only when no branch returns.
                        int cellSignalStrengthInt = defaultVal;
                        if (cellInfo instanceof CellInfoWcdma) 
                        {
                            CellSignalStrengthWcdma cellSignalStrengthWcdma = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                            // A registered WCDMA cell with no strength object is logged as
                            // unavailable and falls through to return defaultVal.
                            if (cellSignalStrengthWcdma != null) 
                            {
                                cellSignalStrengthInt = cellSignalStrengthWcdma.getDbm();
                                Log.d("WeFiTelephonyMgr", "cellInfo is instance of " +cellInfo.getClass().getName()+" signal strength = " +cellSignalStrengthInt);
                                return cellSignalStrengthInt;
                            } 
                            else 
                                Log.d("WeFiTelephonyMgr", "cellInfo is instance of " +cellInfo.getClass().getName()+" signal strength = " +"unavailable");
                        }
                        else if (cellInfo instanceof CellInfoGsm) 
                        {
                            CellSignalStrengthGsm cellSignalStrengthGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                            if (cellSignalStrengthGsm != null) 
                            {
                                cellSignalStrengthInt = cellSignalStrengthGsm.getDbm();
                                Log.d("WeFiTelephonyMgr", "cellInfo is instance of " +cellInfo.getClass().getName()+" signal strength = " +cellSignalStrengthInt);
                                return cellSignalStrengthInt;
                            }
                        }
                        else if (cellInfo instanceof CellInfoLte) 
                        {
                            CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
                            if (cellSignalStrengthLte != null) 
                            {
                                cellSignalStrengthInt = cellSignalStrengthLte.getDbm();
                                Log.d("WeFiTelephonyMgr", "cellInfo is instance of " +cellInfo.getClass().getName()+" signal strength = " +cellSignalStrengthInt);
                                return cellSignalStrengthInt;
                            }
                        }
                        else 
                            Log.d("WeFiTelephonyMgr", "cellInfo is instance of " +cellInfo.getClass().getName()+" signal strength = " +"unknown");
                        // Reached for a registered cell of any other type (such as NR) or one with
                        // a null strength. The loop stops here, so later registered cells are
                        // never examined.
                        return defaultVal;
                    }
                }
            }
            // Reached when the platform list is null or contains no registered cell.
            return defaultVal;
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
            return 100; // out of range value signals a SecurityException
        }  
        catch (Exception e)
        {
            // Any non-security failure, including a null element in the list, ends up here.
            e.printStackTrace();
            return 101; // out of range value signals any other exception
        }  
    }

    /**
     * Reads the IMEI through the device support object rather than directly. Returns null, not "",
     * when that object is missing, READ_PHONE_STATE is off, or anything is thrown. Throwable is
     * caught, so errors are logged here and not sent to ErrorReportsMngr.
     */
    public String getImei()
    {
        String imei = null;
        try {
            WfDeviceSupportItf support = getDeviceSupport();
            if (support != null && PermissionType.READ_PHONE_STATE.enabled()) {
                imei = support.getImei(m_tlMngr);
            }
        } catch (SecurityException e) {
            LOG.e("SecurityException: getImei()");
        } catch (Throwable e) {
            LOG.e(Log.getStackTraceString(e));
        }

        return imei;
    }

    /**
     * Same path and null fallback as getImei, but asks the device support object for the MEID.
     */
    public String getMeid()
    {
        String meid = null;
        try {
            WfDeviceSupportItf support = getDeviceSupport();
            if (support != null && PermissionType.READ_PHONE_STATE.enabled()) {
                meid = support.getMeid(m_tlMngr);
            }
        } catch (SecurityException e) {
            LOG.e("SecurityException: getMeid()");
        } catch (Throwable e) {
            LOG.e(Log.getStackTraceString(e));
        }

        return meid;
    }

    /**
     * Returns null when the OsObjects factory gives null or anything throws while fetching the
     * support object. Both getImei and getMeid then return null.
     */
    private WfDeviceSupportItf getDeviceSupport() {

        WfDeviceSupportItf support = null;
        try {
            OsObjectsItf osObjects = OsObjects.factory();
            if(osObjects != null) {
                support = osObjects.getDeviceSupport();
            }
        } catch (Throwable e) {
            LOG.e(Log.getStackTraceString(e));
        }

        return support;
    }

}
