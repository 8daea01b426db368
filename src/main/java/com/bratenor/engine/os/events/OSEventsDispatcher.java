/*
 * Creates the Android broadcast receivers for screen, Wi-Fi, scan, supplicant, network-id, RSSI,
 * battery, airplane-mode and telephony events, and registers them with a Context. All of them
 * share one OsContext, which also holds the event listener and the connect-tracking state that the
 * OsRequestLstnr callbacks update. registerReceivers first seeds that context from the current
 * Wi-Fi connection, then tears down any earlier receivers, builds new ones and registers them.
 * After that it initialises the context and reads battery info from the Intent returned by the
 * battery registration. When the phone-state listener cannot start yet, a one-shot timer retries
 * it every five seconds until it succeeds.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.bratenor.infra.WeFiBroadcastReceiver;
import com.bratenor.infra.os.factories.CellCommands;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.OsRequestLstnr;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.WeFiThreadPool;
import com.bratenor.util.infra.WeFiTimerTask;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.types.Ssid;

public class OSEventsDispatcher implements OsRequestLstnr {

    final static int UNMEASURED_CELL_SIGNAL = -1;
    final static int MIN_CELL_DBM = -119;

    /**
     * Every receiver created in createAllReceivers gets this same instance, so they all read and
     * write one OS state and one listener. It also keeps the last connect request, the last
     * attempted MAC and the profiles-changed flag.
     */
    private final OsContext         m_osCtx;
    private final LoggerWrapper     LOG = LoggerWrapper.getLogger (LogSection.OS);

    /*
     * members
     */
    private WeFiBroadcastReceiver m_screenOffReceiver;
    private WeFiBroadcastReceiver m_screenOnReceiver;
    private WeFiBroadcastReceiver m_userPresentReceiver;
    private WeFiBroadcastReceiver m_networkStateChangedReceiver;
    private WeFiBroadcastReceiver m_wifiStateChangedReceiver;
    private WeFiBroadcastReceiver m_scanReceiver;
    /**
     * This is the only receiver whose register result is kept, because registerReceivers takes
     * battery info from the Intent it returns.
     */
    private WeFiBroadcastReceiver m_batteryStateReceiver;
    private WeFiBroadcastReceiver m_supplicantStateChangedReceiver;
    private WeFiBroadcastReceiver m_airplaneModeChangedReceiver;
    private WeFiBroadcastReceiver m_netIdChangedReceiver;
    private WeFiBroadcastReceiver m_rssiChangedReceiver;

    /**
     * Unlike the other receivers, this one starts with listen() and stops with unListen(), and it
     * takes no Context.
     */
    private PhoneStateReceiverInterface m_cellReceiver;
    private PhoneCallReceiver   m_callReceiver;
    /**
     * Stays false until a listen() call returns true. Both registerReceivers and the retry timer
     * task write it.
     */
    private boolean m_phoneStateListenerRegistered = false;

    /*
     * functionality
     * ==============
     * ctor
     * --------------
     */
    public OSEventsDispatcher(OsStateSetter osSetter) {
        super ();
        // No receivers exist yet; they are created only when registerReceivers runs.
        this.m_osCtx = new OsContext (osSetter);
    }


    /*
     * dtor
     * -------
     */
    public void destroy(Context ctx) {
        // Each receiver that unregisters without an exception is set to null, so a later
        // registerReceivers builds a new set.
        LOG.ds("Started ");
        unregisterReceivers (ctx);
    }

    @Override
    public boolean didProfilesChanged () {
        // The flag becomes true on every disabledNetwork call and stays true until
        // profilesReadDone clears it.
        return m_osCtx.getProfilesChanged ();
    }

    @Override
    public void profilesReadDone() {
        m_osCtx.setProfilesChanged (false);
    }

    @Override
    public void onWiFiProfilesChanged(WeFiApProfile[] changedProfiles){
        // With no listener registered, the changed profiles are dropped.
        if(null != m_osCtx.getOsLstnr ()) {
            m_osCtx.getOsLstnr().onWiFiProfilesChanged(changedProfiles);
        }
    }

    public OSState getOsState() {
        return m_osCtx.osState();
    }

    /**
     * registerListener
     * =================
     * here we get the listener
     *
     */
    public void registerListener(OSEventsLstnr lstnr) {
        LOG.ds("Started ");
        // Stores the listener in the shared context and replaces any earlier one.
        m_osCtx.setOsLstnr (lstnr);
    }

    /*
     * registerReceivers
     * -----------------
     * in this function we create all receivers and register them
     */
    public void registerReceivers(Context ctx) {
        LOG.ds("Started ");
        WiFiCommands wifiCommands = OsObjects.factory ().wifiCmds ();

        // Whatever getConnectedSSID returns is stored as-is, so connect tracking starts from the
        // network the device is already on.
        Ssid lastConnectRequest = wifiCommands.getConnectedSSID ();
        m_osCtx.setLastConnectRequest (lastConnectRequest);

        Bssid bssid = wifiCommands.getConnectedBSSID ();

        // Without a connected BSSID, the earlier attempted MAC is kept and not cleared.
        if (bssid != null) {
            m_osCtx.setLastKnownAttemptedMac (bssid.toString ());
        }

        // Unregistering before creating means a second call to registerReceivers does not leave
        // the first set of receivers registered.
        unregisterReceivers(ctx);

        createAllReceivers ();

        // ==== NON DELAYED

        m_screenOffReceiver.register(ctx);
        m_screenOnReceiver.register(ctx);
        m_userPresentReceiver.register (ctx);
        m_networkStateChangedReceiver.register(ctx);
        m_wifiStateChangedReceiver.register(ctx);
        m_scanReceiver.register(ctx);
        m_supplicantStateChangedReceiver.register(ctx);
        m_airplaneModeChangedReceiver.register (ctx);
        m_netIdChangedReceiver.register (ctx);
        m_rssiChangedReceiver.register (ctx);
        m_callReceiver.register(ctx); //Cellular call

       // The returned Intent is kept so that battery info can be read after the context is
       // initialised.
       Intent batteryStatusIntent = m_batteryStateReceiver.register(ctx);
       m_osCtx.init(ctx);

        // retry later if the phone state listener could not be registered yet
        m_phoneStateListenerRegistered = m_cellReceiver.listen();
        if (!m_phoneStateListenerRegistered) {
            schedulePhoneStatePermChecker();
        }

        // This runs after m_osCtx.init(ctx), so the battery values are written into an initialised
        // context.
        m_osCtx.extractBatteryInfo(batteryStatusIntent);
    }

    /**
     * check if our app has permissions to listen to state phone events every five seconds
     */
    private WeFiTimerTask m_register_ps_listener = new WeFiTimerTask("register_ps_listener_task", false) {

        // Takes m_cellReceiver into a local first, because unregisterReceivers may set the field
        // to null at any time. Each failed listen() schedules one more run. The retries end once
        // listen() succeeds or the receiver field is null.
        @Override
        public void onTimerRun() {
            WeFiRunnable.LOG.d("m_register_ps_listener");
            PhoneStateReceiverInterface cellReceiver = m_cellReceiver;
            if (!m_phoneStateListenerRegistered && cellReceiver != null) {
                m_phoneStateListenerRegistered = cellReceiver.listen();
                if (!m_phoneStateListenerRegistered) {
                    schedulePhoneStatePermChecker();
                }
            }
        }
    };

    private void schedulePhoneStatePermChecker() {
        // 5*1000 is a delay of 5000 ms. The task is one-shot, so the retry repeats only because
        // onTimerRun reschedules it.
        WeFiThreadPool.scheduleOneTimeTask (m_register_ps_listener, 5*1000);
    }

    private void unregisterReceivers(Context ctx) {
        LOG.ds("Started ");
        Log.d(OSEventsDispatcher.class.getSimpleName(),"unregisterReceivers" );

        // One try covers every step. If an unregister throws, the receivers after it are skipped,
        // their fields stay non-null, and the exception is only logged.
        try {
            if (m_screenOffReceiver != null) {
                m_screenOffReceiver.unregister(ctx);
                m_screenOffReceiver = null;
            }

            if (m_screenOnReceiver != null) {
                m_screenOnReceiver.unregister(ctx);
                m_screenOnReceiver = null;
            }

            if (m_userPresentReceiver != null) {
                m_userPresentReceiver.unregister(ctx);
                m_userPresentReceiver = null;
            }

            if (m_networkStateChangedReceiver != null) {
                m_networkStateChangedReceiver.unregister(ctx);
                m_networkStateChangedReceiver = null;
            }

            if (m_wifiStateChangedReceiver != null) {
                m_wifiStateChangedReceiver.unregister(ctx);
                m_wifiStateChangedReceiver = null;
            }

            if (m_scanReceiver != null){
                m_scanReceiver.unregister(ctx);
                m_scanReceiver = null;
            }

            if (m_supplicantStateChangedReceiver != null) {
                m_supplicantStateChangedReceiver.unregister(ctx);
                m_supplicantStateChangedReceiver = null;
            }

            if (m_airplaneModeChangedReceiver != null) {
                m_airplaneModeChangedReceiver.unregister(ctx);
                m_airplaneModeChangedReceiver = null;
            }

            if (m_netIdChangedReceiver != null) {
                m_netIdChangedReceiver.unregister(ctx);
                m_netIdChangedReceiver = null;
            }

            if (m_batteryStateReceiver != null) {
                m_batteryStateReceiver.unregister(ctx);
                m_batteryStateReceiver = null;
            }

            if (m_rssiChangedReceiver != null) {
                m_rssiChangedReceiver.unregister(ctx);
                m_rssiChangedReceiver = null;
            }

            if (m_cellReceiver != null) {
                // The phone-state receiver is stopped with unListen instead of a Context-based
                // unregister.
                m_cellReceiver.unListen();
                m_cellReceiver = null;
            }

            if(m_callReceiver != null){
                m_callReceiver.unregister(ctx);
                m_callReceiver = null;
            }

        } catch (Exception e) {
            LOG.e ("EngineService.unregisterReceivers: ", e.toString());
        }
    }

    

    
    @Override 
    public void onProfileCreatedResult(boolean result, Ssid apSsid, String bssid, WifiConfiguration  wifiConf, boolean isUserInitiated) {
        // On success, the requested SSID and BSSID become the tracked connect attempt. On failure,
        // both are cleared to null.
        if(result) {
            m_osCtx.setLastKnownAttemptedMac(bssid);
            m_osCtx.setLastConnectRequest(apSsid);
        } else {
            m_osCtx.setLastKnownAttemptedMac(null);
            m_osCtx.setLastConnectRequest(null);
        }
    }
    
    @Override 
    public void disabledNetwork(Ssid apSsid) {
        // The last connect request is cleared only when the disabled SSID equals it. A null SSID
        // or no pending request leaves it untouched.
        if(null != apSsid && null != m_osCtx.lastConnectRequest()) {
            if(apSsid.equals(m_osCtx.lastConnectRequest())) {
                m_osCtx.setLastConnectRequest(null);
            }
        }
        // mark profiles as changed in any case
        m_osCtx.setProfilesChanged(true);
    }
    
    
    @Override
    public void onStartingConnect(Ssid apSsid, String bssid, TEncMode encryption, String password, boolean isUserInitiated, WeFiAPInfo.EapConfig eapConfig) {
        m_osCtx.setLastKnownAttemptedMac(bssid);
        m_osCtx.setLastConnectRequest(apSsid);
    }

    @Override
    public void onDisableAllNetworksRequested() {
        // Stores a marker SSID built from a fixed string instead of null, so lastConnectRequest
        // stays non-null after all networks are disabled.
        m_osCtx.setLastConnectRequest (Ssid.FromString ("cellConnectionSelected"));
    }
    
    /**
     * createAllReceivers
     * ==================
     * used only here
     */
    private void createAllReceivers() {
        // Each receiver is built with the shared context and the intent action it handles. The
        // network-ids action is passed as a literal string.
        LOG.ds("Started ");
        
        m_screenOffReceiver =  new ScreenOffReceiver(m_osCtx, Intent.ACTION_SCREEN_OFF); 
        m_screenOnReceiver =  new ScreenOnReceiver(m_osCtx, Intent.ACTION_SCREEN_ON);    
        m_userPresentReceiver = new UserPresentReceiver(m_osCtx, Intent.ACTION_USER_PRESENT);
        m_scanReceiver = new ScanReceiver(m_osCtx, WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        m_supplicantStateChangedReceiver = new SupplicantStateChangedReceiver(m_osCtx, WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        m_wifiStateChangedReceiver = new WiFiStateChangedReceiver(m_osCtx, WifiManager.WIFI_STATE_CHANGED_ACTION);
        m_networkStateChangedReceiver = new NetworkStateChangedReceiver(m_osCtx, WifiManager.NETWORK_STATE_CHANGED_ACTION);
        m_netIdChangedReceiver = new NetIdChangedReceiver (m_osCtx, "android.net.wifi.NETWORK_IDS_CHANGED");       
        m_batteryStateReceiver= new BatteryStateReceiver(m_osCtx, Intent.ACTION_BATTERY_CHANGED);
        m_airplaneModeChangedReceiver= new AirplaneModeChangedReceiver(m_osCtx, Intent.ACTION_AIRPLANE_MODE_CHANGED);
        m_rssiChangedReceiver = new RssiChangedReceiver (m_osCtx, WifiManager.RSSI_CHANGED_ACTION);

        // One implementation object backs both the phone-state receiver and the call receiver, so
        // both feed the same handler.
        final PhoneStateReceiverImpl cellReceiverImpl = new PhoneStateReceiverImpl(m_osCtx);

        // Build.VERSION_CODES.S is API level 31. Lower levels get PhoneStateReceiver, and 31 and
        // above get PhoneStateReceiverApi31P.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            m_cellReceiver = new PhoneStateReceiver(cellReceiverImpl);
        } else {
            m_cellReceiver = new PhoneStateReceiverApi31P(cellReceiverImpl);
        }

        m_callReceiver = new PhoneCallReceiver(cellReceiverImpl);
    }
    
    /**
     * checkMobileDataAvailable
     * ========================
     * Reports mobile data availability and the active network info.
     */
    public void checkMobileDataAvailable() {
        // Collects a data-availability flag and, when needed, the active network, and passes both
        // to a MobileDataAvailableReceiver built on the spot.
        CellCommands cellCommands = OsObjects.factory ().cellCmds ();
        boolean dataAvailable = cellCommands.isDataAvailable ();

        NetworkInfo activeNetwork = null;
        // The active network info is fetched only while Wi-Fi is not CONNECTED. Otherwise null
        // goes to the receiver.
        if (! WiFiState.CONNECTED.equals (m_osCtx.osState ().m_wifiState)) {
            activeNetwork = cellCommands.getActiveNetworkInfo ();
        }

        MobileDataAvailableReceiver rx = new MobileDataAvailableReceiver(m_osCtx, dataAvailable, activeNetwork);

        // handle directly when already running on the engine core thread
        if (Thread.currentThread().getName().equals(PoolExecutor.ENGINE_CORE.name())) {
            // inReceive runs the handling on this thread with null arguments. Any other thread
            // goes through onReceive with a null Context and Intent.
            rx.inReceive(null, null, null);
        } else {
            rx.onReceive(null, null);
        }
    }

}
