/*
 * Gson model for one entry of the premium network list. Each SerializedName matches a JSON key,
 * and every field is nullable because Gson leaves a missing key as null.
 */
package com.bratenor.engine.premiumnetwork

import com.google.gson.annotations.SerializedName

/**
 * The generated toString includes password and identity, so whole instances should not be logged.
 */
data class BePremiumNetwork(
    @SerializedName("anonymousIdentity")
    val anonymousIdentity: String?,
    @SerializedName("caCert")
    val caCert: String?,
    @SerializedName("domainSuffixMatch")
    val domainSuffixMatch: String?,
    @SerializedName("eapMethod")
    val eapMethod: String?,
    @SerializedName("encryptionType")
    val encryptionType: String?,
    @SerializedName("identity")
    val identity: String?,
    @SerializedName("password")
    val password: String?,
    @SerializedName("phase2Method")
    val phase2Method: String?,
    @SerializedName("priority")
    val priority: Int?,
    @SerializedName("realm")
    val realm: String?,
    @SerializedName("ssid")
    val ssid: String?
)
