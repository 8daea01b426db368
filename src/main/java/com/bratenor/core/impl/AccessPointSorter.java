/*
 * Builds the ordered list of Wi-Fi access points for automatic connection. Order takes the
 * supplier's BSSID-to-AP map, gives each AP a preference group and a candidate flag, sorts the
 * list with the comparator, numbers the visible entries and logs the table at debug level.
 * Classification runs FilterDecision (customization prohibition, then invisibility, then a chain
 * of candidate tests) and ComputePreferneceGroup. Both read shared state: the connection-filter
 * allow flags, the RSSI policy bounds and the captive setting. Create loads that state through
 * Construct, and config observer callbacks keep it current by setting mConfigChange, which makes
 * the next Order recompute every group.
 */
package com.bratenor.core.impl;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.opn.WfOpnRealmItf;
import com.bratenor.core.qual.WfApQuality;
import com.bratenor.core.type.TPreferenceGroup;
import com.bratenor.core.type.WfMotionType;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Bssid;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.types.sys.TAccessPointSorterCustomization;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import conf.TConnFilterUser;
import conf.WfConfEnumStr;
import conf.WfConfigItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;
import conf.wrap.WfPreferencesItf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Instances come only from Create, so the configuration is loaded and observers are registered
 * before any caller can use the sorter.
 */
class AccessPointSorter implements WfConfigObserverItf {

    private final static String mModule = "AP Sorter";   

    // Configuration paths and keys
    private static final String PREFERENCES = "/wefi/preferences";
    private static final String RUNTIME = "/wefi/runtime";
    private static final String CARRIER = "carrier";
    private static final String AP_SELECTION = "ap_selection";
    private static final String CUSTOMIZATION = "customization";
    private static final String SUBSTRINGS_FOR_PROHIBITED_APS = "prohibited_ssids";
    private static final String CONNECT_WIFI = "connect_wifi";
    private static final String CONNECT_CELL = "connect_cell";
    private static final String USER_CONN_FILTER = "user_conn_filter";
    private static final String CONN_FILTER = "conn_filter";
    private static final String SERVER = "server";
    private static final String POLICY = "policy";
    private static final String WIFI = "wifi";
    private static final String RSSI_MIN = "rssi_min";
    private static final String RSSI_MAX = "rssi_max";

    /**
     * Outcome of FilterDecision. INVISIBLE skips group computation and leaves PRG_INVISIBLE. The
     * other two both get a computed group, and only CANDIDATE sets the connection-candidate flag.
     */
    private enum TFilterDecision 
    {
        FDC_INVISIBLE, 
        FDC_NOT_A_CANDIDATE, 
        FDC_CANDIDATE;
    }

    /**
     * Read only by InVehicle, which returns false while this is null.
     */
    private WfMotionActivity mMotionActivity;
    private AccessPointSorterCustomizationItf mCustomization;

    /**
     * Loaded from preferences in Construct and updated by HandlePreferenceValue. The sorter only
     * stores these two values and exposes them through getters.
     */
    private boolean mConnectToWiFi;
    private boolean mConnectToCellular;

    /**
     * Derived flags written only by RecalculateConnFilter from the effective filter. They stay
     * false until a supported filter has been calculated.
     */
    private boolean mAllAllowed;
    private boolean mWeSpotAllowed;
    private boolean mOpnAllowed;

    /**
     * Effective filter: CFR_NONE when the user filter is CFU_NONE, the server filter when it is
     * CFU_SERVER, otherwise unchanged.
     */
    private TConnFilter mConnFilter = TConnFilter.CFR_WESPOT;
    private TConnFilterUser mConnFilterUser = TConnFilterUser.CFU_SERVER;
    private TConnFilter mConnFilterServer = TConnFilter.CFR_WESPOT;

    /**
     * Set by any handled config callback and cleared at the end of Order. While it is true,
     * BuildList recomputes the group of every AP, including APs that already have one.
     */
    private boolean mConfigChange = false;
    private boolean mConsiderCaptive = true;

    /**
     * Sticky motion state. Once a vehicle is seen, later still or tilting readings keep it true.
     */
    private boolean mInVehicle = false;

    /**
     * Inclusive RSSI window in dBm used by RssiOutOfRange. These defaults match the fallbacks in
     * LoadWiFiPolicy.
     */
    private int mMinWifiRssi = -120;
    private int mMaxWifiRssi = 100;

    /**
     * Comparator used by Collections.sort in SortForAutomaticAlgorithm. The constructor sets it
     * and nothing here replaces it.
     */
    private AccessPointComparator mComparator = null;
    private WfConfigItf mConfig;
    private WfCellMgr mCellMgr;
    private AccessPointSorterSupplierItf mSupplier;
    private AccessPointSorterObserverItf mObserver;

    private static final String DEFAULT_SUBSTRINGS_FOR_PROHIBITED_APS = "";
    private static final TAccessPointSorterCustomization DEFAULT_CUSTOMIZATION = TAccessPointSorterCustomization.WCC_AIS;

    /**
     * Two-phase creation: the constructor only stores references, and Construct then reads
     * configuration and can throw WfException before the instance is returned.
     */
    public static AccessPointSorter Create(WfConfigItf config, WfCellMgr cellMgr, 
            AccessPointSorterSupplierItf supplier, AccessPointSorterObserverItf observer) throws WfException 
    {
        AccessPointSorter p = new AccessPointSorter(config, cellMgr, supplier, observer);
        p.Construct();
        return p;
    }

    /**
     * Installs the larger-RSSI-first comparator. The filter flags and policy values are not set
     * until Construct runs.
     */
    private AccessPointSorter(WfConfigItf config, WfCellMgr cellMgr, 
            AccessPointSorterSupplierItf supplier, AccessPointSorterObserverItf observer)
    {
        mConfig = config;
        mCellMgr = cellMgr;

        mSupplier = supplier;
        mObserver = observer;
        mComparator = new AccessPointComparatorLargerRssiFirst();    // default comparator        
    }

    /**
     * The order of steps matters. Preferences supply the user filter, the server filter is read
     * next, and only then can RecalculateConnFilter combine them. Observers are added before the
     * customization is loaded, so mCustomization stays null (nothing prohibited) until the last
     * step.
     */
    private void Construct() throws WfException 
    {
        WfPreferencesItf prefs = null;
        try 
        {
            prefs = mConfig.GetWrapper().GetPreferencesConfig();
            prefs.Open();

            // Get preference values:
            mConnectToWiFi = prefs.GetConnectWiFi();
            mConnectToCellular = prefs.GetConnectCell();
            mConnFilterUser = prefs.GetUserConnFilter();
        }
        finally 
        {
            prefs.Close();
        }

        // Obtain the runtime configuration values:
        RefreshServerConnFilter();
        // Needs both mConnFilterUser and mConnFilterServer, so it must follow the preference read
        // and RefreshServerConnFilter.
        RecalculateConnFilter();

        // Retrieve the WiFi policy:
        LoadWiFiPolicy();

        // Add WFConfig observers:
        mConfig.AddObserver(PREFERENCES, this);
        // Preferences are observed at their root and the other three paths individually, and every
        // callback funnels into HandleConfigValue.
        mConfig.AddObserver(ServerConnFilterPath(), this);
        mConfig.AddObserver(WiFiPolicyPath(), this);
        mConfig.AddObserver(ConfigApSelectionPath(), this);

        // Load the configuration for the AP Sorter Customization
        ConfigLoadCustomization();
    }

    /**
     * Reads the customization code and the prohibited-SSID substrings from the ap_selection path
     * and replaces mCustomization with a new instance. It runs at construction and again on any
     * change under that path.
     */
    private void ConfigLoadCustomization() 
    {
        String myPath = ConfigApSelectionPath();
        int customizationCode = mConfig.GetInt32(myPath, CUSTOMIZATION, DEFAULT_CUSTOMIZATION.FromEnumToInt());
        String substrings = mConfig.GetString(myPath, SUBSTRINGS_FOR_PROHIBITED_APS, DEFAULT_SUBSTRINGS_FOR_PROHIBITED_APS);
        // WCC_NONE is only an initial value: a successful conversion or the catch branch always
        // overwrites it.
        TAccessPointSorterCustomization code = TAccessPointSorterCustomization.WCC_NONE;
        try
        {
            code = TAccessPointSorterCustomization.FromIntToEnum(customizationCode);
        }
        catch(WfException ex)
        {
            WfLog.Err(mModule, new StringBuilder("Exception while converting AP sorter customization code: ").append(ex.toString()));
            // An unknown numeric code falls back to the default customization rather than to none.
            // The substrings string is still passed on unchanged.
            code = DEFAULT_CUSTOMIZATION;
        }
        mCustomization = AccessPointSorterCustomization.CreateItf(code, substrings);
    }

    /**
     * Resolves to RUNTIME/carrier/ap_selection. HandleRuntimeValue matches it as a prefix, so any
     * deeper key also triggers a reload.
     */
    private static String ConfigApSelectionPath()
    {
        return RUNTIME + '/' + CARRIER + '/' + AP_SELECTION;
    }

    /**
     * Affects both ComputePreferneceGroup and IsCaptiveWhichIsNotAllowed. Existing groups are
     * recomputed only when BuildList is forced to, because this setter does not set mConfigChange.
     */
    public void SetConsiderCaptive(boolean consider) 
    {
        mConsiderCaptive = consider;
    }

    public boolean IsConsiderCaptive()
    {
        return mConsiderCaptive;
    }

    /**
     * Get an ordered list of Wifi spots to connect to. The user of a built list should note that
     * there is no guarantee that a spot remains at its ordered postion in the list while the list
     * is waiting to be used.
     * 
     * @return the ordered spots
     */    
    public ArrayList<AccessPoint> Order()
    {
        // The list is rebuilt from the supplier's map on every call. mConfigChange is cleared only
        // after BuildList has used it, so one config change causes exactly one full recompute of
        // groups.
        ArrayList<AccessPoint> spotsLst = new ArrayList<AccessPoint>();

        /* Build spot list */
        BuildList(spotsLst);

        /* Sort list  */
        SortForAutomaticAlgorithm(spotsLst);

        /* Print access points list */
        LogList(spotsLst);

        /* Reset config change flag */
        mConfigChange = false;

        return spotsLst;
    }

    /**
     * Comparator-style result: negative when first is stronger. Example: first -50, second -70
     * gives -70 - (-50) = -20, so first sorts earlier.
     */
    public int RssiOrdering(final AccessPoint first, final AccessPoint second) 
    {
        final int firstRssi = first.GetRssi_dBm();
        final int secondRssi = second.GetRssi_dBm();

        return secondRssi - firstRssi;
    }

    public boolean GetConnectToWiFi() 
    {
        return mConnectToWiFi;
    }

    public boolean GetConnectToCellular() 
    {
        return mConnectToCellular;
    }

    /**
     * Writes a header line, the cell state, a column header and the lines for each AP. Nothing is
     * built when WfLog.mLevel is below 4.
     */
    private void LogList(final ArrayList<AccessPoint> lst) 
    {
        // Only logged at debug level
        if (WfLog.mLevel < 4)
        {
            return;
        }

        StringBuilder sb = new StringBuilder("");

        // Add header
        sb.append("(== Spot list start ==)");

        sb.append(" ConnFilter: ");
        sb.append(WfConfEnumStr.TConnFilter2String(mConnFilter));
        WfLog.Debug(mModule, sb);

        // Add Serving Cell
        LogCell(sb);

        // Spot table header
        sb.setLength(0);
        AccessPoint.AppendLogHeader(sb);
        WfLog.Debug(mModule, sb.toString());

        final int count = lst.size();
        for (int i = 0; i < count; i++) 
        {
            AccessPoint ap = lst.get(i);
            sb.setLength(0);

            //
            // Print Access Point data
            //
            int next = ap.AppendLogLine(i, 0, sb);
            // AppendLogLine returns the next part index to print, or a negative value when the AP
            // has no more lines. The first call starts at part 0.
            WfLog.Debug(mModule, sb.toString());
            sb.setLength(0);
            // Continuation parts are printed one per log line until a negative index ends the loop
            // for this AP.
            while (next >= 0)
            {
                next = ap.AppendLogLine(i, next, sb);
                // A continuation call may append nothing, and empty lines are not logged.
                if (sb.length() > 0)
                {
                    WfLog.Debug(mModule, sb.toString());
                }
                sb.setLength(0);
            }
        }

        // Add footer
        WfLog.Debug(mModule, "(== Spot list end ==)");    		
    }

    /**
     * The caller passes a builder still holding the header text, so it is cleared first. Only the
     * available-data branch prints connected state and quality score.
     */
    private void LogCell(StringBuilder sb) 
    {
        sb.setLength(0);
        WfCellItf cell = mCellMgr.GetCellData();

        if (cell == null)
        {
            WfLog.Debug(mModule, "Cell is unavailable");
        }
        else if (!cell.IsDataAvailable())
        {
            WfLog.Debug(mModule, "Cell data is not available");
        }
        else
        {
            sb.append("Cell: connected=");
            sb.append(mCellMgr.IsCellConnected());
            sb.append(",");
            sb.append("score=");
            sb.append(mCellMgr.GetCellQuality());
            WfLog.Debug(mModule, sb);
        }
    }

    public TConnFilter GetConnFilter()
    {
        return mConnFilter;
    }


    /**
     * To be used only by PrioritizeNetworks.
     */
    public TConnFilterUser SetUserConnFilter_ToBeUsedOnlyByPrioritizeNetworks(TConnFilterUser connFilterUser)
    {
        // Recomputes the effective filter and allow flags at once but does not set mConfigChange.
        // Returns the argument as given.
        mConnFilterUser = connFilterUser;

        RecalculateConnFilter();

        return connFilterUser;
    }

    /**
     * Sorts in place with mComparator, then numbers the visible entries by their position in the
     * sorted order.
     */
    private void SortForAutomaticAlgorithm(ArrayList<AccessPoint> spotsLst) 
    {
        WfLog.Debug(mModule, "Sorting spots");

        /* Sort spots list using the comparator */
        Collections.sort(spotsLst, mComparator);

        // Set the connection order of the visible spots.
        PerformPostSort(spotsLst);
    }

    /**
     * Post processing after sorting the list (sets the connection order of visible spots)
     * @param spotsLst - Spots list
     */
    private void PerformPostSort(ArrayList<AccessPoint> spotsLst) 
    {
        // Connection order is the 1-based list position, and invisible entries are skipped without
        // renumbering. Example: [visible, invisible, visible] gives orders 1 and 3.
        final int count = spotsLst.size();
        AccessPoint ap;
        int field;

        for (int i = 0; i < count; i++) 
        {
            ap = spotsLst.get(i);
            if (ap.IsVisible())
            {
                // Invisible APs keep whatever connection order they already had.
                field = i + 1;
                ap.SetConnectionOrder(field);
            }
        }
    }    

    /**
     * Every AP in the supplier map is added regardless of visibility or candidacy. Filtering is
     * expressed only through preference group and candidate flag.
     */
    private void BuildList(ArrayList<AccessPoint> spotsLst) 
    {
        // Add all service set info, regardless of visibility and possible candidature:    	
        AccessPoint ap;

        WfHashMapIterator<Bssid, AccessPoint> it = CreateIterator();
        while (it.hasNext()) 
        {
            ap = (AccessPoint) it.next().getValue();    		

            // Groups are computed lazily: once for a new AP, or for all APs after a config change.
            if ((!ap.GroupCalculated()) || mConfigChange)
            {
                SetSpotPreferenceGroup(ap);
            }

            spotsLst.add(ap);
        }		
    }

    /**
     * Wraps the live map from the supplier on each call, so the list reflects the map contents at
     * build time.
     */
    private WfHashMapIterator<Bssid, AccessPoint> CreateIterator() 
    {
        Map<Bssid, AccessPoint> map = mSupplier.AccessPointSorter_GetAccessPointMap();
        WfHashMapIterator<Bssid, AccessPoint> it = new WfHashMapIterator<Bssid, AccessPoint>(map);
        return it;
    }

    /**
     * Runs FilterDecision, records candidacy, and computes a real group only for visible APs.
     * Invisible ones get PRG_INVISIBLE.
     */
    public void SetSpotPreferenceGroup(AccessPoint ap)
    {
        TPreferenceGroup pref = TPreferenceGroup.PRG_INVISIBLE;

        TFilterDecision decision = FilterDecision(ap);
        // Candidacy and group are independent: a non-candidate visible AP still receives a
        // computed group.
        ap.SetIsConnectionCandidate(decision == TFilterDecision.FDC_CANDIDATE);
        if (decision != TFilterDecision.FDC_INVISIBLE)
        {
            pref = ComputePreferneceGroup(ap);
        }
        ap.SetPreferenceGroup(pref);

        WfLog.Noise(mModule, GroupLog(ap));
    }

    private static String GroupLog(final AccessPoint ap) 
    {
        String log = "Group for "
                + '\"'
                + ap.GetBssid().toString()
                + '\"'
                + ':'
                + ' '
                + WfTypeStr.TPreferenceGroup_(ap.GetPreferenceGroup())
                ;
        return log;
    }

    /**
     * True only when the AP has OPN details, the effective filter allows OPN (any filter except
     * CFR_FAVORITE) and the OPN is marked auto-connect.
     */
    private boolean ApprovedByOpn(AccessPoint ap) {
        WfOpnWifiItf opnDetails = ap.GetOpnDetails();
        if (opnDetails == null)
        {
            /* Not an OPN AP */
            return false;
        }

        /* Check OPN allowed according to connection filter */
        if (!mOpnAllowed)
        {
            return false;
        }

        /* Check OPN auto connect */
        if (!opnDetails.IsAutoConnect())
        {
            return false;
        }

        return true;
    }

    /**
     * First match wins. A forbidden SSID always yields OTHERS even if the OPN would approve it.
     * Example: an open, non-captive AP without profile or category is OTHERS under CFR_WESPOT and
     * APPROVED under CFR_NONE through mAllAllowed.
     */
    private TPreferenceGroup ComputePreferneceGroup(final AccessPoint ap) 
    {
        if (ap.IsForbiddenSsid())
        {
            return TPreferenceGroup.PRG_OTHERS;
        }

        // Checked before encryption, so an approved OPN AP is APPROVED even if encrypted without a
        // profile.
        if (ApprovedByOpn(ap))
        {
            return TPreferenceGroup.PRG_APPROVED;
        }
        
        // Encrypted APs are settled here, so the captive, category and filter checks below apply
        // only to unencrypted ones.
        if (ap.IsEncrypted())
        {
            return ap.HasProfile() ? TPreferenceGroup.PRG_APPROVED : TPreferenceGroup.PRG_OTHERS;
        }
        
        // When captive handling is off, captive APs fall through and are judged like ordinary open
        // APs.
        if (mConsiderCaptive && ap.IsCaptive())
        {
            return ap.IsOpenCaptive() ? TPreferenceGroup.PRG_APPROVED : TPreferenceGroup.PRG_UNLIKELY;
        }

        if (ap.HasProfile())
        {
            return TPreferenceGroup.PRG_APPROVED;
        }
        
        // A category alone is not enough: the filter must allow the second tier, which is true for
        // CFR_NONE and CFR_WESPOT.
        if (ap.HasCategory() && mWeSpotAllowed)
        {
            return TPreferenceGroup.PRG_APPROVED;
        }
        // Only CFR_NONE sets this flag, so only then is any remaining open AP approved.
        if (mAllAllowed)
        {
            return TPreferenceGroup.PRG_APPROVED;
        }
        
        return TPreferenceGroup.PRG_OTHERS;
    }

    /**
     * From the sorter point of view an AP is invisible if it is aged
     * or if it is an ad-hoc network
     * @param[in] ap - Access point
     * @return Is it invisible?
     */
    private boolean IsInvisible(final AccessPoint ap) 
    {
        // Aged and ad-hoc APs count as invisible. Each reason is logged at noise level before
        // returning.
        if (ap.IsAged())
        {
            WfLog.Noise(mModule, InvisibleLog(ap, "aged"));
            return true;
        }
        if (ap.GetType() == TBeaconType.WF_BEACON_AD_HOC)
        {
            WfLog.Noise(mModule, InvisibleLog(ap, "adhoc"));
            return true;
        }
        return false;
    }

    /**
     * Test if the AP signal level is too low
     * @param[in] ap - Access point
     * @return Is the signal level too low?
     */
    public boolean RssiTooLow(final AccessPoint ap)
    {
        // Connected and unconnected APs use different thresholds and repeat counters, so a
        // connected AP is not dropped for a single weak scan.
        int rssi = ap.GetRssi_dBm();

        if (ap.IsConnected())
        {
            // Both conditions must hold. A connected AP below its remain-connected minimum stays a
            // candidate until enough consecutive bad-RSSI scans have been counted.
            if (rssi < ap.GetMinRssiToRemainConnected() && ap.GetRepeatsForDisconnecting() >= WfApQuality.mCountBadRssiScans)
            {
                WfLog.Debug(mModule, NotCandidateLog(ap, "Connected RSSI is too low"));
                return true;
            }
        }
        else
        {
            // Fails if the current RSSI is under the connect threshold, or if that threshold has
            // not yet been met for the required number of scans.
            if (rssi < ap.GetMinRssiForConnecting())
            {
                WfLog.Noise(mModule, NotCandidateLog(ap, "RSSI is too low"));
                return true;
            }
            if (ap.GetRepeatsForConnecting() < WfApQuality.mCountMinRssiScans)
            {
                WfLog.Noise(mModule, NotCandidateLog(ap, "RSSI threshold for connecting not repeated enough times"));
                return true;
            }
        }

        return false;
    }

    /**
     * Compares the current RSSI with the previous one and stores the current value, so each call
     * moves the baseline. Example: -60 after -80 gives |60 - 80| = 20 > 15, so motion is true.
     */
    private boolean IsMotion(AccessPoint ap) {
        int Rssi = ap.GetRssi_dBm();
        int LastRssi = ap.GetLastRssi_dBm();
        ap.SetLastRssi(Rssi);

        WfLog.Debug(mModule, "Rssi= " + Rssi + " Last Rssi= " + LastRssi 
                + " is in motion= " + ((Math.abs(Math.abs(Rssi) - Math.abs(LastRssi))> 15)));

        // Magnitudes are compared, so the sign of the dBm values does not matter.
        if(Math.abs(Math.abs(Rssi) - Math.abs(LastRssi)) > 15)
            return true;
        else
            return false;
    }

    /**
     * Updates and returns mInVehicle. An in-vehicle reading sets it. Still or tilting keeps it
     * only if it was already set. Any other type, or no motion data being set, yields false, and
     * any other type also resets the flag.
     */
    private boolean InVehicle()
    {
        WfMotionActivity motion = GetMotionActivity();
        if (motion == null)
        {
            return false;
        }
        // Example: IN_VEHICLE, then STILL keeps true. A later reading of any other type clears it,
        // and STILL after that stays false.
        if ((motion.GetType() == WfMotionType.MT_IN_VEHICLE) || 
                ((motion.GetType() == WfMotionType.MT_STILL || motion.GetType() == WfMotionType.MT_TILTING) && 
                        mInVehicle))
        {
            WfLog.Debug(mModule, "InVehicle = true");
            mInVehicle = true;
            return mInVehicle;
        }
        mInVehicle = false;
        WfLog.Debug(mModule, "InVehicle = false");
        return mInVehicle;
    }

    /**
     * Test if an encrypted AP for which we don't have a profile and it is not an enterprise OPN.
     * @param[in] ap - Access point
     * @return Is profile encrypted without profile?
     */
    private static boolean IsEncryptedWithoutProfile(final AccessPoint ap) 
    {
        // Only an encrypted AP without a profile can be rejected here.
        if (ap.IsEncrypted() && (!ap.HasProfile()) )
        {
            // The sole exemption is a WPA2-Enterprise AP that also has OPN details. Its
            // credentials are judged later by the OPN checks.
            if ((ap.GetEncMode() != TEncMode.ENC_WPA2_ENTERPRISE) || (ap.GetOpnDetails() == null))
            {
                WfLog.Noise(mModule, NotCandidateLog(ap, "Encrypted without profile"));
                return true;
            }
        }
        return false;
    }

    /**
     * Test if a captive AP does not have an OPN that handles it
     * @param[in] ap - Access point
     * @return Is captive AP which is not allowed?
     */    
    private boolean IsCaptiveWhichIsNotAllowed(final AccessPoint ap) 
    {
        // Every exit before the last one keeps the AP as a candidate. Only a captive, non-open
        // captive AP, with no RSSI-related explanation and no OPN to handle it, is rejected.
        if (!mConsiderCaptive)
        {
            return false;
        }
        if(ap.IsCaptive() == false)
        {
            return false;
        }
        if(ap.IsOpenCaptive() == true)
        {
            return false;
        }
        // A failure that may be due to weak signal is not held against the AP.
        if(ap.InetFailureMaybeDueToRssi() == true)
        {
            return false;
        }

        // Captive APs backed by an OPN are left to the OPN-specific checks.
        if(ap.GetOpnDetails() != null)
        {
            return false;
        }

        WfLog.Noise(mModule, NotCandidateLog(ap, "it is captive portal"));
        return true;
    }

    /**
     * Groups the four WISPr outcomes that IsOpenOpnWhichShouldNotBeAutomaticallyConnected treats
     * as grounds for rejection.
     */
    private static boolean ResultIsWispr(TServiceDetectorResult res)
    {
        switch(res)
        {
        case WF_SERVICE_WISPR_LOGIN_REJECTED:
        case WF_SERVICE_WISPR_NEED_CREDENTIALS:
        case WF_SERVICE_WISPR_NEEDS_USER_APPROVAL_FOR_LOGIN:
        case WF_SERVICE_WISPR_SERVER_ERROR:
            return true;
        default: 
            return false;
        }
    }

    /**
     * True only when there are OPN details, no accept-terms requirement and a matching realm that
     * reports credentials. A missing realm is logged as a warning and counts as no credentials.
     */
    private boolean IsOpnWithCreds(final AccessPoint ap)
    {
        WfOpnWifiItf opnDetails = ap.GetOpnDetails();
        if (opnDetails == null) return false;
        // "Accept terms" required is considered as not having credentials
        if (opnDetails.IsAcceptTermsRequired() == true) return false;

        // The realm is looked up by ID through the global OPN realm manager on each call.
        String realmId = opnDetails.GetRealmId();
        WfOpnRealmItf realm = CoreFactory.GetOpnRealmMgr().GetRealm(realmId);

        if (realm == null) 
        {
            WfLog.Warn(mModule, new StringBuilder("Access Point with OPN does not have a matching realm. realmId=").append(realmId));
            return false;
        }
        return realm.HasCredentials();
    }    

    /**
     * The bounds are inclusive, so an RSSI equal to mMinWifiRssi or mMaxWifiRssi passes.
     */
    private boolean RssiOutOfRange(final AccessPoint ap)
    {
        int rssi = ap.GetRssi_dBm();
        return rssi < mMinWifiRssi || rssi > mMaxWifiRssi;
    }

    /**
     * Test if the AP is filtered out by the current connection filter
     * @param[in] ap - Access point
     * @return Is it sorted out?
     */
    private boolean SortedOutByConnectionFilter(final AccessPoint ap)
    {
        // Rules per filter: NONE rejects nothing, FAVORITE needs a favorite, OPN needs an OPN or a
        // favorite, and any other filter (such as WESPOT) also accepts public APs.
        if (mConnFilter == TConnFilter.CFR_NONE)
        {
            return false;
        }

        if (mConnFilter == TConnFilter.CFR_FAVORITE)
        {
            if (!ap.IsFavorite())
            {
                WfLog.Noise(mModule, NotCandidateLog(ap, "Not favorite"));
                return true;
            }
            return false;
        }

        // The favorite branch has already returned, so OPN status is only needed for the remaining
        // filters.
        boolean isOpn = (ap.GetOpnDetails() != null);
        if (mConnFilter == TConnFilter.CFR_OPN)
        {
            if (!isOpn && !ap.IsFavorite())
            {
                WfLog.Noise(mModule, NotCandidateLog(ap, "Not favorite and not OPN"));
                return true;
            }
        }
        else if (!isOpn && !ap.IsPublic() && !ap.IsFavorite())
        {
            // Reached for every filter other than NONE, FAVORITE and OPN.
            WfLog.Noise(mModule, NotCandidateLog(ap, "Not favorite, not OPN and not public"));
            return true;
        }
        return false;
    }

    /**
     * Is AP OPN which is open and it cannot be automatically connected for some
     * non-technical or bad reason.
     * @param[in] ap - Access point
     * @return Is it a problematic OPN?
     */    
    private boolean IsOpenOpnWhichShouldNotBeAutomaticallyConnected(final AccessPoint ap) 
    {
        // Judges an open OPN by the last service-detector result. Only WISPr outcomes and captive
        // outcomes reject it.
        WfOpnWifiItf opnDetails = ap.GetOpnDetails();
        if (opnDetails == null)
        {
            return false;
        }

        TServiceDetectorResult res = ap.GetLastServiceDetectorResult();
        // Any WISPr result rejects the AP whether or not auto login is allowed. The two branches
        // differ only in the logged reason.
        if (ResultIsWispr(res))
        {
            if (!opnDetails.IsWisprAutoLogin())
            {
                // Good result for WISPr detection, but login not allowed by the OPN
                WfLog.Noise(mModule, NotCandidateLog(ap, "Found WISPr, but auto login not allowed by OPN"));
                return true;
            }

            // Won't be a candidate, it didn't work last time
            WfLog.Noise(mModule, NotCandidateLog(ap, "Failed to login to WIPSr"));
            return true;
        }
        // A captive result means the OPN was not actually open, so the AP is rejected.
        if ((res == TServiceDetectorResult.WF_SERVICE_CAPTIVE) || (res == TServiceDetectorResult.WF_SERVICE_CAPTIVE_AUTO_LOGIN_FAILED))
        {
            // Expected OPN, but in reality found (non-open) captive
            WfLog.Noise(mModule, NotCandidateLog(ap, "Expected OPN, but in reality found (non-open) captive"));
            return true;
        }

        return false;
    }    

    /**
     * Decided by the OPN's WPA auth type. DONT_CONNECT always rejects, EAP-SIM always passes, and
     * every other type needs a profile or realm credentials.
     */
    private boolean IsWpa2EnterpriseWhichShouldNotBeConnected(final AccessPoint ap) 
    {
        WfOpnWifiItf opnDetails = ap.GetOpnDetails();
        if (opnDetails == null)
        {
            return false;
        }

        // Reached only for WPA2-Enterprise APs with OPN details, as called from
        // IsOpnWhichShouldNotBeAutomaticallyConnected.
        TWpaAuthType authType = opnDetails.GetWpaAuthType();
        switch(authType)
        {
        case WAT_DONT_CONNECT:
            // has WPA2 enterprise, but not one we connect to
            WfLog.Noise(mModule, NotCandidateLog(ap, "OPN of type WPA2-Enterprise, but WPA2 auth type not specified"));
            return true;
        // EAP-SIM authenticates without a stored profile or user credentials.
        case WAT_EAP_SIM:
            // no profile or creds needed
            return false;
        default:
            // A WPA2 Enterprise network we want to handle, but we need creds or a profile to allow connecting to it:
            if (!ap.HasProfile() && !IsOpnWithCreds(ap))
            {
                // A profile alone is enough. Realm credentials are checked only when there is no
                // profile.
                WfLog.Noise(mModule, NotCandidateLog(ap, "OPN of type WPA2-Enterprise that requires credentials, but no credentials supplied"));
                return true;
            }
            return false;
        }
    }

    /**
     * Is AP an OPN which should not be connected to automatically?
     * @param[in] ap - Access point
     * @return Is it a problematic OPN?
     */    
    private boolean IsOpnWhichShouldNotBeAutomaticallyConnected(final AccessPoint ap)
    {
        // APs without OPN details always pass. For OPN APs, the auto-connect rule is checked
        // first, then the encryption-specific check.
        WfOpnWifiItf opnDetails = ap.GetOpnDetails();
        if (opnDetails == null)
        {
            return false;
        }

        TEncMode encMode = ap.GetEncMode();

        // An open OPN with uninterrupted verified internet skips every later OPN check, including
        // auto-connect.
        if ((encMode == TEncMode.ENC_NONE) && ap.IsInternetVerifiedUninterrupted())
        {
            // Open OPN, that is determined to be internet-verified. We should consider this AP
            return false;
        }

        // A WPA2-Enterprise profile substitutes for the auto-connect flag. Example: auto-connect
        // false, WPA2-Enterprise with a profile gives ok = true.
        boolean ok = opnDetails.IsAutoConnect() || ((encMode == TEncMode.ENC_WPA2_ENTERPRISE) && (ap.HasProfile()));
        if (!ok)
        {
            // OPNs with false auto-connect are not really OPNs
            WfLog.Noise(mModule, NotCandidateLog(ap, "OPN with auto connect false"));
            return true;
        }

        // Modes other than open and WPA2-Enterprise need no further OPN check.
        switch (encMode)
        {
        case ENC_WPA2_ENTERPRISE:
            if (IsWpa2EnterpriseWhichShouldNotBeConnected(ap))
            {
                return true;
            }
            break;
        case ENC_NONE:
            if (IsOpenOpnWhichShouldNotBeAutomaticallyConnected(ap))
            {
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }        

    /**
     * From the sorter point of view an AP is candidate if all tests pass
     * @param[in] ap - Access point
     * @return Spot is candidate
     */    
    private boolean IsCandidate(final AccessPoint ap) 
    {
        // Short-circuit chain: the first failing test rejects the AP and logs its reason, so the
        // order fixes which reason is logged when several apply.
        if (RssiTooLow(ap))
        {
            return false;
        }
        if (IsEncryptedWithoutProfile(ap))
        {
            return false;
        }
        if (IsOpnWhichShouldNotBeAutomaticallyConnected(ap))
        {
            return false;
        }
        if (IsCaptiveWhichIsNotAllowed(ap))
        {
            return false;
        }
        if (SortedOutByConnectionFilter(ap))
        {
            return false;
        }
        // A lost alternative-connection status disqualifies the AP unless it has been vindicated.
        if (ap.LostAlternativeConnectionStatus() && !(ap.IsVindicated()))
        {
            WfLog.Noise(mModule, NotCandidateLog(ap, "Lost alternative status"));
            return false;
        }
        if (ap.IsInBlackList()) // Black list testing:
        {
            WfLog.Noise(mModule, NotCandidateLog(ap, "Black list"));
            return false;
        }
        // Unlike the other tests, a policy RSSI failure is not logged.
        if (RssiOutOfRange(ap))
        {
            return false;
        }
        if (ap.IsForbiddenSsid())
        {
            WfLog.Noise(mModule, NotCandidateLog(ap, "Forbidden SSID"));
            return false;
        }

        /*  It  is a candidate */
        return true;
    }

    /**
     * Decide how to filter this access point - inside or outside at which group?
     * 
     * @param ap - the AP
     * @return the decision - the group
     */
    private TFilterDecision FilterDecision(final AccessPoint ap)
    {
        // Customization is checked before visibility, so a prohibited AP is never marked
        // invisible. It still gets a computed group, without the candidate flag.
        if(IsProhibitedByCustomization(ap) == true)
        {
            return TFilterDecision.FDC_NOT_A_CANDIDATE;
        }

        // Invisibility is tested before candidacy, so invisible APs skip every candidate test and
        // its logging.
        if (IsInvisible(ap))
        {
            return TFilterDecision.FDC_INVISIBLE;
        }

        if (IsCandidate(ap))
        {
            return TFilterDecision.FDC_CANDIDATE;
        }

        return TFilterDecision.FDC_NOT_A_CANDIDATE;
    }

    /**
     * Shared log format: reason, BSSID, then SSID. NotCandidateLog below uses the same layout.
     */
    private static String InvisibleLog(final AccessPoint ap, final String reason) 
    {
        Bssid mac = ap.GetBssid();
        Ssid ssid = ap.GetSsid();
        String log = "Spot is invisible: " + reason + ", " + mac.toString() + ", " + ssid.toString();
        return log;
    }

    private static String NotCandidateLog(final AccessPoint ap, final String reason) 
    {
        Bssid mac = ap.GetBssid();
        Ssid ssid = ap.GetSsid();
        String log = "Spot is not a candidate: " + reason + ", " + mac.toString() + ", " + ssid.toString();
        return log;
    }

    //
    // Configuration values:
    //

    @Override
    public void WfConfig_OnValueChanged(final String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue)
    {
        // Creation and change share one handler, and the old value is ignored.
        HandleConfigValue(fullPath, newValue);
    }

    @Override
    public void WfConfig_OnValueCreated(final String fullPath, WfConfigValueItf value)
    {
        HandleConfigValue(fullPath, value);
    }

    /**
     * Removal is ignored, so a removed key leaves the last loaded value in effect.
     */
    @Override
    public void WfConfig_OnValueRemoved(final String fullPath, WfConfigValueItf oldValue)
    {
    }

    /**
     * The observer is notified whenever the path falls under the preferences or runtime root, even
     * if no specific key was matched.
     */
    private void HandleConfigValue(final String fullPath, WfConfigValueItf value)
    {
        if (DoHandleConfigValue(fullPath, value))
        {
            if (mObserver != null)
            {
                mObserver.AccessPointSorter_OnParamsChanged();
            }
        }
    }

    //
    // Returns true if handled
    //
    private boolean DoHandleConfigValue(final String fullPath, WfConfigValueItf value)
    {
        // Preferences are tried first, and the runtime handler runs only when the path is not
        // under the preferences root.
        WfLog.Debug(mModule, new StringBuilder("Config value changed: ").append(fullPath).append(" to ").append(value.toString()));

        if (HandlePreferenceValue(fullPath, value))
        {
            return true;
        }

        return HandleRuntimeValue(fullPath, value);
    }

    /**
     * Accepts only PREFERENCES + "/" + key with a non-empty key. Example: PREFERENCES +
     * "/connect_wifi" gives key "connect_wifi".
     */
    private boolean HandlePreferenceValue(final String fullPath, WfConfigValueItf value)
    {
        // We expect:
        // "/wefi/preferences/x"
        // where x is one of: connect_wifi, connect_cell, user_conn_filter
        final int pathLen = fullPath.length();
        int i;
        // indexOf must be 0, so the root must appear at the very start of the path.
        i = fullPath.indexOf(PREFERENCES); 
        if (i != 0)
        {
            return false;
        }
        // Requires at least a separator and one key character, so the bare root plus "/" is
        // rejected.
        if (pathLen < PREFERENCES.length() + 2)
        {
            return false;
        }
        // Expect that pathLen >= len + 2
        if (fullPath.charAt(PREFERENCES.length()) != '/')
        {
            return false;
        }

        // Everything after the separator is the key, so nested paths do not match any of the three
        // keys.
        String key = fullPath.substring(PREFERENCES.length() + 1, pathLen);
        boolean modified = false;
        boolean booly;
        try 
        {
            // Boolean preferences are stored as integers. ValueToBool treats null as false and any
            // non-zero value as true.
            if (key.equals(CONNECT_WIFI))
            {
                booly = ValueToBool(value);
                mConnectToWiFi = booly;
                modified = true;
            }
            else if (key.equals(CONNECT_CELL))
            {
                booly = ValueToBool(value);
                mConnectToCellular = booly;
                modified = true;
            }
            else if (key.equals(USER_CONN_FILTER))
            {
                // Changing the user filter recomputes the effective filter and allow flags at
                // once.
                mConnFilterUser = WfConfEnumStr.String2TConnFilterUser(value.GetString());
                RecalculateConnFilter();
                modified = true;
            }
        }
        catch (WfException ex) 
        {
            WfLog.Err(mModule, new StringBuilder("Bad new value for ").append(fullPath).append(": ").append(ex.toString()));
            // A bad value still counts as a change, and the field keeps its previous value.
            modified = true;
        }

        if (modified) 
        {
            mConfigChange = true;
        }
        // Returns true for any key under the root, including unknown keys, so the observer is
        // still notified.
        return true;
    }

    /**
     * Matches the three exact paths first and then the ap_selection prefix. The root checks mirror
     * HandlePreferenceValue.
     */
    private boolean HandleRuntimeValue(final String fullPath, WfConfigValueItf value)
    {
        // We expect:
        // "/wefi/runtime/conn_filter/server"
        // "/wefi/runtime/policy/wifi/rssi_min"
        // "/wefi/runtime/policy/wifi/rssi_max"
        // "/wefi/runtime/carrier/ap_selection..."
        final int pathLen = fullPath.length();
        int i;
        i = fullPath.indexOf(RUNTIME); 
        if (i != 0)
        {
            return false;
        }
        if (pathLen < RUNTIME.length() + 2)
        {
            return false;
        }
        // Expect that pathLen >= len + 2
        if (fullPath.charAt(RUNTIME.length()) != '/')
        {
            return false;
        }

        boolean modified = false;
        try 
        {
            // A new server filter affects the effective filter only while the user filter is
            // CFU_SERVER.
            if (fullPath.equals(ServerConnFilterPath()))
            {
                mConnFilterServer = WfConfEnumStr.String2TConnFilter(value.GetString());
                RecalculateConnFilter();
                modified = true;
            }
            else if (fullPath.equals(MinWiFiPath()))
            {
                mMinWifiRssi = ValueToInt32(value);
                modified = true;
            }
            else if (fullPath.equals(MaxWiFiPath()))
            {
                mMaxWifiRssi = ValueToInt32(value);
                modified = true;
            }
            else if(fullPath.startsWith(ConfigApSelectionPath()) == true)
            {
                // Any key under ap_selection reloads both customization values from configuration
                // rather than using the passed value.
                ConfigLoadCustomization();
                modified = true;
            }
        }            
        catch (Exception ex) 
        {
            // Catches any exception for every key here, not only the filter, and still marks the
            // configuration as changed.
            WfLog.Warn(mModule, new StringBuilder("Failed to get carrier conn filter value: ").append(ex.toString()));
            modified = true;
        }

        if (modified) 
        {
            mConfigChange = true;
        }
        // As with preferences, a path under the runtime root counts as handled even if no key
        // matched.
        return true;
    }

    /**
     * A missing integer maps to false. Example: 0 gives false, 1 or -1 gives true.
     */
    private boolean ValueToBool(WfConfigValueItf value) throws WfException
    {
        Integer i = value.GetInt32();
        if (i == null)
        {
            return false;
        }
        return i != 0;
    }

    /**
     * A missing integer maps to 0, which would then become the RSSI bound.
     */
    private int ValueToInt32(WfConfigValueItf value) throws WfException
    {
        Integer i = value.GetInt32();
        if (i == null)
        {
            return 0;
        }
        return i;
    }

    /**
     * Reads the server key under RUNTIME/conn_filter. A missing value is converted from the
     * default string passed to GetString.
     */
    private void RefreshServerConnFilter()
    {
        String rtvalPath = RuntimeConnFilterKey();
        // The result depends on how String2TConnFilter converts the stored or default string.
        String serverConnFilterStr = mConfig.GetString(rtvalPath, SERVER, "");
        mConnFilterServer = WfConfEnumStr.String2TConnFilter(serverConnFilterStr);
    }

    /**
     * The defaults -120 and 100 apply when a key is absent, and match the field initializers.
     */
    private void LoadWiFiPolicy()
    {
        String wifiPath = WiFiPolicyPath();
        mMinWifiRssi = mConfig.GetInt32(wifiPath, RSSI_MIN, -120);
        mMaxWifiRssi = mConfig.GetInt32(wifiPath, RSSI_MAX, 100);
    }

    /**
     * Derives the effective filter from the user and server filters, then sets the three allow
     * flags as a descending ladder. NONE allows all three, WESPOT allows WeSpot and OPN, OPN
     * allows only OPN, and FAVORITE allows none.
     */
    private void RecalculateConnFilter()
    {
        if (mConnFilterUser == TConnFilterUser.CFU_NONE)
        {
            mConnFilter = TConnFilter.CFR_NONE;
        }
        else if (mConnFilterUser == TConnFilterUser.CFU_SERVER)
        {
            mConnFilter = mConnFilterServer;
        }
        else
        {
            // An unsupported user filter leaves the effective filter and all three flags
            // unchanged.
            WfLog.Warn(mModule, new StringBuilder("Unsupported user connection filter: ").append(mConnFilterUser));

            // Keep previous value of conn filter
            return;
        }

        // Each supported filter sets all three flags together, so no stale flag survives a switch
        // between them.
        switch (mConnFilter)
        {
        case CFR_NONE:
            mAllAllowed = true;
            mWeSpotAllowed = true;
            mOpnAllowed = true;
            break;
        case CFR_WESPOT:
            mAllAllowed = false;
            mWeSpotAllowed = true;
            mOpnAllowed = true;                
            break;
        case CFR_OPN:
            mAllAllowed = false;
            mWeSpotAllowed = false;
            mOpnAllowed = true;                
            break;
        case CFR_FAVORITE:
            mAllAllowed = false;
            mWeSpotAllowed = false;
            mOpnAllowed = false;                
            break;
        // For an unsupported filter the flags keep their previous values.
        default:
            WfLog.Warn(mModule, new StringBuilder("Unsupported connection filter: ").append(mConnFilter));
        }
    }

    /**
     * Parent path of the server filter key. RefreshServerConnFilter reads SERVER beneath it.
     */
    private static String RuntimeConnFilterKey() 
    {
        return RUNTIME + "/" + CONN_FILTER;
    }

    private static String ServerConnFilterPath() 
    {
        return RuntimeConnFilterKey() + '/' + SERVER;
    }

    private static String WiFiPolicyPath()
    {
        return RUNTIME + '/' + POLICY + '/' + WIFI;
    }

    private static String MinWiFiPath()
    {
        return WiFiPolicyPath() + '/' + RSSI_MIN;
    }

    private static String MaxWiFiPath()
    {
        return WiFiPolicyPath() + '/' + RSSI_MAX;
    }

    /**
     * With no customization loaded, nothing is prohibited. Otherwise the customization built from
     * the configured code and substrings decides.
     */
    public boolean IsProhibitedByCustomization(final AccessPoint ap)
    {
        if(this.mCustomization == null) //No customization rules, and thus no private cases to treat, it's OK
        {
            return false;
        }
        else //I have some customization rules, I'll check if it's private:
        {
            return this.mCustomization.IsAccessPointProhibited(ap);
        }
    }
    
    /**
     * Stored without validation. A null clears motion data, so InVehicle returns false.
     */
    public void SetMotionActivity(WfMotionActivity in)
    {
        mMotionActivity = in;
    }
    
    private WfMotionActivity GetMotionActivity()
    {
        return mMotionActivity;
    }
}
