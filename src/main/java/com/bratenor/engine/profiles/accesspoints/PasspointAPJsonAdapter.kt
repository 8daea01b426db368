/*
 * Maps JSON objects to PasspointAP and back, with credentialsId carried under the key "eapRealm".
 * fromJson accepts keys in any order and records in mask0 which of the six defaulted constructor
 * parameters were present. It then calls the constructor directly, or the cached defaults
 * constructor when any are missing, so their defaults apply. netId is set on the result
 * afterwards, and toJson writes all seven keys in a fixed order, so its output reads back with
 * every mask bit cleared.
 */
package com.bratenor.engine.profiles.accesspoints

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/** Generated Moshi JsonAdapter for PasspointAP. */
class PasspointAPJsonAdapter(moshi: Moshi) : JsonAdapter<PasspointAP>() {
    /**
     * Indices 0 to 6 of this list are the branch numbers in fromJson; an unlisted key gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("eapRealm", "realm", "fqdn",
            "friendlyName", "eapType", "nonEapInnerMethod", "netId")
            
    
    /**
     * One string adapter serves all five string properties, and the int adapter below serves both
     * eapType and netId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "credentialsId")
    
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "eapType")
    
    
    /**
     * 33 = 21 for "GeneratedJsonAdapter(" + 11 for "PasspointAP" + 1 for ")".
     */
    override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("PasspointAP").append(')') }
    
    override fun fromJson(reader: JsonReader): PasspointAP {
        // Bits 0 to 5 follow constructor order (eapRealm, realm, fqdn, friendlyName, eapType,
        // nonEapInnerMethod); a bit is cleared only after a non-null value is read.
        var mask0 = -1
        var credentialsId: String? = null
        var realm: String? = null
        var fqdn: String? = null
        var friendlyName: String? = null
        // This 0 reaches the constructor only while bit 4 is set, and the defaults constructor
        // then replaces it with eapType's default.
        var eapType: Int? = 0
        var nonEapInnerMethod: String? = null
        var netId: Int? = null
        
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    // eapRealm
                    credentialsId = stringAdapter.fromJson(reader)
                    if (credentialsId == null) {
                        // The error names both the property and its JSON key, which differ only
                        // for this field.
                        throw Util.unexpectedNull("credentialsId", "eapRealm", reader)
                    }
                    mask0 = mask0 and (0xfffffffe).toInt()
                }
                1 -> {
                    // realm
                    realm = stringAdapter.fromJson(reader)
                    if (realm == null) {
                        throw Util.unexpectedNull("realm", "realm", reader)
                    }
                    mask0 = mask0 and (0xfffffffd).toInt()
                }
                2 -> {
                    // fqdn
                    fqdn = stringAdapter.fromJson(reader)
                    if (fqdn == null) {
                        throw Util.unexpectedNull("fqdn", "fqdn", reader)
                    }
                    mask0 = mask0 and (0xfffffffb).toInt()
                }
                3 -> {
                    // friendlyName
                    friendlyName = stringAdapter.fromJson(reader)
                    if (friendlyName == null) {
                        throw Util.unexpectedNull("friendlyName", "friendlyName", reader)
                    }
                    mask0 = mask0 and (0xfffffff7).toInt()
                }
                4 -> {
                    // eapType
                    eapType = intAdapter.fromJson(reader)
                    if (eapType == null) {
                        throw Util.unexpectedNull("eapType", "eapType", reader)
                    }
                    // 0xffffffef clears bit 4 (value 16), marking eapType as supplied.
                    mask0 = mask0 and (0xffffffef).toInt()
                }
                5 -> {
                    // nonEapInnerMethod
                    nonEapInnerMethod = stringAdapter.fromJson(reader)
                    if (nonEapInnerMethod == null) {
                        throw Util.unexpectedNull("nonEapInnerMethod", "nonEapInnerMethod", reader)
                    }
                    mask0 = mask0 and (0xffffffdf).toInt()
                }
                6 -> {
                    // netId
                    netId = intAdapter.fromJson(reader)
                    if (netId == null) {
                        throw Util.unexpectedNull("netId", "netId", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the unknown key's whole value keeps the reader positioned at the
                    // next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 has the low six bits clear, so every defaulted parameter was read and none of
        // the null throws below can fire. For example, {"eapRealm":"r","fqdn":"f"} clears bits 0
        // and 2, giving 0xfffffffa. The reflective path then defaults realm, friendlyName, eapType
        // and nonEapInnerMethod.
        val result = if (mask0 == (0xffffffc0).toInt()) {
            // All parameters with defaults were read, call the constructor directly.
            PasspointAP(
                credentialsId = credentialsId ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String"),
                realm = realm ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String"),
                fqdn = fqdn ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String"),
                friendlyName = friendlyName ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String"),
                eapType = eapType!!,
                nonEapInnerMethod = nonEapInnerMethod ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            val localConstructor = this.constructorRef ?:
                    PasspointAP::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                            // The constructor is stored after the first lookup, so later calls
                            // skip the reflective search.
                            this.constructorRef = it
                    }
            // The argument order must match the getDeclaredConstructor signature: six values, the
            // int mask, then null for the marker.
            localConstructor.newInstance(
                credentialsId,
                realm,
                fqdn,
                friendlyName,
                eapType,
                nonEapInnerMethod,
                mask0,
                null
            )
        }
        // If the JSON had no netId, the object's current value is kept.
        result.netId = netId ?: result.netId
        return result
    }
    
    /**
     * Volatile so that the cached constructor written by one thread is visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<PasspointAP>? = null
    
    override fun toJson(writer: JsonWriter, value: PasspointAP?) {
        // A null value throws; wrapping the adapter with nullSafe() is needed to emit JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        
        writer.beginObject()
        writer.name("eapRealm")
        stringAdapter.toJson(writer, value.credentialsId)
        
        writer.name("realm")
        stringAdapter.toJson(writer, value.realm)
        
        writer.name("fqdn")
        stringAdapter.toJson(writer, value.fqdn)
        
        writer.name("friendlyName")
        stringAdapter.toJson(writer, value.friendlyName)
        
        writer.name("eapType")
        intAdapter.toJson(writer, value.eapType)
        
        writer.name("nonEapInnerMethod")
        stringAdapter.toJson(writer, value.nonEapInnerMethod)
        
        writer.name("netId")
        // Only stored fields are written; the looked-up getters such as password are not
        // serialized.
        intAdapter.toJson(writer, value.netId)
        
        writer.endObject()
    }
}
