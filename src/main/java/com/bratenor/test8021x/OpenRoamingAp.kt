package com.bratenor.test8021x

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiEnterpriseConfig
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import androidx.annotation.RequiresApi
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.bratenor.engine.profiles.accesspoints.PasspointAP
import com.bratenor.util.infra.TextUtil
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * Enterprise Wi-Fi AP description, usually read from JSON. Every field has a default, so a bare
 * OpenRoamingAp() is a complete AP.
 */
class OpenRoamingAp(
    val ssid: String = "SingleDigits",
    override val identity: String = "user@network.example", // network user identity
    override val password: String = "test", // network user password
    val encryptionType: String = "", // Encryption type
    val domainName: String = "network.example", // domain name of the network
    val anonymousIdentity: String = "anonymous@network.example", //  Anonymous identity that will be transmitted to the identity provider
    val naiRealmNames: List<String> = listOf(), // NAI realm names
    val eapMethod: Int = WifiEnterpriseConfig.Eap.TLS, // Represents an EAP protocol used for the network.
    val phase2: Int = WifiEnterpriseConfig.Phase2.MSCHAPV2,   //Represents the inner authentication method used for Security types that utilize TTLS or PEAP
    val roamingConsortiumOIs: List<String> = listOf(), //contains list of the roaming consortium OIs
    val tlsTrustedServerNames: List<String> = listOf(), //contains list of Trusted Server names
    val caCertificateString: String = "", //PEM encoded CA Certificate which is used for Authenticating the Network
    override val domainSuffixMatch: String = "network.example" // domain suffix the server certificate must match
) : PasspointAP() {

    /**
     * The PEM string is parsed again on every read. If it holds several certificates, the last one
     * is returned. An empty string gives null. A parse error returns the last certificate parsed
     * before the error, or null if there was none.
     */
    override val parsedCaCertificate: X509Certificate?
        get() {
            val cf = CertificateFactory.getInstance("X.509")
            val caCert = caCertificateString.toByteArray()
            var result: X509Certificate? = null
            try {
                val bis = ByteArrayInputStream(caCert)
                while (bis.available() > 0) {
                    result = cf.generateCertificate(bis) as X509Certificate
                    println(result.toString())
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return result
        }

    val quotedSsid: String
        get() {
            // Existing quotes are stripped before new ones are added, so "net" and "\"net\"" both
            // become "\"net\"".
            return TextUtil.convertToQuotedString(TextUtil.removeDoubleQuotes(ssid))
        }

    companion object {
        fun fromJson(json: String): OpenRoamingAp {
            return try {
                // The !! turns a null result, such as for the JSON text null, into an exception,
                // so that input also falls back to the default AP.
                Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(OpenRoamingAp::class.java).fromJson(json)!!
            } catch (ex: Exception) {
                ex.printStackTrace()
                OpenRoamingAp() //  default AP
            }
        }
    }

    @RequiresApi(23)
    @Throws(SecurityException::class)
    fun eapConfig(): WifiEnterpriseConfig {
        val eap = WifiEnterpriseConfig()
        eap.setRealm(realm)
        eap.setDomainSuffixMatch(domainSuffixMatch)
        eap.setAnonymousIdentity(anonymousIdentity) // Identity transmitted to the entity that authenticated the supplicant
        eap.setIdentity(identity) // Supplicant Identity
        eap.setPassword(password) // Supplicant Password.

        eap.setPhase2Method(phase2) //  Inner authentication method used for securities like PEAP and TTLS
        eap.setEapMethod(eapMethod) // Outer EAP method
        eap.setCaCertificate(parsedCaCertificate)
        return eap
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun suggestion(oldFormat: Boolean): WifiNetworkSuggestion? {
        return if (oldFormat) {
            suggestionOldFormat()
        } else {
            suggestionNewFormat()
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun suggestionOldFormat(): WifiNetworkSuggestion? {
        val openRoamingAp = this
        val myWifiConfig = WifiConfiguration()

        /*allowedAuthAlgorithms  Represents the possible authentication algorithms.
      allowedGroupCiphers Represents the possible group of ciphers.
      allowedKeyManagement Represents the possible key management schemes.
      allowedPairwiseCiphers Represents the possible pairwise cipher suites
      allowedProtocols Represents the possible security protocols.*/
        myWifiConfig.allowedAuthAlgorithms.clear()
        myWifiConfig.allowedGroupCiphers.clear()
        myWifiConfig.allowedKeyManagement.clear()
        myWifiConfig.allowedPairwiseCiphers.clear()
        myWifiConfig.allowedProtocols.clear()

        myWifiConfig.SSID = openRoamingAp.ssid

        // The fields written after eapConfig() replace its values. This path therefore always uses
        // TTLS with MSCHAPv2, whatever eapMethod and phase2 hold.
        myWifiConfig.enterpriseConfig = openRoamingAp.eapConfig()
        // All the following differs depending on the security type
        myWifiConfig.enterpriseConfig.setIdentity(openRoamingAp.identity)
        myWifiConfig.enterpriseConfig.setPassword(openRoamingAp.password)
        myWifiConfig.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.TTLS)
        myWifiConfig.enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2)

        myWifiConfig.allowedGroupCiphers[WifiConfiguration.GroupCipher.CCMP] = true
        myWifiConfig.allowedGroupCiphers[WifiConfiguration.GroupCipher.TKIP] = true
        myWifiConfig.status = WifiConfiguration.Status.ENABLED
        myWifiConfig.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_EAP] = true
        myWifiConfig.allowedKeyManagement[WifiConfiguration.KeyMgmt.IEEE8021X] = true
        myWifiConfig.allowedPairwiseCiphers[WifiConfiguration.PairwiseCipher.CCMP] = true         //AES
        myWifiConfig.allowedPairwiseCiphers[WifiConfiguration.PairwiseCipher.TKIP] = true         //TKIP
        myWifiConfig.allowedProtocols[WifiConfiguration.Protocol.RSN] = true                 //WPA2
        myWifiConfig.allowedProtocols[WifiConfiguration.Protocol.WPA] = true

        // build() throws when the enterprise config is not acceptable. That case is reported to
        // the caller as null.
        try {
            val suggestion2 = WifiNetworkSuggestion.Builder()
                .setSsid(openRoamingAp.ssid)
                .setIsAppInteractionRequired(true)
                .setWpa2EnterpriseConfig(myWifiConfig.enterpriseConfig)

                .build()
            return suggestion2
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun suggestionNewFormat(): WifiNetworkSuggestion {
        val openRoamingApAp = this
        // Unlike the old format, this path uses eapMethod and phase2 as given. It has no try, so a
        // failure in build() or in certificate setup reaches the caller. Priority 10 only ranks
        // this network against the app's other suggestions.
        val suggestion = WifiNetworkSuggestion.Builder()
            .setSsid(openRoamingApAp.ssid)
            .setWpa2EnterpriseConfig(openRoamingApAp.eapConfig())
            .setPriority(10)  // Sets the relative priority of the network used for auto-join.
            .build()
        return suggestion
    }
}
