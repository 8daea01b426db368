/*
 * Decides when to ask the system to switch the Wi-Fi card on or off, and keeps that decision
 * current as the device changes. Every observer callback (system state, location, cell,
 * connection, config and timer events) updates shared fields, mostly under synchronized(this), and
 * then calls RespondToStateChange. That method first lifts an overdue user suspension, then checks
 * restrictions and gathers reason bits for the one direction that fits the last known card state,
 * and finally sends a request through the system request provider. Settings and the last card
 * switch are read from and written back to the config tree, so they survive restarts. When the
 * card changes with no request pending, the switch counts as manual and control is suspended, and
 * a timer re-enables it later. The query methods ShouldSwitchOn and ShouldSwitchOff run the same
 * checks while collecting the restrictions and reasons into lists supplied by the caller.
 */
package com.bratenor.core.sys;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.WeFiAttemptToTurnWiFiOff;
import com.bratenor.behave.notif.WeFiAttemptToTurnWiFiOn;
import com.bratenor.core.ConnPickerItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfConnectionChangeNotifierItf;
import com.bratenor.core.WfSystemRequestProviderItf;
import com.bratenor.core.impl.WfCellMgr;
import com.bratenor.core.impl.WfCellMgrObserverItf;
import com.bratenor.core.impl.WfConnectionChangeBroadcaster;
import com.bratenor.core.impl.WfTypeStr;
import com.bratenor.core.loc.WfWiFiTileLocalCache;
import com.bratenor.core.type.TInitMode;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.TConnMode;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TWiFiSwitchReason;
import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfEarthUtils;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.TWiFiSwitchRestriction;
import com.bratenor.types.sys.TWifiControllerCustomization;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigItf;
import conf.WfConfigKeyItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;

import java.util.ArrayList;

/**
 * One object serves as observer, decision engine and data source. It is built only through Create,
 * because the observers are registered in Constrcut and not in the constructor.
 */
public class WfWiFiController implements WfWiFiControllerApObserverItf, WfSystemStateMgrObserverItf, WfLocationMgrObserverItf,
        WfConnectionChangeNotifierItf, WfCellMgrObserverItf, WfConfigObserverItf, WfWiFiControllerDataItf, WfWiFiSwitchOnDataItf,
        WfWiFiSwitchOffDataItf, WfTimerObserverItf
{
    /**
     * Tag passed as the module to every WfLog call made by this class.
     */
    private static final String module = "WiFiControl";

    // Config keys
    private static final String RUNTIME_KEY = "/wefi/runtime/wifi_control";
    /**
     * Config key holding carrier-set values. It is observed together with USER_PREF_PATH, and
     * HandleWfConfigValueChange compares changed paths against children of both keys.
     */
    private static final String CARRIER_PREFS_PATH = "/wefi/runtime/carrier/wifi_control";
    /**
     * Root of the user preferences; the not_moving, on, off and on/trigger subkeys are all built
     * by appending to this path.
     */
    private static final String USER_PREF_PATH = "/wefi/preferences/wifi_control";

    /**
     * Value under USER_PREF_PATH that stores when the user-enabled flag last changed; together
     * with the suspend minutes it gives the time at which control is re-enabled, even after a
     * restart.
     */
    private static final String enabled_change_time_stamp = "enabled_change_time_stamp";

    // Local timer contexts
    private static final String TIMER_CONTEXT_ENABLING = "enabling";
    /**
     * Both timer contexts are passed to WfTimerItf.Start and are matched back with equals in
     * timer_OnTime, so each string must stay unique.
     */
    private static final String TIMER_CONTEXT_CUSTOMIZATION_SWITCH_ON_DELAY = "switch-on delay";

    // Config value names
    private static final String not_moving = "not_moving";
    /**
     * Trigger names under USER_PREF_PATH/on/trigger; each one turns a class of switch-on reasons
     * on or off.
     */
    private static final String pluggedIn = "pluggedIn";
    private static final String favoriteLocation = "favoriteLocation";
    private static final String wefiStart = "wefiStart";
    private static final String trigger = "trigger";

    /**
     * Subkey names: "off" holds the settings for switching off, "on" holds those for switching on.
     */
    private static final String off = "off";
    /**
     * Under the off key: the seconds after screen-on during which a switched-on card is not turned
     * off.
     */
    private static final String suspendSecondsAfterScreenOn = "suspendSecondsAfterScreenOn";
    /**
     * Under the off key: the grace seconds of screen-on time after options run out before
     * switching off.
     */
    private static final String seconds_after_exhausted = "seconds_after_exhausted";

    /**
     * The on key also holds the distance, battery and maximum-off settings read in
     * RegisterForWfConfigChanges.
     */
    private static final String on = "on";
    /**
     * Minutes the card may stay off before a time-based switch-on reason appears.
     */
    private static final String max_minutes_wifi_off = "max_minutes_wifi_off";

    /**
     * Used under the not_moving key; seconds are turned into milliseconds as they are loaded.
     */
    private static final String meters = "meters";
    private static final String seconds = "seconds";

    /**
     * suspendMinutes is the user suspension length; suspendMinutesAuto exists under both the on
     * and off keys with opposite meanings (see HandleWfConfigValueChange).
     */
    private static final String suspendMinutes = "suspendMinutes";
    private static final String suspendMinutesAuto = "suspendMinutesAuto";

    // Carrier preferences
    private static final String customization = "customization";
    /**
     * Carrier values; the cell_plmn and cell_id range feed the cell-range customization check in
     * IsCellIdInRangeForPlmn.
     */
    private static final String control_wifi_off_allowed = "control_wifi_off_allowed";
    private static final String cell_plmn = "cell_plmn";
    private static final String cell_id_min = "cell_id_min";
    private static final String cell_id_max = "cell_id_max";

    /**
     * Values stored under the on key.
     */
    private static final String meters_from_auto_off = "meters_from_auto_off";
    private static final String enabled = "enabled";
    private static final String min_battery_while_not_charging = "min_battery_while_not_charging";
    private static final String min_battery_while_charging = "min_battery_while_charging";

    /**
     * Customization used before config is read and whenever the stored code is zero, negative or
     * not a known enum value.
     */
    private static final TWifiControllerCustomization mCustomizationDefault = TWifiControllerCustomization.WCC_AIS;

    /**
     * Defaults for the customization PLMN and inclusive cell ID range. These forward references
     * compile because the CID constants are compile-time constants.
     */
    private static final int mCustomizationPlmnDefault = WfWiFiController.CID_PLMN_AIS;
    private static final int mCustomizationCellIdMinDefault = WfWiFiController.CID_CELL_ID_MIN_AIS;
    private static final int mCustomizationCellIdMaxDefault = WfWiFiController.CID_CELL_ID_MAX_AIS;

    // Default values
    private static final int DEFAULT_NOT_MOVING_METERS = 100;
    /**
     * Default stationary time, held in mNotMovingMilli as 60 * 1000 = 60000 ms.
     */
    private static final int DEFAULT_NOT_MOVING_SECONDS = 60;

    /**
     * Default length in minutes of the user suspension after a manual switch; 0 stored in config
     * means control stays disabled until the user re-enables it.
     */
    private static final int DEFAULT_SUSPEND_MINUTES = 60;

    /**
     * Defaults for how long an automatic switch blocks the opposite switch: 15 minutes after an
     * automatic on, 1 minute after an automatic off.
     */
    private static final int DEFAULT_SUSPEND_MINUTES_AFTER_ON = 15;
    private static final int DEFAULT_SUSPEND_MINUTES_AFTER_OFF = 1;
    private static final int DEFAULT_METERS_FROM_WIFI_OFF = 200;
    private static final int DEFAULT_MAX_MINUTES_WIFI_OFF = 60;

    /**
     * Default screen-on grace periods: 28 s before a switched-on card may be turned off, and 180 s
     * of screen-on with options exhausted.
     */
    private static final int DEFAULT_SUSPEND_SECONDS_AFTER_SCREEN_ON = 28;
    private static final int DEFAULT_GRACE_SECONDS_SINCE_EXHAUSTED = 180;

    /**
     * Battery floor in percent for switching on; one value applies while on external power and the
     * other otherwise.
     */
    private static final int DEFAULT_MIN_BATTERY_PERCENT = 15;
    private static final int DEFAULT_MIN_BATTERY_PERCENT_WHILE_CHARGING = 15;

    /**
     * Switch type and reason codes are persisted as ints under the last_switch runtime key, so
     * changing these numbers would misread values already stored.
     */
    private static final int NO_SWITCH = 0;
    private static final int SWITCH_TYPE_OFF = 20;
    private static final int SWITCH_TYPE_ON = 21;
    private static final int SWITCH_REASON_MANUAL = 10;
    private static final int SWITCH_REASON_BY_REQUEST = 11;

    /**
     * After a switch-off request, the cell-range customization forbids switching on for this many
     * seconds.
     */
    private static final int MIN_SECONDS_AUTO_OFF_TO_ON = 5;

    /**
     * Minimum whole seconds between two switch-on requests sent from HandleOnReason.
     */
    private static final long SECONDS_WAIT_AFTER_SWITCH_ON_REQUEST = 30;

    // AIS:
    private static final int CID_PLMN_AIS = 52023; // MCC+MNC
    private static final int CID_MCC_THAILAND = 520; // Mobile Country Code
    private static final int CID_MNC_AIS = 23; // Mobile Network Code
    /**
     * Inclusive default bounds for the cell ID checked in IsCellIdInRangeForPlmn.
     */
    private static final int CID_CELL_ID_MAX_AIS = 9999;
    private static final int CID_CELL_ID_MIN_AIS = 2;

    /**
     * Radius used by FarFromWifiExhausted, and also the default accuracy read for a stored last
     * switch.
     */
    private static final int WIFI_EXHAUSTION_METERS = 200;

    /**
     * Window in which a location report still counts as fresh: 2 * 60 * 1000 = 120000 ms.
     */
    private static final int LOCATION_REPORT_RELEVANCY_MINUTES = 2;

    /**
     * Example: 32.123456 degrees is stored as (int) 3212345.6 = 3212345.
     */
    private static final int COORDINATE_ACCURACY = 100000; // Coordinates are stored as integers in 1/100000 degree units.

    /**
     * When Internet is found, the last location is replayed only if it is at most 10 s old.
     */
    private static final int LOCATION_REPORT_RELEVANCY_FOR_MARKING_SECONDS = 10;

    // State variables
    private boolean mControlEnabledByCarrier = true;
    /**
     * Carrier-level switch that only gates switching off; checked first in IsSwitchingOffAllowed.
     */
    private boolean mControlWifiOffAllowed = true;
    /**
     * User switch for the whole feature; it becomes false on a manual card switch and returns to
     * true by timer, by MakeSureFeatureNotDisabledTooLong or by config.
     */
    private boolean mControlEnabledByUser = true;
    private long mControlEnabledByUserChangeTime = 0; // 0 means not changed
    private int mControlSuspendMinutes = 0; // 0 means forever
    /**
     * Non-null only while a re-enable timer is armed; timer_OnTime treats null as already handled
     * or canceled.
     */
    private WfTimerItf mEnablingTimer;

    /**
     * Set when the cell manager reports a cell connection it decided to keep, and cleared on cell
     * disconnect.
     */
    private boolean mCellConnectedByWeFi = false;

    /**
     * The last card switch: its type, the time the current card state began, where it happened,
     * and whether it was manual or requested.
     */
    private int mLastSwitchType = NO_SWITCH;
    private long mCurrWifiStateStart = 0;
    private WfCoordinates mLastSwitchCoordinates = null;
    private int mLastSwitchAccuracy = 0;
    private int mLastSwitchReason = 0;
    /**
     * Time of the last switch-on request, used to space requests at least 30 s apart.
     */
    private long mLastWiFiOnRequest = 0;

    /**
     * Thresholds loaded from the on key.
     */
    private int mMetersFromAutoOff = 0;
    private int mMinBatteryGeneral = 0;
    private int mMinBatteryWhileCharging = 0;
    private int mMaxMinutesWifiOff = 0;

    /**
     * Trigger flags; when a flag is false its reason bit is never set.
     */
    private boolean mFavoriteLocationEnabled = true;
    private boolean mPluggedInEnabled = true;
    private boolean mWeFiStartEnabled = true;

    /**
     * True only while Constrcut runs its first RespondToStateChange, and not at all after an
     * automatic restart; it adds the start reason and skips the location-since-screen-on rule.
     */
    private boolean mFirstTime = true;
    // This is used to avoid Err-level logs from RespondToStateChange, during constructor() call
    // when trying to
    // handle situations when the re-enabling timer did not fire even when it was supposed to fire.
    private boolean mConstructing = true;

    /**
     * mSuspendMinutesAfterOffAuto comes from on/suspendMinutesAuto and mSuspendMinutesAfterOnAuto
     * from off/suspendMinutesAuto; SuspendMinutes picks one of them by the last switch type.
     */
    private int mSuspendMinutesAfterOffAuto = 0;
    private int mSuspendMinutesAfterOnAuto = 0;
    private int mSuspendSecondsAfterScreenOn = 0;
    /**
     * Seconds of screen-on time with Wi-Fi options exhausted before that becomes a switch-off
     * reason.
     */
    private int mGraceSecondsSinceExhausted = 0; // used similarly to SuspendMinutesAfter(Off|On)Auto

    /**
     * Set just before a switch request goes to the system; the next card change is then recorded
     * as requested rather than manual, and the flag is cleared.
     */
    private boolean mPendingSwitchRequest = false;

    // Location state
    private WfCoordinates mLastLocation = null;
    /**
     * The location fields are created in RegisterForLocationChanges and changed in place by
     * location reports; mMovementAnchor marks where and when the last movement was detected.
     */
    private int mLastLocationAccuracy = 0;
    private int mNotMovingMeters = 0;
    private int mNotMovingMilli = 0;
    private WfCoordinates mMovementAnchor = null;
    private long mMovementAnchorTimestamp = 0;

    /**
     * Exhaustion state: set by OnWifiOptionsExhausted together with a copy of the position, and
     * cleared by a fresh candidate, Internet found, a switch-on, or a first screen-on location far
     * from it.
     */
    private boolean mWifiOptionsExhausted = false;
    private WfCoordinates mWifiOptionsExhaustedLocation = null;
    private int mWifiOptionsExhaustedAccuracy = 0;

    // Used to implement grace period for keeping Wi-Fi off in screen-on.
    private long mScreenOnStart = 0;
    /**
     * Start of the current screen-on interval counted toward exhaustion; 0 while the screen is
     * off.
     */
    private long mScreenOnWithWifiExhaustedStart = 0;
    /**
     * Becomes true on the first location report after the screen turns on; switching on (after
     * start) and the exhaustion reason both need it.
     */
    private boolean mGotLocationInScreenOn = false;
    /**
     * Screen-on milliseconds with options exhausted, summed over earlier screen-on intervals.
     */
    private long mScreenOnComulative = 0;

    /**
     * Card state as last reported to this object; RespondToStateChange uses it to choose which
     * direction to evaluate.
     */
    private TWiFiCardState mLastKnownWiFiCardState = TWiFiCardState.WCD_SWITCHED_OFF;

    /**
     * Cached decisions, recomputed only from location reports while the screen is on and reset on
     * every screen change.
     */
    private boolean mIsStationary = false;
    private boolean mIsFarFromWifiOff = false;

    /**
     * Makes the next location report count as a movement; set when Internet is found.
     */
    private boolean mWaitLocationAfterInternet = false;

    /**
     * Adds an "EX: " prefix to decision logs while an external query is being answered.
     */
    private boolean mIsExternalQuery = false;

    /**
     * Non-null only during ShouldSwitchOn_ or ShouldSwitchOff_; FalseAndLog and WiFiSwitchReason
     * append to them when set.
     */
    private ArrayList<WfWiFiSwitchRestrictionItf> mRestrictions = null;
    private ArrayList<WfWiFiSwitchReasonItf> mReasons = null;

    /**
     * Whether the tile cache considers the current position a Wi-Fi location; updated on movement
     * or when the trigger changes.
     */
    private boolean mIsFavoriteLocation = false;

    /**
     * Active customization and its cell-range parameters, replaced by carrier config values.
     */
    private TWifiControllerCustomization mCustomization = mCustomizationDefault;
    private int mCustomizationPlmn;
    private int mCustomizationCellIdMin;
    private int mCustomizationCellIdMax;
    /**
     * Earliest time a switch-on is allowed under the customization delay; -1 means no delay is
     * active.
     */
    private long mCustomizationEarliestSwitchOnTime;
    /**
     * Timer that ends the customization switch-on delay; non-null while one is pending.
     */
    private WfTimerItf mCustomizationSwitchOnDelayTimer;

    /**
     * Set in RegisterForCellularState; the cell data and customization checks depend on it.
     */
    private WfCellMgr mCellMgr;

    /**
     * Dependencies supplied by Create and never replaced.
     */
    final private WfSystemRequestProviderItf mSystemRequestProvider;
    final private WfWiFiTileLocalCache mWiFiTileLocalCache;
    final private BehaviorMgrItf mBehaviorMgr;
    final private ConnPickerItf mConnPicker;
    final private WfWiFiControllerApSupplierItf mApSupplier;

    /**
     * Two-phase creation: the constructor only stores dependencies, then Constrcut reads config
     * and registers observers. Any WfException from that step propagates to the caller, so no
     * object is returned.
     */
    public static WfWiFiController Create(WfSystemRequestProviderItf systemRequestProvider, WfConnectionChangeBroadcaster connectionChangeNotifier,
            WfWiFiTileLocalCache wiFiTileLocalCache, BehaviorMgrItf behaviorMgr, ConnPickerItf connPicker,
            WfWiFiControllerApSupplierItf apSupplier, TInitMode tInitMode) throws WfException
    {
        WfWiFiController ret = new WfWiFiController(systemRequestProvider, wiFiTileLocalCache, behaviorMgr, connPicker, apSupplier);
        ret.Constrcut(connectionChangeNotifier, tInitMode);
        return ret;
    }

    /**
     * Only stores the collaborators; all other state gets its value in Constrcut.
     */
    private WfWiFiController(WfSystemRequestProviderItf systemRequestProvider, WfWiFiTileLocalCache wiFiTileLocalCache,
            BehaviorMgrItf behaviorMgr, ConnPickerItf connPicker, WfWiFiControllerApSupplierItf apSupplier)
    {
        mSystemRequestProvider = systemRequestProvider;
        mWiFiTileLocalCache = wiFiTileLocalCache;
        mBehaviorMgr = behaviorMgr;
        mConnPicker = connPicker;
        mApSupplier = apSupplier;
    }

    /**
     * The order is significant. Customization defaults are set before config can overwrite them,
     * and the card state is read before LoadLastSwitch compares the stored switch with it. The
     * location fields must exist before the first RespondToStateChange, and the cell manager must
     * be set before CellNetworkType.
     */
    private void Constrcut(WfConnectionChangeBroadcaster connectionChangeBroadcaster, TInitMode initMode) throws WfException
    {
        mConstructing = true;
        // Must run before RegisterForWfConfigChanges, which replaces these defaults with the
        // stored carrier values.
        SetDefaultCustomization();
        // VerifySwitchConsistency, reached from RegisterForWfConfigChanges, compares the stored
        // switch with this card state.
        InitWifiCardState();
        // Sets mScreenOnStart when the screen is already on, so ScreenSwitchedOnRecently_ measures
        // from construction.
        InitScreenState();

        RegisterForWfConfigChanges();
        RegisterForSystemStateChanges();
        RegisterForLocationChanges();
        // Sets mCellMgr, which CellNetworkType and the customization checks below dereference.
        RegisterForCellularState();
        RegisterForConnectionChanges(connectionChangeBroadcaster);

        // Read here for the start log only.
        TCellNetworkType cellNetworkType = CellNetworkType();
        WfLog.Debug(module,
                "Wi-Fi controller starts: " + "wifi=" + WfTypeStr.TWiFiCardState_(mLastKnownWiFiCardState) + ",cellType="
                        + WfTypeStr.TCellNetworkType_(cellNetworkType) + ",user=" + mControlEnabledByUser + ",carrier="
                        + mControlEnabledByCarrier + ",wifiOff=" + mControlWifiOffAllowed + ",airplane="
                        + this.IsInAirplaneMode() + ",power=" + WfTypeStr.TPowerSupply_(PowerSupply()) + ",battery="
                        + BatteryPercent() + ",connMode=" + mConnPicker.GetConnectionMode());
        // An automatic restart does not count as a WeFi start
        mFirstTime = (initMode != TInitMode.INM_AUTO_RESTART);
        // This single evaluation can add the start reason, and it skips the requirement for a
        // location since screen-on.
        RespondToStateChange();
        mFirstTime = false;

        // Wi-Fi control may have been disabled in a previous run; restart the enabling timer if needed.
        StopEnablingTimerAndRestartIfNeeded("WeFi start");
        // From here on, MakeSureFeatureNotDisabledTooLong reports a late re-enable as a timer
        // failure instead of a silent restore.
        mConstructing = false;
    }

    // WfWiFiControllerApObserverItf
    @Override
    public void OnWifiOptionsExhausted()
    {
        // Only the first notification counts, so the stored position and the grace timing are not
        // reset by repeats.
        if (mWifiOptionsExhausted)
        {
            // Already handled
            return;
        }
        // Exhaustion is not recorded while the screen is off.
        if (ScreenState() == TScreenState.SST_SCREEN_OFF)
        {
            return;
        }
        // A fresh position is needed so that later reports can tell whether the device moved away
        // from where options ran out.
        if (!HasFreshLocation())
        {
            return;
        }

        WfLog.Debug(module, "Wi-Fi options exhausted");
        mWifiOptionsExhausted = true;
        // Copies into the object created in RegisterForLocationChanges rather than keeping a
        // reference to mLastLocation, which later reports change in place.
        mWifiOptionsExhaustedLocation.Set(mLastLocation.GetLatitude(), mLastLocation.GetLongitude());
        mWifiOptionsExhaustedAccuracy = mLastLocationAccuracy;
        // Resets the grace count: the cumulative time starts at 0 and the current screen-on
        // interval starts now.
        mScreenOnComulative = 0;
        mScreenOnWithWifiExhaustedStart = Now();
    }

    /**
     * Clears exhaustion and stops counting screen-on time for it; the cumulative total is reset
     * only on the next exhaustion.
     */
    @Override
    public void OnFreshWifiCandidate()
    {
        WfLog.Debug(module, "Fresh Wi-Fi candidate");
        mWifiOptionsExhausted = false;
        mScreenOnWithWifiExhaustedStart = 0;
    }

    /**
     * Clears exhaustion and forces the next location report to count as a movement, so the anchor
     * and favorite categorization refresh.
     */
    @Override
    public void OnWiFiInternetFound()
    {
        WfLog.Debug(module, "Internet found");
        WfLocationMgrItf locationMgr = CoreFactory.GetLocationMgr();
        // Checked before taking the lock; only a location at most 10000 ms old is replayed.
        boolean anyPastLocationFresh = locationMgr.HasFreshLocation(LOCATION_REPORT_RELEVANCY_FOR_MARKING_SECONDS * 1000L);
        synchronized (this)
        {
            mWifiOptionsExhausted = false;
            // The next location report is treated as a movement.
            mWaitLocationAfterInternet = true;
        }
        // The replay goes through the normal location handler, which consumes
        // mWaitLocationAfterInternet and re-runs the decision.
        if (anyPastLocationFresh)
        {
            // Replay the last known location as a pseudo location report.
            long timestamp = locationMgr.GetLocationLocalTime();
            double latitude = locationMgr.GetLatitude();
            double longitude = locationMgr.GetLongitude();
            int accuracy = locationMgr.GetAccuracyMeters();
            TLocationSource source = locationMgr.GetSource();
            boolean bearingExists = locationMgr.hasBearing();
            float bearing = locationMgr.GetBearing();
            boolean speedExists = locationMgr.hasSpeed();
            float speed = locationMgr.GetSpeed();
            boolean altitudeExists = locationMgr.hasAltitude();
            double altitude = locationMgr.getAltitude();
            WfLog.Debug(module, "Creating pseudo-location report speed/altitude/bearing = " + locationMgr.hasSpeed() + "/"
                    + locationMgr.GetSpeed() + "/" + locationMgr.hasAltitude() + "/" + locationMgr.getAltitude() + "/"
                    + locationMgr.hasBearing() + "/" + locationMgr.GetBearing());
            LocationMgr_OnLocationReportReceived(timestamp, latitude, longitude, accuracy, source, bearingExists, bearing,
                    speedExists, speed, altitudeExists, altitude);
        }
    }

    // WfSystemStateMgrObserverItf events
    @Override
    public void SystemStateMgr_OnNewDeviceOperatorMode(TDeviceOperationMode deviceOperationMode)
    {
        // A device operation mode change matters to the airplane-mode restriction; the full
        // decision is re-run.
        WfLog.Debug(module, "New devince operation mode: " + WfTypeStr.TDeviceOperationMode_(deviceOperationMode));
        RespondToStateChange();
    }

    /**
     * Power changes affect the plugged-in reason and which battery floor applies.
     */
    @Override
    public void SystemStateMgr_OnNewPowerSupply(TPowerSupply powerSupply)
    {
        WfLog.Debug(module, "New power supply: " + WfTypeStr.TPowerSupply_(powerSupply));
        RespondToStateChange();
    }

    /**
     * Screen changes reset the movement flags and manage the screen-on clocks that feed the
     * exhaustion grace and the screen-on delay.
     */
    @Override
    public void SystemStateMgr_OnNewScreenState(TScreenState screenState)
    {
        WfLog.Debug(module, "New screen state: " + WfTypeStr.TScreenState_(screenState));
        synchronized (this)
        {
            // These flags are only recomputed from location reports while the screen is on, so a
            // stale value must not carry across a screen change.
            mIsStationary = false;
            mIsFarFromWifiOff = false;
            long now = Now();
            // On screen-off the current exhaustion interval is added to the total. Example:
            // exhausted 40 s into this screen-on, so 40000 ms is added; at the next screen-on with
            // 150 s more the total is 190000 ms, which exceeds the 180000 ms default grace.
            if (screenState == TScreenState.SST_SCREEN_OFF)
            {
                mGotLocationInScreenOn = false;

                // Only time spent with options exhausted is added; mScreenOnWithWifiExhaustedStart
                // holds that interval's start.
                if (mWifiOptionsExhausted)
                {
                    // Accumulate the screen-on time spent with Wi-Fi options exhausted
                    mScreenOnComulative += now - mScreenOnWithWifiExhaustedStart;
                }

                mScreenOnStart = 0;
                mScreenOnWithWifiExhaustedStart = 0;
            }
            else
            {
                // Any new screen-on needs a new location before IsSwitchingOnAllowed or
                // OptionsExhaustedReason can pass.
                mGotLocationInScreenOn = false;

                WfLog.Debug(module, "Switching to screen on, location available=" + mGotLocationInScreenOn);

                if (mWifiOptionsExhausted)
                {
                    // Starts a new exhaustion interval only if options are still exhausted;
                    // otherwise the start stays 0.
                    mScreenOnWithWifiExhaustedStart = now;
                }
                // Read by ScreenSwitchedOnRecently_ to hold off switching off for the first
                // seconds of screen-on.
                mScreenOnStart = now;
            }
        }
        RespondToStateChange();
    }

    /**
     * Card state changes are recorded as switches but do not re-run the decision directly.
     */
    @Override
    public void SystemStateMgr_OnNewWiFiCardState(TWiFiCardState wiFiCardState, long bytesReceived, long bytesSent,
        int connectionSpeed)
    {
        WfLog.Debug(module, "New Wi-Fi card state: " + WfTypeStr.TWiFiCardState_(wiFiCardState));
        // Runs before the field below is updated, so code inside still sees the previous state in
        // mLastKnownWiFiCardState; RecordWifiSwitch takes the new state from its argument.
        HandleWifiSwitch(wiFiCardState);
        mLastKnownWiFiCardState = wiFiCardState;
    }

    /**
     * Cell card changes only trigger a re-evaluation.
     */
    @Override
    public void SystemStateMgr_OnNewCellCardState(TCellCardState cellCardState, long bytesReceived, long bytesSent, int connectionSpeed)
    {
        WfLog.Debug(module, "New cell card state: " + WfTypeStr.TCellCardState_(cellCardState));
        RespondToStateChange();
    }

    /**
     * Battery level feeds BatteryTooLow for switching on.
     */
    @Override
    public void SystemStateMgr_OnBatteryChargeRate(int chargePercent)
    {
        WfLog.Debug(module, "Battery charge level chaned to: " + chargePercent + "%");
        RespondToStateChange();
    }

    @Override
    public void SystemStateMgr_OnBatteryChargeState(TBatteryChargingState state)
    {
        WfLog.Debug(module, "Battery charging state to: " + WfTypeStr.TBatteryChargingState_(state));
        RespondToStateChange();
    }

    @Override
    public void SystemStateMgr_OnMobileHotspotState(TMobileHotspotState mobileHotspotState)
    {
        WfLog.Debug(module, "Mobile hotspot state changed to: " + mobileHotspotState);
        RespondToStateChange();
    }

    /**
     * Screen lock changes are not used.
     */
    @Override
    public void SystemStateMgr_OnNewScreenLock(TScreenLock value)
    {
    }

    // WfLocationMgrObserverItf events
    @Override
    public void LocationMgr_OnLocationReportReceived(long timestamp, double latitude, double longitude, int accuracy,
        TLocationSource locationSource, boolean bearingExists, float bearing, boolean speedExists, float speed,
        boolean altitudeExists, double altitude)
    {
        // Computed before the lock and passed to the tile cache, so under the cell-range
        // customization the cache is told not to treat this position as a favorite.
        boolean forbiddenByCustomization = IsFavoriteLocationForbiddenByCustomization();
        WfLog.Debug(module, "Location report: " + latitude + "," + longitude + "," + accuracy + " (" + locationSource + ")."
                + (forbiddenByCustomization ? " Customization forbids favorite location." : ""));

        // The tile cache receives every report, before this object updates its own location state.
        mWiFiTileLocalCache.OnLocationReportReceived(timestamp, latitude, longitude, accuracy, locationSource, speedExists, speed,
                bearing, forbiddenByCustomization);

        // Screen state is read once, so the whole report is handled with one value.
        boolean screenOn = (ScreenState() == TScreenState.SST_SCREEN_ON);
        synchronized (this)
        {
            // Accuracy is updated first; MovedAtLeast below passes zero accuracies because the new
            // value is already applied.
            boolean sigAccuracyChange = SetLastAccuracy(accuracy, latitude, longitude);
            mLastLocation.SetLatitude(latitude);
            mLastLocation.SetLongitude(longitude);
            // A large accuracy change or a pending report after Internet was found counts as a movement.
            boolean movedDueToAccuracyOrInternet = (sigAccuracyChange || mWaitLocationAfterInternet);
            // Movement threshold is accuracy/3 when accuracy exceeds three times mNotMovingMeters,
            // otherwise mNotMovingMeters. Example with 100 m: accuracy 450 gives 150 m, accuracy
            // 80 gives 100 m, measured from the anchor to the new position.
            boolean movementDecision = movedDueToAccuracyOrInternet
                    || MovedAtLeast("Large movement",
                            (accuracy > mNotMovingMeters * 3) ? (accuracy / 3) : mNotMovingMeters, mMovementAnchor, 0
                            /* zero previous accuracy */
                            , mLastLocation, 0 /* zero last accuracy since new accuracy is already applied */);
            // The first location report after screen on is used to determine distance from exhaustion.
            if (screenOn)
            {
                // Only the first report of each screen-on checks the distance from the exhaustion
                // point.
                if (!mGotLocationInScreenOn)
                {
                    WfLog.Debug(module, "First location after screen on");
                    if (mWifiOptionsExhausted)
                    {
                        // Farther than 200 m plus a third of each accuracy ends the exhaustion, so
                        // a new area gets a fresh chance with Wi-Fi.
                        if (FarFromWifiExhausted())
                        {
                            WfLog.Debug(module, "First location after screen on is far away from last time options exhausted");
                            mWifiOptionsExhausted = false;
                        }
                    }
                    mGotLocationInScreenOn = true;
                }

                // Stationary and distance-from-last-Wi-Fi-off are only decided while the screen is on.
                mIsStationary = DecideIfStationary();
                // Uses the anchor as it was before this report, because the anchor is reset only
                // below.
                mIsFarFromWifiOff = DecideIfFarFromWifiOff();
            }
            // The anchor, its timestamp and the favorite categorization change only on movement,
            // so stationary time is counted from the last movement.
            if (movementDecision)
            {
                // Passes the accuracy flag so a favorite position is kept through an accuracy
                // jump.
                UpdateLocationCategorization(sigAccuracyChange);
                WfLog.Debug(module, "Set movement anchor");
                mMovementAnchorTimestamp = Now();
                mMovementAnchor = mLastLocation.Clone();
            }
            // Only one report is forced to count as a movement after Internet is found.
            mWaitLocationAfterInternet = false;
        }
        RespondToStateChange();
    }

    /**
     * Stationary means at least mNotMovingMilli since the anchor was set and no more than
     * mNotMovingMeters from it. Example with 60000 ms: an anchor set 45 s ago fails on time alone;
     * at 70 s it fails only if the distance exceeds 100 m.
     */
    private boolean DecideIfStationary()
    {
        long now = Now();
        long sinceLastMovement = now - mMovementAnchorTimestamp;
        boolean notStationaryLongEnough = (sinceLastMovement < mNotMovingMilli);
        boolean sufficientlyStationary = false;
        if (notStationaryLongEnough)
        {
            WfLog.Debug(module, NotStationaryBecauseOfTime(sinceLastMovement));
        }
        else if (MovedAtLeast("Too far to consider stationary", mNotMovingMeters, mMovementAnchor, 0, mLastLocation, 0))
        {
            WfLog.Debug(module, "Not stationary due to distance");
        }
        else
        {
            sufficientlyStationary = true;
            WfLog.Debug(module, "Stationary!");
        }
        return sufficientlyStationary;
    }

    /**
     * Far only while the card is off. The threshold is mMetersFromAutoOff plus a third of both
     * accuracies; example: 200 + 90/3 + 30/3 = 240 m from where the card was switched off.
     */
    private boolean DecideIfFarFromWifiOff()
    {
        boolean farFromWiFiOff = false;
        if (mLastKnownWiFiCardState == TWiFiCardState.WCD_SWITCHED_OFF)
        {
            // A switch recorded without a fresh location has no coordinates; that case counts as
            // far.
            if (mLastSwitchCoordinates == null)
            {
                WfLog.Debug(module, "Cannot tell if far enough from last Wi-Fi off: Last switch had no coordinates. Assuming far enough.");
                farFromWiFiOff = true;
            }
            else
            {
                farFromWiFiOff = MovedAtLeast("Far enough from Wi-Fi off", mMetersFromAutoOff, mLastSwitchCoordinates,
                        mLastSwitchAccuracy / 3, mLastLocation, mLastLocationAccuracy / 3);
            }
        }
        return farFromWiFiOff;
    }

    /**
     * Records the new accuracy and reports whether it differs sharply from the previous one; the
     * caller treats that as a movement.
     */
    private boolean SetLastAccuracy(int accuracy, double latitude, double longitude)
    {
        boolean sigAccuracyChange = LargeAccuracyChange(accuracy, mLastLocationAccuracy);
        if (sigAccuracyChange)
        {
            WfLog.Debug(module, "Large accuracy change found from " + mLastLocationAccuracy + " to " + accuracy);
        }
        mLastLocationAccuracy = accuracy;
        return sigAccuracyChange;
    }

    /**
     * Large means the two differ by more than 50 m and the larger is over twice the smaller in
     * integer division. Examples: 20 to 100 gives 80 and 5, so true; 30 to 70 gives 40, so false;
     * 100 to 180 gives 80 but 180/100 = 1, so false.
     */
    private static boolean LargeAccuracyChange(int accuracy, int lastAccuracy)
    {
        // Protect against zero accuracy.
        boolean accuracyChange = false;
        // Values of 0 or less become 1, so the division below never divides by zero.
        if (accuracy <= 0)
        {
            accuracy = 1;
        }
        if (lastAccuracy <= 0)
        {
            lastAccuracy = 1;
        }
        int max = accuracy;
        int min = lastAccuracy;
        if (accuracy <= lastAccuracy)
        {
            max = lastAccuracy;
            min = accuracy;
        }
        int delta = max - min;
        if (delta > 50 && max / min > 2)
        {
            accuracyChange = true;
        }
        return accuracyChange;
    }

    /**
     * True when options are not exhausted. With exhaustion and no fresh location it answers not
     * far, so exhaustion is kept.
     */
    private boolean FarFromWifiExhausted()
    {
        if (!mWifiOptionsExhausted)
        {
            return true;
        }
        if (!HasFreshLocation())
        {
            WfLog.Debug(module, "Cannot determine if far from wifi exhausted: No fresh location. Assuming not far");
            return false;
        }
        // A guard for a null exhaustion position; that case counts as far.
        if (mWifiOptionsExhaustedLocation == null)
        {
            WfLog.Debug(module, "Got current location, but wifi-exhausted has no location. Assuming far enough");
            return true;
        }
        // Example: exhaustion recorded with 60 m accuracy, current accuracy 30 m, so the device
        // must be more than 200 + 20 + 10 = 230 m away.
        return MovedAtLeast("Far from wifi-exhaustion", WIFI_EXHAUSTION_METERS, mWifiOptionsExhaustedLocation,
                mWifiOptionsExhaustedAccuracy / 3, mLastLocation, mLastLocationAccuracy / 3);
    }

    /**
     * Compares the distance against the required distance widened by both accuracy margins, and
     * logs the decision under the given label.
     */
    private static boolean MovedAtLeast(final String movementReason, int requiredDistanceMeters, final WfCoordinates from,
            int fromAccuracyMeters, final WfCoordinates to, int toAccuracyMeters)
    {
        // The margin is a plain sum: required + from + to, for example 100 + 0 + 0 = 100 m.
        final int minDistance = MovementGuarantee(requiredDistanceMeters, fromAccuracyMeters, toAccuracyMeters);
        double actualDistance = WfEarthUtils.DistanceInMeters(from, to);
        // Strictly greater: a distance equal to the margin does not count as moved.
        boolean moved = (actualDistance > minDistance);
        String decisionLog = movementReason + " returns " + moved + ",distance=" + (int) actualDistance + "/" + minDistance
                + " (required=" + requiredDistanceMeters + ",fromAccuracy=" + fromAccuracyMeters + ",toAccuracy=" + toAccuracyMeters
                + ")";
        WfLog.Debug(module, decisionLog);
        return moved;
    }

    // WfConnectionChangeNotifierItf events
    @Override
    public void ConnectionChange_OnConnectionChange()
    {
        // Connection changes can alter IsConnectedToWiFi and SpocAvailable, which gate switching
        // off.
        WfLog.Debug(module, "Connection changed");
        RespondToStateChange();
    }

    /**
     * Credential changes have no effect on the switch decision.
     */
    @Override
    public void ConnectionChange_OnCredentialsChanged()
    {
        // Ignore: Not interested
    }

    // WfCellMgrObserverItf events
    @Override
    public void CellMgr_OnCellConnected()
    {
        // Both cell notifications go to HandleConnectedCell, which acts only if the cell is
        // connected and the manager decided to stay.
        WfLog.Debug(module, "Cell connected");
        HandleConnectedCell();
    }

    @Override
    public void CellMgr_OnDecidedToStayConnected()
    {
        WfLog.Debug(module, "Decided to stay connected on cell");
        HandleConnectedCell();
    }

    /**
     * Scan-independent cell data changes are not used.
     */
    @Override
    public void CellMgr_OnDataChangedOutOfScan()
    {
    }

    /**
     * Re-evaluates because CellNetworkType and the cell data the customization reads may have
     * changed.
     */
    @Override
    public void CellMgr_OnNetworkTypeChanged(TCellNetworkType oldCellNetworkType, TCellNetworkType newCellNetworkType)
    {
        WfLog.Debug(module, "Cell network type changed: " + WfTypeStr.TCellNetworkType_(newCellNetworkType));
        RespondToStateChange();
    }

    @Override
    public void CellMgr_OnCellNetworkDisconnected()
    {
        // Clears the flag under the lock and re-runs the decision for the new cell state.
        WfLog.Debug(module, "Cell network disconnected. Network decided by WeFi: " + mCellConnectedByWeFi);
        synchronized (this)
        {
            if (mCellConnectedByWeFi)
            {
                mCellConnectedByWeFi = false;
            }
        }
        RespondToStateChange();
    }

    // WfConfigObserverItf events
    @Override
    public void WfConfig_OnValueCreated(final String fullPath, WfConfigValueItf value)
    {
        // Created and changed values go through one handler, so a value first written at runtime
        // takes effect like a change.
        HandleWfConfigValueChange(fullPath, value);
    }

    /**
     * Removal leaves the loaded value in place.
     */
    @Override
    public void WfConfig_OnValueRemoved(final String fullPath, WfConfigValueItf value)
    {
        // We don't expect the value to be removed.
        WfLog.Warn(module, fullPath + " removed. Highly unexpected. Ignoring.");
    }

    /**
     * Only the new value is used.
     */
    @Override
    public void WfConfig_OnValueChanged(final String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue)
    {
        HandleWfConfigValueChange(fullPath, newValue);
    }

    /**
     * Runs on the timer's callback; the context string tells whether the enable timer or the
     * customization delay timer fired.
     */
    @Override
    public void timer_OnTime(Object context)
    {
        WfLog.Debug(module, "Suspension time elapsed");
        // A null context cannot be matched, so the event is dropped.
        if (context == null)
        {
            WfLog.Err(module, "Timer event with null context");
            return;
        }

        WfLog.Warn(module, "In WfWiFiController.Timer_OnTime: about to assign contextName to String from: " + context
                + ", string val=" + context.toString());
        String contextName = context.toString();
        // The enable path clears the timer reference under the lock, so a cancel that has already
        // nulled it makes this firing a no-op.
        if (contextName.equals(TIMER_CONTEXT_ENABLING))
        {
            synchronized (this)
            {
                if (mEnablingTimer == null)
                {
                    // The timer was canceled meanwhile.
                    WfLog.Debug(module, "Timer already handled or canceled. Ignoring it.");
                    return;
                }
                mEnablingTimer = null;
            }
            WfLog.Debug(module, "Re-enabling Wi-Fi control");
            WfConfigItf config = CoreFactory.GetConfig();
            try
            {
                // Only writes the config value; HandleWfConfigValueChange applies it when the
                // config reports the user enabled value, which restamps the change time and
                // re-runs the decision.
                config.SetBoolean(USER_PREF_PATH, enabled, true);
            }
            catch (WfException e)
            {
                WfLog.Warn(module, "Failed to enable Wi-Fi control: " + e.toString());
            }
            // Returns early because the config write above drives any further work.
            return; // no more actions. Not even RespondToStateChange
        }
        else if (contextName.equals(TIMER_CONTEXT_CUSTOMIZATION_SWITCH_ON_DELAY))
        {
            synchronized (this)
            {
                // Null means TerminateCustomizationSwitchOnDelay already ran, through
                // CustomizationSwitchOnDelayed seeing the time pass.
                if (mCustomizationSwitchOnDelayTimer == null)
                {
                    WfLog.Debug(module, "Switch-on delay timer already handled or canceled. Ignoring it.");
                    return;
                }
                WfLog.Debug(module, "Customization switch-on delay timer fired.");
                // Clears the earliest switch-on time; the RespondToStateChange below can then
                // switch on.
                TerminateCustomizationSwitchOnDelay();
            }
        }
        else
        {
            // Unknown contexts are dropped without a re-evaluation.
            WfLog.Err(module, "Timer event with unknown context: " + contextName);
            return;
        }
        RespondToStateChange();
    }

    /**
     * Matches the changed path, ignoring case, against each known value path; the first match in
     * the else-if chain sets its field. A path that matches nothing returns early; any other match
     * ends in RespondToStateChange.
     */
    private void HandleWfConfigValueChange(final String fullPath, WfConfigValueItf value)
    {
        WfLog.Debug(module, ConfigChangeLog(fullPath, value));
        // Defaults to enabled when the value cannot be read.
        if (IsCarrierPrefField(fullPath, enabled))
        {
            mControlEnabledByCarrier = GetBooleanValue(value, true, "Feature enabled by carrier");
        }
        // Defaults to the config's default value for this carrier flag.
        if (IsCarrierPrefField(fullPath, control_wifi_off_allowed))
        {
            boolean defaultControlWifiOff = CoreFactory.GetConfig().GetDefaults().IsControlWifiOffAllowed();
            mControlWifiOffAllowed = GetBooleanValue(value, defaultControlWifiOff, "Feature enabled by carrier");
        }
        else if (IsCarrierPrefField(fullPath, customization))
        {
            // Zero, negative or unknown codes fall back to the default customization.
            mCustomization = GetCustomization(value);
        }
        else if (IsCarrierPrefField(fullPath, cell_plmn))
        {
            mCustomizationPlmn = GetPlmn(value);
        }
        else if (IsCarrierPrefField(fullPath, cell_id_min))
        {
            mCustomizationCellIdMin = GetCellIdMin(value);
        }
        else if (IsCarrierPrefField(fullPath, cell_id_max))
        {
            mCustomizationCellIdMax = GetCellIdMax(value);
        }
        else if (IsUserPrefField(fullPath, enabled))
        {
            HandleControlEnabledChange(value);
        }
        else if (IsUserPrefField(fullPath, suspendMinutes))
        {
            HandleSuspendMinutesChange(value);
        }
        else if (IsNotMovingField(fullPath, meters))
        {
            // These values only take effect on the next location report, which recomputes
            // stationary state.
            mNotMovingMeters = GetInt32Value(value, DEFAULT_NOT_MOVING_METERS, "Not moving - meters");
        }
        else if (IsNotMovingField(fullPath, seconds))
        {
            // Stored as milliseconds: 60 s becomes 60000.
            mNotMovingMilli = GetInt32Value(value, DEFAULT_NOT_MOVING_SECONDS, "Not moving - seconds") * 1000;
        }
        else if (IsSwitchOnTrigger(fullPath, favoriteLocation))
        {
            mFavoriteLocationEnabled = GetBooleanValue(value, true, "Favorite Location enabled");
            // Applies at once: disabling the trigger clears mIsFavoriteLocation, and enabling it
            // asks the tile cache again if a fresh location exists.
            UpdateLocationCategorization(false);
        }
        else if (IsSwitchOnTrigger(fullPath, pluggedIn))
        {
            mPluggedInEnabled = GetBooleanValue(value, true, "Plugged in enabled");
        }
        else if (IsSwitchOnTrigger(fullPath, wefiStart))
        {
            mWeFiStartEnabled = GetBooleanValue(value, true, "WeFi start enabled");
        }
        else if (IsOnValue(fullPath, suspendMinutesAuto))
        {
            // on/suspendMinutesAuto is the wait after an automatic switch-off before switching on
            // is allowed again.
            mSuspendMinutesAfterOffAuto = GetInt32Value(value, DEFAULT_SUSPEND_MINUTES_AFTER_OFF,
                    "Suspended minutes after automatic Wi-Fi off");
        }
        else if (IsOnValue(fullPath, meters_from_auto_off))
        {
            mMetersFromAutoOff = GetInt32Value(value, DEFAULT_METERS_FROM_WIFI_OFF, "Meters from Wi-Fi off");
        }
        else if (IsOnValue(fullPath, min_battery_while_not_charging))
        {
            mMinBatteryGeneral = GetInt32Value(value, DEFAULT_MIN_BATTERY_PERCENT, "Min battery while not charging");
        }
        else if (IsOnValue(fullPath, min_battery_while_charging))
        {
            mMinBatteryWhileCharging = GetInt32Value(value, DEFAULT_MIN_BATTERY_PERCENT_WHILE_CHARGING,
                    "Min battery while charging");
        }
        else if (IsOnValue(fullPath, max_minutes_wifi_off))
        {
            mMaxMinutesWifiOff = GetInt32Value(value, DEFAULT_MAX_MINUTES_WIFI_OFF, "Max minutes Wi-Fi off");
        }
        else if (IsOffValue(fullPath, suspendMinutesAuto))
        {
            // off/suspendMinutesAuto is the wait after an automatic switch-on before switching off
            // is allowed again.
            mSuspendMinutesAfterOnAuto = GetInt32Value(value, DEFAULT_SUSPEND_MINUTES_AFTER_ON,
                    "Suspended minutes after automatic Wi-Fi on");
        }
        else if (IsOffValue(fullPath, suspendSecondsAfterScreenOn))
        {
            // Compared in milliseconds in ScreenSwitchedOnRecently_: 28 becomes 28000 ms.
            mSuspendSecondsAfterScreenOn = GetInt32Value(value, DEFAULT_SUSPEND_SECONDS_AFTER_SCREEN_ON,
                    "Suspended seconds after screen on");
        }
        else if (IsOffValue(fullPath, seconds_after_exhausted))
        {
            // Compared in milliseconds in OptionsExhaustedReason: 180 becomes 180000 ms.
            mGraceSecondsSinceExhausted = GetInt32Value(value, DEFAULT_GRACE_SECONDS_SINCE_EXHAUSTED,
                    "Grace seconds after connection option exhausted");
        }
        else
        {
            // Paths not listed above cause no re-evaluation.
            return; // no need to perform action below
        }

        // A change to a known config value is reason to run the logic again.
        RespondToStateChange();
    }

    /**
     * Builds "Config change: path=value", writing Null when there is no value object.
     */
    private static String ConfigChangeLog(final String fullPath, WfConfigValueItf value)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Config change: ");
        sb.append(fullPath);
        sb.append("=");
        if (value == null)
        {
            sb.append("Null");
        }
        else
        {
            sb.append(value.toString());
        }
        return sb.toString();
    }

    /**
     * An unreadable value keeps the current flag. Every change restarts the suspension clock from
     * now and re-arms or cancels the enable timer.
     */
    private void HandleControlEnabledChange(WfConfigValueItf value)
    {
        mControlEnabledByUser = GetBooleanValue(value, mControlEnabledByUser, "Feature enabled by user");
        // Stamps and persists the change time, then arms a timer only if control is now disabled
        // with a positive suspension.
        RestartEnablingTimer("Wi-Fi control enabled/disabled");
        // Forgetting the last switch also removes its suspension, so WifiSwitchedOffRecently
        // cannot block the first switch-on after re-enabling.
        if (mControlEnabledByUser && mLastKnownWiFiCardState == TWiFiCardState.WCD_SWITCHED_OFF)
        {
            // Forget the last switch, so it does not suspend switching Wi-Fi on after re-enabling.
            mLastSwitchType = NO_SWITCH;
        }
    }

    /**
     * An unreadable value keeps the current minutes; the change also restarts the suspension from
     * now, not from the original disable time.
     */
    private void HandleSuspendMinutesChange(WfConfigValueItf value)
    {
        mControlSuspendMinutes = GetInt32Value(value, mControlSuspendMinutes, "Control suspension minutes");
        RestartEnablingTimer("suspension time changed");
    }

    /**
     * Always cancels the armed timer first, so at most one enable timer exists. A new one is armed
     * only while the user has disabled control with a positive suspension length.
     */
    private void StopEnablingTimerAndRestartIfNeeded(final String reason)
    {
        WfLog.Debug(module, "Handling enabling timer: " + reason);
        synchronized (this)
        {
            if (mEnablingTimer != null)
            {
                WfLog.Debug(module, "Canceling the enabling timer");
                mEnablingTimer.Cancel();
                mEnablingTimer = null;
            }

            // With 0 or fewer minutes the suspension has no end, so no timer is armed.
            if (!mControlEnabledByUser && mControlSuspendMinutes > 0)
            {
                // Example: 60 minutes of suspension, disabled 45 minutes ago, gives 900000 ms; an
                // overdue value is clamped to 0.
                long interval = EnableInPositiveMilli(true);
                try
                {
                    mEnablingTimer = CreateTimer();
                    // If timer creation fails, MakeSureFeatureNotDisabledTooLong still re-enables
                    // once the time has passed.
                    mEnablingTimer.Start(interval, this, TIMER_CONTEXT_ENABLING);
                    WfLog.Debug(module, TimeGlobals.TimeIntervalString("Enabling Wi-Fi control in ", interval));
                }
                catch (WfException e)
                {
                    WfLog.Warn(module, "Failed to start enabling timer: " + e.toString());
                }
            }
        }
    }

    /**
     * The remaining suspension clamped at 0, so a timer is never started with a negative interval.
     */
    private long EnableInPositiveMilli(boolean logs)
    {
        long enableIn = EnableInMilli(logs);
        if (enableIn < 0)
        {
            enableIn = 0;
        }
        return enableIn;
    }

    /**
     * Remaining suspension = minutes * 60000 minus the time since the last change; negative when
     * overdue. Example: 3600000 - 3700000 = -100000.
     */
    private long EnableInMilli(boolean logs)
    {
        long now = Now();
        long since = now - mControlEnabledByUserChangeTime;
        long suspendMilli = mControlSuspendMinutes * 60 * 1000;
        if (logs)
        {
            WfLog.Debug(module, TimeGlobals.TimeIntervalString("suspend time:  ", suspendMilli));
            WfLog.Debug(module, TimeGlobals.TimeIntervalString("since disable: ", since));
        }
        return suspendMilli - since;
    }

    /**
     * Text for the status log: already enabled, forever for a non-positive length, or the time
     * left.
     */
    private String EnableInStr()
    {
        if (mControlEnabledByUser)
        {
            return "already enabled";
        }
        if (mControlSuspendMinutes <= 0)
        {
            return "forever";
        }
        return TimeGlobals.TimeIntervalString("enabled in ", EnableInPositiveMilli(false));
    }

    /**
     * Favorite status needs the trigger enabled and a fresh location; otherwise it is cleared. An
     * accuracy jump while already favorite keeps the status, so position noise does not toggle it.
     */
    private void UpdateLocationCategorization(boolean sigAccuracyChange)
    {
        boolean isFavoriteBefore = mIsFavoriteLocation;

        if (mFavoriteLocationEnabled && HasFreshLocation())
        {
            if (mIsFavoriteLocation && sigAccuracyChange)
            {
                WfLog.Debug(module,
                        "Was favorite before last accuracy change. Keep it favorite after change, to avoid ping-pong");
            }
            else
            {
                // The tile cache decides from the current position and accuracy.
                mIsFavoriteLocation = mWiFiTileLocalCache.IsWiFiPotential(mLastLocation, mLastLocationAccuracy);
            }
        }
        else
        {
            mIsFavoriteLocation = false;
        }

        boolean isFavoriteAfter = mIsFavoriteLocation;
        if (isFavoriteBefore != isFavoriteAfter)
        {
            WfLog.Debug(module, (isFavoriteAfter ? "Entered" : "Exited") + " favorite location");
        }
    }

    /**
     * Each Is*Field helper compares the full path, ignoring case, with a path built by the
     * matching *Field or *Path helper.
     */
    private static boolean IsCarrierPrefField(final String fullPath, final String name)
    {
        return (fullPath.compareToIgnoreCase(CarrierPrefField(name)) == 0);
    }

    private static String CarrierPrefField(final String name)
    {
        return CARRIER_PREFS_PATH + "/" + name;
    }

    private static boolean IsNotMovingField(final String fullPath, final String name)
    {
        return (fullPath.compareToIgnoreCase(NotMovingField(name)) == 0);
    }

    private static String NotMovingField(final String name)
    {
        return NotMovingKeyPath() + "/" + name;
    }

    private static boolean IsUserPrefField(final String fullPath, final String name)
    {
        return (fullPath.compareToIgnoreCase(UserPrefField(name)) == 0);
    }

    private static String UserPrefField(final String name)
    {
        return USER_PREF_PATH + "/" + name;
    }

    /**
     * Example: IsOffValue(path, seconds_after_exhausted) matches
     * "/wefi/preferences/wifi_control/off/seconds_after_exhausted".
     */
    private static boolean IsOffValue(final String fullPath, final String valueName)
    {
        return (fullPath.compareToIgnoreCase(SwitchOffValuePath(valueName)) == 0);
    }

    private static String SwitchOffValuePath(final String name)
    {
        return SwitchOffKeyPath() + "/" + name;
    }

    private static boolean IsOnValue(final String fullPath, final String valueName)
    {
        return (fullPath.compareToIgnoreCase(SwitchOnValuePath(valueName)) == 0);
    }

    private static String SwitchOnValuePath(final String name)
    {
        return SwitchOnKeyPath() + "/" + name;
    }

    private static boolean IsSwitchOnTrigger(final String fullPath, final String name)
    {
        return (fullPath.compareToIgnoreCase(SwitchOnTriggerValuePath(name)) == 0);
    }

    /**
     * Trigger values sit one level deeper: USER_PREF_PATH/on/trigger/name.
     */
    private static String SwitchOnTriggerValuePath(final String name)
    {
        return SwitchOnTriggerKeyPath() + "/" + name;
    }

    private static String SwitchOnTriggerKeyPath()
    {
        return SwitchOnKeyPath() + "/" + trigger;
    }

    private static String NotMovingKeyPath()
    {
        return USER_PREF_PATH + "/" + not_moving;
    }

    private static String SwitchOffKeyPath()
    {
        return USER_PREF_PATH + "/" + off;
    }

    private static String SwitchOnKeyPath()
    {
        return USER_PREF_PATH + "/" + on;
    }

    /**
     * Runtime key holding the persisted last switch fields type, time, reason, latitude, longitude
     * and accuracy.
     */
    private static String LastSwitchKey()
    {
        return RUNTIME_KEY + "/last_switch";
    }

    /**
     * Booleans are read as ints: any nonzero value is true, and the default is passed as 1 or 0.
     */
    private static boolean GetBooleanValue(WfConfigValueItf value, boolean defaultValue, final String logDescription)
    {
        return (GetInt32Value(value, defaultValue ? 1 : 0, logDescription) != 0);
    }

    private static TWifiControllerCustomization GetCustomization(WfConfigValueItf value)
    {
        return CustomizationFromInt(GetInt32Value(value, mCustomizationDefault.FromEnumToInt(), "Carrier customization"));
    }

    /**
     * Only positive codes are converted; FromIntToEnum throws on an unknown code, which is logged,
     * and the default customization is returned.
     */
    private static TWifiControllerCustomization CustomizationFromInt(int intValue)
    {
        if (intValue > 0)
        {
            try
            {
                return TWifiControllerCustomization.FromIntToEnum(intValue);
            }
            catch (WfException e)
            {
                WfLog.Err(module, "Illegal cutomization code: " + intValue);
            }
        }
        return mCustomizationDefault;
    }

    /**
     * The carrier value helpers below fall back to the built-in defaults when the value is missing
     * or unreadable.
     */
    private static int GetPlmn(WfConfigValueItf value)
    {

        return GetInt32Value(value, mCustomizationPlmnDefault, "Customization PLMN");
    }

    private static int GetCellIdMin(WfConfigValueItf value)
    {
        return GetInt32Value(value, mCustomizationCellIdMinDefault, "Customization Cell ID min");
    }

    private static int GetCellIdMax(WfConfigValueItf value)
    {
        return GetInt32Value(value, mCustomizationCellIdMaxDefault, "Customization Cell ID max");
    }

    /**
     * Returns the stored int, or the default when the value is unset (null) or reading it throws
     * WfException; each outcome is logged under logDescription.
     */
    private static int GetInt32Value(WfConfigValueItf value, int defaultValue, final String logDescription)
    {
        try
        {
            Integer valueInteger = value.GetInt32();
            if (valueInteger == null)
            {
                WfLog.Debug(module, "Param change:" + logDescription + ": Value not set. Using default: " + defaultValue);
                return defaultValue;
            }
            int realValue = valueInteger.intValue();
            WfLog.Debug(module, "Param change:" + logDescription + ": " + realValue);
            return realValue;
        }
        catch (WfException e)
        {
            WfLog.Warn(module,
                    "Param change:" + logDescription + ": Could not set value. Using default: " + defaultValue
                            + ". Error was: " + e.toString());
        }
        return defaultValue;
    }

    /**
     * Marks the cell as kept by this side only when it is both connected and decided to stay;
     * other cases leave state unchanged and skip the re-evaluation.
     */
    private void HandleConnectedCell()
    {
        boolean isConnected = mCellMgr.IsCellConnected();
        boolean isDecidedByUs = mCellMgr.IsDecidedToStayConnected();
        WfLog.Debug(module, "Cell status changed: connected=" + isConnected + ",decided=" + isDecidedByUs);

        if (isConnected && isDecidedByUs)
        {
            synchronized (this)
            {
                mCellConnectedByWeFi = true;
            }
            RespondToStateChange();
        }
    }

    /**
     * Makes sure the three root keys exist, then loads each setting with GetOrSet*, which writes
     * the value back so missing defaults become stored values. Observers are added last, so the
     * write-backs above are not delivered through these registrations.
     */
    private void RegisterForWfConfigChanges() throws WfException
    {
        WfConfigItf config = CoreFactory.GetConfig();
        VerifyKeyExists(config, CARRIER_PREFS_PATH);
        VerifyKeyExists(config, USER_PREF_PATH);
        VerifyKeyExists(config, RUNTIME_KEY);

        // The default for the carrier Wi-Fi-off flag comes from the config defaults, not from a
        // constant here.
        boolean defaultControlWifiOff = config.GetDefaults().IsControlWifiOffAllowed();
        mControlEnabledByCarrier = GetOrSetBoolean(config, CARRIER_PREFS_PATH, enabled, true);
        mControlWifiOffAllowed = GetOrSetBoolean(config, CARRIER_PREFS_PATH, control_wifi_off_allowed, defaultControlWifiOff);
        // Stored as an int and converted, so an unknown stored code ends up as the default
        // customization.
        int intCustomization = GetOrSetInt32(config, CARRIER_PREFS_PATH, customization, mCustomizationDefault.FromEnumToInt());
        mCustomization = CustomizationFromInt(intCustomization);
        mCustomizationPlmn = GetOrSetInt32(config, CARRIER_PREFS_PATH, cell_plmn, mCustomizationPlmnDefault);
        mCustomizationCellIdMin = GetOrSetInt32(config, CARRIER_PREFS_PATH, cell_id_min, mCustomizationCellIdMinDefault);
        mCustomizationCellIdMax = GetOrSetInt32(config, CARRIER_PREFS_PATH, cell_id_max, mCustomizationCellIdMaxDefault);

        mControlEnabledByUser = GetOrSetBoolean(config, USER_PREF_PATH, enabled, true);
        // Persisted change time; with 0 as default, EnableInMilli counts from the epoch and a
        // disabled flag with no stamp is already overdue.
        mControlEnabledByUserChangeTime = GetOrSetInt64(config, USER_PREF_PATH, enabled_change_time_stamp, 0);

        mControlSuspendMinutes = GetOrSetInt32(config, USER_PREF_PATH, suspendMinutes, DEFAULT_SUSPEND_MINUTES);

        final String notMovingKey = VerifyKeyExists(config, NotMovingKeyPath());
        mNotMovingMeters = GetOrSetInt32(config, notMovingKey, meters, DEFAULT_NOT_MOVING_METERS);
        // Milliseconds, like the change handler: seconds * 1000.
        mNotMovingMilli = GetOrSetInt32(config, notMovingKey, seconds, DEFAULT_NOT_MOVING_SECONDS) * 1000;

        // Creates each intermediate key before values are read from it.
        final String triggerKey = VerifyKeyExists(config, SwitchOnTriggerKeyPath());
        mFavoriteLocationEnabled = GetOrSetBoolean(config, triggerKey, favoriteLocation, true);
        mPluggedInEnabled = GetOrSetBoolean(config, triggerKey, pluggedIn, true);
        mWeFiStartEnabled = GetOrSetBoolean(config, triggerKey, wefiStart, true);

        final String offKey = VerifyKeyExists(config, SwitchOffKeyPath());
        mSuspendMinutesAfterOnAuto = GetOrSetInt32(config, offKey, suspendMinutesAuto, DEFAULT_SUSPEND_MINUTES_AFTER_ON);
        mSuspendSecondsAfterScreenOn = GetOrSetInt32(config, offKey, suspendSecondsAfterScreenOn,
                DEFAULT_SUSPEND_SECONDS_AFTER_SCREEN_ON);
        mGraceSecondsSinceExhausted = GetOrSetInt32(config, offKey, seconds_after_exhausted, DEFAULT_GRACE_SECONDS_SINCE_EXHAUSTED);

        final String onKey = VerifyKeyExists(config, SwitchOnKeyPath());
        mSuspendMinutesAfterOffAuto = GetOrSetInt32(config, onKey, suspendMinutesAuto, DEFAULT_SUSPEND_MINUTES_AFTER_OFF);
        mMetersFromAutoOff = GetOrSetInt32(config, onKey, meters_from_auto_off, DEFAULT_METERS_FROM_WIFI_OFF);
        mMinBatteryGeneral = GetOrSetInt32(config, onKey, min_battery_while_not_charging, DEFAULT_MIN_BATTERY_PERCENT);
        mMinBatteryWhileCharging = GetOrSetInt32(config, onKey, min_battery_while_charging, DEFAULT_MIN_BATTERY_PERCENT_WHILE_CHARGING);
        mMaxMinutesWifiOff = GetOrSetInt32(config, onKey, max_minutes_wifi_off, DEFAULT_MAX_MINUTES_WIFI_OFF);

        // Must follow the other loads, and needs mLastKnownWiFiCardState already set by
        // InitWifiCardState.
        LoadLastSwitch(config);

        try
        {
            config.AddObserver(USER_PREF_PATH, this);
            config.AddObserver(CARRIER_PREFS_PATH, this);
        }
        catch (WfException e)
        {
            WfLog.Warn(module, "Failed to register to Wi-Fi control key: " + e.toString());
            // Rethrown so Create fails rather than returning a controller that hears no config
            // changes.
            throw e;
        }
    }

    /**
     * Restores the last switch from the runtime key. Coordinates are kept only if both are within
     * range after scaling and accuracy is positive; the -1000 defaults are below -90 * 100000, so
     * a missing position leaves mLastSwitchCoordinates null.
     */
    private void LoadLastSwitch(WfConfigItf config) throws WfException
    {
        final String switchKey = VerifyKeyExists(config, LastSwitchKey());
        mLastSwitchType = GetOrSetInt32(config, switchKey, "type", NO_SWITCH);
        // A missing time defaults to now, and that is also written back.
        mCurrWifiStateStart = GetOrSetInt64(config, switchKey, "time", Now());
        mLastSwitchReason = GetOrSetInt32(config, switchKey, "reason", 0);
        int switchLatitude = GetOrSetInt32(config, switchKey, "latitude", -1000);
        int switchLongitude = GetOrSetInt32(config, switchKey, "longitude", -1000);
        int switchAccuracy = GetOrSetInt32(config, switchKey, "accuracy", WIFI_EXHAUSTION_METERS);
        // Scaled bounds: latitude within plus or minus 9000000 and longitude within plus or minus
        // 18000000.
        if (switchLatitude >= (-90 * COORDINATE_ACCURACY) && switchLatitude <= (90 * COORDINATE_ACCURACY)
                && switchLongitude >= (-180 * COORDINATE_ACCURACY) && switchLongitude <= (180 * COORDINATE_ACCURACY)
                && switchAccuracy > 0)
        {
            mLastSwitchCoordinates = WfCoordinates.Create(IntToCoordinate(switchLatitude), IntToCoordinate(switchLongitude));
            mLastSwitchAccuracy = switchAccuracy;
        }

        // The stored switch may be stale.
        VerifySwitchConsistency();
    }

    /**
     * A stored switch is kept only if the card still shows its state and it happened less than
     * 60000 ms ago; otherwise it is cleared. Example: an off switch 30 s old with the card off is
     * kept, one 2 minutes old is cleared.
     */
    private void VerifySwitchConsistency()
    {
        if (mLastSwitchType == NO_SWITCH)
        {
            return;
        }

        // 60 seconds in milliseconds.
        long leftoversThresholdMilli = 1000 * 60;
        long now = Now();
        long switchTime = mCurrWifiStateStart;
        long timeSinceSwitch = now - switchTime;

        if (SwitchMatchesCardState())
        {
            if (timeSinceSwitch < leftoversThresholdMilli)
            {
                // Card state is consistent with a recent switch.
                return;
            }
        }

        // Otherwise the stored switch is a leftover.
        mLastSwitchType = NO_SWITCH;
        // The card state now counts as starting at load time, so SwitchOnTimeReasons measures the
        // maximum-off period from here.
        mCurrWifiStateStart = Now();
        mLastSwitchReason = 0;
        mLastSwitchCoordinates = null;
        mLastSwitchAccuracy = 0;
    }

    /**
     * True only when the stored type is on with the card on, or off with the card off; NO_SWITCH
     * never matches.
     */
    private boolean SwitchMatchesCardState()
    {
        if (mLastSwitchType == SWITCH_TYPE_ON)
        {
            if (mLastKnownWiFiCardState == TWiFiCardState.WCD_SWITCHED_ON)
            {
                return true;
            }
        }
        else if (mLastSwitchType == SWITCH_TYPE_OFF)
        {
            if (mLastKnownWiFiCardState == TWiFiCardState.WCD_SWITCHED_OFF)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Scales degrees to 1/100000 units and truncates toward zero: -0.000019 becomes (int) -1.9 =
     * -1.
     */
    private static int CoordinateToInt(double coord)
    {
        double d = coord * COORDINATE_ACCURACY;
        return (int) d;
    }

    /**
     * Inverse of CoordinateToInt: 3212345 becomes 32.12345.
     */
    private static double IntToCoordinate(int coord)
    {
        double d = coord;
        return d / COORDINATE_ACCURACY;
    }

    /**
     * Creates the whole key path in config, and returns the same path so callers can use it as a
     * key.
     */
    private static String VerifyKeyExists(WfConfigItf config, final String key) throws WfException
    {
        config.CreateByAbsolutePath(key);
        return key;
    }

    private void RegisterForSystemStateChanges() throws WfException
    {
        WfSystemStateMgrItf systemStateMgr = CoreFactory.GetSystemStateMgr();
        // Registered while holding this object's lock.
        synchronized (this)
        {
            systemStateMgr.AddObserver(this);
        }
    }

    /**
     * Registers first, then seeds the position: the fresh fix if there is one, else coordinates
     * 0,0 with accuracy 99999. From 99999 the first real report is a large accuracy change (for
     * example to 20: difference 99979, ratio 4999), so it counts as a movement.
     */
    private void RegisterForLocationChanges() throws WfException
    {
        WfLocationMgrItf locationMgr = CoreFactory.GetLocationMgr();
        locationMgr.AddObserver(this);
        double lat = 0;
        double lon = 0;
        int acc = 99999;
        boolean hasFreshLocation = HasFreshLocation();
        if (hasFreshLocation)
        {
            lat = locationMgr.GetLatitude();
            lon = locationMgr.GetLongitude();
            acc = locationMgr.GetAccuracyMeters();
        }
        mLastLocation = WfCoordinates.Create(lat, lon);
        mLastLocationAccuracy = acc;

        // Anchor and timestamp start at construction, so the stationary time cannot pass before
        // mNotMovingMilli after start.
        mMovementAnchor = mLastLocation.Clone();
        mMovementAnchorTimestamp = Now();
        // A separate object, because OnWifiOptionsExhausted overwrites this one in place.
        mWifiOptionsExhaustedLocation = WfCoordinates.Create(lat, lon);

        WfLog.Debug(module, "Initial location: " + lat + ',' + lon);
    }

    private void RegisterForCellularState()
    {
        // UpCast gives the concrete manager whose IsDecidedToStayConnected and GetCellData this
        // class uses.
        mCellMgr = WfCellMgr.UpCast(CoreFactory.GetCellMgr());
        mCellMgr.AddObserver(this);
    }

    private void RegisterForConnectionChanges(WfConnectionChangeBroadcaster connectionChangeBroadcaster)
    {
        connectionChangeBroadcaster.Register(this);
    }

    /**
     * Lifts an overdue suspension, then computes under the lock the restrictions and reasons for
     * the one direction matching the cached card state. The request itself is sent outside the
     * lock.
     */
    private void RespondToStateChange()
    {
        int switchOnReasons = 0;
        int switchOffReasons = 0;

        // Runs first, so the checks below see the user flag already restored.
        MakeSureFeatureNotDisabledTooLong();

        TWiFiCardState currWiFiState;
        synchronized (this)
        {
            currWiFiState = mLastKnownWiFiCardState;

            WfLog.Debug(module, StatusLog(currWiFiState));
            // Only the off state evaluates switching on; every other card state evaluates
            // switching off.
            if (currWiFiState == TWiFiCardState.WCD_SWITCHED_OFF)
            {
                // Reasons are computed only when switching is allowed, so a restricted direction
                // yields 0 and the handler below does nothing.
                if (IsSwitchingOnAllowed())
                {
                    switchOnReasons = SwitchOnReasons();
                }
            }
            else
            {
                if (IsSwitchingOffAllowed())
                {
                    switchOffReasons = SwitchOffReasons();
                }
            }
        }
        // Uses the state captured under the lock, so the action matches the evaluation even if the
        // field changes meanwhile.
        if (currWiFiState == TWiFiCardState.WCD_SWITCHED_OFF)
        {
            HandleOnReason(switchOnReasons);
        }
        else
        {
            HandleOffReason(switchOffReasons);
        }
    }

    /**
     * Re-enables control when the timer should already have fired. Example with 60 minutes: 3 s or
     * less overdue (-2000 ms) waits for the timer; 5 s overdue (-5000 ms) cancels it and enables
     * directly.
     */
    private void MakeSureFeatureNotDisabledTooLong()
    {
        // If the re-enabling timer has not fired in time, enable the feature here.
        boolean firstInvocation;
        // Holds the overdue amount for the log, as a negative number of milliseconds.
        long enableInMilli;
        synchronized (this)
        {
            // Captured under the lock so the log below tells a restart restore from a late timer.
            firstInvocation = mConstructing;
            if (mControlEnabledByUser)
            {
                return; // nothing to do
            }
            if (mControlSuspendMinutes <= 0)
            {
                return; // disabled forever
            }

            enableInMilli = EnableInMilli(false);
            // Tolerance of 3000 ms before the timer counts as late.
            final int tolerance = 3 * 1000;
            if (enableInMilli > -tolerance)
            {
                return; // give the re-enabling timer a chance to fire
            }
            if (mEnablingTimer != null)
            {
                mEnablingTimer.Cancel();
                mEnablingTimer = null;
            }
            // Set inside the lock so concurrent checks see control enabled before the config write
            // below.
            mControlEnabledByUser = true;
        }
        // During construction an elapsed suspension from the previous run is expected and only
        // logged at debug level.
        if (firstInvocation)
        {
            WfLog.Debug(module,
                    "Wi-Fi control disabled in previous run, but timeout has elapsed. Enabling manually");
        }
        else
        {
            final String timerFailedMsg = "Wi-Fi control re-enabling timer did not fire";
            StringBuilder sb = new StringBuilder(timerFailedMsg);
            sb.append(' ');
            sb.append(-enableInMilli);
            sb.append("ms after it was supposed to fire");
            final String log = sb.toString();
            WfLog.Err(module, log);
            IllegalStateException e = new IllegalStateException(timerFailedMsg);
            final String reason = log;
            // A late timer in a running process is logged as an error and reported as a developer
            // crash report.
            WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, timerFailedMsg, e, reason);
        }
        // Persists the enabled flag to the user preference; the field is already set.
        SetControlEnabledByUser(true);
    }

    /**
     * One line with every input to the decision; reading it has no side effects.
     */
    private String StatusLog(TWiFiCardState currWiFiState)
    {
        StringBuilder str = new StringBuilder();
        str.append("RespondToChange: ");
        str.append("state=");
        str.append(WfTypeStr.TWiFiCardState_(currWiFiState));
        str.append(",mon=");
        str.append(IsMonitorMode());
        str.append(",screen=");
        str.append(!ScreenIsOff());
        str.append(",carrier=");
        str.append(mControlEnabledByCarrier);
        str.append(",wifiOff=");
        str.append(mControlWifiOffAllowed);
        str.append(",user=");
        str.append(mControlEnabledByUser);
        // The remaining suspension is shown only when the user has disabled control.
        if (!mControlEnabledByUser)
        {
            str.append('(');
            str.append(EnableInStr());
            str.append(')');
        }
        str.append(",trig=");
        str.append(mFavoriteLocationEnabled ? "fav;" : "");
        str.append(mPluggedInEnabled ? "plug;" : "");
        str.append(mWeFiStartEnabled ? "start;" : "");
        str.append(",hs=");
        str.append(IsMobileHotspotActivated());
        str.append(",bat=");
        str.append(BatteryPercent());
        str.append('|');
        str.append(MinBatteryPercent());
        str.append(",last=");
        str.append(LastSwitchTypeStr());
        str.append('|');
        str.append(LastSwitchReason());
        str.append("|at:");
        str.append(TimeGlobals.ShortTimestamp(mCurrWifiStateStart));
        // Shows the suspension that applies to the last switch; manual switches show zero.
        str.append(TimeGlobals.ShortTimeIntervalString("|wait:", SuspendMinutes() * 60 * 1000));
        str.append(",air=");
        str.append(IsInAirplaneMode());
        str.append(",power=");
        str.append(IsExternalPowerSupply());
        str.append(",wifiConn=");
        str.append(IsConnectedToWiFi());
        str.append(",spoc=");
        str.append(SpocAvailable());
        str.append(",prof=");
        str.append(ExternalProfileAvailable());
        str.append(",loc=fresh:");
        str.append(HasFreshLocation());
        str.append("|fav=");
        str.append(mIsFavoriteLocation);
        str.append(",exhst=");
        str.append(mWifiOptionsExhausted);
        str.append(",scrMilli=");
        str.append(MillisecondsInScreenOnSinceWiFiExhausted());
        str.append(",locSinceOn=");
        str.append(mGotLocationInScreenOn);
        str.append(",stationary=");
        str.append(mIsStationary);
        str.append(",farFromOff=");
        str.append(mIsFarFromWifiOff);
        str.append(",customization=");
        str.append(CustomizationString());
        return str.toString();
    }

    /**
     * Short text for the last switch type; NO_SWITCH shows as n/a.
     */
    private String LastSwitchTypeStr()
    {
        if (mLastSwitchType == SWITCH_TYPE_OFF)
        {
            return "off";
        }
        if (mLastSwitchType == SWITCH_TYPE_ON)
        {
            return "on";
        }
        return "n/a";
    }

    /**
     * Sends a switch-on request only if more than 30 whole seconds have passed since the previous
     * one. Example: a request 25 s ago skips this one; at start mLastWiFiOnRequest is 0, so the
     * first request always goes out.
     */
    private void HandleOnReason(int switchOnReasons)
    {
        if (switchOnReasons == 0)
        {
            return; // nothing to do
        }
        // The same timestamp is used for the elapsed check and for the new last-request time.
        long ms = Now();
        WfLog.Debug(module, "Got reasons for switching Wi-Fi on: " + Integer.toHexString(switchOnReasons));

        // Don't repeat a switch-on request too soon after the previous one.
        long lastShareCfgRequestElapsed = (ms - mLastWiFiOnRequest) / 1000;
        // Elapsed seconds come from integer division, so 30999 ms counts as 30 s and does not
        // pass.
        boolean recentRequestForSharingCfg = (lastShareCfgRequestElapsed > SECONDS_WAIT_AFTER_SWITCH_ON_REQUEST);
        if (recentRequestForSharingCfg)
        {
            // Stamped before sending, so the next check within 30 s skips even if the request has
            // no effect.
            mLastWiFiOnRequest = ms;
            WeFiAttemptToTurnWiFiOn wifiRequestNotif = new WeFiAttemptToTurnWiFiOn(Now(), switchOnReasons);
            mBehaviorMgr.Notify(wifiRequestNotif);
            // Set before the request, so the card change it causes is recorded as requested, not
            // manual.
            mPendingSwitchRequest = true;
            mSystemRequestProvider.SwitchWiFiOn(OnReasonToString(switchOnReasons));
        }
        else
        {
            // Skipped requests keep the old timestamp; the wait is counted from the last request
            // actually sent.
            WfLog.Debug(module, "Not requesting to switch on, because last request was just " + lastShareCfgRequestElapsed
                    + " seconds ago");
        }
    }

    /**
     * Switch-off requests have no rate limit. Each request also starts the customization delay
     * before switching on.
     */
    private void HandleOffReason(int switchOffReasons)
    {
        if (switchOffReasons == 0)
        {
            return; // nothing to do
        }
        WfLog.Debug(module, "Ask to switch Wi-Fi off: " + Integer.toHexString(switchOffReasons));
        WeFiAttemptToTurnWiFiOff wifiRequestNotif = new WeFiAttemptToTurnWiFiOff(Now(), switchOffReasons);
        mBehaviorMgr.Notify(wifiRequestNotif);
        // Marks the coming card change as requested, so it does not disable control.
        mPendingSwitchRequest = true;
        mSystemRequestProvider.SwitchWiFiOff(OffReasonToString(switchOffReasons));
        // Sets the earliest switch-on to now + 5000 ms; only the cell-range customization reads
        // it.
        MarkSwitchOffForCustomization();
    }

    /**
     * Records the switch under the lock and persists it. A manual switch then disables control, or
     * restarts the suspension if control was already disabled.
     */
    private void HandleWifiSwitch(TWiFiCardState newState)
    {
        WfLog.Debug(module, "Wi-Fi card switched " + WfTypeStr.TWiFiCardState_(newState) + ", isByWeFi=" + mPendingSwitchRequest
                + ",loc=" + LastLocationString());

        boolean switchByUser;
        synchronized (this)
        {
            // The pending flag decides: any card change with no outstanding request counts as
            // manual.
            switchByUser = RecordWifiSwitch(newState);
        }

        // Persists outside the lock; a failure is logged and the in-memory values stay.
        SyncLastSwitch();

        if (switchByUser)
        {
            if (DisableWiFiControl("Wi-Fi switched manually"))
            {
                // Control was just disabled.
            }
            else
            {
                // Control was already disabled: restart the suspension period.
                RestartEnablingTimer("Wi-Fi switched manually");
            }
        }
    }

    /**
     * Text for the switch log; takes the lock so position and accuracy come from one report.
     */
    private String LastLocationString()
    {
        synchronized (this)
        {
            if (mLastLocation == null)
            {
                return "null";
            }
            return "(" + mLastLocation.GetLatitude() + "," + mLastLocation.GetLongitude() + "," + mLastLocationAccuracy + ")";
        }
    }

    /**
     * Starts the new state's clock, stores the position if fresh or none otherwise, sets the type,
     * and clears the pending flag. Any state other than off counts as an on switch.
     */
    private boolean RecordWifiSwitch(TWiFiCardState newState)
    {
        mCurrWifiStateStart = Now();
        // Classification uses only mPendingSwitchRequest; it is cleared at the end, so one request
        // covers one card change.
        mLastSwitchReason = mPendingSwitchRequest ? SWITCH_REASON_BY_REQUEST : SWITCH_REASON_MANUAL;
        boolean switchedByUser = (mLastSwitchReason == SWITCH_REASON_MANUAL);

        // Without a fresh location no position is stored, and DecideIfFarFromWifiOff will then
        // treat any position as far.
        if (HasFreshLocation())
        {
            mLastSwitchCoordinates = mLastLocation.Clone();
            mLastSwitchAccuracy = mLastLocationAccuracy;
        }
        else
        {
            mLastSwitchCoordinates = null;
            mLastSwitchAccuracy = 0;
        }

        if (newState == TWiFiCardState.WCD_SWITCHED_OFF)
        {
            mLastSwitchType = SWITCH_TYPE_OFF;
        }
        else
        {
            mLastSwitchType = SWITCH_TYPE_ON;
            // A switch-on ends exhaustion, because the device can look for Wi-Fi again.
            mWifiOptionsExhausted = false;
        }

        mPendingSwitchRequest = false;
        return switchedByUser;
    }

    /**
     * Writes the last switch fields to the runtime key. When there is no position the coordinate
     * values are removed, so the next LoadLastSwitch falls back to its out-of-range defaults.
     */
    private void SyncLastSwitch()
    {
        WfConfigItf config = CoreFactory.GetConfig();
        WfConfigKeyItf lastSwitchKey = null;
        try
        {
            // The key was created during startup by LoadLastSwitch; a missing key goes to the
            // catch below as an error.
            lastSwitchKey = config.GetItemByAbsolutePath(LastSwitchKey());
            if (lastSwitchKey == null)
            {
                throw new WfException("Could not find WfConfig key for Wi-Fi control(" + RUNTIME_KEY + ")");
            }

            // Values are set between Open and the Close in finally.
            lastSwitchKey.Open();
            lastSwitchKey.SetInt32("type", mLastSwitchType);
            lastSwitchKey.SetInt64("time", mCurrWifiStateStart);
            lastSwitchKey.SetInt32("reason", mLastSwitchReason);
            if (mLastSwitchCoordinates != null)
            {
                int latitude = CoordinateToInt(mLastSwitchCoordinates.GetLatitude());
                int longitude = CoordinateToInt(mLastSwitchCoordinates.GetLongitude());
                lastSwitchKey.SetInt32("latitude", latitude);
                lastSwitchKey.SetInt32("longitude", longitude);
                lastSwitchKey.SetInt32("accuracy", mLastSwitchAccuracy);
            }
            else
            {
                lastSwitchKey.RemoveValue("latitude");
                lastSwitchKey.RemoveValue("longitude");
                lastSwitchKey.RemoveValue("accuracy");
            }
        }
        catch (Throwable t)
        {
            // Catches Throwable so a config failure never breaks card-change handling.
            WfLog.Warn(module, "Failed to save last Wi-Fi switch data. reason: " + t.toString());
        }
        finally
        {
            // Close skips null, so a key that was never found is not closed.
            Close(lastSwitchKey);
        }
    }

    /**
     * Returns true if Wi-Fi control was enabled and has now been disabled.
     */
    private boolean DisableWiFiControl(final String reason)
    {
        // Logs the reason even when nothing changes.
        WfLog.Debug(module, "Need to disable Wi-Fi control: " + reason);
        if (!mControlEnabledByUser)
        {
            WfLog.Debug(module, "Wi-Fi control already disabled");
            return false;
        }

        // Persisting the flag also causes HandleControlEnabledChange when the config reports it,
        // and that restamps the suspension clock.
        SetControlEnabledByUser(false);
        return true;
    }

    /**
     * Sets the field first, so the config notification that follows sees a consistent value; a
     * failed write is logged and the field keeps the new value.
     */
    private void SetControlEnabledByUser(boolean value)
    {
        WfConfigItf config = CoreFactory.GetConfig();
        mControlEnabledByUser = value; // set before the config change, which notifies this object
        try
        {
            config.SetBoolean(USER_PREF_PATH, enabled, value);
        }
        catch (WfException e)
        {
            WfLog.Warn(module, "Failed to sync Wi-Fi control status to WfConfig: " + e.toString());
        }
    }

    /**
     * Restarts the suspension from now, stores the stamp so a restart keeps it, then re-arms or
     * cancels the enable timer.
     */
    private void RestartEnablingTimer(final String reason)
    {
        mControlEnabledByUserChangeTime = Now();
        WfConfigItf config = CoreFactory.GetConfig();
        try
        {
            WfLog.Debug(module, "Reseting Wi-Fi switch time stamp: " + reason);
            config.SetInt64(USER_PREF_PATH, enabled_change_time_stamp, mControlEnabledByUserChangeTime);
        }
        catch (WfException e)
        {
            WfLog.Warn(module, "Failed to set timestamp in WfConfig (will lose value in case of restart): " + e.toString());
        }
        StopEnablingTimerAndRestartIfNeeded(reason);
    }

    /**
     * Checks the restrictions shared by both directions in a fixed order, and records only the
     * first that fails. Example: with the screen off and carrier control disabled, only the
     * screen-off restriction is reported.
     */
    private boolean CommonSwitchingAllowed(final String onOrOff)
    {
        // Monitor mode comes from the connection picker's current mode.
        if (IsMonitorMode())
        {
            return FalseAndLog(onOrOff, TWiFiSwitchRestriction.WSRSTR_MONITOR_MODE);
        }
        if (ScreenIsOff())
        {
            return FalseAndLog(onOrOff, TWiFiSwitchRestriction.WSRSTR_SCREEN_OFF);
        }

        // The carrier flag is checked before the user flag, so the server restriction takes
        // precedence in reports.
        if (!mControlEnabledByCarrier)
        {
            return FalseAndLog(onOrOff, TWiFiSwitchRestriction.WSRSTR_DISABLED_BY_SERVER);
        }
        if (!mControlEnabledByUser)
        {
            return FalseAndLog(onOrOff, TWiFiSwitchRestriction.WSRSTR_DISABLED_BY_USER);
        }
        // An active mobile hotspot blocks switching in both directions.
        if (IsMobileHotspotActivated())
        {
            return FalseAndLog(onOrOff, TWiFiSwitchRestriction.WSRSTR_MOBILE_HOTSPOT_ACTICATED);
        }

        return true; // Common switching restrictions passed
    }

    /**
     * After the shared checks, the customization can forbid or force switching on; a forced
     * switch-on bypasses the battery, airplane, location and recent-switch checks.
     */
    private boolean IsSwitchingOnAllowed()
    {
        if (!CommonSwitchingAllowed("on"))
        {
            return false;
        }
        // Under the cell-range customization this is the short delay after a switch-off request.
        if (IsSwitchingOnForbiddenByCustomization())
        {
            WfLog.Debug(module, "Switching On Forbidden By Customization");
            return false;
        }
        // Under the cell-range customization this is true when the serving cell is in the
        // configured range.
        if (IsSwitchingOnForcedByCustomization())
        {
            WfLog.Debug(module, "Switching On Forced By Customization");
            return true;
        }

        // An unknown battery level counts as too low, so switching on is blocked.
        if (BatteryTooLow())
        {
            return FalseAndLog("on", TWiFiSwitchRestriction.WSRSTR_BATTERY_TOO_LOW);
        }

        if (IsInAirplaneMode())
        {
            return FalseAndLog("on", TWiFiSwitchRestriction.WSRSTR_AIRPLANE_MODE);
        }

        if (!mFirstTime && !mGotLocationInScreenOn)
        {
            // Except on WeFi start, a location is required since the last screen-on.
            return FalseAndLog("on", TWiFiSwitchRestriction.WSRSTR_NO_LOCATION_IN_SCREEN_ON);
        }

        // Only an automatic switch-off has a suspension; a manual one gives 0 minutes and never
        // blocks.
        if (WifiSwitchedOffRecently())
        {
            return FalseAndLog("on", TWiFiSwitchRestriction.WSRSTR_WIFI_SWITCHED_OFF_RECENTLY, "Wi-Fi card switched off "
                    + LastSwitchReason() + " not too long ago");
        }

        WfLog.Debug(module, ExLog("Switch on allowed"));
        return true;
    }

    /**
     * For WCC_NONE nothing is forced; for the other known customization the cell-range check
     * decides; anything else is logged and treated as not forced.
     */
    private boolean IsSwitchingOnForcedByCustomization()
    {
        switch (mCustomization)
        {
        case WCC_NONE:
            return false;

        case WCC_AIS:
            return IsAisCellNearWifiHotspot();

        default:
            WfLog.Err(module, "Unhandled customization value: " + mCustomization.FromEnumToInt());
            break;
        }
        return false;
    }

    /**
     * Same switch as above, but the other customization delays switching on after a switch-off
     * request.
     */
    private boolean IsSwitchingOnForbiddenByCustomization()
    {
        switch (mCustomization)
        {
        case WCC_NONE:
            return false;

        case WCC_AIS:
            return CustomizationSwitchOnDelayed();

        default:
            WfLog.Err(module, "Unhandled customization value: " + mCustomization.FromEnumToInt());
            break;
        }
        return false;
    }

    /**
     * No customization forces a switch-off in this code, so SwitchOffCustomizationReasons always
     * returns 0.
     */
    private boolean IsSwitchingOffForcedByCustomization()
    {
        return false;
    }

    /**
     * Under the cell-range customization, a cell in range blocks switching off, the same condition
     * that forces switching on.
     */
    private boolean IsSwitchingOffForbiddenByCustomization()
    {
        switch (mCustomization)
        {
        case WCC_NONE:
            return false;

        case WCC_AIS:
            return IsAisCellNearWifiHotspot();

        default:
            WfLog.Err(module, "Unhandled customization value: " + mCustomization.FromEnumToInt());
            break;
        }
        return false;
    }

    /**
     * The same cell-range condition hides the current position from favorite-location learning in
     * the tile cache.
     */
    private boolean IsFavoriteLocationForbiddenByCustomization()
    {
        switch (mCustomization)
        {
        case WCC_NONE:
            return false;

        case WCC_AIS:
            return IsAisCellNearWifiHotspot();

        default:
            WfLog.Err(module, "Unhandled customization value: " + mCustomization.FromEnumToInt());
            break;
        }
        return false;
    }

    /**
     * Any code other than manual, including 0, prints as the automatic text.
     */
    private String LastSwitchReason()
    {
        if (mLastSwitchReason == SWITCH_REASON_MANUAL)
        {
            return "manually";
        }
        return "by-WeFi";
    }

    /**
     * Uses the standard text for the restriction as the detail.
     */
    private boolean FalseAndLog(final String onOrOff, TWiFiSwitchRestriction restriction)
    {
        String Notification = RestrictionLog(restriction);
        return FalseAndLog(onOrOff, restriction, Notification);
    }

    /**
     * Always returns false so callers can return its result directly; it adds the restriction to
     * the caller's list only during an external query.
     */
    private boolean FalseAndLog(final String onOrOff, TWiFiSwitchRestriction restriction, final String notification)
    {
        WfLog.Debug(module, ExLog("Switch " + onOrOff + " not allowed: " + notification));
        if (mRestrictions != null)
        {
            WfWiFiSwitchRestriction switchRestriction = WfWiFiSwitchRestriction.Create(restriction);
            mRestrictions.add(switchRestriction);
        }
        return false;
    }

    /**
     * ORs together one bit per reason, 1 << the reason's enum number; for example a reason
     * numbered 3 sets 0x8. Zero means no reason, and HandleOnReason then does nothing.
     */
    private int SwitchOnReasons()
    {
        int switchOnReasonsField = 0;

        // Every helper is called even when earlier ones found reasons, so an external query lists
        // all reasons.
        switchOnReasonsField |= SwitchOnEngineStateReasons();
        switchOnReasonsField |= SwitchOnPowerReasons();
        switchOnReasonsField |= SwitchOnLocationReasons();
        switchOnReasonsField |= SwitchOnTimeReasons();
        switchOnReasonsField |= SwitchOnCustomizationReasons();

        final String logStr = SwitchOnLog(switchOnReasonsField);
        WfLog.Debug(module, ExLog(logStr));

        return switchOnReasonsField;
    }

    private int SwitchOnEngineStateReasons()
    {
        int switchOnReasonsField = 0;
        // Startup reason(s)
        if (mFirstTime)
        {
            // The start reason applies only during the first evaluation in Constrcut, and only
            // when the start trigger is enabled.
            if (mWeFiStartEnabled)
            {
                switchOnReasonsField |= WiFiSwitchReason(TWiFiSwitchReason.WSR_WEFI_START);
            }
        }
        return switchOnReasonsField;
    }

    private int SwitchOnPowerReasons()
    {
        // Plugged in counts only for an external power source while the trigger is enabled.
        int switchOnReasonsField = 0;

        // Power reason(s)
        if (mPluggedInEnabled && PowerSupply() == TPowerSupply.PWS_EXTERNAL_SOURCE)
        {
            switchOnReasonsField |= WiFiSwitchReason(TWiFiSwitchReason.WSR_EXTERNAL_POWER_SUPPLY);
        }

        return switchOnReasonsField;
    }

    /**
     * Converts a reason into its bit, and records it in the caller's list when an external query
     * collects reasons.
     */
    private int WiFiSwitchReason(TWiFiSwitchReason switchOnReason)
    {
        if (mReasons != null)
        {
            WfWiFiSwitchReason wfReason = WfWiFiSwitchReason.Create(switchOnReason);
            mReasons.add(wfReason);
        }
        int reasonNumber = switchOnReason.FromEnumToInt();
        // Assumes enum numbers below 31, so every bit fits in an int.
        return (1 << reasonNumber);
    }

    private boolean IsInAirplaneMode()
    {
        return DeviceOperationMode() == TDeviceOperationMode.DOM_AIRPLANE_MODE;
    }

    private boolean IsMobileHotspotActivated()
    {
        return MobileHotspotState() == TMobileHotspotState.MHS_ACTIVATED;
    }

    /**
     * The carrier Wi-Fi-off flag is checked first and records no restriction. The order after the
     * shared checks is customization, recent switch-on, Wi-Fi connection, SPOC, location, then
     * recent screen-on.
     */
    private boolean IsSwitchingOffAllowed()
    {
        if (!mControlWifiOffAllowed)
        {
            WfLog.Debug(module, "Switching Off is not allowed by client configuration");
            return false;
        }

        if (!CommonSwitchingAllowed("off"))
        {
            return false;
        }

        // A customization forbid takes priority over its force.
        if (IsSwitchingOffForbiddenByCustomization())
        {
            WfLog.Debug(module, "Switching Off Forbidden By Customization");
            return false;
        }
        if (IsSwitchingOffForcedByCustomization())
        {
            WfLog.Debug(module, "Switching Off Forced By Customization");
            return true;
        }

        // Only an automatic switch-on blocks switching off, for mSuspendMinutesAfterOnAuto
        // minutes.
        if (WifiSwitchedOnRecently())
        {
            return FalseAndLog("off", TWiFiSwitchRestriction.WSRSTR_WIFI_SWITCHED_ON_RECENTLY, "Wi-Fi card switched on "
                    + LastSwitchReason() + " not too long ago");
        }

        // Never switches off while the device is connected to Wi-Fi.
        if (IsConnectedToWiFi())
        {
            return FalseAndLog("off", TWiFiSwitchRestriction.WSRSTR_CONNECTED_TO_WIFI);
        }

        if (SpocAvailable())
        {
            return FalseAndLog("off", TWiFiSwitchRestriction.WSRSTR_SPOC_AVAILABLE);
        }

        // Records its own restriction, so nothing more is logged here.
        if (LocationForbidsSwitchOff_())
        {
            return false;
        }

        // Records its own restriction when it blocks.
        if (ScreenSwitchedOnRecently_())
        {
            return false;
        }

        WfLog.Debug(module, ExLog("Switch off allowed"));
        return true;
    }

    /**
     * These three answers come from the access point supplier.
     */
    @Override
    public boolean IsConnectedToWiFi()
    {
        return mApSupplier.IsConnectedToWiFi();
    }

    @Override
    public boolean SpocAvailable()
    {
        return mApSupplier.SpocAvailable();
    }

    @Override
    public boolean ExternalProfileAvailable()
    {
        return mApSupplier.ExternalProfileAvailable();
    }

    /**
     * Switching off has two reason sources: exhaustion past the grace period, and the
     * customization.
     */
    private int SwitchOffReasons()
    {
        int switchOffReasonsField = 0;
        switchOffReasonsField |= OptionsExhaustedReason();
        switchOffReasonsField |= SwitchOffCustomizationReasons();
        final String logStr = SwitchOffLog(switchOffReasonsField);
        WfLog.Debug(module, ExLog(logStr));
        return switchOffReasonsField;
    }

    private int SwitchOffCustomizationReasons()
    {
        if (IsSwitchingOffForcedByCustomization())
        {
            return WiFiSwitchReason(TWiFiSwitchReason.WSR_CUSTOMIZATION);
        }
        return 0;
    }

    /**
     * Exhaustion counts only with the screen on, a location since screen-on, and more screen-on
     * time than the grace. Example with 180 s: 190000 ms is greater than 180000, so the reason bit
     * is set.
     */
    private int OptionsExhaustedReason()
    {
        if (mWifiOptionsExhausted)
        {
            if (ScreenState() == TScreenState.SST_SCREEN_ON && mGotLocationInScreenOn
                    && (MillisecondsInScreenOnSinceWiFiExhausted() > (mGraceSecondsSinceExhausted * 1000)))
            {
                return WiFiSwitchReason(TWiFiSwitchReason.WSR_WIFI_OPTIONS_EXHAUSTED);
            }
        }
        return 0;
    }

    /**
     * Adds the current screen-on interval to the stored total; with the screen off only the total
     * counts.
     */
    private long MillisecondsInScreenOnSinceWiFiExhausted()
    {
        long currScreenOnInterval = 0;
        long cumulative = mScreenOnComulative;
        if (ScreenState() == TScreenState.SST_SCREEN_ON)
        {
            long now = Now();
            // The interval is measured from mScreenOnWithWifiExhaustedStart; when that is 0 the
            // interval spans the whole clock value.
            currScreenOnInterval = now - mScreenOnWithWifiExhaustedStart;
        } // Else only the accumulated time counts.
        long milli = cumulative + currScreenOnInterval;
        return milli;
    }

    /**
     * Formats the off reasons on one line for the log.
     */
    private String SwitchOffLog(int switchOffReasonsField)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("");

        if (switchOffReasonsField == 0)
        {
            sb.append("No reason for switching Wi-Fi off");
        }
        else
        {
            sb.append("Reason for switching Wi-Fi off [");
            sb.append(OneLineOffReasons(switchOffReasonsField));
            sb.append("]");
        }
        return sb.toString();
    }

    private boolean IsExternalPowerSupply()
    {
        return PowerSupply() == TPowerSupply.PWS_EXTERNAL_SOURCE;
    }

    private boolean IsMonitorMode()
    {
        return mConnPicker.GetConnectionMode() == TConnMode.WCM_MONITOR_MODE;
    }

    private boolean ScreenIsOff()
    {
        return (ScreenState() == TScreenState.SST_SCREEN_OFF);
    }

    /**
     * Compares the battery level with the floor for the current power source. Example with 15: 14
     * is too low, 15 passes. A negative level is unknown and counts as too low.
     */
    private boolean BatteryTooLow()
    {
        int minBatteryPercent = MinBatteryPercent();
        boolean batteryTooLow = true;
        int batteryPercent = BatteryPercent();
        if (batteryPercent < 0)
        {
            WfLog.Debug(module, ExLog("Unknown battery charge level. Assume battery is too low"));
        }
        else
        {
            batteryTooLow = (batteryPercent < minBatteryPercent);
            if (batteryTooLow)
            {
                WfLog.Debug(module, ExLog("Battery is too low: Current=" + batteryPercent + ",minimum=" + minBatteryPercent));
            }
        }

        return batteryTooLow;
    }

    private boolean WifiSwitchedOffRecently()
    {
        return WifiSwitchedRecently(SWITCH_TYPE_OFF);
    }

    private boolean WifiSwitchedOnRecently()
    {
        return WifiSwitchedRecently(SWITCH_TYPE_ON);
    }

    /**
     * Recent only when the last switch has the requested type and happened less than its
     * suspension ago. Example: an automatic off with 1 minute gives 60000 ms, so 45 s later
     * switching on is still blocked.
     */
    private boolean WifiSwitchedRecently(int lastSwitchType)
    {
        boolean switchedRecently = false;

        // A mismatch means the recorded switch was in the other direction, so it cannot block this
        // one.
        if (mLastSwitchType != lastSwitchType)
        {
            if (mLastSwitchType == NO_SWITCH)
            {
                WfLog.Debug(module, ExLog("SwitchedRecently returns false, because there was never a switch"));
            }
            else
            {
                WfLog.Warn(module, ExLog("SwitchedRecently returns false, because of type mismatch. last=" + mLastSwitchType
                        + ",type=" + lastSwitchType));
            }
            return false;
        }

        long now = Now();
        long timeSinceLastSwitch = now - mCurrWifiStateStart;

        // Manual switches give 0 ms, and elapsed time is never below 0, so they never count as
        // recent.
        int suspensionMilli = SuspendMinutes() * 60 * 1000;
        switchedRecently = (timeSinceLastSwitch < suspensionMilli);

        WfLog.Debug(module, ExLog("SwitchedRecently returns " + switchedRecently + ",type=" + LastSwitchTypeStr() + ",elapsed="
                + timeSinceLastSwitch + ",need=" + suspensionMilli));
        return switchedRecently;
    }

    /**
     * The suspension that follows the last switch: manual switches have none, automatic ones use
     * the setting for their direction, and no switch gives 0.
     */
    private int SuspendMinutes()
    {
        if (mLastSwitchType == SWITCH_TYPE_OFF)
        {
            return mLastSwitchReason == SWITCH_REASON_MANUAL ? 0 : mSuspendMinutesAfterOffAuto;
        }
        else if (mLastSwitchType == SWITCH_TYPE_ON)
        {
            return mLastSwitchReason == SWITCH_REASON_MANUAL ? 0 : mSuspendMinutesAfterOnAuto;
        }
        return 0;
    }

    /**
     * All time math in this class uses this local time in milliseconds.
     */
    private static long Now()
    {
        return TimeGlobals.GetFactory().LocalTime();
    }

    private static WfTimerItf CreateTimer() throws WfException
    {
        return TimeGlobals.GetFactory().CreateTimer();
    }

    /**
     * External form of the location check: it holds the lock and prefixes its logs with "EX: ".
     */
    @Override
    public boolean LocationForbidsSwitchOff()
    {
        synchronized (this)
        {
            try
            {
                SetLogExternalIndicator(true);
                return LocationForbidsSwitchOff_();
            }
            finally
            {
                SetLogExternalIndicator(false);
            }
        }
    }

    /**
     * Blocks switching off when location-based decisions are enabled and either the position is
     * unknown or it is a favorite.
     */
    private boolean LocationForbidsSwitchOff_()
    {
        if (!mFavoriteLocationEnabled)
        {
            return false; // Location not effective in decisions
        }
        // With no fresh location the switch-off is blocked, because the position cannot be judged.
        if (!HasFreshLocation())
        {
            FalseAndLog("off", TWiFiSwitchRestriction.WSRSTR_UNKNOWN_LOCATION);
            return true;
        }

        if (mIsFavoriteLocation)
        {
            FalseAndLog("off", TWiFiSwitchRestriction.WSRSTR_USER_FAVORITE_LOCATION);
            return true;
        }
        return false;
    }

    @Override
    public boolean ScreenSwitchedOnRecently()
    {
        synchronized (this)
        {
            try
            {
                SetLogExternalIndicator(true);
                return ScreenSwitchedOnRecently_();
            }
            finally
            {
                SetLogExternalIndicator(false);
            }
        }
    }

    /**
     * Blocks switching off a switched-on card for mSuspendSecondsAfterScreenOn after screen-on.
     * Example with 28 s: screen on 10 s ago blocks. With the screen off, mScreenOnStart is 0, so
     * the elapsed time is huge and nothing is blocked.
     */
    private boolean ScreenSwitchedOnRecently_()
    {
        if (mLastKnownWiFiCardState != TWiFiCardState.WCD_SWITCHED_ON)
        {
            return false;
        }
        long now = Now();
        long onFor = now - mScreenOnStart;
        // The bound is inclusive: exactly 28000 ms still blocks.
        if (onFor > mSuspendSecondsAfterScreenOn * 1000)
        {
            return false;
        }
        final String details = "Screen switched on before " + (now - mScreenOnStart) / 1000 + " secs, required:"
                + mSuspendSecondsAfterScreenOn;
        FalseAndLog("off", TWiFiSwitchRestriction.WSRSTR_SCREEN_SWITCHED_ON_RECENTLY, details);
        return true;
    }

    /**
     * Location reasons need a fresh location: a favorite position, or being stationary and far
     * from where the card was switched off.
     */
    private int SwitchOnLocationReasons()
    {
        int switchOnReasons = 0;
        boolean hasUsefulLocation = HasFreshLocation();
        if (hasUsefulLocation)
        {
            if (mFavoriteLocationEnabled && mIsFavoriteLocation)
            {
                switchOnReasons |= WiFiSwitchReason(TWiFiSwitchReason.WSR_FAVORITE_LOCATION);
            }
            // Both flags are computed only on screen-on reports, and a screen change resets them.
            if (mIsStationary && mIsFarFromWifiOff)
            {
                switchOnReasons |= WiFiSwitchReason(TWiFiSwitchReason.WSR_PROBING_NEW_LOCATION);
            }
        }
        return switchOnReasons;
    }

    /**
     * A time reason once the card has been off longer than mMaxMinutesWifiOff. Example with 60:
     * off 61 minutes is 3660000 ms, more than 3600000, so the reason is set.
     */
    private int SwitchOnTimeReasons()
    {
        int switchOnReasons = 0;
        if (mLastKnownWiFiCardState == TWiFiCardState.WCD_SWITCHED_OFF)
        {
            long now = Now();
            long offFor = now - mCurrWifiStateStart;
            if (offFor > (mMaxMinutesWifiOff * 60 * 1000))
            {
                switchOnReasons |= WiFiSwitchReason(TWiFiSwitchReason.WSR_PROBING_NEW_TIME);
            }
        }
        return switchOnReasons;
    }

    /**
     * Adds the customization reason whenever the customization forces switching on.
     */
    private int SwitchOnCustomizationReasons()
    {
        if (IsSwitchingOnForcedByCustomization())
        {
            return WiFiSwitchReason(TWiFiSwitchReason.WSR_CUSTOMIZATION);
        }
        return 0;
    }

    /**
     * Lists the on reasons, then each trigger's input or N/R for disabled triggers, then the
     * location part.
     */
    private String SwitchOnLog(int switchOnReasonsField)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("");

        if (switchOnReasonsField == 0)
        {
            sb.append("No reason for switching Wi-Fi on");
        }
        else
        {
            sb.append("Reasons to switch Wi-Fi on [");
            sb.append(OneLineOnReasons(switchOnReasonsField));
            sb.append("]");
        }

        if (IsEnabled(sb, "power", mPluggedInEnabled))
        {
            sb.append(PowerSupply());
        }

        if (IsEnabled(sb, "startup", mWeFiStartEnabled))
        {
            sb.append(mFirstTime);
        }

        // LocationOnLog shows N/A without a fresh location and N/R when the favorite trigger is
        // off.
        sb.append(LocationOnLog());

        return sb.toString();
    }

    private String LocationOnLog()
    {
        StringBuilder sb = new StringBuilder();
        if (mFavoriteLocationEnabled)
        {
            if (HasFreshLocation())
            {
                if (IsEnabled(sb, "favLocation", mFavoriteLocationEnabled))
                {
                    sb.append(mIsFavoriteLocation);
                }
            }
            else
            {
                sb.append(",location=N/A");
            }
        }
        else
        {
            sb.append(",favLocation=N/R,pubLocation=N/R");
        }
        return sb.toString();
    }

    /**
     * Returns the value cached on the last screen-on location report; it is not recomputed here.
     */
    @Override
    public boolean IsFarEnoughFromLastAutoWiFiOff()
    {
        synchronized (this)
        {
            return mIsFarFromWifiOff;
        }
    }

    @Override
    public boolean IsStationaryLongEnough()
    {
        synchronized (this)
        {
            return mIsStationary;
        }
    }

    /**
     * A zero anchor timestamp means no anchor was recorded yet, and the log says so instead of
     * printing intervals.
     */
    private String NotStationaryBecauseOfTime(long sinceLastMovement)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Not stationary: ");
        if (mMovementAnchorTimestamp > 0)
        {
            sb.append(TimeGlobals.ShortTimeIntervalString("Not long enough in the same area. sinceMove=", sinceLastMovement));
            sb.append(TimeGlobals.ShortTimeIntervalString(",required=", mNotMovingMilli));
        }
        else
        {
            sb.append("No location report is yet available");
        }
        return sb.toString();
    }

    /**
     * Appends ",part=" and N/R when disabled, and returns the flag so the caller appends the value
     * only when enabled.
     */
    private static boolean IsEnabled(StringBuilder sb, final String part, boolean trigger)
    {
        sb.append(',');
        sb.append(part);
        sb.append('=');
        if (!trigger)
        {
            sb.append("N/R");
        }
        return trigger; // "is enabled"
    }

    /**
     * Fresh means reported within the last 120000 ms; most decisions that need a position call
     * this.
     */
    @Override
    public boolean HasFreshLocation()
    {
        return CoreFactory.GetLocationMgr().HasFreshLocation(LocationReportRelevancyPeriodMs());
    }

    private static long LocationReportRelevancyPeriodMs()
    {
        return LOCATION_REPORT_RELEVANCY_MINUTES * 60 * 1000;
    }

    /**
     * Joins the lines and drops the markers. Example: ">Plugged in\n>Probing time" becomes
     * "Plugged in,Probing time".
     */
    private static String OneLineOnReasons(int switchOnReasons)
    {
        String onReasonStr = OnReasonToString(switchOnReasons);
        return onReasonStr.replace('\n', ',').replace(">", "");
    }

    /**
     * Lists the set reasons in this fixed order, one per line, each prefixed with ">".
     */
    private static String OnReasonToString(int switchReasons)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("");
        AddReasonString(sb, switchReasons, TWiFiSwitchReason.WSR_CELL_CONN_LOST, "Cell conn lost");
        AddReasonString(sb, switchReasons, TWiFiSwitchReason.WSR_EXTERNAL_POWER_SUPPLY, "Plugged in");
        AddReasonString(sb, switchReasons, TWiFiSwitchReason.WSR_FAVORITE_LOCATION, "Favorite location");
        AddReasonString(sb, switchReasons, TWiFiSwitchReason.WSR_INTERNATIONAL_ROAMING, "International roaming");
        AddReasonString(sb, switchReasons, TWiFiSwitchReason.WSR_PUBLIC_LOCATION, "Public location");
        AddReasonString(sb, switchReasons, TWiFiSwitchReason.WSR_WEFI_START, "WeFi Start");
        AddReasonString(sb, switchReasons, TWiFiSwitchReason.WSR_PROBING_NEW_LOCATION, "Probing location");
        AddReasonString(sb, switchReasons, TWiFiSwitchReason.WSR_PROBING_NEW_TIME, "Probing time");
        AddReasonString(sb, switchReasons, TWiFiSwitchReason.WSR_WIFI_OPTIONS_EXHAUSTED, "Wi-Fi exhausted");
        AddReasonString(sb, switchReasons, TWiFiSwitchReason.WSR_CUSTOMIZATION, "Customization");
        return sb.toString();
    }

    private static void AddReasonString(StringBuilder sb, int switchOnReasonsField, TWiFiSwitchReason switchOnReason,
            final String onReasonDesc)
    {
        int reasonNumber = switchOnReason.FromEnumToInt();
        // Tests the reason's bit with the same 1 << number mapping used by WiFiSwitchReason.
        if ((switchOnReasonsField & (1 << reasonNumber)) != 0)
        {
            // Newlines go between entries only, so one reason gives a single line.
            if (sb.length() > 0)
            {
                sb.append("\n");
            }
            sb.append('>');
            sb.append(onReasonDesc);
        }
    }

    private static String OneLineOffReasons(int switchOnReasons)
    {
        String offReasonStr = OffReasonToString(switchOnReasons);
        return offReasonStr.replace('\n', ',').replace(">", "");
    }

    /**
     * Only the exhaustion reason has text here; other bits produce no text.
     */
    private static String OffReasonToString(int switchReasons)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("");
        AddReasonString(sb, switchReasons, TWiFiSwitchReason.WSR_WIFI_OPTIONS_EXHAUSTED, "WiFi exhausted");
        return sb.toString();
    }

    /**
     * Unknown unless the cell manager has data and reports it as available.
     */
    @Override
    public TCellNetworkType CellNetworkType()
    {
        TCellNetworkType ret = TCellNetworkType.CNT_UNKNOWN;
        WfCellItf cellData = mCellMgr.GetCellData();
        boolean valid = cellData != null && cellData.IsDataAvailable();
        if (valid)
        {
            ret = cellData.GetNetworkType();
        }
        return ret;
    }

    /**
     * Tolerates null, so finally blocks can call it whether or not the key was found.
     */
    private static void Close(WfConfigKeyItf confKey)
    {
        if (confKey != null)
        {
            confKey.Close();
        }
    }

    @Override
    public TConnMode ConnMode()
    {
        return mConnPicker.GetConnectionMode();
    }

    @Override
    public boolean EnabledByCarrier()
    {
        return mControlEnabledByCarrier;
    }

    @Override
    public boolean EnabledByUser()
    {
        return mControlEnabledByUser;
    }

    /**
     * Suspension length in milliseconds: 60 minutes gives 3600000.
     */
    @Override
    public long MillisSuspendEnabling()
    {
        return mControlSuspendMinutes * 60 * 1000;
    }

    /**
     * Zero while enabled; otherwise milliseconds since the last stamped change.
     */
    @Override
    public long MillisSinceUserDisable()
    {
        return mControlEnabledByUser ? 0 : Now() - mControlEnabledByUserChangeTime;
    }

    @Override
    public boolean TriggerPluginEnabled()
    {
        return mPluggedInEnabled;
    }

    @Override
    public boolean TriggerWeFiStartEnabled()
    {
        return mWeFiStartEnabled;
    }

    @Override
    public boolean IsFavoriteLocation()
    {
        return mIsFavoriteLocation;
    }

    @Override
    public TPowerSupply PowerSupply()
    {
        return CoreFactory.GetSystemStateMgr().GetPowerSupply();
    }

    @Override
    public TScreenState ScreenState()
    {
        return CoreFactory.GetSystemStateMgr().GetScreenState();
    }

    @Override
    public TMobileHotspotState MobileHotspotState()
    {
        return CoreFactory.GetSystemStateMgr().GetMobileHotspotState();
    }

    /**
     * Returns null unless the stored switch matches the current card state, including when no
     * switch is stored. The result reports whether it was manual, its position, the time since it,
     * and its suspension.
     */
    @Override
    public WfWiFiLastSwitchItf GetLastSwitch()
    {
        if (mLastKnownWiFiCardState == TWiFiCardState.WCD_SWITCHED_OFF)
        {
            if (mLastSwitchType != SWITCH_TYPE_OFF)
            {
                return null;
            }
        }
        else
        {
            if (mLastSwitchType != SWITCH_TYPE_ON)
            {
                return null;
            }
        }

        boolean wasManual = (mLastSwitchReason == SWITCH_REASON_MANUAL);
        long elapsed = Now() - mCurrWifiStateStart;
        long suspend = SuspendMinutes() * 60 * 1000;

        // Passes the stored coordinates object, which may be null when the switch had no fresh
        // location.
        WfWiFiLastSwitchItf ret = WfWiFiLastSwitch.Create(wasManual, mLastSwitchCoordinates, mLastSwitchAccuracy, elapsed, suspend);
        return ret;
    }

    /**
     * External query: under the lock, runs the same checks RespondToStateChange uses and fills the
     * caller's lists.
     */
    @Override
    public boolean ShouldSwitchOff(ArrayList<WfWiFiSwitchRestrictionItf> restrictions, ArrayList<WfWiFiSwitchReasonItf> reasons)
    {
        synchronized (this)
        {
            try
            {
                SetLogExternalIndicator(true);
                return ShouldSwitchOff_(restrictions, reasons);
            }
            finally
            {
                SetLogExternalIndicator(false);
            }
        }
    }

    /**
     * Attaches the lists, runs the check and the reasons, then detaches them. Both always run, so
     * reasons are listed even when switching is restricted.
     */
    private boolean ShouldSwitchOff_(ArrayList<WfWiFiSwitchRestrictionItf> restrictions, ArrayList<WfWiFiSwitchReasonItf> reasons)
    {
        mRestrictions = restrictions;
        mReasons = reasons;
        boolean allowed = IsSwitchingOffAllowed();
        boolean hasReason = (SwitchOffReasons() != 0);
        // Detaching keeps later internal evaluations from appending to the caller's lists.
        mReasons = null;
        mRestrictions = null;

        return allowed && hasReason;
    }

    /**
     * Zero when options are not exhausted; otherwise the screen-on time in whole seconds, so
     * 179999 ms gives 179.
     */
    @Override
    public long SecondsInScreenOnAfterWiFiOptionsExhausted()
    {
        if (!mWifiOptionsExhausted)
        {
            return 0;
        }
        long milli = MillisecondsInScreenOnSinceWiFiExhausted();
        long sec = milli / 1000;
        return sec;
    }

    @Override
    public boolean GotLocationInScreenOn()
    {
        return mGotLocationInScreenOn;
    }

    @Override
    public long GraceSecondsSinceExhausted()
    {
        return mGraceSecondsSinceExhausted;
    }

    /**
     * External query for switching on, run under the lock like ShouldSwitchOff.
     */
    @Override
    public boolean ShouldSwitchOn(ArrayList<WfWiFiSwitchRestrictionItf> restrictions, ArrayList<WfWiFiSwitchReasonItf> reasons)
    {
        synchronized (this)
        {
            try
            {
                SetLogExternalIndicator(true);
                return ShouldSwitchOn_(restrictions, reasons);
            }
            finally
            {
                SetLogExternalIndicator(false);
            }
        }
    }

    /**
     * Same pattern as ShouldSwitchOff_, including collecting reasons while restricted.
     */
    private boolean ShouldSwitchOn_(ArrayList<WfWiFiSwitchRestrictionItf> restrictions, ArrayList<WfWiFiSwitchReasonItf> reasons)
    {
        mRestrictions = restrictions;
        mReasons = reasons;
        boolean allowed = IsSwitchingOnAllowed();
        boolean hasReason = (SwitchOnReasons() != 0);
        mReasons = null;
        mRestrictions = null;
        return allowed && hasReason;
    }

    @Override
    public int BatteryPercent()
    {
        return CoreFactory.GetSystemStateMgr().GetBatteryChargePercent();
    }

    /**
     * The higher of the two floors applies only while on external power.
     */
    @Override
    public int MinBatteryPercent()
    {
        final boolean isCharging = (CoreFactory.GetSystemStateMgr().GetPowerSupply() == TPowerSupply.PWS_EXTERNAL_SOURCE);
        return isCharging ? mMinBatteryWhileCharging : mMinBatteryGeneral;
    }

    @Override
    public TDeviceOperationMode DeviceOperationMode()
    {
        return CoreFactory.GetSystemStateMgr().GetDeviceOperationMode();
    }

    /**
     * Reads the system state manager directly, which can differ from the cached
     * mLastKnownWiFiCardState.
     */
    @Override
    public TWiFiCardState WiFiCardState()
    {
        return CoreFactory.GetSystemStateMgr().GetWiFiCardState();
    }

    @Override
    public WfCellItf GetCellData()
    {
        return mCellMgr.GetCellData();
    }

    /**
     * Seeds the cached card state before any card-change event arrives.
     */
    private void InitWifiCardState()
    {
        mLastKnownWiFiCardState = CoreFactory.GetSystemStateMgr().GetWiFiCardState();
    }

    /**
     * With the screen off, mScreenOnStart stays 0.
     */
    private void InitScreenState()
    {
        if (ScreenState() == TScreenState.SST_SCREEN_ON)
        {
            mScreenOnStart = Now();
        }
    }

    /**
     * Text for each restriction, used as the detail when FalseAndLog records it.
     */
    private String RestrictionLog(TWiFiSwitchRestriction restriction)
    {
        switch (restriction)
        {
        case WSRSTR_AIRPLANE_MODE:
            return "Airplane mode";
        case WSRSTR_BATTERY_TOO_LOW:
            return "Battery is too low";
        case WSRSTR_CONNECTED_TO_WIFI:
            return "Device is connected to Wi-Fi";
        case WSRSTR_DISABLED_BY_SERVER:
            return "Operator disabled";
        case WSRSTR_DISABLED_BY_USER:
            return "User disabled";
        case WSRSTR_EXTERNAL_POWER_SUPPLY:
            return "Device is connected to an external power supply";
        case WSRSTR_EXTERNAL_PROFILE_AVAILABLE:
            return "A spot with an external profile is in scan";
        case WSRSTR_MONITOR_MODE:
            return "WeFi is in Monitor mode";
        case WSRSTR_MOBILE_HOTSPOT_ACTICATED:
            return "Mobile Hotspot is activated";
        case WSRSTR_SCREEN_OFF:
            return "Screen is off";
        case WSRSTR_SPOC_AVAILABLE:
            return "SPOC in scan";
        case WSRSTR_WIFI_SWITCHED_OFF_RECENTLY:
            return "Switched off recently";
        case WSRSTR_WIFI_SWITCHED_ON_RECENTLY:
            return "Switched on recently";
        case WSRSTR_UNKNOWN_LOCATION:
            return "Location unavailable. Can't decide based on location, so deciding to avoid action.";
        case WSRSTR_USER_FAVORITE_LOCATION:
            return "Device is in a user's favorite Wi-Fi location";

        case WSRSTR_SCREEN_SWITCHED_ON_RECENTLY:
            return "Screen switched on recently";
        case WSRSTR_NO_LOCATION_IN_SCREEN_ON:
            return "No location received since screen on";
        // Restrictions without a listed case are still described, with the enum value.
        default:
            return ExLog("Unknown restriction: " + restriction);
        }
    }

    /**
     * Reads with a default and writes the result back, so later loads find the value stored; a
     * failed write propagates and aborts startup.
     */
    private static boolean GetOrSetBoolean(WfConfigItf config, final String key, final String paramName, boolean defaultValue)
            throws WfException
    {
        boolean value = config.GetBoolean(key, paramName, defaultValue);
        config.SetBoolean(key, paramName, value); // write back so the value is persisted
        return value;
    }

    private static int GetOrSetInt32(WfConfigItf config, final String key, final String paramName, int defaultValue)
            throws WfException
    {
        int value = config.GetInt32(key, paramName, defaultValue);
        config.SetInt32(key, paramName, value); // write back so the value is persisted
        return value;
    }

    private long GetOrSetInt64(WfConfigItf config, final String key, final String paramName, long defaultValue)
            throws WfException
    {
        long value = config.GetInt64(key, paramName, defaultValue);
        config.SetInt64(key, paramName, value); // write back so the value is persisted
        return value;
    }

    /**
     * Set and cleared around each external query while the lock is held.
     */
    private void SetLogExternalIndicator(boolean isExternal)
    {
        mIsExternalQuery = isExternal;
    }

    /**
     * Prefixes decision logs made during an external query with "EX: ".
     */
    private String ExLog(final String str)
    {
        return mIsExternalQuery ? "EX: " + str : str;
    }

    private String ExLog(final StringBuilder sb)
    {
        return ExLog(sb.toString());
    }

    /**
     * The cell-range condition shared by the customization checks, evaluated against the current
     * cell data.
     */
    private boolean IsAisCellNearWifiHotspot()
    {
        return IsCellIdInRangeForPlmn(mCellMgr.GetCellData());
    }

    /**
     * True when the cell's PLMN equals the configured one and its cell ID lies within the
     * inclusive range; missing cell data gives false.
     */
    private boolean IsCellIdInRangeForPlmn(WfCellItf cellData)
    {
        if (cellData == null)
        {
            return false;
        }
        int gsmPlmn = cellData.GetGsmPlmn();
        int gsmCid = cellData.GetGsmCid();
        boolean isCellIdInRange = ((gsmPlmn == mCustomizationPlmn) && (gsmCid >= mCustomizationCellIdMin) && (gsmCid <= mCustomizationCellIdMax));
        if (isCellIdInRange)
        {
            WfLog.Debug(module, "Found cell in range for PLMN: plmn=" + gsmPlmn + ",cid=" + gsmCid);
        }
        return isCellIdInRange;
    }

    /**
     * Customization name for the status log; unknown values print as unknown.
     */
    private String CustomizationString()
    {
        switch (mCustomization)
        {
        case WCC_AIS:
            return "AIS";
        case WCC_NONE:
            return "none";
        default:
            return "unknown";
        }
    }

    /**
     * Also clears any switch-on delay: -1 means none, and no delay timer is referenced.
     */
    private void SetDefaultCustomization()
    {
        mCustomization = mCustomizationDefault;
        mCustomizationPlmn = mCustomizationPlmnDefault;
        mCustomizationCellIdMin = mCustomizationCellIdMinDefault;
        mCustomizationCellIdMax = mCustomizationCellIdMaxDefault;
        mCustomizationEarliestSwitchOnTime = -1;
        mCustomizationSwitchOnDelayTimer = null;
    }

    /**
     * Starts the delay: switching on is forbidden until 5000 ms from now.
     */
    private void MarkSwitchOffForCustomization()
    {
        mCustomizationEarliestSwitchOnTime = Now() + 1000L * MIN_SECONDS_AUTO_OFF_TO_ON;
    }

    /**
     * While the delay lasts it arms one timer for the remaining time and reports delayed; once the
     * time has passed it clears the delay. Example: switch-off at T, checked at T+2000 ms, arms a
     * 3000 ms timer; later checks return delayed until after T+5000.
     */
    private boolean CustomizationSwitchOnDelayed()
    {
        synchronized (this)
        {
            // -1 means no delay is active.
            if (mCustomizationEarliestSwitchOnTime == -1)
            {
                return false;
            }
            long now = Now();
            // Strictly after the earliest time; at exactly that time the switch-on is still
            // delayed.
            if (now > mCustomizationEarliestSwitchOnTime)
            {
                TerminateCustomizationSwitchOnDelay();
                return false; // no longer delayed
            }

            // An armed timer means the delay is already scheduled, so no second timer starts.
            if (mCustomizationSwitchOnDelayTimer != null)
            {
                return true; // already delaying
            }

            // Still within the delay and no timer started yet.
            long earliestSwitchOnTime = mCustomizationEarliestSwitchOnTime;
            // Remaining delay in milliseconds, always positive here because now is not past the
            // earliest time.
            long milli = earliestSwitchOnTime - now;
            StartCustomizationSwitchOnDelay(milli);
        }
        return true;
    }

    /**
     * Ends the delay. Only the reference is dropped, so an armed timer may still fire and is then
     * ignored in timer_OnTime.
     */
    private void TerminateCustomizationSwitchOnDelay()
    {
        if (mCustomizationEarliestSwitchOnTime != -1)
        {
            WfLog.Debug(module, "Terminating customzation switch-on delay.");
        }
        mCustomizationSwitchOnDelayTimer = null;
        mCustomizationEarliestSwitchOnTime = -1;
    }

    /**
     * A failure to create or start the timer is logged; the delay still ends on the next
     * evaluation after the earliest time.
     */
    private void StartCustomizationSwitchOnDelay(long delayMilli)
    {
        try
        {
            mCustomizationSwitchOnDelayTimer = CreateTimer();
            mCustomizationSwitchOnDelayTimer.Start(delayMilli, this, TIMER_CONTEXT_CUSTOMIZATION_SWITCH_ON_DELAY);
            WfLog.Debug(module, TimeGlobals.TimeIntervalString("Customization: delay switch-on ", delayMilli));
        }
        catch (WfException e)
        {
            WfLog.Warn(module, "Customization: failed to start switch-on delay timer: " + e.toString());
        }
    }

    /**
     * Required distance plus both accuracy margins: 200 + 30 + 10 = 240 m.
     */
    private static int MovementGuarantee(int requested, int from, int to)
    {
        return requested + from + to;
    }

    /**
     * This object implements both data interfaces, so it returns itself.
     */
    @Override
    public WfWiFiSwitchOffDataItf GetSwitchOffData()
    {
        return this;
    }

    @Override
    public WfWiFiSwitchOnDataItf GetSwitchOnData()
    {
        return this;
    }
}
