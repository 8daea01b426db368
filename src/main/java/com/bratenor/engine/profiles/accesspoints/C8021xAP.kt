/*
 * Describes an 802.1X enterprise Wi-Fi access point that Moshi can serialize, holding its SSID,
 * priority and EAP settings plus an id that keys its credentials. The password, identity, domain
 * suffix match and CA certificate are not stored in the object. Each of these getters looks its
 * value up on every access, first in the fetched profiles and credentials and then in the saved
 * ones, so the results change whenever the holder's contents change.
 */
package com.bratenor.engine.profiles.accesspoints

import android.net.wifi.WifiEnterpriseConfig
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.bratenor.engine.profiles.profileandcredentials.ProfilesAndCredentialsHolder
import java.security.cert.X509Certificate

/**
 * credentialsId is read and written under the JSON name eapRealm. Equality and hashCode cover only
 * the primary-constructor values, so two instances that differ only in netId compare equal.
 */
@JsonClass(generateAdapter = true)
data class C8021xAP(
    val ssid: String = "",
    val priority: Int = 1,
    @Json(name = "eapRealm")
    val credentialsId: String = "",
    val anonymousIdentity: String = "anon",
    val eapMethod: Int = WifiEnterpriseConfig.Eap.TTLS,
    val phase2Method: Int = WifiEnterpriseConfig.Phase2.MSCHAPV2
) : BaseConnection(ConnectionType.C8021X_CONNECTION, ssid) {

    /**
     * Returns an empty string when neither the fetched nor the saved credentials yield a value for
     * credentialsId. identity, domainSuffixMatch and caCertificate follow the same pattern.
     */
    val password: String
        get() {
            return (ProfilesAndCredentialsHolder.instance.fetchedProfilesAndCredentials.eapRealms.getPassword(credentialsId)
                ?: ProfilesAndCredentialsHolder.instance.savedProfilesAndCredentials.eapRealms.getPassword(credentialsId)) ?: ""
        }

    val identity: String
        get() {
            return (
                ProfilesAndCredentialsHolder.instance.fetchedProfilesAndCredentials.eapRealms.getIdentity(
                        credentialsId
                    ) ?: ProfilesAndCredentialsHolder.instance.savedProfilesAndCredentials.eapRealms.getIdentity(credentialsId)
                ) ?: ""
        }

    val domainSuffixMatch: String
        get() {
            return (
                ProfilesAndCredentialsHolder.instance.fetchedProfilesAndCredentials.eapRealms.getDomainSuffixMatch(
                        credentialsId
                    ) ?: ProfilesAndCredentialsHolder.instance.savedProfilesAndCredentials.eapRealms.getDomainSuffixMatch(
                        credentialsId
                    )
                ) ?: ""
        }

    val caCertificate: String
        get() {
            return (
                ProfilesAndCredentialsHolder.instance.fetchedProfilesAndCredentials.eapRealms.getCaCertificate(
                        credentialsId
                    ) ?: ProfilesAndCredentialsHolder.instance.savedProfilesAndCredentials.eapRealms.getCaCertificate(
                        credentialsId
                    )
                ) ?: ""
        }

    /**
     * Unlike the string getters, this one returns null rather than an empty value when neither
     * source yields a parsed certificate.
     */
    val parsedCaCertificate: X509Certificate?
        get() {
            return (
                ProfilesAndCredentialsHolder.instance.fetchedProfilesAndCredentials.eapRealms.getParsedCaCertificate(
                        credentialsId
                    ) ?: ProfilesAndCredentialsHolder.instance.savedProfilesAndCredentials.eapRealms.getParsedCaCertificate(
                        credentialsId
                    )
                )
        }
}
