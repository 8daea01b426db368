/*
 * Turns JSON objects with the keys ssid, priority and netId into OpenAP instances and back.
 * fromJson reads keys in any order into locals and records in a bitmask which defaulted
 * constructor parameters arrived. If all of them arrived it calls the constructor directly;
 * otherwise it calls the defaults constructor, which is cached in constructorRef after the first
 * lookup. netId is not a constructor argument and is assigned to the built object afterwards.
 */
package com.bratenor.engine.profiles.accesspoints

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/** Generated Moshi JsonAdapter for OpenAP. */
class OpenAPJsonAdapter(moshi: Moshi) : JsonAdapter<OpenAP>() {
    /**
     * selectName returns a key's index in this list, or -1 for any other key, so this order must
     * match the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ssid", "priority", "netId")
            
    
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "ssid")
    
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "priority")
    
    
    /**
     * Capacity 28 is the exact length: 21 for "GeneratedJsonAdapter(", 6 for "OpenAP" and 1 for
     * ")".
     */
    override fun toString(): String = buildString(28) {
            append("GeneratedJsonAdapter(").append("OpenAP").append(')') }
    
    override fun fromJson(reader: JsonReader): OpenAP {
        // Every bit starts set; bit 0 is cleared when ssid is read and bit 1 when priority is
        // read, each only after its null check passes.
        var mask0 = -1
        var ssid: String? = null
        // This 0 reaches the constructor only while bit 1 is still set, and the defaults
        // constructor then uses priority's own default instead.
        var priority: Int? = 0
        var netId: Int? = null
        
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    // ssid
                    ssid = stringAdapter.fromJson(reader)
                    // An explicit JSON null for a present key is an error, not a request for the
                    // default.
                    if (ssid == null) {
                        throw Util.unexpectedNull("ssid", "ssid", reader)
                    }
                    mask0 = mask0 and (0xfffffffe).toInt()
                }
                1 -> {
                    // priority
                    priority = intAdapter.fromJson(reader)
                    if (priority == null) {
                        throw Util.unexpectedNull("priority", "priority", reader)
                    }
                    mask0 = mask0 and (0xfffffffd).toInt()
                }
                2 -> {
                    // netId
                    netId = intAdapter.fromJson(reader)
                    if (netId == null) {
                        throw Util.unexpectedNull("netId", "netId", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Consuming the unknown key's whole value, nested or not, lets the loop resume
                    // at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc is -1 with bits 0 and 1 cleared, so both values were read and the null throws
        // below cannot fire. For example, {"ssid":"a"} leaves 0xfffffffe, and the reflective path
        // then gives priority its default.
        val result = if (mask0 == (0xfffffffc).toInt()) {
            // All parameters with defaults were read, call the constructor directly.
            OpenAP(
                ssid = ssid ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String"),
                priority = priority!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            val localConstructor = this.constructorRef ?:
                    OpenAP::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                            this.constructorRef = it
                    }
            // The arguments are the read values, then the mask whose set bits select defaults,
            // then null for the marker parameter.
            localConstructor.newInstance(
                ssid,
                priority,
                mask0,
                null
            )
        }
        // Without a netId key, the value the new object already holds is kept.
        result.netId = netId ?: result.netId
        return result
    }
    
    /**
     * Volatile so that a constructor stored by one thread is seen by the others.
     */
    @Volatile
    private var constructorRef: Constructor<OpenAP>? = null
    
    override fun toJson(writer: JsonWriter, value: OpenAP?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        
        writer.beginObject()
        writer.name("ssid")
        stringAdapter.toJson(writer, value.ssid)
        
        writer.name("priority")
        intAdapter.toJson(writer, value.priority)
        
        // netId is always written, so output read back through fromJson also sets netId.
        writer.name("netId")
        intAdapter.toJson(writer, value.netId)
        
        writer.endObject()
    }
}
