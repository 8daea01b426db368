/*
 * Converts C8021xAP to and from JSON objects with Moshi, writing all seven fields including the
 * inherited netId. Reading matches each name against a fixed options table and records in a bit
 * mask which of the six constructor arguments were seen. It then calls the primary constructor
 * when all six are present, or a cached reflective constructor that fills in Kotlin defaults for
 * the missing ones. netId is never passed to a constructor and is assigned after the object is
 * built.
 */
package com.bratenor.engine.profiles.accesspoints

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class C8021xAPJsonAdapter(moshi: Moshi) : JsonAdapter<C8021xAP>() {
    /**
     * The order of these names matters: selectName returns the index of the matched name, and the
     * when branches in fromJson rely on these positions, with ssid at 0 and netId at 6.
     */
    private val options = JsonReader.Options.of(
        "ssid",
        "priority",
        "eapRealm",
        "anonymousIdentity",
        "eapMethod",
        "phase2Method",
        "netId"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "ssid"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "priority"
    )

    /**
     * Caches the synthetic defaults constructor after the first partial read; it is volatile so
     * that other threads see the stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<C8021xAP>? = null


    override fun toString(): String {
        return "GeneratedJsonAdapter(C8021xAP)"
    }

    override fun toJson(writer: JsonWriter, value_: C8021xAP?) {
        // Null values are rejected rather than written as JSON null; callers that want nulls must
        // wrap the adapter in nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("ssid")
        stringAdapter.toJson(writer, value_.ssid)
        writer.name("priority")
        intAdapter.toJson(writer, value_.priority)
        writer.name("eapRealm")
        stringAdapter.toJson(writer, value_.credentialsId)
        writer.name("anonymousIdentity")
        stringAdapter.toJson(writer, value_.anonymousIdentity)
        writer.name("eapMethod")
        intAdapter.toJson(writer, value_.eapMethod)
        writer.name("phase2Method")
        intAdapter.toJson(writer, value_.phase2Method)
        writer.name("netId")
        intAdapter.toJson(writer, value_.netId)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): C8021xAP {
        var ssid: String? = null
        // The Int values start at 0 because Constructor.newInstance cannot unbox null into an int
        // parameter; the defaults constructor then ignores any argument whose mask bit is still
        // set.
        var priority: Int? = 0
        var eapRealm: String? = null
        var anonymousIdentity: String? = null
        var eapMethod: Int? = 0
        var phase2Method: Int? = 0
        var netId: Int? = null
        // Bit i is cleared when constructor argument i (ssid through phase2Method) is read; -1
        // means nothing has been seen yet.
        var mask0 = -1
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ssid = stringAdapter.fromJson(reader)
                    if (ssid == null) {
                        throw Util.unexpectedNull("ssid", "ssid", reader)
                    }

                    // Clears bit 0; the other branches clear bits 1 through 5 in argument order.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    priority = intAdapter.fromJson(reader)
                    if (priority == null) {
                        throw Util.unexpectedNull("priority", "priority", reader)
                    }

                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    eapRealm = stringAdapter.fromJson(reader)
                    if (eapRealm == null) {
                        throw Util.unexpectedNull("credentialsId", "eapRealm", reader)
                    }

                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    anonymousIdentity = stringAdapter.fromJson(reader)
                    if (anonymousIdentity == null) {
                        throw Util.unexpectedNull(
                            "anonymousIdentity",
                            "anonymousIdentity",
                            reader
                        )
                    }

                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    eapMethod = intAdapter.fromJson(reader)
                    if (eapMethod == null) {
                        throw Util.unexpectedNull("eapMethod", "eapMethod", reader)
                    }

                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    phase2Method = intAdapter.fromJson(reader)
                    if (phase2Method == null) {
                        throw Util.unexpectedNull("phase2Method", "phase2Method", reader)
                    }

                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    // netId has no mask bit because it is not a constructor parameter.
                    netId = intAdapter.fromJson(reader)
                    if (netId == null) {
                        throw Util.unexpectedNull("netId", "netId", reader)
                    }
                }
            -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
            }
        }
    }
    reader.endObject()
    // For example, a JSON object with only ssid and priority leaves mask0 at 0xfffffffc rather
    // than 0xffffffc0. The reflective path then runs, and eapRealm, anonymousIdentity, eapMethod
    // and phase2Method take their declared defaults.
    val localConstructor: Constructor<C8021xAP>?
    when (mask0) {
        // All parameters present; invoke the constructor.
        0xffffffc0.toInt() -> return C8021xAP(
            ssid!!,
            priority!!,
            eapRealm!!,
            anonymousIdentity!!,
            eapMethod!!,
            phase2Method!!
        ).apply { this.netId = netId ?: this.netId }
    else -> {
        // Reflectively invoke the synthetic defaults constructor.
        localConstructor = this.constructorRef
        // On the first reflective use, this looks up the constructor that takes the six arguments,
        // an int mask and Util.DEFAULT_CONSTRUCTOR_MARKER, stores it, and then invokes it.
        if (localConstructor == null) {
            this.constructorRef = C8021xAP::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.java,
                String::class.java,
                String::class.java,
                Int::class.java,
                Int::class.java,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            // In every branch, netId replaces the inherited value only when the JSON supplied it;
            // otherwise the BaseConnection default of -1 stays.
            return this.constructorRef!!.newInstance(
                ssid,
                priority,
                eapRealm,
                anonymousIdentity,
                eapMethod,
                phase2Method,
                mask0,
                null
            ).apply { this.netId = netId ?: this.netId }
        }
        else return localConstructor.newInstance(
                ssid,
                priority,
                eapRealm,
                anonymousIdentity,
                eapMethod,
                phase2Method,
                mask0,
                null
            ).apply { this.netId = netId ?: this.netId }
    }
    }
}
}
