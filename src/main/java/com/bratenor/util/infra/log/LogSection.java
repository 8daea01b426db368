/*
 * Fixed list of log sections; LoggerWrapper keys one logger per constant and uses tag() as the
 * android.util.Log tag, so APP_FLOW logs under "WeFi.AppFlow".
 */
package com.bratenor.util.infra.log;

/**
 * The sections of the log. Each section prints under its own tag.
 */
public enum LogSection
{
    APP_FLOW("AppFlow"),
    Analytics("Analytics"),
    ApListMan("ApListMan"),
    CELL_IMPL("CellImpl"),
    CONNECTIVITY_MGR("ConnectivityMgr"),
    CONN_MODE("ConnMode"),
    CONN_SWITCHER("ConnSwitcher"),
    CPB("Cpb"),
    CROSS_IMPL("CrossImpl"),
    Cross("Cross"),
    CrossPlatformBridge("CrossPlatformBridge"),
    Engine("Engine"),
    EngineSrv("EngineSrv"),
    ErrorsReport("ErrorsReport"),
    FOURSQUARE("Foursquare"),
    Gui("Gui"),
    INFRA("Infra"),
    LOW_LVL_NtfMngr("LowLvlNtfMngr"),
    Location("Location"),
    MULTIPLE_INSTANCES("MultipleInstances"),
    NotifMan("NotifMan"),
    OFFLOAD_EVENT_SENDER("OffloadEventSender"),
    OFFLOAD_MGR("OffloadMgr"),
    OFFLOAD_SENDER("OffloadSender"),
    OFFLOAD_STT("OffloadStt"),
    OS("OS"),
    PERIODIC_WATCHER("PeriodicWatcher"),
    PERMISSIONS("Permissions"),
    SDK("SDK"),
    SDK_CLIENT("SdkClient"),
    SERVICE_DETECTOR("ServiceDetector"),
    SdkClientsCollection("SdkClientsCollection"),
    Statistics("Statistics"),
    THREAD_POOL("ThreadPool"),
    TRAFFIC_COUNTER("TrafficCounter"),
    UTILS("Utils"),
    WF_HTTP_THREAD("WfHttpThread"),
    WPA2_ENTERPRISE("Wpa2Enterprise"),
    WiFi("WiFi");

    private static final String TAG_PREFIX = "WeFi.";

    /**
     * The tag comes from this string, not from the constant's name: renaming a constant keeps its
     * tag, while editing the string moves its messages to another tag.
     */
    private final String m_str;

    LogSection(String str)
    {
        m_str = str;
    }

    /**
     * The bare string without the "WeFi." prefix, for example "AppFlow" for APP_FLOW.
     */
    public String stringValue()
    {
        return m_str;
    }

    /** the android.util.Log tag of the section */
    public String tag()
    {
        return TAG_PREFIX + m_str;
    }
}
