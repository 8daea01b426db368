/*
 * Builds a one-element suggestion list for an SSID, choosing the security type from whether a
 * password is given.
 */
package com.bratenor.engine.wifi;

import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi network suggestions (API 29+) for a network by SSID: open when no password is given,
 * WPA2-Personal otherwise. Removal matches suggestions built the same way.
 */
@RequiresApi(api = Build.VERSION_CODES.Q)
public class NetworkSuggestionsCreator {

    /**
     * Static use only; the class is never instantiated.
     */
    private NetworkSuggestionsCreator() {
    }

    public static List<WifiNetworkSuggestion> createWiFiNetworkSuggestion(String ssid, String password) {
        WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder().setSsid(ssid);
        // TextUtils.isEmpty is true for both a null and an empty password, and either one gives an
        // open network with no passphrase set.
        if (!TextUtils.isEmpty(password)) {
            builder.setWpa2Passphrase(password);
        }
        List<WifiNetworkSuggestion> suggestions = new ArrayList<WifiNetworkSuggestion>();
        suggestions.add(builder.build());
        return suggestions;
    }
}
