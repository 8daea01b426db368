/*
 * Keeps a single shared instance that opens the path-keyed configuration store and reads and
 * writes individual values in it. Each value sits at a branch path plus a key name. Every getter
 * falls back to a preference default or a literal when the store has no value. Setters go through
 * private typed overloads that log store errors and return false instead of throwing. The instance
 * also watches a set of runtime and preference paths. It keeps scan intervals and the
 * background-connectivity flag in fields, and turns selected value changes into service actions
 * such as quitting, resending app info, checking identifiers or forcing a new registration.
 */
package com.bratenor.engine.logic;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.net.WfHttpUtils;
import com.bratenor.engine.ServiceCmds;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.sdk.common.TurnWiFiOnPref;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.xcpt.WfException;

import conf.TConfigValueType;
import conf.WfConfigItf;
import conf.WfConfigKeyItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;

/**
 * A class for cross-platform saving and retrieval of configuration parameters.
 */

class CrossConfig implements WfConfigObserverItf {

    /**
     * Names starting with a slash are absolute branch paths, passed to GetItemByAbsolutePath or
     * used as the configPath argument. Names without a slash are value keys inside a branch or
     * extra path segments given to buildWfConfPath.
     */
    private static final String CONFIG_BRANCH_APP_SERVER = "/wefi/general/default_server";
    /**
     * Written by initConnectivityServer next to every new host. Also returned by
     * getConnectivityServerPort when no port is stored.
     */
    private static final int DEFAULT_APP_SERVER_PORT = 80;
    private static final String CONFIG_BRANCH_APP_SERVER_GROUP = "/wefi/general/default_server_group";
    private static final String CONFIG_BRANCH_BEHAVIOR = "/wefi/preferences/behavior";
    /**
     * Key inside CONFIG_BRANCH_BEHAVIOR that caps the behavior file item count. Its getter falls
     * back to 300.
     */
    private static final String CONFIG_BRANCH_BEHAVIOR_MAX_ITEMS = "max_items";
    /**
     * Key inside CONFIG_BRANCH_BEHAVIOR. Its getter falls back to 80.
     */
    private static final String CONFIG_BRANCH_BEHAVIOR_ALMOST_FULL_PERCENT =
            "almost_full_percent";
    /**
     * Branch for the user-level automatic Wi-Fi settings, such as enabled, suspend minutes and the
     * lookup and marking radii. The carrier-level counterpart is
     * RUNTIME_BRANCH_CARRIER_WIFI_CONTROL.
     */
    private static final String CONFIG_BRANCH_WIFI_CONTROL =
            "/wefi/preferences/wifi_control";

    /**
     * Preferences root. Holds user_conn_filter, wifi_control, the data collection level, terms
     * approval and the token value. The observed wifi-control path is built by appending
     * wifi_control and enabled to this branch.
     */
    private static final String CONFIG_BRANCH_PREFERENCES =
            "/wefi/preferences";
    private static final String CONFIG_BRANCH_SHOW_NOTIF_SETTINGS =
            "/wefi/preferences/notif";
    private static final String CONFIG_BRANCH_SPOC_SETTINGS =
            "/wefi/preferences/spoc";
    private static final String CONFIG_BRANCH_FIND_WIFI_GENERAL =
            "/wefi/general/findwifi";
    private static final String CONFIG_BRANCH_FIND_WIFI_PREFERENCES =
            "/wefi/preferences/findwifi";
    /**
     * Sub-branches of the wifi_control branch, split into on, on/trigger, off and not_moving. Some
     * keys, such as suspendMinutesAuto, exist under both on and off with separate values.
     */
    private static final String CONFIG_BRANCH_WIFI_CONTROL_ON =
            "/wefi/preferences/wifi_control/on";
    private static final String CONFIG_BRANCH_WIFI_CONTROL_ON_TRIGGER =
            "/wefi/preferences/wifi_control/on/trigger";
    private static final String CONFIG_BRANCH_WIFI_CONTROL_OFF =
            "/wefi/preferences/wifi_control/off";
    private static final String CONFIG_BRANCH_WIFI_CONTROL_NOT_MOVING_TRIGGER =
            "/wefi/preferences/wifi_control/not_moving";

    /**
     * Carrier runtime branches. The runtime change handler watches the adver_id and collect_encr
     * paths. The url and key branches each store their single value under the key "enabled"
     * through CONFIG_BRANCH_WIFI_CONTROL_ENABLED.
     */
    private static final String CONFIG_BRANCH_CARRIER_ADVERTISING_ID =
            "/wefi/runtime/carrier/adver_id";
    private static final String CONFIG_BRANCH_CARRIER_COLLECT_ENCRYPTED =
            "/wefi/runtime/carrier/collect_encr";
    private static final String CONFIG_BRANCH_CARRIER_COLLECT_ENCRYPTED_URL =
            "/wefi/runtime/carrier/collect_encr_url";
    private static final String CONFIG_BRANCH_CARRIER_COLLECT_ENCRYPTED_KEY =
            "/wefi/runtime/carrier/collect_encr_key";
    /**
     * Runtime root. server_id, groups, bandwidth values and the UXT, dormant and policy sub-paths
     * that addWfConfigObservers watches all hang under it.
     */
    private static final String CONFIG_BRANCH_RUNTIME =
            "/wefi/runtime";
    /**
     * Confidential root, holding the cnc counter, the persistent device id, the advertising id and
     * the collect-encrypted value that the store observer watches.
     */
    private static final String CONFIG_BRANCH_CONFIDENTIAL =
            "/wefi/confidential";
    private static final String CONFIG_BRANCH_DEBUG_INFO =
            "/wefi/runtime/debug_info_params";
    private static final String CONFIG_BRANCH_TRAFFIC_REDUCTION =
            "/wefi/runtime/traffic_reduction";
    private static final String CONFIG_BRANCH_POLICY_WIFI =
            "/wefi/runtime/policy/wifi";

    /**
     * UXT branch. Here enabled_locally and partial_data_collection are stored as int 1/0, while
     * enabled is written by something else and read through getServerUxtEnabled.
     */
    private static final String CONFIG_BRANCH_UXT = "/wefi/runtime/uxt";
    /**
     * Used as a boolean key under CONFIG_BRANCH_PREFERENCES and, in addWfConfigObservers, as a
     * path segment, giving the observed path /wefi/preferences/wifi_control/enabled.
     */
    private static final String CONFIG_KEY_WIFI_CONTROL = "wifi_control";
    private static final String CONFIG_BRANCH_WIFI_CONTROL_1TC = "wifi_control_1tc";
    private static final String CONFIG_BRANCH_WIFI_CONTROL_CELL_PLMN = "cell_plmn";
    private static final String CONFIG_BRANCH_WIFI_CONTROL_CELL_ID_MIN = "cell_id_min";
    private static final String CONFIG_BRANCH_WIFI_CONTROL_CELL_ID_MAX = "cell_id_max";

    private static final String CONFIG_KEY_UXT_ENABLED_LOCALLY = "enabled_locally";
    private static final String CONFIG_KEY_PARTIAL_DATA_COLLECTION = "partial_data_collection";
    private static final String CONFIG_KEY_UXT_CREATION_INTERVAL = "interval";
    private static final String CONFIG_KEY_EXTRA_VIRTUAL_SESSIONS = "createExtraVirtualSessions";

    /**
     * Server-talk branch. The reset methods pass the same key names as string literals, so
     * renaming a constant here also needs the matching literal changed.
     */
    private static final String CONFIG_BRANCH_SERVER_TALK ="/wefi/runtime/server_talk";
    private static final String CONFIG_KEY_SERVER_TALK_ALWAYS_TALK ="talk_always";
    private static final String CONFIG_KEY_SERVER_TALK_ON_LOCATION_CHANGE ="talk_on_location_change";
    private static final String CONFIG_KEY_SERVER_TALK_ON_FIRST_LOCATION ="talk_on_first_location";
    private static final String CONFIG_KEY_SERVER_TALK_PERMITED_CELLS ="server_talk_permitted_cells";
    private static final String CONFIG_KEY_SERVER_TALK_FORCE_TALK_MIN_TIME_SECS ="server_talk_force_talk_min_time_secs";

    private static final String CONFIG_KEY_COLLECT_TELEPHONY_INFO ="collect_telephony_info";

    /**
     * Dormant branch read by getWfIsDormant and getWfDormantEndTime. The same paths are rebuilt
     * from CONFIG_BRANCH_RUNTIME plus "dormant" for observation.
     */
    private static final String CONFIG_BRANCH_DORMANT="/wefi/runtime/dormant";

    /**
     * Key for the behavior session length. Read with a literal default of 60.
     */
    private static final String CONFIG_BRANCH_BEHAVIOR_MAX_SESSION_MINUTES="max_sess_minutes";

    /**
     * Runtime branches for carrier-controlled settings. 102 is the same path that
     * getCarrierCustomization passes as a literal.
     */
    private static final String RUNTIME_BRANCH_BEHAVIOR_NOTIF ="/wefi/runtime/behavior_notif";
    private static final String RUNTIME_BRANCH_CARRIER_WIFI_CONTROL ="/wefi/runtime/carrier/wifi_control";
    private static final String RUNTIME_BRANCH_CARRIER_AP_SELECTION ="/wefi/runtime/carrier/ap_selection";

    /**
     * Generic key name. It is reused through CONFIG_BRANCH_WIFI_CONTROL_ENABLED for Wi-Fi control,
     * the carrier flags, SPOC and the collect-encrypted URL and key.
     */
    private static final String CONFIG_KEY_ENABLED = "enabled";
    private static final String CONFIG_KEY_URL = "url_v3";
    private static final String CONFIG_KEY_TYPE = "type";
    private static final String CONFIG_BRANCH_WIFI_CONTROL_ENABLED =
            CONFIG_KEY_ENABLED;
    private static final String CONFIG_KEY_WIFI_CONTROL_CUSTOMIZATION =
            "customization";
    /**
     * Keys under the notification branch. Each holds an int flag whose default comes from the
     * preference defaults.
     */
    private static final String CONFIG_KEY_SHOW_OPEN_WIFI_NOTIF = "open";
    private static final String CONFIG_KEY_SHOW_OPN_WIFI_NOTIF = "opn";
    private static final String CONFIG_KEY_SHOW_CAPTIVE_WIFI_NOTIF = "captive";
    private static final String CONFIG_KEY_SHOW_CONNECTED_WIFI_NOTIF =
            "connected_wifi";
    private static final String CONFIG_KEY_SHOW_UGM_NOTIF = "ugm";
    private static final String CONFIG_KEY_IGNORE_PLATFORM_LIMITATIOS="ignore_platform_limitations";

    /**
     * Key that receives the connectivity host URL in both initConnectivityServer and
     * getConnectivityServerUrl. resetConnectivityServer removes it.
     */
    private static final String CONFIG_KEY_HOST = "host_v6";
    private static final String CONFIG_KEY_PORT = "port";
    private static final String CONFIG_KEY_GROUP = "server_group";

    private static final String CONFIG_KEY_CLEAR_NOTIFICATION_INTERVAL =
            "clear_minutes";
    private static final String CONFIG_KEY_WIFI_CONTROL_FAVORITE_LOCATION =
            "favoriteLocation";

    /**
     * Key for the dormant end time. It is read with a -1 default and is also a watched path whose
     * changes can end the service.
     */
    private static final String CONFIG_KEY_UNTIL = "until";

    //behavior
    private static final String CONFIG_KEY_BEHAVIOR_MAX_SESSION_MINUTES =
            "max_sess_minutes";

    /**
     * Keys under the runtime and traffic-reduction branches for bandwidth testing and the reported
     * AP count.
     */
    private static final String CONFIG_KEY_REPORTED_APS = "reportedAps";
    private static final String CONFIG_KEY_BANDWIDTH_URL_STATIC = "bandwidth_url_static";
    private static final String CONFIG_KEY_BANDWIDTH_RSSI = "bandwidth_rssi";

    //WIFI CONTROL
    private static final String CONFIG_KEY_WIFI_CONTROL_PLUGGED_IN = "pluggedIn";
    /**
     * Wi-Fi control keys. Their values are ints in minutes, percent, seconds or meters, as their
     * names state. Each is read with a preference default or a literal.
     */
    private static final String CONFIG_KEY_WIFI_CONTROL_SUSSPEND_MINUTES =
            "suspendMinutes";
    private static final String CONFIG_KEY_WIFI_CONTROL_SUSSPEND_MINUTES_AUTO =
            "suspendMinutesAuto";
    private static final String CONFIG_KEY_WIFI_CONTROL_MIN_BATTERY_WHILE_CHARGING =
            "min_battery_while_charging";
    private static final String CONFIG_KEY_WIFI_CONTROL_MAX_MINUTES_WIFI_OFF =
            "max_minutes_wifi_off";
    private static final String CONFIG_KEY_WIFI_CONTROL_METERS_FROM_AUTO_OFF =
            "meters_from_auto_off";
    private static final String CONFIG_KEY_WIFI_CONTROL_MIN_BATTERY_WHILE_NOT_CHARGING =
            "min_battery_while_not_charging";
    private static final String CONFIG_KEY_WIFI_CONTROL_OFF_SECONDS_AFTER_EXHAUSTED =
            "seconds_after_exhausted";
    private static final String CONFIG_KEY_WIFI_CONTROL_NOT_MOVING_SECONDS= "seconds";
    private static final String CONFIG_KEY_WIFI_CONTROL_NOT_MOVING_METERS= "meters";
    private static final String CONFIG_KEY_WIFI_CONTROL_WORSE_LOOKUP_ACCURACY_METERS = "worse_lookup_accuracy_meters";
    private static final String CONFIG_KEY_WIFI_CONTROL_WORSE_MARK_ACCURACY_METERS = "worse_mark_accuracy_meters";
    private static final String CONFIG_KEY_WIFI_CONTROL_MARKING_RADIUS_METERS = "marking_radius_meters";
    private static final String CONFIG_KEY_WIFI_CONTROL_LOOKUP_RADIUS_MODE = "lookup_radius_mode";
    private static final String CONFIG_KEY_WIFI_CONTROL_LOOKUP_RADIUS_METERS = "lookup_radius_meters";
    private static final String CONFIG_KEY_WIFI_CONTROL_SUPPORT_PREDEFINED = "support_predefined";

    /**
     * Keys inside RUNTIME_BRANCH_CARRIER_AP_SELECTION. The customization key has the same text as
     * the wifi-control one but lives in a different branch.
     */
    private static final String CONFIG_KEY_AP_SELECTION_CUSTOMIZATION = "customization";
    private static final String CONFIG_KEY_AP_SELECTION_PROHIBITED_SSIDS = "prohibited_ssids";

    // keep alive
    private static final String CONFIG_KEY_ENB_FOREVER = "enable_forever";
    private static final String CONFIG_KEY_ENB_IF_SCREEN_OFF = "enable_if_screen_off";
    private static final String CONFIG_KEY_ENB_IF_BAT_NOT_OPT = "enable_if_battery_optimized";

    /**
     * Keys under CONFIG_BRANCH_DEBUG_INFO. Their defaults come from mWfConfDefaults rather than
     * from the preference defaults.
     */
    private static final String CONFIG_KEY_DEBUG_INFO_ENABLED = "enabled";
    private static final String CONFIG_KEY_DEBUG_INFO_INTERVAL = "sched_interval";
    private static final String CONFIG_KEY_DEBUG_INFO_SAVE_EXT_STORAGE = "save_to_ext_dir";
    private static final String CONFIG_KEY_NOTIF_BEHAVIOR_REQUEST_SENT = "notif_behavior_request_sent";

    private static final String CONFIG_KEY_SERVICE_DETECTION_EXTRA_LOGS = "service_detection_extra_logging";
    private static final String CONFIG_KEY_USER_APPROVAL_FOR_ACCEPT_TERMS = "user_approval_for_accept_terms";
    private static final String CONFIG_KEY_DATA_COLLECTION_LEVEL = "data_collection_level";

    /**
     * Keys under CONFIG_BRANCH_CONFIDENTIAL. The cnc value is stored as Int64 even though its
     * setter takes an int.
     */
    private static final String CONFIG_KEY_CONFIDENTIAL_CNC = "cnc";
    private static final String CONFIG_KEY_CONFIDENTIAL_PERSISTENT_DEVICE_ID = "persistent_device_id";
    private static final String CONFIG_KEY_CONFIDENTIAL_ADVERTISING_ID = "advertising_id";
    private static final String CONFIG_KEY_CONFIDENTIAL_COLLECT_ENCRYPTED = "collect_encrypted";
    private static final String CONFIG_KEY_BEHAVIOR_ENABLED_LOCALLY = "enabled_locally";
    private static final String CONFIG_KEY_FCM_TOKEN = "fcm_token";

    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);

    /**
     * Set once, inside the synchronized block of unique(), and never cleared.
     */
    private static CrossConfig s_unique;
    /**
     * Store handle taken from CoreFactory.GetConfig(). Only the int and String setWfConfig
     * overloads check it for null. Every getter and the other setters call it directly.
     */
    private WfConfigItf m_coreConf;
    /**
     * Built before the store is created and passed into it. Later read directly for debug-info,
     * advertising-id, scan-interval and background-connectivity fallbacks.
     */
    private WfConfDefaults mWfConfDefaults;

    /**
     * Cached flag. Seeded from the store in addWfConfigObservers and then updated only by int32
     * change notifications for runtime/policy/background_connectivity.
     */
    private boolean m_backgroundConnEnbld;

    /**
     * Cached scan intervals in milliseconds, converted from stored seconds. A stored -1 stays -1
     * after conversion, so callers see the same sentinel.
     */
    private long m_scanIntervalWifiScrnOnMillis;
    private long m_scanIntervalCellScrnOnMillis;
    private long m_scanIntervalWifiScrnOffMillis;
    private long m_scanIntervalCellScrnOffMillis;

    /**
     * Private, so unique() is the only way to build the instance. All store setup runs here, on
     * the first unique() call.
     */
    private CrossConfig() {
        createWfConfig();
    }

    /**
     * Double-checked creation. The unlocked check lets later calls skip the lock. The second check
     * inside the lock ensures that two threads racing on the first call build only one instance.
     */
    public static CrossConfig unique() {
        if(s_unique != null) {
            return s_unique;
        }

        synchronized (CrossConfig.class) {
            if(s_unique == null) {
                s_unique = new CrossConfig();
                LOG.i("CrossConfig instance created");
            }
        }

        return s_unique;
    }

    /**
     * Order matters here. The defaults object must exist before CreateWfConfig receives it.
     * GetConfig only returns the store after creation. Observers need m_coreConf to be set.
     */
    private void createWfConfig()
    {
        try {
            // The storage location decides where the store keeps its data. It is asked for once,
            // so later changes to that location do not move this store.
            String storagePath = SingleServiceContext.getInstance().getCurrentCrossPlatformStorageLocation();

            mWfConfDefaults = new WfConfDefaults();

            // Creates the shared store. The returned handle is taken afterwards from GetConfig
            // rather than from this call.
            CoreFactory.CreateWfConfig(storagePath, null, mWfConfDefaults);

            m_coreConf = CoreFactory.GetConfig();

            // Also seeds the cached scan intervals and background flag, so those getters return
            // stored values only after this line has run.
            addWfConfigObservers();
        }    catch (Throwable th) {
            // Any failure is reported and swallowed. Construction then still completes, but
            // m_coreConf or the cached fields may stay at their initial values.
            ErrorReportsMngr.errorReport(th);
        }
    }

    /**
     * Opens the default-server branch directly, writes the host, and sets the port to 80 on every
     * call, which replaces any stored port. Throws WfException when the branch cannot be found.
     * Store errors from Open or the setters propagate to the caller.
     */
    public void initConnectivityServer(String url) throws WfException
    {
        LOG.i("initConnectivityServer: host=", url);

        // Starts as null so the finally block can tell whether there is a key to close.
        WfConfigKeyItf key = null;

        try {
            key = m_coreConf.GetItemByAbsolutePath(CONFIG_BRANCH_APP_SERVER);
            if (key == null)
                throw new WfException("Could not get default server key ");

            // The key is opened before writing. The finally block closes it even if Open or a
            // setter throws.
            key.Open();
            key.SetString(CONFIG_KEY_HOST, url);
            // The port is always reset to the default. For example, after a stored port 8080 this
            // call leaves 80.
            key.SetInt32(CONFIG_KEY_PORT, DEFAULT_APP_SERVER_PORT);
        }
        finally {
            // Closes only a key that was obtained. When the branch lookup returned null the
            // WfException goes up with nothing to close.
            if (key != null)
                key.Close();
        }
    }

    /**
     * Same open, write and close pattern as initConnectivityServer, but for the server group, and
     * with no port write.
     */
    public void initConnectivityServerGroup(String url) throws WfException
    {
        LOG.i("initConnectivityServer: group=", url);

        WfConfigKeyItf key = null;

        try {
            key = m_coreConf.GetItemByAbsolutePath(CONFIG_BRANCH_APP_SERVER_GROUP);
            if (key == null)
                throw new WfException("Could not get default server key ");

            key.Open();
            key.SetString(CONFIG_KEY_GROUP, url);
        }
        finally {
            if (key != null)
                key.Close();
        }
    }

    /**
     * Returns false when the store is missing or the write fails. The URL is stored as given, and
     * only the fallback path in the getter adds a suffix.
     */
    public boolean setFindWiFiWebServerUrl(String urlV3) {
        return setWfConfig(CONFIG_BRANCH_FIND_WIFI_GENERAL, CONFIG_KEY_URL, urlV3);
    }

    /**
     * Removes only the host. The port stays stored, and getConnectivityServerUrl then falls back
     * to the preference default host.
     */
    public void resetConnectivityServer()
    {
        unique().removeWfConfig(CONFIG_BRANCH_APP_SERVER, CONFIG_KEY_HOST);
    }

    public void resetConnectivityServerGroup()
    {
        unique().removeWfConfig(CONFIG_BRANCH_APP_SERVER_GROUP, CONFIG_KEY_GROUP);
    }

    /**
     * After removal getFindWiFiWebServerUrl sees null again and rebuilds the URL from the
     * preference default.
     */
    public void resetFindWiFiWebServer() {
        unique().removeWfConfig(CONFIG_BRANCH_FIND_WIFI_GENERAL, CONFIG_KEY_URL);
    }

    public void resetFindWiFiSearchType() {
        unique().removeWfConfig(CONFIG_BRANCH_FIND_WIFI_PREFERENCES, CONFIG_KEY_TYPE);
    }

    /**
     * Removes the same "wefiStart" key that setTurnWiFiOnStartup writes, so getTurnWiFiOnStartup
     * returns to the default-derived value.
     */
    public void resetTurnWiFiOnStartup() {
        unique().removeWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON_TRIGGER, "wefiStart");
    }

    /**
     * Removes user_conn_filter, after which getApproveOpenNetworksEnabled decides from the
     * preference default.
     */
    public void resetApproveAnyOpenNetwork() {
        FlowLogger.i("reset ApproveAnyOpenNetwork");

        unique().removeWfConfig(CONFIG_BRANCH_PREFERENCES,
                "user_conn_filter");
    }

    /**
     * These three resets use literal keys equal to the CONFIG_KEY_SERVER_TALK_* constants. The
     * getters then fall back to the preference defaults.
     */
    public void resetWfServerTalkAlwaysTalk()
    {
        unique().removeWfConfig(CONFIG_BRANCH_SERVER_TALK, "talk_always");
    }

    public void resetWfServerTalkOnLocationChange()
    {
        unique().removeWfConfig(CONFIG_BRANCH_SERVER_TALK, "talk_on_location_change");
    }

    public void resetWfServerTalkOnFirstLocation()
    {
        unique().removeWfConfig(CONFIG_BRANCH_SERVER_TALK, "talk_on_first_location");
    }

    /**
     * Returns the stored host, or the preference default when none is stored or after
     * resetConnectivityServer.
     */
    public String getConnectivityServerUrl() {
        return getWfConfig(CONFIG_BRANCH_APP_SERVER, CONFIG_KEY_HOST,
                WeFiPrefsDefaults.getInstance().engine_getAppServerURL());
    }

    public String getServerGroup() {
        return getWfConfig(CONFIG_BRANCH_APP_SERVER_GROUP, CONFIG_KEY_GROUP,
                WeFiPrefsDefaults.getInstance().engine_getAppServerGroup());
    }

    public int getConnectivityServerPort() {
        return getWfConfig(CONFIG_BRANCH_APP_SERVER, CONFIG_KEY_PORT, DEFAULT_APP_SERVER_PORT);
    }

    /**
     * null is passed as the default so that "nothing stored" can be told apart. A stored value,
     * even an empty string, is returned unchanged.
     */
    public String getFindWiFiWebServerUrl() {
        String url = getWfConfig(CONFIG_BRANCH_FIND_WIFI_GENERAL, CONFIG_KEY_URL, null);

        if (url == null) {
            url = WeFiPrefsDefaults.getInstance().engine_getFindWiFiServerUrl();
            // Only the fallback URL is passed through BuildUrlBySecurity with "ctlClient/". A URL
            // stored by setFindWiFiWebServerUrl is returned exactly as written.
            url = WfHttpUtils.BuildUrlBySecurity(url, "ctlClient/");
        }

        return url;
    }

    /**
     * The getWfConfig and setWfConfig overloads are chosen by the static type of the last
     * argument. For example, 0L selects GetInt64 while 0 selects GetInt32, so each key's getter
     * and setter use the same literal type.
     */
    private boolean getWfConfig(String configPath, String key, boolean defaultValue) {
        return m_coreConf.GetBoolean(configPath, key, defaultValue);
    }

    /**
     * Boolean writes catch only WfException, log, and return false. Success returns true. There is
     * no null check on m_coreConf in this overload.
     */
    private boolean setWfConfig(String configPath, String key, boolean value) {

        try {
            m_coreConf.SetBoolean(configPath, key, value);

            return true;

        } catch (WfException e) {
            LOG.w("caught error trying to save wfConfig ", configPath,
                    " with key ", key, " with value ", value);
        }

        return false;
    }

    /**
     * Int32 read. Used by most numeric settings, and by the 1/0 flags that encode booleans as
     * ints.
     */
    private int getWfConfig(String configPath, String key, int defaultValue) {
        return m_coreConf.GetInt32(configPath, key, defaultValue);
    }

    /**
     * Int64 write used for time stamps, intervals and cnc. Like the boolean overload, it catches
     * only WfException.
     */
    private boolean setWfConfig(String configPath, String key, long value) {

        try {
            m_coreConf.SetInt64(configPath, key, value);

            return true;

        } catch (WfException e) {
            LOG.w("caught error trying to save wfConfig ", configPath,
                    " with key ", key, " with value ", value);
        }

        return false;
    }

    private long getWfConfig(String configPath, String key, long defaultValue) {
        return m_coreConf.GetInt64(configPath, key, defaultValue);
    }

    /**
     * The only overload that catches every Throwable. It returns false both when the store is
     * missing and when writing fails.
     */
    private boolean setWfConfig(String configPath, String key, int value) {
        try {
            if(m_coreConf != null) {
                m_coreConf.SetInt32(configPath, key, value);

                return true;
            }
            LOG.w("coreConf is not inited");
        } catch (Throwable th) {
            LOG.w("caught error trying to save wfConfig ", configPath,
                    " with key ", key, " with value ", value);
        }

        return false;
    }

    /**
     * String read. Callers pass null or "" as the default when they need to detect an absent
     * value.
     */
    private String getWfConfig(String configPath, String key, String defaultValue) {
        return m_coreConf.GetString(configPath, key, defaultValue);
    }

    /**
     * Checks for a missing store and returns false. Only WfException is caught; other runtime
     * errors propagate.
     */
    private boolean setWfConfig(String configPath, String key, String value) {
        try {
            if(m_coreConf != null) {
                m_coreConf.SetString(configPath, key, value);

                return true;
            }
            LOG.w("coreConf is not inited");
        } catch (WfException e) {
            LOG.w("caught error trying to save wfConfig ", configPath,
                    " with key ", key, " with value ", value);
        }

        return false;
    }

    /**
     * A missing branch is silently ignored. Store errors are logged rather than thrown. The opened
     * key is closed in all cases, so callers need not check the result.
     */
    public void removeWfConfig(String configPath, String key) {
        WfConfigKeyItf itf = null;
        try {
            itf = m_coreConf.GetItemByAbsolutePath(configPath);
            if (itf != null) {
                itf.Open();
                itf.RemoveValue(key);
            }
        } catch (WfException e) {
            LOG.w("Could not erase ", configPath, "/", key, ".error ", e);
        } finally {
            if (itf != null) {
                itf.Close();
            }
        }
    }

    /**
     * Default true: automatic Wi-Fi-on counts as enabled until false is stored.
     */
    public boolean getAutomaticWiFiOnEnabled() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_BRANCH_WIFI_CONTROL_ENABLED, true);
    }

    /**
     * 0L selects the Int64 read, so this value must be written as Int64. It returns 0 when no time
     * stamp is stored.
     */
    public long getAutomaticWiFiOnSuspendTime() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL, "enabled_change_time_stamp", 0L);
    }

    /**
     * Same key name as the user setting, but in the carrier runtime branch. The two values are
     * read separately.
     */
    public boolean getCarrierAutomaticWiFiOnEnabled() {
        return getWfConfig(RUNTIME_BRANCH_CARRIER_WIFI_CONTROL, CONFIG_BRANCH_WIFI_CONTROL_ENABLED, true);
    }

    public boolean setAutomaticWiFiOnEnabled(boolean enabled) {
        return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_BRANCH_WIFI_CONTROL_ENABLED, enabled);
    }

    /**
     * The literal path equals RUNTIME_BRANCH_CARRIER_WIFI_CONTROL, so these methods use the same
     * branch as the plmn and cell-id accessors below.
     */
    public int getCarrierCustomization() {
        return getWfConfig("/wefi/runtime/carrier/wifi_control",
                CONFIG_KEY_WIFI_CONTROL_CUSTOMIZATION,
                WeFiPrefsDefaults.getInstance().engine_getWifiControllerCustomization());
    }

    public boolean setCarrierCustomization(int value) {
        return setWfConfig("/wefi/runtime/carrier/wifi_control", CONFIG_KEY_WIFI_CONTROL_CUSTOMIZATION, value);
    }

    public int getCarrierCustomizationPlmn() {
        return getWfConfig(RUNTIME_BRANCH_CARRIER_WIFI_CONTROL, CONFIG_BRANCH_WIFI_CONTROL_CELL_PLMN,
                WeFiPrefsDefaults.getInstance().engine_getWifiControllerCustomizationPlmn());
    }

    public boolean setCarrierCustomizationPlmn(int plmn) {
        return setWfConfig(RUNTIME_BRANCH_CARRIER_WIFI_CONTROL, CONFIG_BRANCH_WIFI_CONTROL_CELL_PLMN, plmn);
    }

    public int getCarrierCustomizationCellIdMin() {
        return getWfConfig(RUNTIME_BRANCH_CARRIER_WIFI_CONTROL, CONFIG_BRANCH_WIFI_CONTROL_CELL_ID_MIN,
                WeFiPrefsDefaults.getInstance().engine_getWifiControllerCustomizationCellIdMin());
    }

    public boolean setCarrierCustomizationCellIdMin(int cellIdMin) {
        return setWfConfig(RUNTIME_BRANCH_CARRIER_WIFI_CONTROL, CONFIG_BRANCH_WIFI_CONTROL_CELL_ID_MIN, cellIdMin);
    }

    public int getCarrierCustomizationCellIdMax() {
        return getWfConfig(RUNTIME_BRANCH_CARRIER_WIFI_CONTROL, CONFIG_BRANCH_WIFI_CONTROL_CELL_ID_MAX,
                WeFiPrefsDefaults.getInstance().engine_getWifiControllerCustomizationCellIdMax());
    }

    public boolean setCarrierCustomizationCellIdMax(int cellIdMax) {
        return setWfConfig(RUNTIME_BRANCH_CARRIER_WIFI_CONTROL, CONFIG_BRANCH_WIFI_CONTROL_CELL_ID_MAX, cellIdMax);
    }

    /**
     * Notification settings are stored as ints, and each falls back to its own preference default
     * when unset.
     */
    public int getShowOpenNetworkNotif() {
        return getWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_SHOW_OPEN_WIFI_NOTIF,
                WeFiPrefsDefaults.getInstance().engine_getShowOpenNetworksAvlNotification());
    }

    public boolean setShowOpenNetworkNotif(int showOpenNetworkNotif) {
        return setWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_SHOW_OPEN_WIFI_NOTIF, showOpenNetworkNotif);
    }

    public int getWfServiceDetactionExtraLogs() {
        return getWfConfig(CONFIG_BRANCH_PREFERENCES, CONFIG_KEY_SERVICE_DETECTION_EXTRA_LOGS,
                WeFiPrefsDefaults.getInstance().engine_getWfServiceDetactionExtraLogs());
    }

    public boolean setWfServiceDetactionExtraLogs(int wfServiceDetactionExtraLogs) {
        return setWfConfig(CONFIG_BRANCH_PREFERENCES, CONFIG_KEY_SERVICE_DETECTION_EXTRA_LOGS,
                wfServiceDetactionExtraLogs);
    }

    public int getShowOpnNetworkNotif() {
        return getWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_SHOW_OPN_WIFI_NOTIF,
                WeFiPrefsDefaults.getInstance().engine_getShowOpnNetworksAvlNotification());
    }

    public boolean setShowOpnNetworkNotif(int showOpnNetworkNotif) {
        return setWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_SHOW_OPN_WIFI_NOTIF, showOpnNetworkNotif);
    }

    public int getShowCaptiveNetworkNotif() {
        return getWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_SHOW_CAPTIVE_WIFI_NOTIF,
                WeFiPrefsDefaults.getInstance().engine_getShowCaptiveNetworksAvlNotification());
    }

    public boolean setShowCaptiveNetworkNotif(int showCaptiveNetworkNotif) {
        return setWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_SHOW_CAPTIVE_WIFI_NOTIF,
                showCaptiveNetworkNotif);
    }

    public int getShowConnectedWiFiNotif() {
        return getWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_SHOW_CONNECTED_WIFI_NOTIF,
                WeFiPrefsDefaults.getInstance().engine_getShowConnectedWiFiNotification());
    }

    public boolean setShowConnectedWiFiNotif(int showConnectedWiFiNotif) {
        return setWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_SHOW_CONNECTED_WIFI_NOTIF,
                showConnectedWiFiNotif);
    }

    public int getShowUgmNotif() {
        return getWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_SHOW_UGM_NOTIF,
                WeFiPrefsDefaults.getInstance().engine_getShowUgmNotification());
    }

    public boolean setShowUgmNotif(int showCellularWiFiNotif) {
        return setWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_SHOW_UGM_NOTIF, showCellularWiFiNotif);
    }

    public String getWfFindWiFiSearchType() {
        return getWfConfig(CONFIG_BRANCH_FIND_WIFI_PREFERENCES, CONFIG_KEY_TYPE,
                WeFiPrefsDefaults.getInstance().engine_getWfFindWiFiSearchType());
    }

    public boolean setWfFindWiFiSearchType(String wfFindWiFiSearchType) {
        return setWfConfig(CONFIG_BRANCH_FIND_WIFI_PREFERENCES, CONFIG_KEY_TYPE, wfFindWiFiSearchType);
    }

    /**
     * Literal default 1, so UXT counts as locally enabled until a 0 is stored.
     */
    public int getWfUxtEnabledLocally() {
        return getWfConfig(CONFIG_BRANCH_UXT, CONFIG_KEY_UXT_ENABLED_LOCALLY, 1);
    }

    public int getWfBehaviorEnabledLocally() {
        return getWfConfig(CONFIG_BRANCH_BEHAVIOR, CONFIG_KEY_BEHAVIOR_ENABLED_LOCALLY, 1);
    }

    public boolean setWfBehaviorEnabledLocally(int wfBehaviorEnabledLocally) {
        return setWfConfig(CONFIG_BRANCH_BEHAVIOR, CONFIG_KEY_BEHAVIOR_ENABLED_LOCALLY, wfBehaviorEnabledLocally);
    }

    /**
     * The boolean is stored as int 1 or 0 to match the Int32 getter.
     */
    public boolean setWfUxtEnabledLocally(boolean enable) {
        return setWfConfig(CONFIG_BRANCH_UXT, CONFIG_KEY_UXT_ENABLED_LOCALLY, enable ? 1 : 0);
    }

    /**
     * The boolean preference default is turned into 1/0 so that stored and default values share
     * the int encoding.
     */
    public int getWfPartialDataCollection() {
        return getWfConfig(CONFIG_BRANCH_UXT, CONFIG_KEY_PARTIAL_DATA_COLLECTION, WeFiPrefsDefaults.getInstance().engine_getPartialDataCollection() ? 1 : 0);
    }

    /**
     * The setter result is discarded, so a failed write only shows in the log.
     */
    public void setWfPartialDataCollection(boolean wfPartialDataCollection) {
        setWfConfig(CONFIG_BRANCH_UXT, CONFIG_KEY_PARTIAL_DATA_COLLECTION, wfPartialDataCollection? 1: 0);
    }

    public int getWfUtxCreationInterval(){
        return getWfConfig(CONFIG_BRANCH_UXT, CONFIG_KEY_UXT_CREATION_INTERVAL, WeFiPrefsDefaults.getInstance().engine_getUxtCreationInterval());
    }

    public boolean setWfUtxCreationInterval(int interval) {
        return setWfConfig(CONFIG_BRANCH_UXT, CONFIG_KEY_UXT_CREATION_INTERVAL, interval);
    }

    public int getWfClearNotificationInterval() {
        return getWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_CLEAR_NOTIFICATION_INTERVAL,
                WeFiPrefsDefaults.getInstance().engine_getClearNotificationInterval());
    }

    public boolean setWfClearNotificationInterval(int wfClearNotificationInterval) {
        return setWfConfig(CONFIG_BRANCH_SHOW_NOTIF_SETTINGS, CONFIG_KEY_CLEAR_NOTIFICATION_INTERVAL, wfClearNotificationInterval);
    }

    public boolean getSPOCSettingEnabled() {
        return getWfConfig(CONFIG_BRANCH_SPOC_SETTINGS, CONFIG_KEY_ENABLED,
                WeFiPrefsDefaults.getInstance().engine_getShowSuggestedSpots());
    }

    public void setSPOCSettingEnabled(boolean enabled) {
        setWfConfig(CONFIG_BRANCH_SPOC_SETTINGS, CONFIG_KEY_ENABLED, enabled);
    }

    public boolean setSwitchWiFiFavoriteLocation(boolean enable) {
        return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON_TRIGGER, CONFIG_KEY_WIFI_CONTROL_FAVORITE_LOCATION, enable);
    }

    public boolean getSwitchWiFiFavoriteLocation() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON_TRIGGER, CONFIG_KEY_WIFI_CONTROL_FAVORITE_LOCATION, true);
    }

    /**
     * Returns 0 when no dormant flag is stored.
     */
    public int getWfIsDormant(){
        return getWfConfig(CONFIG_BRANCH_DORMANT, "is_dormant", 0);
    }

    /**
     * -1L selects the Int64 read. The method returns -1 when no end time is stored.
     */
    public long getWfDormantEndTime(){
        return getWfConfig(CONFIG_BRANCH_DORMANT, CONFIG_KEY_UNTIL, -1L);
    }

    public boolean setSwitchWiFiPluggedIn(boolean enable) {
        return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON_TRIGGER, CONFIG_KEY_WIFI_CONTROL_PLUGGED_IN, enable);
    }

    public boolean getSwitchWiFiPluggedIn() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON_TRIGGER, CONFIG_KEY_WIFI_CONTROL_PLUGGED_IN, true);
    }

    public boolean setSwitchWiFiSuspendMinutes(int wifiSuspendMinutes) {
        return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_KEY_WIFI_CONTROL_SUSSPEND_MINUTES, wifiSuspendMinutes);
    }

    public int getSwitchWiFiSuspendMinutes() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_KEY_WIFI_CONTROL_SUSSPEND_MINUTES,
                WeFiPrefsDefaults.getInstance().engine_getSwitchWifiSuspendMinutes());
    }

    public boolean setSwitchWiFiOnSuspendMinutesAuto(int minutes) {
        return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON, CONFIG_KEY_WIFI_CONTROL_SUSSPEND_MINUTES_AUTO, minutes);
    }

    public int getSwitchWiFiOnSuspendMinutesAuto() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON, CONFIG_KEY_WIFI_CONTROL_SUSSPEND_MINUTES_AUTO,
                WeFiPrefsDefaults.getInstance().engine_getSwitchWifiOnSuspendMinutesAuto());
    }

    public boolean setSwitchWiFiOffSuspendMinutesAuto(int minutes) {
        return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_OFF, CONFIG_KEY_WIFI_CONTROL_SUSSPEND_MINUTES_AUTO, minutes);
    }

    public int getSwitchWiFiOffSuspendMinutesAuto() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_OFF, CONFIG_KEY_WIFI_CONTROL_SUSSPEND_MINUTES_AUTO,
                WeFiPrefsDefaults.getInstance().engine_getSwitchWifiOffSuspendMinutesAuto());
    }

    public boolean setSwitchWiFiMinBatteryWhileCharging(int batteryPercent) {
        return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON, CONFIG_KEY_WIFI_CONTROL_MIN_BATTERY_WHILE_CHARGING, batteryPercent);
    }

    public int getSwitchWiFiMinBatteryWhileCharging() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON, CONFIG_KEY_WIFI_CONTROL_MIN_BATTERY_WHILE_CHARGING,
                WeFiPrefsDefaults.getInstance().engine_getSwitchWifiMinBatteryWhileCharging());
    }

    public boolean setSwitchWiFiMaxMinutesWiFiOff(int maxMinutesWiFiOff) {
        return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON, CONFIG_KEY_WIFI_CONTROL_MAX_MINUTES_WIFI_OFF, maxMinutesWiFiOff);
    }

    /**
     * Uses a literal default of 60 rather than a preference default.
     */
    public int getSwitchWiFiMaxMinutesWiFiOff() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON,
                CONFIG_KEY_WIFI_CONTROL_MAX_MINUTES_WIFI_OFF,
                60);
    }

    public boolean setSwitchWiFiMinBatteryWhileNotCharging(int batteryPercent) {
        return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON,
                CONFIG_KEY_WIFI_CONTROL_MIN_BATTERY_WHILE_NOT_CHARGING,
                batteryPercent);
    }

    public int getSwitchWiFiMinBatteryWhileNotCharging() {
        return getWfConfig(
                CONFIG_BRANCH_WIFI_CONTROL_ON,
                CONFIG_KEY_WIFI_CONTROL_MIN_BATTERY_WHILE_NOT_CHARGING,
                WeFiPrefsDefaults.getInstance().engine_getSwitchWifiMinBatteryWhileNotCharging());
    }

    public boolean setMetersFromAutoWifiOff(int minMetersFromAutoOff) {
        return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON, CONFIG_KEY_WIFI_CONTROL_METERS_FROM_AUTO_OFF, minMetersFromAutoOff);
    }

    public int getMetersFromAutoWifiOff() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON, CONFIG_KEY_WIFI_CONTROL_METERS_FROM_AUTO_OFF,
                WeFiPrefsDefaults.getInstance().engine_getSwitchWifiMetersFromAutoOff());
    }

    public boolean setWifiOffSecondsAfterExhausted(int seoncds) {
        return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_OFF, CONFIG_KEY_WIFI_CONTROL_OFF_SECONDS_AFTER_EXHAUSTED, seoncds);
    }

    public boolean setBehaviorFileMaxItems(int maxItems) {
        return setWfConfig(CONFIG_BRANCH_BEHAVIOR, CONFIG_BRANCH_BEHAVIOR_MAX_ITEMS, maxItems);
    }

    /**
     * Literal default of 300 items.
     */
    public int getBehaviorFileMaxItems() {
        return getWfConfig(CONFIG_BRANCH_BEHAVIOR, CONFIG_BRANCH_BEHAVIOR_MAX_ITEMS, 300);
    }

    public int getWifiOffSecondsAfterExhausted() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_OFF, CONFIG_KEY_WIFI_CONTROL_OFF_SECONDS_AFTER_EXHAUSTED,
                WeFiPrefsDefaults.getInstance().engine_getWifiOffSecondsAfterExhausted());
    }

    public boolean setNotMovingSeconds(int seoncds) {
        return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_NOT_MOVING_TRIGGER, CONFIG_KEY_WIFI_CONTROL_NOT_MOVING_SECONDS, seoncds);
    }

    public int getNotMovingSeconds() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_NOT_MOVING_TRIGGER, CONFIG_KEY_WIFI_CONTROL_NOT_MOVING_SECONDS,
                WeFiPrefsDefaults.getInstance().engine_getNotMovingSeconds());
    }

    public boolean setNotMovingMeters(int meters) {
        return setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_NOT_MOVING_TRIGGER, CONFIG_KEY_WIFI_CONTROL_NOT_MOVING_METERS, meters);
    }

    public int getNotMovingMeters() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_NOT_MOVING_TRIGGER, CONFIG_KEY_WIFI_CONTROL_NOT_MOVING_METERS,
                WeFiPrefsDefaults.getInstance().engine_getNotMovingMeters());
    }

    public boolean setBehaviorFileAlmostFullPercent(int percent) {
        return setWfConfig(CONFIG_BRANCH_BEHAVIOR, CONFIG_BRANCH_BEHAVIOR_ALMOST_FULL_PERCENT, percent);
    }

    /**
     * Literal default of 80 percent.
     */
    public int getBehaviorFileAlmostFullPercent() {
        return getWfConfig(CONFIG_BRANCH_BEHAVIOR, CONFIG_BRANCH_BEHAVIOR_ALMOST_FULL_PERCENT, 80);
    }

    /**
     * The flag is stored as the string "none" for true and "server" for false. Any other stored
     * text reads as false. For example, with no stored value and a preference default of true, the
     * default "none" is returned and compared, giving true.
     */
    public boolean getApproveOpenNetworksEnabled() {

        String value = getWfConfig(CONFIG_BRANCH_PREFERENCES, "user_conn_filter",
                WeFiPrefsDefaults.getInstance().engine_getApproveOpenNetworks() ?
                        "none" : "server");

        return value.equals("none");
    }

    /**
     * Writes the same two-string encoding that the getter decodes.
     */
    public boolean setApproveOpenNetworksEnabled(boolean approve) {
        return setWfConfig(CONFIG_BRANCH_PREFERENCES, "user_conn_filter", approve ? "none" : "server");

    }

    public boolean setWfServerTalkAlwaysTalk(int wfServerTalkAlwaysTalk) {
        return setWfConfig(CONFIG_BRANCH_SERVER_TALK, CONFIG_KEY_SERVER_TALK_ALWAYS_TALK, wfServerTalkAlwaysTalk);
    }

    public int getWfServerTalkAlwaysTalk() {
        return getWfConfig(CONFIG_BRANCH_SERVER_TALK, CONFIG_KEY_SERVER_TALK_ALWAYS_TALK,
                WeFiPrefsDefaults.getInstance().engine_getWfServerTalkAlwaysTalk());
    }

    public boolean setWfServerTalkOnLocationChange(int wfServerTalkOnLocationChange) {
        return setWfConfig(CONFIG_BRANCH_SERVER_TALK, CONFIG_KEY_SERVER_TALK_ON_LOCATION_CHANGE, wfServerTalkOnLocationChange);
    }

    public int getWfServerTalkOnLocationChange() {
        return getWfConfig(CONFIG_BRANCH_SERVER_TALK, CONFIG_KEY_SERVER_TALK_ON_LOCATION_CHANGE,
                WeFiPrefsDefaults.getInstance().engine_getWfServerTalkOnLocationChange());
    }

    public boolean setWfServerTalkOnFirstLocation(int wfServerTalkOnFirstLocation) {
        return setWfConfig(CONFIG_BRANCH_SERVER_TALK, CONFIG_KEY_SERVER_TALK_ON_FIRST_LOCATION, wfServerTalkOnFirstLocation);
    }

    public String getWfServerTalkPermittedCells() {
        return getWfConfig(CONFIG_BRANCH_SERVER_TALK, CONFIG_KEY_SERVER_TALK_PERMITED_CELLS,
                WeFiPrefsDefaults.getInstance().engine_getWfServerTalkPermittedCells());
    }

    public boolean setWfServerTalkPermittedCells(String wfServerTalkPermittedCells) {
        return setWfConfig(CONFIG_BRANCH_SERVER_TALK, CONFIG_KEY_SERVER_TALK_PERMITED_CELLS, wfServerTalkPermittedCells);
    }

    public int getWfForceTalkMinTimeSecs() {
        return getWfConfig(CONFIG_BRANCH_SERVER_TALK, CONFIG_KEY_SERVER_TALK_FORCE_TALK_MIN_TIME_SECS,
                WeFiPrefsDefaults.getInstance().engine_getWfForceTalkMinTimeSecs());
    }

    public boolean setWfForceTalkMinTimeSecs(int wfForceTalkMinTimeSecs) {
        return setWfConfig(CONFIG_BRANCH_SERVER_TALK, CONFIG_KEY_SERVER_TALK_FORCE_TALK_MIN_TIME_SECS, wfForceTalkMinTimeSecs);
    }

    public String getWfServerId () {
        return getWfConfig(CONFIG_BRANCH_RUNTIME, "server_id", WeFiPrefsDefaults.getInstance().engine_getWfServerId());
    }

    /**
     * Default null, so callers can tell that no group ids are stored.
     */
    public String getWfGroupIds() {
        return getWfConfig(CONFIG_BRANCH_RUNTIME, "groups", null);
    }

    /**
     * Read as Int64 with default 0.
     */
    public long getWfConfidentialCnc () {
        return getWfConfig(CONFIG_BRANCH_CONFIDENTIAL, CONFIG_KEY_CONFIDENTIAL_CNC, 0L);
    }

    /**
     * The int argument is widened to long for SetInt64. Only WfException is caught.
     */
    public boolean setWfConfidentialCnc (int newCnc) {
        try {
            m_coreConf.SetInt64(CONFIG_BRANCH_CONFIDENTIAL, CONFIG_KEY_CONFIDENTIAL_CNC, newCnc);
            LOG.ds("setWfConfidentialCnc: CNC <- ", newCnc, " ");
            return true;

        } catch (WfException e) {
            LOG.w("caught error trying to save wfConfig ", CONFIG_BRANCH_CONFIDENTIAL,
                    " with key ", CONFIG_KEY_CONFIDENTIAL_CNC, " with value ", newCnc);
        }

        return false;
    }

    /**
     * Paired with setWfServerTalkOnFirstLocation above and read with the same preference default
     * style.
     */
    public int getWfServerTalkOnFirstLocation() {
        return getWfConfig(CONFIG_BRANCH_SERVER_TALK, CONFIG_KEY_SERVER_TALK_ON_FIRST_LOCATION,
                WeFiPrefsDefaults.getInstance().engine_getWfServerTalkOnFirstLocation());
    }

    public int getWfBehaviorMaxSeesionMinutes() {
        return getWfConfig(CONFIG_BRANCH_BEHAVIOR, CONFIG_BRANCH_BEHAVIOR_MAX_SESSION_MINUTES, 60);
    }

    public boolean setWfBehaviorMaxSeesionMinutes(int wfBehaviorMaxSeesionMinutes) {
        return setWfConfig(CONFIG_BRANCH_BEHAVIOR, CONFIG_BRANCH_BEHAVIOR_MAX_SESSION_MINUTES, wfBehaviorMaxSeesionMinutes);
    }

    public int getUserApprovalForAcceptTerms() {
        return getWfConfig(CONFIG_BRANCH_PREFERENCES, CONFIG_KEY_USER_APPROVAL_FOR_ACCEPT_TERMS,
                WeFiPrefsDefaults.getInstance().engine_getWfUserApprovalForAcceptTerms());
    }

    public boolean setUserApprovalForAcceptTerms(int userApprovalForAcceptTerms) {
        return setWfConfig(CONFIG_BRANCH_PREFERENCES, CONFIG_KEY_USER_APPROVAL_FOR_ACCEPT_TERMS, userApprovalForAcceptTerms);
    }

    public int getDcLevel() {
        return getWfConfig(CONFIG_BRANCH_PREFERENCES, CONFIG_KEY_DATA_COLLECTION_LEVEL,
                WeFiPrefsDefaults.getInstance().engine_getDcLevel());
    }

    public boolean setDcLevel(int wfDcLevel) {
        return setWfConfig(CONFIG_BRANCH_PREFERENCES, CONFIG_KEY_DATA_COLLECTION_LEVEL, wfDcLevel);
    }

    /**
     * Returns "" rather than null when no server connectivity filter is stored.
     */
    public String getConnectivitySettings() {
        return getWfConfig("/wefi/runtime/conn_filter", "server", "");
    }

    /**
     * Any nonzero int counts as enabled. The default 1 makes it true when unset.
     */
    public boolean getServerUxtEnabled() {
        return getWfConfig(CONFIG_BRANCH_UXT, CONFIG_KEY_ENABLED, 1) != 0;
    }

    public int getPolicyId() {
        return getWfConfig("/wefi/runtime/policy", "id", 0);
    }

    /**
     * Only ALWAYS_TURN_ON and NEVER_TURN_ON are stored, as true or false under "wefiStart". Any
     * other enum value is logged and returns false without writing. A null argument makes the
     * switch throw NullPointerException.
     */
    public boolean setTurnWiFiOnStartup(TurnWiFiOnPref turnWiFiOnStartup) {
        boolean success = false;

        switch (turnWiFiOnStartup) {
            case ALWAYS_TURN_ON:
                success = setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON_TRIGGER, "wefiStart", true);
                break;
            case NEVER_TURN_ON:
                success = setWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON_TRIGGER, "wefiStart", false);
                break;
            default:
                LOG.w("initConfigValues: can't setTurnWiFiOnStartup with value TurnWiFiOnPref = ",
                        turnWiFiOnStartup);
                break;
        }
        return success;

    }

    /**
     * The preference default int is mapped to an enum, then reduced to a boolean default that is
     * true only for ALWAYS_TURN_ON. The stored or default boolean is mapped back to one of two
     * values, so any other default reads as NEVER_TURN_ON.
     */
    public TurnWiFiOnPref getTurnWiFiOnStartup() {
        TurnWiFiOnPref defaltTurnWiFiOnStartup = TurnWiFiOnPref.fromInt(WeFiPrefsDefaults.getInstance().engine_getWiFiOnStartup());
        boolean turnWiFiOnStartup = getWfConfig(CONFIG_BRANCH_WIFI_CONTROL_ON_TRIGGER, "wefiStart", defaltTurnWiFiOnStartup.equals(TurnWiFiOnPref.ALWAYS_TURN_ON));
        TurnWiFiOnPref turnWiFiOnPref = turnWiFiOnStartup ? TurnWiFiOnPref.ALWAYS_TURN_ON : TurnWiFiOnPref.NEVER_TURN_ON;
        return turnWiFiOnPref;
    }

    public boolean getWfNotifBehaviorRequestSent() {
        return getWfConfig(RUNTIME_BRANCH_BEHAVIOR_NOTIF, CONFIG_KEY_NOTIF_BEHAVIOR_REQUEST_SENT,
                WeFiPrefsDefaults.getInstance().engine_getWfNotifBehaviorRequestSent());
    }

    public boolean setWfNotifBehaviorRequestSent(boolean wfNotifBehaviorRequestSent) {
        return setWfConfig(RUNTIME_BRANCH_BEHAVIOR_NOTIF, CONFIG_KEY_NOTIF_BEHAVIOR_REQUEST_SENT, wfNotifBehaviorRequestSent);
    }

    /**
     * Returns the stored path or the preference default; the setter below writes the same key.
     */
    public String getWfUxtExternalStoragePath() {
        return getWfConfig(CONFIG_BRANCH_UXT, "uxt_external_path", WeFiPrefsDefaults.getInstance().engine_getWfUxtExternalStoragePath());
    }

    public boolean setWfUxtExternalStoragePath(String wfUxtExternalStoragePath) {
        return setWfConfig(CONFIG_BRANCH_UXT, "uxt_external_path", wfUxtExternalStoragePath);
    }

    public boolean getWfNotifUxtFileUploaded() {
        return getWfConfig(CONFIG_BRANCH_UXT,
                "uxt_notif_file_sent",
                WeFiPrefsDefaults.getInstance().engine_getWfNotifUxtFileUploaded());
    }

    public boolean setWfNotifUxtFileUploaded(boolean wfNotifUxtFileUploaded) {
        return setWfConfig(CONFIG_BRANCH_UXT, "uxt_notif_file_sent", wfNotifUxtFileUploaded);
    }

    /**
     * Literal defaults: 1000 meters here and 300 for the mark accuracy below, stored in the user
     * wifi_control branch.
     */
    public int getWfWifiWorseLookupAccuracyMeters() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_KEY_WIFI_CONTROL_WORSE_LOOKUP_ACCURACY_METERS, 1000);
    }

    public void setWfWifiWorseLookupAccuracyMeters(int wfWifiWorseLookupAccuracyMeters) {
        setWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_KEY_WIFI_CONTROL_WORSE_LOOKUP_ACCURACY_METERS, wfWifiWorseLookupAccuracyMeters);
    }

    public int getWfWifiWorseMarkAccuracyMeters() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_KEY_WIFI_CONTROL_WORSE_MARK_ACCURACY_METERS, 300);
    }

    public void setWfWifiWorseMarkAccuracyMeters(int wfWifiWorseMarkAccuracyMeters) {
        setWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_KEY_WIFI_CONTROL_WORSE_MARK_ACCURACY_METERS, wfWifiWorseMarkAccuracyMeters);
    }

    public int getWfWifiMarkingRadiusMeters() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_KEY_WIFI_CONTROL_MARKING_RADIUS_METERS,
                WeFiPrefsDefaults.getInstance().engine_getWfWifiMarkingRadiusMeters());
    }

    public void setWfWifiMarkingRadiusMeters(int wfWifiMarkingRadiusMeters) {
        setWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_KEY_WIFI_CONTROL_MARKING_RADIUS_METERS,
                wfWifiMarkingRadiusMeters);
    }

    public String getWfWifiLookupRadiusMode() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_KEY_WIFI_CONTROL_LOOKUP_RADIUS_MODE,
                WeFiPrefsDefaults.getInstance().engine_getWfWifiLookupRadiusMode());
    }

    public void setWfWifiLookupRadiusMode(String wfWifiLookupRadiusMode) {
        setWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_KEY_WIFI_CONTROL_LOOKUP_RADIUS_MODE, wfWifiLookupRadiusMode);
    }

    /**
     * Literal default of 400 meters.
     */
    public int getWfWifiLookupRadiusMeters() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_KEY_WIFI_CONTROL_LOOKUP_RADIUS_METERS,
                400);
    }

    public void setWfWifiLookupRadiusMeters(int wfWifiLookupRadiusMeters) {
        setWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_KEY_WIFI_CONTROL_LOOKUP_RADIUS_METERS,
                wfWifiLookupRadiusMeters);
    }

    public int getWfWifiSupportPredefined() {
        return getWfConfig(CONFIG_BRANCH_WIFI_CONTROL, CONFIG_KEY_WIFI_CONTROL_SUPPORT_PREDEFINED,
                WeFiPrefsDefaults.getInstance().engine_getWfWifiSupportPredefined());
    }

    public int getWfCreateExtraVirtualSessions() {
        return getWfConfig(CONFIG_BRANCH_RUNTIME, CONFIG_KEY_EXTRA_VIRTUAL_SESSIONS,
                WeFiPrefsDefaults.getInstance().engine_getWfCreateExtraVirtualSessions());
    }

    public void setWfCreateExtraVirtualSessions(int createExtraVirtualSessions) {
        setWfConfig(CONFIG_BRANCH_RUNTIME, CONFIG_KEY_EXTRA_VIRTUAL_SESSIONS,
                createExtraVirtualSessions);
    }

    public int getWfCollectTelephonyInfo() {
        return getWfConfig(CONFIG_BRANCH_RUNTIME, CONFIG_KEY_COLLECT_TELEPHONY_INFO,
                WeFiPrefsDefaults.getInstance().engine_getWfCollectTelephonyInfo());
    }

    public void setWfCollectTelephonyInfo(int collectTelephonyInfo) {
        setWfConfig(CONFIG_BRANCH_RUNTIME, CONFIG_KEY_COLLECT_TELEPHONY_INFO,
                collectTelephonyInfo);
    }

    public void setWfWifiSupportPredefined(int wfWifiSupportPredefined) {
        setWfConfig(CONFIG_BRANCH_WIFI_CONTROL,
                CONFIG_KEY_WIFI_CONTROL_SUPPORT_PREDEFINED,
                wfWifiSupportPredefined);
    }

    public String getWfBandwidthUrlStatic() {
        return getWfConfig(CONFIG_BRANCH_RUNTIME,
                CONFIG_KEY_BANDWIDTH_URL_STATIC,
                WeFiPrefsDefaults.getInstance().engine_getWfBandwidthUrlStatic());
    }

    public void setWfBandwidthUrlStatic(String wfBandwidthUrlStatic) {
        setWfConfig(CONFIG_BRANCH_RUNTIME, CONFIG_KEY_BANDWIDTH_URL_STATIC, wfBandwidthUrlStatic);
    }

    public int getWfBandwidthRssi() {
        return getWfConfig(CONFIG_BRANCH_RUNTIME, CONFIG_KEY_BANDWIDTH_RSSI,
                WeFiPrefsDefaults.getInstance().engine_getWfBandwidthRssi());
    }

    public boolean getWfIgnorePlatformLimitations() {
        return getWfConfig(CONFIG_BRANCH_RUNTIME, CONFIG_KEY_IGNORE_PLATFORM_LIMITATIOS,
                WeFiPrefsDefaults.getInstance().engine_getWfIgnorePlatformLimitations());
    }

    public void setWfIgnorePlatformLimitations(boolean WfIgnorePlatformLimitations) {
        setWfConfig(CONFIG_BRANCH_RUNTIME, CONFIG_KEY_IGNORE_PLATFORM_LIMITATIOS,
                WfIgnorePlatformLimitations);
    }


    public void setWfBandwidthRssi(int wfBandwidthRssi) {
        setWfConfig(CONFIG_BRANCH_RUNTIME, CONFIG_KEY_BANDWIDTH_RSSI, wfBandwidthRssi);
    }

    public int getWfMaxReportedAps() {
        return getWfConfig(CONFIG_BRANCH_TRAFFIC_REDUCTION,
                CONFIG_KEY_REPORTED_APS,
                WeFiPrefsDefaults.getInstance().engine_getWfMaxReportedAps());
    }

    public void setWfMaxReportedAps(int wfMaxReportedAps) {
        setWfConfig(CONFIG_BRANCH_TRAFFIC_REDUCTION,
                CONFIG_KEY_REPORTED_APS,
                wfMaxReportedAps);
    }

    /**
     * The branch is built by string concatenation, giving
     * /wefi/runtime/traffic_reduction/intervals.
     */
    public int getWfServerTalkMinInterval() {
        return getWfConfig(CONFIG_BRANCH_TRAFFIC_REDUCTION + "/intervals",
                "srvr_interval_min_time",
                WeFiPrefsDefaults.getInstance().engine_getWfServerTalkMinInterval());
    }

    public void setWfServerTalkMinInterval(int wfServerTalkMinInterval) {
        setWfConfig(CONFIG_BRANCH_TRAFFIC_REDUCTION + "/intervals",
                "srvr_interval_min_time",
                wfServerTalkMinInterval);
    }

    public int getApSelectCarrierCustomization () {
        return getWfConfig(RUNTIME_BRANCH_CARRIER_AP_SELECTION,
                CONFIG_KEY_AP_SELECTION_CUSTOMIZATION,
                WeFiPrefsDefaults.getInstance().engine_getApSelectionCustomization());
    }

    public void setApSelectCarrierCustomization (int wfApSelectCarrierCustomization) {
        setWfConfig(RUNTIME_BRANCH_CARRIER_AP_SELECTION,
                CONFIG_KEY_AP_SELECTION_CUSTOMIZATION,
                wfApSelectCarrierCustomization);
    }

    public String getApSelectCarrierProhibitedSsids () {
        return getWfConfig(RUNTIME_BRANCH_CARRIER_AP_SELECTION,
                CONFIG_KEY_AP_SELECTION_PROHIBITED_SSIDS,
                WeFiPrefsDefaults.getInstance().engine_getApSelectCarrierProhibitedSsids());
    }

    public void setApSelectCarrierProhibitedSsids (String wfApSelectCarrierProhibitedSsids) {
        setWfConfig(RUNTIME_BRANCH_CARRIER_AP_SELECTION,
                CONFIG_KEY_AP_SELECTION_PROHIBITED_SSIDS,
                wfApSelectCarrierProhibitedSsids);
    }

    public int getMinRssiForConnecting() {
        return getWfConfig(CONFIG_BRANCH_POLICY_WIFI, "rssi_min_for_connecting",
                WeFiPrefsDefaults.getInstance().engine_getMinRssiForConnecting());
    }

    public void setMinRssiForConnecting(int minRssiForConnecting) {
        setWfConfig(CONFIG_BRANCH_POLICY_WIFI, "rssi_min_for_connecting", minRssiForConnecting);
    }

    public int getMinRssiToRemainConnected() {
        return getWfConfig(CONFIG_BRANCH_POLICY_WIFI, "rssi_min_to_remain_connected",
                WeFiPrefsDefaults.getInstance().engine_getMinRssiToRemainConnected());
    }

    public void setMinRssiToRemainConnected(int minRssiToRemainConnected) {
        setWfConfig(CONFIG_BRANCH_POLICY_WIFI, "rssi_min_to_remain_connected", minRssiToRemainConnected);
    }

    /**
     * 0L selects an Int64 read. It returns 0 when unset.
     */
    public long getRemoveFromBlacklistSeconds() {
        return getWfConfig(CONFIG_BRANCH_POLICY_WIFI, "tm_remove_from_blacklist_sec", 0L);
    }

    /**
     * Returns the cached field, not a fresh store read. It reflects the value seeded at start-up
     * or the last int32 change notification.
     */
    public boolean getBackgroundConnectivityEnabled() {
        return m_backgroundConnEnbld;
    }

    /**
     * The four scan-interval getters return cached milliseconds. A stored 30 seconds gives 30000,
     * and a stored -1 stays -1.
     */
    public long getScanIntervalWifiScrnOnMillis() {
            return m_scanIntervalWifiScrnOnMillis;
    }

    public long getScanIntervalCellScrnOnMillis() {
            return m_scanIntervalCellScrnOnMillis;
    }

    public long getScanIntervalWifiScrnOffMillis() {
            return m_scanIntervalWifiScrnOffMillis;
    }

    public long getScanIntervalCellScrnOffMillis() {
            return m_scanIntervalCellScrnOffMillis;
    }

    /**
     * Returns "" when no id is stored.
     */
    public String getPersistentDeviceId() {
        return getWfConfig(CONFIG_BRANCH_CONFIDENTIAL, CONFIG_KEY_CONFIDENTIAL_PERSISTENT_DEVICE_ID, "");
    }

    public void setPersistentDeviceId(String deviceId) {
        setWfConfig(CONFIG_BRANCH_CONFIDENTIAL, CONFIG_KEY_CONFIDENTIAL_PERSISTENT_DEVICE_ID, deviceId);
    }

    /**
     * Default null, so an absent advertising id can be told apart from an empty one.
     */
    public String getAdvertisingId() {
        return getWfConfig(CONFIG_BRANCH_CONFIDENTIAL, CONFIG_KEY_CONFIDENTIAL_ADVERTISING_ID, null);
    }

    public void setAdvertisingId(String advertisingId) {
        setWfConfig(CONFIG_BRANCH_CONFIDENTIAL, CONFIG_KEY_CONFIDENTIAL_ADVERTISING_ID, advertisingId);
    }

    public String getFcmToken() {
        return getWfConfig(CONFIG_BRANCH_PREFERENCES, CONFIG_KEY_FCM_TOKEN, "");
    }

    public void setFcmToken(String fcmToken) {
        setWfConfig(CONFIG_BRANCH_PREFERENCES, CONFIG_KEY_FCM_TOKEN, fcmToken);
    }

    /**
     * The three debug-info getters take their defaults from mWfConfDefaults, so they depend on
     * createWfConfig having built it.
     */
    public int getDebugInfoStatus() {
        return getWfConfig(CONFIG_BRANCH_DEBUG_INFO, CONFIG_KEY_DEBUG_INFO_ENABLED, mWfConfDefaults.GetDebugInfoEnabled());
    }

    public void setDebugInfoStatus(int debugState) {
        setWfConfig(CONFIG_BRANCH_DEBUG_INFO, CONFIG_KEY_DEBUG_INFO_ENABLED, debugState);
    }

    public long getDebugInfoInterval() {
        // A long default selects the Int64 read, matching the long setter below.
        return getWfConfig(CONFIG_BRANCH_DEBUG_INFO, CONFIG_KEY_DEBUG_INFO_INTERVAL, mWfConfDefaults.GetDebugInfoInterval());
    }

    public void setDebugInfoInterval(long sendInterval) {
        setWfConfig(CONFIG_BRANCH_DEBUG_INFO, CONFIG_KEY_DEBUG_INFO_INTERVAL, sendInterval);
    }

    public boolean getDebugInfoSaveExtStorage() {
        return getWfConfig(CONFIG_BRANCH_DEBUG_INFO, CONFIG_KEY_DEBUG_INFO_SAVE_EXT_STORAGE, mWfConfDefaults.GetDebugInfoSaveToExtDir());
    }

    public void setDebugInfoSaveExtStorage(boolean saveToExtDir) {
        setWfConfig(CONFIG_BRANCH_DEBUG_INFO, CONFIG_KEY_DEBUG_INFO_SAVE_EXT_STORAGE, saveToExtDir);
    }

    /**
     * Boolean flag stored under the key "enabled" of the runtime/carrier/adver_id branch, with the
     * default from mWfConfDefaults.
     */
    public boolean getSendAdvertisingId() {
        return getWfConfig(CONFIG_BRANCH_CARRIER_ADVERTISING_ID, CONFIG_BRANCH_WIFI_CONTROL_ENABLED, mWfConfDefaults.GetSendAdvertisingId());
    }

    public void setSendAdvertisingId(boolean send) {
        setWfConfig(CONFIG_BRANCH_CARRIER_ADVERTISING_ID, CONFIG_BRANCH_WIFI_CONTROL_ENABLED, send);
    }

    /**
     * The URL is stored as a string under the key "enabled" of its own branch. It is null when
     * unset.
     */
    public String getCollectEncryptedUrl() {
        return getWfConfig(CONFIG_BRANCH_CARRIER_COLLECT_ENCRYPTED_URL, CONFIG_BRANCH_WIFI_CONTROL_ENABLED, null);
    }

    public void setCollectEncryptedUrl(String url) {
       setWfConfig(CONFIG_BRANCH_CARRIER_COLLECT_ENCRYPTED_URL, CONFIG_BRANCH_WIFI_CONTROL_ENABLED, url);
    }

    /**
     * Same layout as the URL: a string under "enabled" in the collect_encr_key branch, null when
     * unset.
     */
    public String getCollectEncryptedKey() {
        return getWfConfig(CONFIG_BRANCH_CARRIER_COLLECT_ENCRYPTED_KEY, CONFIG_BRANCH_WIFI_CONTROL_ENABLED, null);
    }

    public void setCollectEncryptedKey(String key) {
        setWfConfig(CONFIG_BRANCH_CARRIER_COLLECT_ENCRYPTED_KEY, CONFIG_BRANCH_WIFI_CONTROL_ENABLED, key);
    }

    /**
     * Default true when no flag is stored.
     */
    public boolean getIsCollectEncrypted() {
        return getWfConfig(CONFIG_BRANCH_CARRIER_COLLECT_ENCRYPTED, CONFIG_BRANCH_WIFI_CONTROL_ENABLED, true);
    }

    public void setIsCollectEncrypted(boolean isCollect) {
        setWfConfig(CONFIG_BRANCH_CARRIER_COLLECT_ENCRYPTED, CONFIG_BRANCH_WIFI_CONTROL_ENABLED, isCollect);
    }

    /**
     * Boolean stored directly under preferences with key wifi_control. The observed
     * preferences/wifi_control/enabled path is one level deeper and is handled as an int.
     */
    public boolean getAllowWifiControl() {
        return getWfConfig(CONFIG_BRANCH_PREFERENCES, CONFIG_KEY_WIFI_CONTROL, true);
    }

    public void setAllowWifiControl(boolean allowWifiControl) {
        setWfConfig(CONFIG_BRANCH_PREFERENCES, CONFIG_KEY_WIFI_CONTROL, allowWifiControl);
    }

    public boolean getAllowWifiControl1tc() {
        return getWfConfig(CONFIG_BRANCH_PREFERENCES, CONFIG_BRANCH_WIFI_CONTROL_1TC, true);
    }

    public void setAllowWifiControl1tc(boolean allowWifiControl1tc) {
        setWfConfig(CONFIG_BRANCH_PREFERENCES, CONFIG_BRANCH_WIFI_CONTROL_1TC, allowWifiControl1tc);
    }

    /**
     * Package-private keep-alive flags under the behavior branch, each with its own preference
     * default.
     */
    boolean getKeepAliveEnableForever() {
        return getWfConfig(CONFIG_BRANCH_BEHAVIOR, CONFIG_KEY_ENB_FOREVER,
                WeFiPrefsDefaults.getInstance().engine_getKeepAliveEnableForever());
    }

    boolean getKeepAliveEnableIfScreenOff() {
        return getWfConfig(CONFIG_BRANCH_BEHAVIOR, CONFIG_KEY_ENB_IF_SCREEN_OFF,
                WeFiPrefsDefaults.getInstance().engine_getKeepAliveEnableIfScreenOff());
    }

    boolean getKeepAliveEnableIfBatteryNotOptimized() {
        return getWfConfig(CONFIG_BRANCH_BEHAVIOR, CONFIG_KEY_ENB_IF_BAT_NOT_OPT,
                WeFiPrefsDefaults.getInstance().engine_getKeepAliveEnableIfBatteryNotOptimized());
    }


    /**
     * Registers this object for each of 15 watched paths. It then seeds the cached scan intervals
     * and background flag from the store. All registrations sit in one try, so a failure stops the
     * remaining ones, but the seeding below still runs.
     */
    private void addWfConfigObservers() {
        // buildWfConfPath joins segments with single slashes. For example, ("/wefi/preferences",
        // "wifi_control", "enabled") gives /wefi/preferences/wifi_control/enabled.
        String wifiControlEnabledKey =
                buildWfConfPath(CONFIG_BRANCH_PREFERENCES, CONFIG_KEY_WIFI_CONTROL, CONFIG_KEY_ENABLED);
        String uxtEnabledKey =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "uxt", CONFIG_KEY_ENABLED);
        String serverId =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "server_id");
        String isDormant =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "dormant", "is_dormant");
        String dormantUntil =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "dormant", CONFIG_KEY_UNTIL);
        // Full paths of the scan-interval values under /wefi/runtime/policy/wifi. They must match
        // the paths rebuilt in handleConfigValue for the cached fields to update.
        String scanIntervalWifiScrnOnSec =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "policy", "wifi", "scan_interval_wifi_scrn_on_sec");
        String scanIntervalCellScrnOnSec =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "policy", "wifi", "scan_interval_cell_scrn_on_sec");
        String scanIntervalWifiScrnOffSec =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "policy", "wifi", "scan_interval_wifi_scrn_off_sec");
        String scanIntervalCellScrnOffSec =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "policy", "wifi", "scan_interval_cell_scrn_off_sec");
        String backgroundConnectivity =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "policy", "background_connectivity");
        String advertisingIdEnabled =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "carrier", "adver_id");
        String collectEncryptedEnabled =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "carrier", "collect_encr");
        String dcLevel =
                buildWfConfPath(CONFIG_BRANCH_PREFERENCES, CONFIG_KEY_DATA_COLLECTION_LEVEL);
        String advertisingId =
                buildWfConfPath(CONFIG_BRANCH_CONFIDENTIAL, CONFIG_KEY_CONFIDENTIAL_ADVERTISING_ID);
        String collectEncrypted =
                buildWfConfPath(CONFIG_BRANCH_CONFIDENTIAL, CONFIG_KEY_CONFIDENTIAL_COLLECT_ENCRYPTED);

        try {
            m_coreConf.AddObserver(wifiControlEnabledKey, this);
            m_coreConf.AddObserver(uxtEnabledKey, this);
            m_coreConf.AddObserver(serverId, this);
            m_coreConf.AddObserver(isDormant, this);
            m_coreConf.AddObserver(dormantUntil, this);
            m_coreConf.AddObserver(scanIntervalWifiScrnOnSec, this);
            m_coreConf.AddObserver(scanIntervalCellScrnOnSec, this);
            m_coreConf.AddObserver(scanIntervalWifiScrnOffSec, this);
            m_coreConf.AddObserver(scanIntervalCellScrnOffSec, this);
            m_coreConf.AddObserver(backgroundConnectivity, this);
            m_coreConf.AddObserver(advertisingIdEnabled, this);
            m_coreConf.AddObserver(collectEncryptedEnabled, this);
            m_coreConf.AddObserver(dcLevel, this);
            m_coreConf.AddObserver(advertisingId, this);
            m_coreConf.AddObserver(collectEncrypted, this);
        } catch (WfException e) {
            // A registration failure is only logged. Values whose observer was not added keep
            // their seeded value in the cache.
            LOG.e("CrossConfig.addWfConfigObservers - failed to add WfConfig Observer");
            e.printStackTrace();
        }

        // Gives /wefi/runtime/policy, and the next line gives /wefi/runtime/policy/wifi, matching
        // the observed scan-interval paths.
        String policyConfigPath = buildWfConfPath(CONFIG_BRANCH_RUNTIME, "policy");
        String policyWifiConfigPath = buildWfConfPath(policyConfigPath, "wifi");

        // Each cached interval is the stored seconds, or the mWfConfDefaults seconds when unset,
        // converted to milliseconds. For example, 60 becomes 60000.
        m_scanIntervalWifiScrnOnMillis = fromSecondsToMillis(
                m_coreConf.GetInt64(policyWifiConfigPath,
                        "scan_interval_wifi_scrn_on_sec",
                        mWfConfDefaults.GetScanIntervalWifiScrnOnSec()));
        m_scanIntervalCellScrnOnMillis = fromSecondsToMillis(
                m_coreConf.GetInt64(policyWifiConfigPath,
                        "scan_interval_cell_scrn_on_sec",
                        mWfConfDefaults.GetScanIntervalCellScrnOnSec()));
        m_scanIntervalWifiScrnOffMillis = fromSecondsToMillis(
                m_coreConf.GetInt64(policyWifiConfigPath,
                        "scan_interval_wifi_scrn_off_sec",
                        mWfConfDefaults.GetScanIntervalWifiScrnOffSec()));
        m_scanIntervalCellScrnOffMillis = fromSecondsToMillis(
                m_coreConf.GetInt64(policyWifiConfigPath,
                        "scan_interval_cell_scrn_off_sec",
                        mWfConfDefaults.GetScanIntervalCellScrnOffSec()));
        // Read here as a boolean with a default from mWfConfDefaults. Change notifications later
        // set it from an int32 value, where any nonzero counts as true.
        m_backgroundConnEnbld = m_coreConf.GetBoolean(policyConfigPath,
                "background_connectivity",
                mWfConfDefaults.GetBackgroundConnectivity());
    }

    @Override
    public void WfConfig_OnValueCreated(String key, WfConfigValueItf value) {
        // A null oldValue tells handleConfigValue that the value was just created rather than
        // changed.
        handleConfigValue(key, null, value);
    }

    @Override
    public void WfConfig_OnValueChanged(String key, WfConfigValueItf oldValue, WfConfigValueItf newValue) {
        handleConfigValue(key, oldValue, newValue);
    }

    /**
     * Removal is not handled. The cached intervals and background flag keep their last values when
     * the stored value is deleted.
     */
    @Override
    public void WfConfig_OnValueRemoved(String key, WfConfigValueItf oldValue) {

    }

    /**
     * Rebuilds the watched paths and dispatches first on the new value's type and then on the key.
     * Actions are only flagged inside the try and run afterwards. An exception is reported with
     * the key, but flags already set still trigger their actions.
     */
    private void handleConfigValue(String key, WfConfigValueItf oldValue, WfConfigValueItf newValue) {
        String wifiControlEnabledKey =
                buildWfConfPath(CONFIG_BRANCH_PREFERENCES, CONFIG_KEY_WIFI_CONTROL, CONFIG_KEY_ENABLED);
        String uxtEnabledKey =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "uxt", CONFIG_KEY_ENABLED);
        String serverId =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "server_id");
        String isDormant =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "dormant", "is_dormant");
        String dormantUntil =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "dormant", CONFIG_KEY_UNTIL);
        String scanIntervalWifiScrnOnSec =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "policy", "wifi", "scan_interval_wifi_scrn_on_sec");
        String scanIntervalCellScrnOnSec =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "policy", "wifi", "scan_interval_cell_scrn_on_sec");
        String scanIntervalWifiScrnOffSec =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "policy", "wifi", "scan_interval_wifi_scrn_off_sec");
        String scanIntervalCellScrnOffSec =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "policy", "wifi", "scan_interval_cell_scrn_off_sec");
        String backgroundConnectivity =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "policy", "background_connectivity");
        String advertisingIdEnabled =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "carrier", "adver_id", CONFIG_KEY_ENABLED);
        String collectEncryptedEnabled =
                buildWfConfPath(CONFIG_BRANCH_RUNTIME, "carrier", "collect_encr", CONFIG_KEY_ENABLED);
        String dcLevelKey =
                buildWfConfPath(CONFIG_BRANCH_PREFERENCES, CONFIG_KEY_DATA_COLLECTION_LEVEL);
        String advertisingId =
                buildWfConfPath(CONFIG_BRANCH_CONFIDENTIAL, CONFIG_KEY_CONFIDENTIAL_ADVERTISING_ID);

        // The type decides which branch can match. A key whose value arrives with another type
        // than the one it is matched under falls through without effect.
        TConfigValueType type = newValue.GetType();

        boolean needQuitWeFi = false;
        boolean needResetAppInfo = false;
        boolean needCheckAdvertisingId = false;
        // Starts as true. Only the UXT branch clears it, so a server-id change resends app info
        // with force true.
        boolean needResetAppInfoForce = true;
        boolean needCheckCollectEncrypted = false;
        boolean advertisingIdChanged = false;
        int intNewValue = 0;
        boolean dcLevelChanged = false;

        try {

            switch (type) {

                case CVT_INT32:
                    intNewValue = newValue.GetInt32Prmtv();
                    // Acts only on changes. For example, creating the value as 0 does nothing,
                    // while changing it from 1 to 0 disables automatic Wi-Fi-on through the
                    // setting changer.
                    if (key.equals(wifiControlEnabledKey)) {
                        if (oldValue != null) {
                            SingleWeFiApp.settingChanger().setWfAutomaticWiFiOnEnabled(intNewValue != 0);
                        }
                    }
                    else if (key.equals(isDormant)) {
                        // Only the value 1 triggers a quit. 0 or any other value leaves the
                        // service running.
                        if (intNewValue == 1) {
                            LOG.d("quitSrvcDueDrmnt: is_dormant mode changed to true - quit WeFi");
                            needQuitWeFi = true;
                        }
                    }
                    else if (key.equals(uxtEnabledKey)) {
                        // a newly created value that enables UXT does not resend the app info
                        if (oldValue != null || intNewValue != 1) {
                            // For example, creating the value as 0, or changing it in any way,
                            // resends app info without force. Creating it as 1 does nothing.
                            needResetAppInfo = true;
                            needResetAppInfoForce = false;
                            LOG.d("serverUxtValueChanged - new value=", intNewValue);
                        }
                    }
                    else if (key.equals(backgroundConnectivity)) {
                        // Keeps the cached flag in step with the store. Nonzero means enabled.
                        m_backgroundConnEnbld = intNewValue != 0;
                    }
                    else if (key.equals(advertisingIdEnabled)) {
                        // Triggers only on a move to 1 from absent or 0. For example, 0 to 1
                        // checks, 1 to 1 does nothing, and 2 to 1 does nothing.
                        needCheckAdvertisingId = intNewValue == 1 && (oldValue == null || oldValue.GetInt32() == 0);
                        LOG.d("advertisingIdEnabled - new value=", intNewValue);
                    }
                    else if (key.equals(collectEncryptedEnabled)) {
                        // Same transition rule as the advertising-id flag, applied to the
                        // collect-encrypted flag.
                        needCheckCollectEncrypted = intNewValue == 1 && (oldValue == null || oldValue.GetInt32() == 0);
                        LOG.d("collectEncryptedEnabled - new value=", intNewValue);
                    }
                    else if (key.equals(dcLevelKey)) {
                        // This is set only when the level actually differs from the stored one (the
                        // default before any is stored), so rewriting the same level does not force
                        // a new registration.
                        dcLevelChanged = (intNewValue != (oldValue != null ? oldValue.GetInt32Prmtv()
                                : WeFiPrefsDefaults.getInstance().engine_getDcLevel()));
                        // For example, if old is null, the default is 3 and the new value is 3,
                        // the flag stays false. With an old value of 3 and a new value of 4 it
                        // becomes true.
                        LOG.d("dcLevel - new value=", intNewValue);
                    }
                    break;

                case CVT_INT64:
                    long longNewValue = newValue.GetInt64Prmtv();
                    // Creation is ignored, and so is a new value of 0. Any other new value is
                    // stored in EnginePrefs. A quit follows only when the old time was nonzero and
                    // the new one is later: old 1000 and new 2000 stores and quits, old 0 and new
                    // 2000 only stores.
                    if (key.equals(dormantUntil)) {
                        if (oldValue != null) {
                            long oldLongValue = oldValue.GetInt64Prmtv();
                            if (longNewValue != 0) {
                                EnginePrefs.getInstance().setDormantEndTime(longNewValue);
                                if (oldLongValue != 0 && longNewValue > oldLongValue) {
                                    LOG.d("quitSrvcDueDrmnt: dormant end time changed to:", longNewValue, " - quit WeFi");
                                    needQuitWeFi = true;
                                }
                            }

                        }
                    }
                    else if (key.equals(scanIntervalWifiScrnOnSec)) {
                        // Each interval key converts seconds to milliseconds for its cached field.
                        // An Int32 value at these paths reaches the int32 case, where no key
                        // matches, so the cache is left unchanged.
                        m_scanIntervalWifiScrnOnMillis = fromSecondsToMillis(longNewValue);
                    }
                    else if (key.equals(scanIntervalCellScrnOnSec)) {
                        m_scanIntervalCellScrnOnMillis = fromSecondsToMillis(longNewValue);
                    }
                    else if (key.equals(scanIntervalWifiScrnOffSec)) {
                        m_scanIntervalWifiScrnOffMillis = fromSecondsToMillis(longNewValue);
                    }
                    else if (key.equals(scanIntervalCellScrnOffSec)) {
                        m_scanIntervalCellScrnOffMillis = fromSecondsToMillis(longNewValue);
                    }
                    break;

                case CVT_STRING:
                    String stringNewValue = newValue.GetString();
                    // Server id comparisons ignore case. For example, "ab1" replacing "AB1" does
                    // not resend app info.
                    if (key.equals(serverId)) {
                        String defaultServerId = WeFiPrefsDefaults.getInstance().engine_getWfServerId();
                        String oldIdValue = "";
                        if (oldValue != null) {
                            oldIdValue = oldValue.GetString();
                        }

                        // A first value that equals the preference default is not a change,
                        // because the server id getter already returned that default.
                        boolean firstTime = oldValue == null && !stringNewValue.equalsIgnoreCase(defaultServerId);
                        boolean valueChanged = oldValue != null && !stringNewValue.equalsIgnoreCase(oldIdValue);
                        if (firstTime || valueChanged) {
                            needResetAppInfo = true;
                            LOG.d("serverIdValueChanged - new value=", stringNewValue);
                        }
                    }
                    else if (key.equals(advertisingId)) {
                        String oldIdValue = "";
                        if (oldValue != null) {
                            oldIdValue = oldValue.GetString();
                        }
                        // Case-sensitive, unlike the server id. A first value counts as a change
                        // unless it is the empty string.
                        advertisingIdChanged = !stringNewValue.equals(oldIdValue);
                        LOG.d("advertisingId - new value=", stringNewValue);
                    }
                    break;

                default:
                    // Any other value type at a watched path is only logged.
                    LOG.e("Unsupported TConfigValueType = ", type);
                    break;
            }

        } catch (Throwable th) {
            ErrorReportsMngr.errorReport(th, "Failed to handle configuration value, fullPath=", key);
        }

        // These calls sit outside the try, so an exception thrown by an action is not caught here
        // and goes back to the caller of the notification.
        if (needQuitWeFi) {
            SingleServiceContext.getInstance().cmds().quitWeFi();
        }
        if (needResetAppInfo) {
            // The reason string is fixed. The force flag is false only for the UXT case.
            SingleServiceContext.getInstance().resetAppInfoAndSend("change uxt/ server id in server", needResetAppInfoForce);
        }
        if (needCheckAdvertisingId) {
            ((ServiceCmds)SingleServiceContext.getInstance().cmds()).checkAdvertisingId(true);
        }
        if (needCheckCollectEncrypted) {
            ((ServiceCmds)SingleServiceContext.getInstance().cmds()).checkCollectEncrypted(true);
        }
        // A data-collection level change and an advertising id change both only request a forced
        // registration on the next server talk. They do not send anything themselves.
        if (dcLevelChanged) {
            SingleServiceContext.getInstance().forceRegisterOnNextServerTalk();
        }
        if (advertisingIdChanged) {
            SingleServiceContext.getInstance().forceRegisterOnNextServerTalk();
        }
    }

    /**
     * Needs at least one part and a non-empty first part; otherwise indexing parts[0] or charAt
     * throws. A slash is added only when the builder does not already end with one. For example,
     * ("/a/", "b") and ("/a", "b") both give /a/b.
     */
    private String buildWfConfPath(String... parts) {
        StringBuilder builder = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            if (builder.charAt(builder.length()-1) != '/') {
                builder.append('/');
            }
            builder.append(parts[i]);
        }
        return builder.toString();
    }

    private long fromSecondsToMillis(long seconds) {
        // -1 is kept as is so the sentinel survives the conversion. Other values are multiplied by
        // 1000, so 45 becomes 45000 and -2 becomes -2000.
        return seconds != -1 ? seconds * 1000 : seconds;
    }

}
