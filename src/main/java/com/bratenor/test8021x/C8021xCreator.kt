/*
 * Registers a Passpoint network built from a C8021xAP with the system Wi-Fi service, and removes
 * it again. addC8021xAPSuggestion picks a path by API level. On API 30+ it wraps the result of
 * createC8021xAPConfig in a suggestion from createPasspointSuggestion and adds that. Below API 30
 * it installs the PasspointConfiguration directly. Removal rebuilds the suggestion from the same
 * AP fields instead of keeping the one that was added.
 */
package com.bratenor.test8021x

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSuggestion
import android.net.wifi.hotspot2.PasspointConfiguration
import android.net.wifi.hotspot2.pps.Credential
import android.net.wifi.hotspot2.pps.HomeSp
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import com.bratenor.engine.wifi.NetworkSuggestionsCreator
import java.util.Base64

class C8021xCreator {
    companion object {
        @SuppressLint("MissingPermission", "WrongConstant")
        @JvmStatic
        @RequiresApi(Build.VERSION_CODES.O)
        /** Adds the AP as a Passpoint network suggestion on API 30+,
         * otherwise as a Passpoint configuration.
         * Returns the status code of the suggestion call, or -1 */
        fun addC8021xAPSuggestion(context: Context, c8021xAP: C8021xAP): Int {
            // Only the addNetworkSuggestions branch assigns ret, so the pre-API-30 path and any
            // thrown exception both return -1, even when the configuration was installed.
            var ret = -1
            Log.d("Partitions", "addPasspointSuggestion. friendly name = ${c8021xAP.friendlyName}")
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // The list holds exactly one suggestion, the one built for this AP.
                    val suggestions = arrayListOf(createPasspointSuggestion(c8021xAP))
                    ret = wifiManager.addNetworkSuggestions(suggestions)
                    Log.d("Partitions", "addPasspointSuggestion. friendly name = ${c8021xAP.friendlyName} result = $ret")
                } else {
                    val passpointConfiguration = createC8021xAPConfig(c8021xAP)
                    wifiManager.addOrUpdatePasspointConfiguration(passpointConfiguration)
                    Log.d("Partitions", "addPasspointSuggestion. friendly name = ${c8021xAP.friendlyName} success")
                }
            } catch (e: Exception) {
                // Any exception from building or adding the configuration is logged and swallowed
                // here, so callers see only the -1 result.
                Log.d("Partitions", "addPasspointSuggestion. friendly name = ${c8021xAP.friendlyName} false. message = ${e.message}")
                e.printStackTrace()
            }
            return ret
        }

        /** Creates a PasspointConfiguration for the AP  */
        @RequiresApi(Build.VERSION_CODES.O)
        fun createC8021xAPConfig(c8021xAP: C8021xAP, legacy: Boolean = false): PasspointConfiguration {
            val config = PasspointConfiguration()

            val cred = Credential()

            // User Credential is necessary if the credential is Username/Password
            val userCredential = Credential.UserCredential()
            userCredential.username = c8021xAP.identity
            // The password is stored Base64-encoded, so "abc" becomes "YWJj". A null password
            // passes null to encodeToString, which throws; addC8021xAPSuggestion then catches it.
            var encoded = Base64.getEncoder().encodeToString(c8021xAP.password?.toByteArray())
            userCredential.setPassword(encoded)
            userCredential.setEapType(c8021xAP.eapType)
            userCredential.setNonEapInnerMethod(c8021xAP.nonEapInnerMethod)

            cred.userCredential = userCredential

            cred.realm = c8021xAP.realm

            // Only a username/password credential is kept: certificate credential, client key and
            // client chain are cleared, and the AP's parsed CA certificate, possibly null, is the
            // only certificate set.
            cred.setCertCredential(null)

            cred.setCaCertificate(c8021xAP.parsedCaCertificate)
            cred.clientPrivateKey = null
            cred.clientCertificateChain = null

            config.setCredential(cred)

            // The FQDN and friendly name from the AP identify the home provider of this
            // configuration.
            val homeSp = HomeSp()
            homeSp.fqdn = c8021xAP.fqdn
            homeSp.setFriendlyName(c8021xAP.friendlyName)

            config.setHomeSp(homeSp)
            return config
        }

        @JvmStatic
        @SuppressLint("MissingPermission")
        @RequiresApi(Build.VERSION_CODES.R)
        // Remove suggestion of passpoint network
        fun removePasspointSuggestion(context: Context, c8021xAP: C8021xAP): Int {

            var ret = 0

            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30+ the suggestion is rebuilt from the AP, and the status from
                // removeNetworkSuggestions is returned directly.
                val suggestions = arrayListOf(createPasspointSuggestion(c8021xAP, true))
                return wifiManager.removeNetworkSuggestions(suggestions)
            } else {
                // Below API 30 two suggestions are removed, built by NetworkSuggestionsCreator
                // from the friendly name and from the FQDN, each with the password. Their statuses
                // are overwritten and the method returns 0.
                var status = wifiManager.removeNetworkSuggestions(NetworkSuggestionsCreator.createWiFiNetworkSuggestion(
                                                                    c8021xAP.friendlyName,
                                                                    c8021xAP.password
                ))
                status = wifiManager.removeNetworkSuggestions(NetworkSuggestionsCreator.createWiFiNetworkSuggestion(
                        c8021xAP.fqdn,
                        c8021xAP.password
                ))

            }
            return ret

        }

        /** Creates a WifiNetworkSuggestion for Passpoint  */
        @RequiresApi(Build.VERSION_CODES.R)
        fun createPasspointSuggestion(c8021xAP: C8021xAP, legacy: Boolean = false): WifiNetworkSuggestion {
            val passPointConfig: PasspointConfiguration = createC8021xAPConfig(c8021xAP, legacy)
            // The suggestion carries only the Passpoint configuration, with no SSID, and is marked
            // as requiring app interaction.
            val netSuggestion: WifiNetworkSuggestion = WifiNetworkSuggestion.Builder()
                .setPasspointConfig(passPointConfig)
                .setIsAppInteractionRequired(true)
                .build()
            return netSuggestion
        }
    }

}
