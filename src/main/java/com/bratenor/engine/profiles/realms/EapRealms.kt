/*
 * Keeps EAP realms in a mutable map keyed by id; each field getter returns null for an unknown id
 * instead of throwing.
 */
package com.bratenor.engine.profiles.realms

import com.squareup.moshi.JsonClass
import java.security.cert.X509Certificate

@JsonClass(generateAdapter = true)
data class EapRealms(
    val eapRealms: MutableMap<String,EapRealm> = mutableMapOf()
){
    fun getEapRealm(eapRealmId: String): EapRealm? {
        return eapRealms.get(eapRealmId)
    }

    fun putAll(other: EapRealms) {
        // Entries of other replace any with the same id here; other itself is not changed.
        this.eapRealms.putAll(other.eapRealms)
    }

    fun getPassword(credentialId: String): String? {
        return eapRealms.get(credentialId)?.password
    }

    fun getIdentity(credentialId: String): String? {
        return eapRealms.get(credentialId)?.identity
    }

    fun getCaCertificate(credentialId: String): String? {
        return eapRealms.get(credentialId)?.caCertificate
    }

    fun getDomainSuffixMatch(credentialId: String): String? {
        return eapRealms.get(credentialId)?.domainSuffixMatch
    }

    fun getParsedCaCertificate(credentialId: String): X509Certificate? {
        // Null for an unknown id, but a known realm with no CA text throws through EapRealm's
        // parsing.
        return eapRealms.get(credentialId)?.getParsedCaCertificate()
    }
}
