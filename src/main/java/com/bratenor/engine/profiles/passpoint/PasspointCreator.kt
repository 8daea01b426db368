/*
 * Adds and removes a Passpoint network for a PasspointAP through the system WifiManager. Both
 * paths first build a PasspointConfiguration from the access point's identity, password, EAP
 * settings, realm, CA certificate, FQDN and friendly name. On API 30 and later that configuration
 * is wrapped in a WifiNetworkSuggestion. Below API 30, adding installs the configuration directly
 * with addOrUpdatePasspointConfiguration. Removal rebuilds the suggestion from the same access
 * point fields to identify the one that was added.
 */
package com.bratenor.engine.profiles.passpoint

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.net.wifi.WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS
import android.net.wifi.WifiNetworkSuggestion
import android.net.wifi.hotspot2.PasspointConfiguration
import android.net.wifi.hotspot2.pps.Credential
import android.net.wifi.hotspot2.pps.HomeSp
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import com.bratenor.engine.profiles.accesspoints.PasspointAP
import com.bratenor.engine.wifi.NetworkSuggestionsCreator
import com.bratenor.infra.SingleWeFiApp
import java.util.Base64

private const val TAG = "Partitions"

class PasspointCreator {
    companion object {
        /**
         * Returns nothing to the caller: exceptions from either path are logged and swallowed, and
         * on API 30+ the status code from addNetworkSuggestions is only written to the log.
         */
        @RequiresApi(Build.VERSION_CODES.O)
        @SuppressLint("MissingPermission")
        @JvmStatic
        fun addPasspointSuggestion(passpointAP: PasspointAP) {
            Log.d(TAG, "addPasspointSuggestion. friendly name = ${passpointAP.friendlyName}")
            val wifiManager = SingleWeFiApp.getInstance().App().applicationContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            try {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//30
                    val result = wifiManager.addNetworkSuggestions(arrayListOf(createPasspointSuggestion(passpointAP)))
                    Log.d(TAG, "addPasspointSuggestion. friendly name = ${passpointAP.friendlyName} result = $result")
                } else {
                    // On API 26–29 there are no Passpoint suggestions, so the configuration is
                    // installed as a saved network; an invalid configuration throws here and is
                    // handled by the catch below.
                    wifiManager.addOrUpdatePasspointConfiguration(createPasspointConfig(passpointAP))
                    Log.d(TAG, "addPasspointSuggestion. friendly name = ${passpointAP.friendlyName} success")
                }
            } catch (e: Exception) {
                Log.d(TAG, "addPasspointSuggestion. friendly name = ${passpointAP.friendlyName} false. message = ${e.message}")
                e.printStackTrace()
            }
        }

        /**
         * Returns the WifiManager status code on API 30+. Below it, removes plain suggestions
         * built by NetworkSuggestionsCreator, one from friendlyName and one from fqdn, each paired
         * with password. It ignores both results and always reports
         * STATUS_NETWORK_SUGGESTIONS_SUCCESS.
         */
        @SuppressLint("MissingPermission")
        @JvmStatic
        @RequiresApi(Build.VERSION_CODES.R)
        fun removePasspointSuggestion(passpointAP: PasspointAP) : Int {
            val wifiManager = SingleWeFiApp.getInstance().App().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)//30
                return wifiManager.removeNetworkSuggestions(arrayListOf(createPasspointSuggestion(passpointAP, true)))
            else {//redundant support
                wifiManager.removeNetworkSuggestions(NetworkSuggestionsCreator.createWiFiNetworkSuggestion(passpointAP.friendlyName, passpointAP.password))
                wifiManager.removeNetworkSuggestions(NetworkSuggestionsCreator.createWiFiNetworkSuggestion(passpointAP.fqdn, passpointAP.password))
            }
            return STATUS_NETWORK_SUGGESTIONS_SUCCESS
        }

        @RequiresApi(Build.VERSION_CODES.O)
        fun createPasspointConfig(passpointAP: PasspointAP, isRefresh: Boolean = false): PasspointConfiguration {
            Log.d(TAG, "Passpoint - Create Config friendly name = ${passpointAP.friendlyName}")
            Log.d(TAG, "Passpoint - Create Config fqdn = ${passpointAP.fqdn}")

            val passpointConfiguration = PasspointConfiguration()
            val credential = Credential()
            val userCredential = Credential.UserCredential()
            userCredential.username = passpointAP.identity
            // The password is stored Base64-encoded, e.g. "secret" becomes "c2VjcmV0". A null
            // password makes encodeToString throw, which addPasspointSuggestion catches.
            userCredential.password = Base64.getEncoder().encodeToString(passpointAP.password?.toByteArray())
            userCredential.eapType = passpointAP.eapType
            userCredential.nonEapInnerMethod = passpointAP.nonEapInnerMethod
            credential.userCredential = userCredential
            credential.realm = passpointAP.realm

            // Only the username/password credential and a CA certificate are set; the certificate
            // and client-key fields are cleared so the credential is purely the user-credential
            // kind.
            credential.certCredential = null
            credential.caCertificate = passpointAP.parsedCaCertificate
            credential.clientPrivateKey = null
            credential.clientCertificateChain = null

            passpointConfiguration.credential = credential
            val homeSp = HomeSp()
            // The FQDN identifies the home service provider, while the friendly name is the label
            // shown for it.
            homeSp.fqdn = passpointAP.fqdn
            homeSp.friendlyName = passpointAP.friendlyName
            passpointConfiguration.homeSp = homeSp
            return passpointConfiguration
        }

        /**
         * Creates a WifiNetworkSuggestion from the PasspointConfiguration of the given access point.
         *
         * @param passpointAP
         */
        @RequiresApi(Build.VERSION_CODES.R)
        fun createPasspointSuggestion(passpointAP: PasspointAP, isRefresh: Boolean = false): WifiNetworkSuggestion {
            val passpointConfiguration = createPasspointConfig(passpointAP, isRefresh)
            // Marks the suggestion as needing app interaction once the device connects to it.
            return WifiNetworkSuggestion.Builder()
                .setPasspointConfig(passpointConfiguration)
                .setIsAppInteractionRequired(true)
                .build()
        }

    }
}
