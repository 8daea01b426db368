/*
 * Reads and writes Profiles as a JSON object whose four keys each hold an array of one access
 * point type, passing each array to a list adapter obtained from the supplied Moshi instance.
 * fromJson records every key it reads in a bit mask. When all four arrived, it calls the primary
 * constructor directly; otherwise it calls the mask-taking constructor so each absent list gets
 * the empty-list default that Profiles declares. toJson writes all four keys in fixed order, so
 * output always carries every list, even empty ones as [].
 */
package com.bratenor.engine.profiles.profiles

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.bratenor.engine.profiles.accesspoints.C8021xAP
import com.bratenor.engine.profiles.accesspoints.OpenAP
import com.bratenor.engine.profiles.accesspoints.PasspointAP
import com.bratenor.engine.profiles.accesspoints.ProtectedAP
import java.lang.reflect.Constructor

class ProfilesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Profiles>() {
    /**
     * The index order here fixes the when branches in fromJson: 0 passpoint, 1 open, 2 wpaPsk, 3
     * wpaEnterprise.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("passpoint",
            "open",
            "wpaPsk",
            "wpaEnterprise")

    /**
     * Each list adapter is built once per instance from a MutableList type parameterised with the
     * element class, so Moshi also resolves the element adapter.
     */
    private val mutableListOfPasspointAPAdapter: JsonAdapter<MutableList<PasspointAP>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java, PasspointAP::class.java), emptySet(), "passpointAPS")

    private val mutableListOfOpenAPAdapter: JsonAdapter<MutableList<OpenAP>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java, OpenAP::class.java), emptySet(), "openAPS")

    private val mutableListOfProtectedAPAdapter: JsonAdapter<MutableList<ProtectedAP>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java, ProtectedAP::class.java), emptySet(), "protectedAPS")

    private val mutableListOfC8021xAPAdapter: JsonAdapter<MutableList<C8021xAP>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java, C8021xAP::class.java), emptySet(), "c8021xAPS")

    /**
     * Keeps the defaults constructor after its first reflective lookup, so later partial reads
     * skip getDeclaredConstructor.
     */
    @Volatile
    private var constructorRef: Constructor<Profiles>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Profiles").append(')')
    }

    override fun fromJson(reader: JsonReader): Profiles {
        var passpointAPS: MutableList<PasspointAP>? = null
        var openAPS: MutableList<OpenAP>? = null
        var protectedAPS: MutableList<ProtectedAP>? = null
        var c8021xAPS: MutableList<C8021xAP>? = null
        // Every bit starts set. Each branch clears its own bit (0 to 3) only after storing a
        // non-null value, which keeps the casts in the all-present branch valid.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null under a present key throws instead of defaulting; only a missing
                    // key gets the empty list.
                    passpointAPS = mutableListOfPasspointAPAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("passpointAPS", "passpoint", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    openAPS = mutableListOfOpenAPAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("openAPS", "open", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    protectedAPS = mutableListOfProtectedAPAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("protectedAPS", "wpaPsk", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    c8021xAPS = mutableListOfC8021xAPAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("c8021xAPS", "wpaEnterprise", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
// Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: an object with only "open" and "wpaPsk" clears bits 1 and 2, giving 0xfffffff9.
        // This test then fails, and bits 0 and 3 tell the constructor to default passpoint and
        // wpaEnterprise.
        if (mask0 == 0xfffffff0.toInt()) {
// All parameters are present
            return Profiles(
                    passpointAPS as MutableList<PasspointAP>,
                    openAPS as MutableList<OpenAP>,
                    protectedAPS as MutableList<ProtectedAP>,
                    c8021xAPS as MutableList<C8021xAP>
            )
        } else {
            val localConstructor: Constructor<Profiles> = this.constructorRef ?:
            Profiles::class.java.getDeclaredConstructor(MutableList::class.java,
                    MutableList::class.java, MutableList::class.java, MutableList::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The trailing null fills the marker parameter, which only serves to distinguish this
            // constructor's signature.
            return localConstructor.newInstance(
                    passpointAPS,
                    openAPS,
                    protectedAPS,
                    c8021xAPS,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, profiles: Profiles?) {
        if (profiles == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("passpoint")
        mutableListOfPasspointAPAdapter.toJson(writer, profiles.passpointAPS)
        writer.name("open")
        mutableListOfOpenAPAdapter.toJson(writer, profiles.openAPS)
        writer.name("wpaPsk")
        mutableListOfProtectedAPAdapter.toJson(writer, profiles.protectedAPS)
        writer.name("wpaEnterprise")
        mutableListOfC8021xAPAdapter.toJson(writer, profiles.c8021xAPS)
        writer.endObject()
    }
}
