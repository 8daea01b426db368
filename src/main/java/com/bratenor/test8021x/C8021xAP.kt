/*
 * Models an 802.1X enterprise Wi-Fi network and turns it into Android enterprise configs and
 * network suggestions. eapConfig copies the fields and the parsed CA certificate into a
 * WifiEnterpriseConfig, and both suggestion builders reuse it. suggestion picks one of two paths:
 * a legacy path that goes through a WifiConfiguration and forces TTLS with MSCHAPV2, or a direct
 * path that keeps the configured methods and adds a priority. Instances can be restored from JSON
 * through Moshi, with a default-valued instance as the fallback.
 */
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
import java.util.BitSet

/**
 * Every constructor parameter has a default, so a no-argument instance can always be built;
 * fromJson relies on this for its fallback.
 */
class C8021xAP(

    val ssid: String = "SingleDigits",
    override val identity: String = "user@enterprise.example",
    override val password: String = "test",
    val encryptionType: String = "",
    val domainName: String = "enterprise.example",
    val anonymousIdentity: String = "anonymous@enterprise.example",
    val naiRealmNames: List<String> = emptyList(),
    val eapMethod: Int = 2,
    val phase2: Int = 3,
    val roamingConsortiumOIs: List<String> = listOf(),
    val tlsTrustedServerNames: List<String> = listOf(),
    val caCertificateString: String = "",
    val priority: Int = 10,
    override val domainSuffixMatch: String = "enterprise.example"
) : PasspointAP() {

    /**
     * Returns X509Certificate certificate object after parsing the string encoded in PEM format
     */
    override val parsedCaCertificate: X509Certificate? get() {
        val cf = CertificateFactory.getInstance("X.509")
        // Stays null when the string is empty, since the loop never runs, or when the first
        // certificate fails to parse.
        var caCertificate: X509Certificate? = null
        try {
            val bais = ByteArrayInputStream(caCertificateString.toByteArray())
            // Reads certificates one after another from concatenated PEM text, and each one
            // overwrites the last, so with two certificates the second is returned. A parse error
            // ends the loop and keeps whatever was read before it.
            while (bais.available() > 0) {
                caCertificate = cf.generateCertificate(bais) as X509Certificate
                println(caCertificate.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return caCertificate
    }


    fun getQuotedSsid(): String {
        return TextUtil.convertToQuotedString(TextUtil.removeDoubleQuotes(ssid))
    }




    /**
     * Returns Eap config using many of the config parameters
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @Throws(SecurityException::class)
    fun eapConfig(): WifiEnterpriseConfig {
        val config = WifiEnterpriseConfig()
            // Copies realm, domain suffix match, anonymous identity, credentials, phase 2 and EAP method
            config.setRealm(realm)
            config.domainSuffixMatch = domainSuffixMatch
            config.anonymousIdentity = anonymousIdentity
            config.setIdentity(identity)
            config.setPassword(password)
            config.setPhase2Method(phase2)
            config.setEapMethod(eapMethod)
        // Parses the certificate string anew on every call through the getter.
        val parsedCaCertificate = this.parsedCaCertificate
        config.setCaCertificate(parsedCaCertificate)



        return config
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun suggestion(shouldTestQ: Boolean): WifiNetworkSuggestion? {
        // True selects the WifiConfiguration-based builder and false the priority-based one.
        return if (shouldTestQ) {
            suggestionOldFormat()
        } else {
            suggestionNewFormat()
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun suggestionOldFormat(): WifiNetworkSuggestion? {
        var wifiConfiguration = WifiConfiguration()
        val allowedAuthAlgorithms: BitSet = wifiConfiguration.allowedAuthAlgorithms
        allowedAuthAlgorithms.clear()

        val allowedGroupCiphers = wifiConfiguration.allowedGroupCiphers
        allowedGroupCiphers.clear()
        val allowedKeyManagement = wifiConfiguration.allowedKeyManagement
        allowedKeyManagement.clear()
        val allowedPairwiseCiphers = wifiConfiguration.allowedPairwiseCiphers
        allowedPairwiseCiphers.clear()
        val allowedProtocols = wifiConfiguration.allowedProtocols
        allowedProtocols.clear()

        wifiConfiguration.SSID = ssid
        wifiConfiguration.enterpriseConfig = eapConfig()
        wifiConfiguration.enterpriseConfig.identity = identity
        wifiConfiguration.enterpriseConfig.password = password

        // These override the eapMethod and phase2 values that eapConfig copied, so the legacy path
        // ignores both fields.
        wifiConfiguration.enterpriseConfig.eapMethod = WifiEnterpriseConfig.Eap.TTLS
        wifiConfiguration.enterpriseConfig.phase2Method = WifiEnterpriseConfig.Phase2.MSCHAPV2

        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
        wifiConfiguration.status = WifiConfiguration.Status.ENABLED
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP)
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X)

        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA)

        // Only the SSID and the enterprise config reach the suggestion. It also requires app
        // interaction and sets no priority, unlike the new format.
        try {
            // Any exception from the builder is logged and turned into a null result.
            return WifiNetworkSuggestion.Builder()
                .setSsid(ssid)
                .setIsAppInteractionRequired(true)
                .setWpa2EnterpriseConfig(wifiConfiguration.enterpriseConfig)
                .build()
        } catch (e: Exception) {
            e.printStackTrace()

        }
        return null
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun suggestionNewFormat():WifiNetworkSuggestion{
        // Builds a fresh enterprise config with the configured EAP and phase 2 methods. Builder
        // exceptions propagate to the caller here, unlike the legacy path.
        return WifiNetworkSuggestion.Builder()
            .setSsid(ssid)
            .setWpa2EnterpriseConfig(eapConfig())
            .setPriority(priority)
            .build()
    }


    companion object{

        /**
         * Creates a Moshi instance with the reflective Kotlin adapter on every call. Malformed
         * input, or a JSON null that makes the adapter return null, falls back to a default-valued
         * instance. Callers therefore never get null, but they cannot tell a failed parse from
         * defaults.
         */
        fun fromJson(
            json: String
        ):C8021xAP{
            var fromJsonAp: C8021xAP?
            try {
                val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val _ap8021xAdapter = moshi.adapter(C8021xAP::class.java)

                fromJsonAp = _ap8021xAdapter.fromJson(json)
            }catch (e: Exception){
                fromJsonAp = null
                e.printStackTrace()
            }
            return fromJsonAp?:C8021xAP()
        }
    }
}
