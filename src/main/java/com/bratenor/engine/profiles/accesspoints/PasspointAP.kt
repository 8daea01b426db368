/*
 * Describes a Passpoint connection whose credentials are looked up rather than stored. The fields
 * mapped to JSON hold an id, realm, FQDN, friendly name, EAP type and inner method. Each
 * credential getter looks up that id in ProfilesAndCredentialsHolder, first in the fetched
 * profiles and then in the saved ones. The values are fetched again on every access.
 */
package com.bratenor.engine.profiles.accesspoints

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.bratenor.engine.profiles.profileandcredentials.ProfilesAndCredentialsHolder
import com.bratenor.engine.profiles.realms.EapRealm
import java.security.cert.X509Certificate

/**
 * credentialsId is read and written under the JSON key "eapRealm"; friendlyName is passed on to
 * BaseConnection.
 */
@JsonClass(generateAdapter = true)
open class PasspointAP(
        @Json(name = "eapRealm") val credentialsId: String = "",
        val realm: String = "passpoint-realm.example",
        val fqdn: String = "",
        val friendlyName: String = "",
        val eapType: Int = 21,
        val nonEapInnerMethod: String = "MS-CHAP-V2"
): BaseConnection(ConnectionType.PASSPOINT_CONNECTION, friendlyName) {

    /**
     * This consults only the fetched set, with no fallback to the saved set, unlike the getters
     * below.
     */
    val credential: EapRealm? get() =
            ProfilesAndCredentialsHolder.instance.fetchedProfilesAndCredentials.eapRealms.getEapRealm(credentialsId)

    /** get password */
    open val password: String get() {
        val profilesAndCredentials = ProfilesAndCredentialsHolder.instance
        val localPass = profilesAndCredentials.fetchedProfilesAndCredentials.eapRealms.getPassword(credentialsId)
        // A fetched value wins even if a saved one exists; "" results only when both lookups
        // return null.
        if(localPass != null)
            return localPass
        val savedPass = profilesAndCredentials.savedProfilesAndCredentials.eapRealms.getPassword(credentialsId)
        return savedPass ?: ""
    }

    /** get identity (or username) */
    open val identity: String get() {
        val profilesAndCredentials = ProfilesAndCredentialsHolder.instance
        val localIdentity = profilesAndCredentials.fetchedProfilesAndCredentials.eapRealms.getIdentity(credentialsId)
        // Same order as password: fetched first, then saved, then "".
        if(localIdentity != null)
            return localIdentity
        val savedIdentity = profilesAndCredentials.savedProfilesAndCredentials.eapRealms.getIdentity(credentialsId)
        return savedIdentity ?: ""
    }

    /** get domain suffix match */
    open val domainSuffixMatch: String get() {
        val profilesAndCredentials = ProfilesAndCredentialsHolder.instance
        val localDomainMatch = profilesAndCredentials.fetchedProfilesAndCredentials.eapRealms.getDomainSuffixMatch(credentialsId)
        // Same order again; an empty result means neither set had a match for credentialsId.
        if(localDomainMatch != null)
            return localDomainMatch
        val savedDomainMatch = profilesAndCredentials.savedProfilesAndCredentials.eapRealms.getDomainSuffixMatch(credentialsId)
        return savedDomainMatch ?: ""
    }

    /** get CA certificate as string */
    val caCertificate: String get() {
        // Unlike the getters around it, this property is not open, so subclasses cannot replace
        // it.
        val profilesAndCredentials = ProfilesAndCredentialsHolder.instance
        val localCaC = profilesAndCredentials.fetchedProfilesAndCredentials.eapRealms.getCaCertificate(credentialsId)
        if(localCaC != null)
            return localCaC
        val savedCaC = profilesAndCredentials.savedProfilesAndCredentials.eapRealms.getCaCertificate(credentialsId)
        return savedCaC ?: ""
    }

    /** get parsed CA certificate */
    open val parsedCaCertificate: X509Certificate? get() {
        // This yields null rather than an empty value when neither set gives a parsed certificate.
        val profilesAndCredentials = ProfilesAndCredentialsHolder.instance
        return profilesAndCredentials.fetchedProfilesAndCredentials.eapRealms.getParsedCaCertificate(credentialsId) ?:
                profilesAndCredentials.savedProfilesAndCredentials.eapRealms.getParsedCaCertificate(credentialsId)
    }

}
