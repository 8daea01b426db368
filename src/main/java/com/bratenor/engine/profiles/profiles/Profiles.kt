/*
 * Holds four lists of access point profiles, keyed in JSON as passpoint, open, wpaPsk and
 * wpaEnterprise. It merges and flattens them and converts them through Moshi, which finds its
 * adapter via the JsonClass annotation.
 */
package com.bratenor.engine.profiles.profiles

import android.util.Log
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.bratenor.engine.profiles.accesspoints.BaseConnection
import com.bratenor.engine.profiles.accesspoints.C8021xAP
import com.bratenor.engine.profiles.accesspoints.OpenAP
import com.bratenor.engine.profiles.accesspoints.PasspointAP
import com.bratenor.engine.profiles.accesspoints.ProtectedAP

@JsonClass(generateAdapter = true)
data class Profiles(
        @Json(name = "passpoint")
        val passpointAPS: MutableList<PasspointAP> = mutableListOf(),
        @Json(name = "open")
        val openAPS: MutableList<OpenAP> = mutableListOf(),
        @Json(name = "wpaPsk")
        val protectedAPS: MutableList<ProtectedAP> = mutableListOf(),
        @Json(name = "wpaEnterprise")
        val c8021xAPS: MutableList<C8021xAP> = mutableListOf()
) {
    /**
     * Returns a new list in the order passpoint, open, WPA-PSK, enterprise, so later changes to
     * the four lists do not reach it.
     */
    fun flattened(): List<BaseConnection> {
        return passpointAPS + openAPS + protectedAPS + c8021xAPS
    }

    /**
     * Appends the other object's entries to these lists in place and keeps duplicates; element
     * objects are shared between both instances.
     */
    fun addAll(other: Profiles) {
        passpointAPS += other.passpointAPS
        openAPS += other.openAPS
        protectedAPS += other.protectedAPS
        c8021xAPS += other.c8021xAPS
    }

    fun toJson(): String {
        return toJson(this)
    }

    companion object {
        fun fromJson(json: String): Profiles {
            // Any failure, including a null result hitting !!, is logged and becomes an empty
            // Profiles, so callers cannot tell bad input from an empty document.
            return try {
                Moshi.Builder()
                    .build()
                    .adapter(Profiles::class.java)
                    .fromJson(json)!!
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("Profiles", "Profiles fromJson failed: ${e.message}")
                Profiles()
            }
        }

        fun toJson(profiles: Profiles): String {
            return Moshi
                .Builder()
                .build()
                .adapter(Profiles::class.java)
                .toJson(profiles)!!
        }

        /**
         * Must be assigned before first read, or access throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: Profiles
    }
}
