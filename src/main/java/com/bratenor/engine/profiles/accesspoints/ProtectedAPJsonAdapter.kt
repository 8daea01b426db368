/*
 * Converts ProtectedAP objects to and from JSON with Moshi. fromJson reads the keys "ssid",
 * "priority", "wpaPsk" and "netId". It records in a bit mask which of the first three constructor
 * parameters were present. With that mask it picks either the plain three-argument constructor or
 * a reflected constructor that takes the mask and a marker, so ProtectedAP can fill absent
 * parameters with its defaults. netId is not a constructor parameter and is assigned after
 * construction, and toJson writes all four fields in a fixed order.
 */
package com.bratenor.engine.profiles.accesspoints

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProtectedAPJsonAdapter(moshi: Moshi) : JsonAdapter<ProtectedAP>() {
    /**
     * The order of these names fixes the indices that selectName returns, so the when branches 0
     * to 3 in fromJson must follow it; any other name gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ssid", "priority", "wpaPsk", "netId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "ssid")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "priority")

    @Volatile
    private var constructorRef: Constructor<ProtectedAP>? = null

    override fun toString(): String {
        return StringBuilder(33).append("GeneratedJsonAdapter(").append("ProtectedAP").append(')').toString()
    }

    override fun fromJson(reader: JsonReader): ProtectedAP {
        var localConstructorRef = constructorRef
        var ssid: String? = null
        // A placeholder. When "priority" is absent, bit 2 stays set and the masked constructor
        // uses ProtectedAP's default instead of this 0.
        var priority: Int = 0
        var wpaPsk: String? = null
        var netId: Int? = null
        // Each cleared bit marks a constructor parameter that was present in the JSON
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    ssid = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssid",
                        "ssid", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    priority = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("priority",
                        "priority", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    // The Kotlin property is password, but its JSON key is "wpaPsk", as toJson
                    // also writes it.
                    wpaPsk = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
                        "wpaPsk", reader)
                    mask = mask and 4.inv()
                }
                // netId sets no mask bit because it is applied after construction.
                3 -> netId = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("netId",
                    "netId", reader)
                -1 -> {
                    // Unknown keys are skipped with their values, so extra fields in the JSON are
                    // ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()


        // -8 means bits 1, 2 and 4 were all cleared: -1 & ~1 & ~2 & ~4 = -8. If only "ssid" and
        // "priority" came in, mask is -4 and the reflected constructor is used so wpaPsk gets its
        // default.
        val result = if (mask == -8) {
            ProtectedAP(
                ssid ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String"),
                priority,
                wpaPsk ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
            )
        } else {
            if (localConstructorRef == null) {
                localConstructorRef = ProtectedAP::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructorRef
            }
            localConstructorRef.newInstance(ssid, priority, wpaPsk, mask, null)
        }.apply {
            // An absent netId keeps whatever value the constructed instance already holds.
            this.netId = netId ?: this.netId
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value_: ProtectedAP?) {
        if (value_ == null) {
            // A null value is rejected here; callers that need nulls wrap the adapter with
            // nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("ssid")
            this.stringAdapter.toJson(writer, value_.ssid)
            writer.name("priority")
            this.intAdapter.toJson(writer, value_.priority)
            writer.name("wpaPsk")
            this.stringAdapter.toJson(writer, value_.password)
            writer.name("netId")
            this.intAdapter.toJson(writer, value_.netId)
            writer.endObject()
        }
    }
}
