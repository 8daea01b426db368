/*
 * Reads and writes EapRealm as a JSON object with Moshi: fromJson matches keys by their position
 * in options, sends each value to a String adapter, and checks required fields once the object is
 * closed; toJson writes all four fields in a fixed order.
 */
package com.bratenor.engine.profiles.realms

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class EapRealmJsonAdapter(moshi: Moshi) : JsonAdapter<EapRealm>() {
  /**
   * Positions here are the indices selectName returns: 0 identity, 1 password, 2
   * domainSuffixMatch, 3 caCertificate.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("identity", "password",
      "domainSuffixMatch", "caCertificate")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "identity")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "caCertificate")

  public override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("EapRealm").append(')') }

  public override fun fromJson(reader: JsonReader): EapRealm {
    var identity: String? = null
    var password: String? = null
    var domainSuffixMatch: String? = null
    var caCertificate: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for identity, password or domainSuffixMatch throws at once; a
        // repeated key keeps its last value.
        0 -> identity = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("identity",
            "identity", reader)
        1 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
            "password", reader)
        2 -> domainSuffixMatch = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("domainSuffixMatch", "domainSuffixMatch", reader)
        // caCertificate alone may be null or absent.
        3 -> caCertificate = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A required key missing from the object throws here, after the object is fully read; for
    // {"identity":"a","password":"b","domainSuffixMatch":"c"} the result has caCertificate null.
    return EapRealm(
        identity = identity ?: throw Util.missingProperty("identity", "identity", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader),
        domainSuffixMatch = domainSuffixMatch ?: throw
            Util.missingProperty("domainSuffixMatch", "domainSuffixMatch", reader),
        caCertificate = caCertificate
    )
  }

  public override fun toJson(writer: JsonWriter, value_: EapRealm?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("identity")
    stringAdapter.toJson(writer, value_.identity)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.name("domainSuffixMatch")
    stringAdapter.toJson(writer, value_.domainSuffixMatch)
    writer.name("caCertificate")
    nullableStringAdapter.toJson(writer, value_.caCertificate)
    writer.endObject()
  }
}
