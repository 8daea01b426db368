/*
 * Reads and writes EapRealms as {"eapRealms":{...}} with Moshi; fromJson records in a bit mask
 * whether the map was present, calls the plain constructor when it was, and otherwise uses a
 * reflective default-arguments constructor so the class's default map applies.
 */
package com.bratenor.engine.profiles.realms

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class EapRealmsJsonAdapter(moshi: Moshi) : JsonAdapter<EapRealms>() {
  private val options: JsonReader.Options = JsonReader.Options.of("eapRealms")

  private val mutableMapOfStringEapRealmAdapter: JsonAdapter<MutableMap<String, EapRealm>> =
      moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
      EapRealm::class.java), emptySet(), "eapRealms")

  @Volatile
  private var constructorRef: Constructor<EapRealms>? = null

  public override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("EapRealms").append(')') }

  public override fun fromJson(reader: JsonReader): EapRealms {
    var eapRealms: MutableMap<String, EapRealm>? = null
    // All bits set means every parameter still takes its default; bit 0 stands for eapRealms.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          eapRealms = mutableMapOfStringEapRealmAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("eapRealms", "eapRealms", reader)
          // Clearing bit 0 turns -1 into 0xfffffffe, marking the map as supplied.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For input {} mask0 stays -1, so this test fails and the constructor below fills in an empty
    // map.
    if (mask0 == 0xfffffffe.toInt()) {
      return EapRealms(
          eapRealms = eapRealms as MutableMap<String, EapRealm>
      )
    } else {
      // Missing properties get their defaults through the synthetic default-arguments constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<EapRealms> = this.constructorRef ?:
          EapRealms::class.java.getDeclaredConstructor(MutableMap::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // With bit 0 still set in mask0, the null passed for eapRealms is ignored and replaced by
      // the default.
      return localConstructor.newInstance(
        eapRealms,
        mask0,
        /*DefaultConstructorMarker*/null)
    }
  }

  public override fun toJson(writer: JsonWriter, value_: EapRealms?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("eapRealms")
    mutableMapOfStringEapRealmAdapter.toJson(writer, value_.eapRealms)
    writer.endObject()
  }
}
