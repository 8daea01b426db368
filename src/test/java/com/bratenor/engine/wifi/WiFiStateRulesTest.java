package com.bratenor.engine.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.os.factories.WiFiImplBuilder;
import com.bratenor.infra.wifi.WiFiState;

import dtct.html.WfHtmlLoginDataSupplierDefault;
import dtct.html.WfHtmlLoginPageDecoder;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * How the engine reads the device's Wi-Fi state (what the Wi-Fi on/off and connect jobs report):
 * the adapter state first, then the supplicant's DISCONNECTED, then an IP address, then the
 * supplicant state, with the last known state for the states that tell nothing; and the address a
 * hotspot login sends.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiStateRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);

    private void connection(String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ip != null)
            shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void wifiStateFromTheDevice() throws Exception {
        // as the service process starts (the commands name their creator by the app's package)
        SingleWeFiApp.init(app, new SingleServiceContext(true));
        WiFiCmdsImpl cmds = new WiFiCmdsImpl(WiFiImplBuilder.getWiFiCoreMethods(app));
        connection(null);
        wifi.setWifiEnabled(false);
        assertEquals(WiFiState.DISABLED, cmds.getWiFiState(SupplicantState.COMPLETED));
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLING);
        assertEquals(WiFiState.ENABLING, cmds.getWiFiState(SupplicantState.COMPLETED));
        // SCANNING right after ENABLING: enabled, not connected
        wifi.setWifiEnabled(true);
        assertEquals(WiFiState.DISCONNECTED, cmds.getWiFiState(SupplicantState.SCANNING));
        assertEquals(WiFiState.ASSOCIATING, cmds.getWiFiState(SupplicantState.ASSOCIATING));
        assertEquals(WiFiState.OBTAINING_IPADDR, cmds.getWiFiState(SupplicantState.COMPLETED));
        // states that tell nothing keep the last one
        assertEquals(WiFiState.OBTAINING_IPADDR, cmds.getWiFiState(SupplicantState.UNINITIALIZED));
        // an IP address means connected, whatever the supplicant says, unless it says DISCONNECTED
        connection("192.168.1.20");
        assertEquals(WiFiState.CONNECTED, cmds.getWiFiState(SupplicantState.SCANNING));
        assertEquals(WiFiState.DISCONNECTED, cmds.getWiFiState(SupplicantState.DISCONNECTED));
        assertEquals(WiFiState.CONNECTED, cmds.getWiFiState(null));
        // the IP gone after a connection: a pre-IP supplicant state means disconnected
        connection(null);
        assertEquals(WiFiState.DISCONNECTED, cmds.getWiFiState(SupplicantState.SCANNING));
    }

    @Test
    public void hotspotLoginSendsTheAddressOfTheNetworkJoinedAfterStartup() throws Exception {
        SingleWeFiApp.init(app, new SingleServiceContext(true));
        // the engine's Wi-Fi objects keep the context of the test that made them first
        WifiManager engineWifi = SingleWeFiApp.getInstance().App().getSystemService(WifiManager.class);
        engineWifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(engineWifi).setConnectionInfo(info);
        WfHtmlLoginDataSupplierDefault.Create(); // built at startup, on the home network
        shadowOf(info).setInetAddress(InetAddress.getByName("10.5.0.7")); // then the hotspot is joined
        WfHtmlLoginPageDecoder d = WfHtmlLoginPageDecoder.Create("ResortCosmopolitan", "<html></html>",
                "http://secureaccess.example/", null, "", "", "", null);
        assertTrue(d.Decode());
        assertTrue(d.SubmitUrl(), d.SubmitUrl().contains("&ip=10.5.0.7&"));
    }
}
