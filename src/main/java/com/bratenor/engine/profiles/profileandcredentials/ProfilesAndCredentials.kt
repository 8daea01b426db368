/*
 * Bundles profiles and EAP realm credentials into one value that Moshi reads from and writes to
 * JSON, and that can merge another instance into itself.
 */
package com.bratenor.engine.profiles.profileandcredentials

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.bratenor.engine.profiles.profiles.Profiles
import com.bratenor.engine.profiles.profiles.plusAssign
import com.bratenor.engine.profiles.realms.EapRealms
import com.bratenor.engine.profiles.realms.plusAssign

/**
 * Moshi uses a generated adapter, so keys missing from the JSON fall back to the empty defaults
 * below.
 */
@JsonClass(generateAdapter = true)
data class ProfilesAndCredentials(
    val profiles: Profiles = Profiles(),
    @Json(name = "credentials")
    val eapRealms: EapRealms = EapRealms()) {

    companion object {
        fun fromJson(json: String): ProfilesAndCredentials {
            // A parse error or a null JSON result (the !! throws) both yield an empty instance, so
            // callers cannot tell bad input from an empty document.
            return try {
                Moshi.Builder().build().adapter(ProfilesAndCredentials::class.java).fromJson(json)!!
            } catch (e: Exception) {
                e.printStackTrace()
                ProfilesAndCredentials()
            }
        }

        fun toJson(profilesAndCredentials: ProfilesAndCredentials): String {
            return Moshi.Builder().build().adapter(ProfilesAndCredentials::class.java).toJson(profilesAndCredentials)
        }
    }

    /**
     * Merges in place through the plusAssign operators of Profiles and EapRealms, so the
     * receiver's own objects change while the vals keep their references.
     */
    operator fun plusAssign(other: ProfilesAndCredentials) {
        profiles += other.profiles
        eapRealms += other.eapRealms
    }
}
