/*
 * Converts ProfilesAndCredentials to and from a JSON object with keys "profiles" and
 * "credentials", passing each value to the Moshi adapter for Profiles or EapRealms. Reading
 * records in a bit mask which keys appeared. When both appeared, the primary constructor is
 * called; otherwise a constructor looked up by reflection receives the mask and supplies the
 * unread property. Writing always emits both keys.
 */
package com.bratenor.engine.profiles.profileandcredentials

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.bratenor.engine.profiles.profiles.Profiles
import com.bratenor.engine.profiles.realms.EapRealms
import java.lang.reflect.Constructor

class ProfilesAndCredentialsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProfilesAndCredentials>() {
    private val options: JsonReader.Options = JsonReader.Options.of("profiles",
            "credentials")

    private val profilesAdapter: JsonAdapter<Profiles> = moshi.adapter(Profiles::class.java,
            emptySet(), "profiles")

    /**
     * The JSON key "credentials" pairs with the eapRealms property, in both fromJson and toJson.
     */
    private val eapRealmsAdapter: JsonAdapter<EapRealms> = moshi.adapter(EapRealms::class.java,
            emptySet(), "eapRealms")

    @Volatile
    private var constructorRef: Constructor<ProfilesAndCredentials>? = null

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("ProfilesAndCredentials").append(')')
    }

    override fun fromJson(reader: JsonReader): ProfilesAndCredentials {
        var profiles: Profiles? = null
        var eapRealms: EapRealms? = null
        // Starts with every bit set. Bit 0 is cleared once profiles is read and bit 1 once
        // credentials is read. A repeated key overwrites the earlier value and clears the same bit
        // again.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null is rejected with an error naming both property and
                    // key. An absent key instead leads to the reflective path below.
                    profiles = profilesAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("profiles", "profiles", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    eapRealms = eapRealmsAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("eapRealms", "credentials", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
// Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: reading only "profiles" leaves mask0 at 0xfffffffe, which fails this test, so
        // the reflective path runs with bit 1 still set for eapRealms.
        if (mask0 == 0xfffffffc.toInt()) {
// All parameters are present
            return ProfilesAndCredentials(
                    profiles as Profiles,
                    eapRealms as EapRealms
            )
        } else {
            val localConstructor: Constructor<ProfilesAndCredentials> = this.constructorRef ?:
            ProfilesAndCredentials::class.java.getDeclaredConstructor(Profiles::class.java,
                    EapRealms::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                    profiles,
                    eapRealms,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, credentials: ProfilesAndCredentials?) {
        if (credentials == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("profiles")
        profilesAdapter.toJson(writer, credentials.profiles)
        writer.name("credentials")
        eapRealmsAdapter.toJson(writer, credentials.eapRealms)
        writer.endObject()
    }
}
