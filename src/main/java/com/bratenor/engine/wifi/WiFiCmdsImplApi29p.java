/*
 * Extends the base Wi-Fi command set for Android 10 and later by registering a network suggestion
 * with WifiManager before each connect and by removing suggestions on disconnect. connect adds a
 * suggestion built by NetworkSuggestionsCreator from the SSID and password, then always hands off
 * to the base connect whatever the suggestion status was. disableNetworkAndDisconnect reads the
 * current SSID and removes the app's suggestions. When removal does not report success, it removes
 * the network by name through PartitionListRequestor instead. Both paths dump the suggestion list
 * before and after each change through logNetworkSuggestions, which prints only on API 30 and
 * later.
 */
package com.bratenor.engine.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.bratenor.engine.profiles.PartitionListRequestor;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.os.factories.WiFiCoreMethods;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.infra.TextUtil;
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;

public class WiFiCmdsImplApi29p extends WiFiCmdsImpl {

    /**
     * Passes the platform Wi-Fi methods straight to the base class; this subclass keeps no state
     * of its own.
     */
    public WiFiCmdsImplApi29p(WiFiCoreMethods wifiMethods) {
        super(wifiMethods);
    }

    @Override
    public boolean connect(Ssid apSsid, Bssid bssid, TEncMode encMode, String password, boolean isUserRequest, WeFiAPInfo.EapConfig eapConfig,
                           boolean isOpn) {
        Log.d("WiFiCmdsImplApi29P", "WiFiCmdsImplApi29P - Adding network - connect " + apSsid.toString());
        WifiManager wifiManager = (WifiManager) SingleWeFiApp.getInstance().App().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // On API levels below Q the suggestion step is skipped and connect reduces to the base
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            logNetworkSuggestions("Add " + apSsid + " - Before ");

            // The returned status is only logged; a failed addition does not stop the base connect
            // below.
            int result=wifiManager.addNetworkSuggestions(
                    new ArrayList<>(NetworkSuggestionsCreator.createWiFiNetworkSuggestion(apSsid.toString(), password ))
                    );
            logNetworkSuggestions("Add " + apSsid + " - After . Result:  " + result);

            Log.d("WiFiCmdsImplApi29P","Add Network Suggestions for ssid: " + apSsid + " result = " + result);
        }
        return super.connect(apSsid, bssid, encMode, password, isUserRequest, eapConfig, isOpn);
    }

    @SuppressLint("LongLogTag")
    @Override
    @RequiresApi(api = Build.VERSION_CODES.R)
    public void disableNetworkAndDisconnect(){
        Log.d("WiFiCmdsImplApi29P", "No Connection - called disableNetworkAndDisconnect ");

        // Remove Suggestion
        WifiInfo info=((WifiManager) SingleWeFiApp.getInstance().App().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // getSSID returns the name wrapped in double quotes for UTF-8 SSIDs, so the quotes are
        // stripped before logging and before the fallback removal by name.
        String ssid = info.getSSID();
        ssid = TextUtil.removeDoubleQuotes(ssid);

        Log.e("WiFiCmdsImplApi29P","WiFiCmdsImplApi29P - Disconnect - calling removeNetworkSuggestions for ssid: " + ssid);
        logNetworkSuggestions("Remove " + ssid + " - Before ");
        // The whole list from getNetworkSuggestions is passed, so every suggestion this app has
        // added is removed, not only the one for ssid.
        int result = ((WifiManager) SingleWeFiApp.getInstance().App().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).removeNetworkSuggestions(
                ((WifiManager) SingleWeFiApp.getInstance().App().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getNetworkSuggestions()
        );
        Log.d("WiFiCmdsImplApi29P","Remove Network Suggestions for ssid: " + ssid + " result = " + result);
        logNetworkSuggestions("Remove " + ssid + " - After. Result:  " + result);

        // Removing the suggestions failed: remove the network instead
        if (result != 0) {
            // Any non-zero status, where 0 is the platform's success code, leads here; the network
            // is removed by its unquoted name, with null as the second argument.
            PartitionListRequestor.getInstance().removeNetworks(new String[]{ssid}, null);
        }
    }

    private void logNetworkSuggestions(String debugInfo ){
        // getNetworkSuggestions exists only from API 30, so on API 29 this logger prints nothing
        // even though connect still adds suggestions.
        if (Build.VERSION.SDK_INT >= 30 ) {
            Log.d("Development", "---- Network Suggestions - " + debugInfo + " -----");
            for (WifiNetworkSuggestion suggestion : ((WifiManager) SingleWeFiApp.getInstance().App().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getNetworkSuggestions()) {
                Log.d("Development", "Network Suggestions = " + suggestion.toString());
            }
            Log.d("Development", "---- Network Suggestions - " + debugInfo + " -----");
        }
    }
}
