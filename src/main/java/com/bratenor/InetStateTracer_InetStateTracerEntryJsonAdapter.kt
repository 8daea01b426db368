/*
 * Converts InetStateTracerEntry to and from a JSON object with four string keys. Every key is
 * required when reading. An explicit null throws an unexpected-null error at once, and a key that
 * never appears throws a missing-property error after the object ends. Unknown keys are skipped,
 * and writing emits the four keys in a fixed order.
 */
package com.bratenor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InetStateTracer_InetStateTracerEntryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InetStateTracer.InetStateTracerEntry>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("ssid", "className", "methodName", "line")

  /**
   * One String adapter serves all four fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "ssid")

  /**
   * The capacity 58 matches the text exactly: 21 prefix characters, 36 for the class name and 1
   * for the closing parenthesis.
   */
  public override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("InetStateTracer.InetStateTracerEntry")
      append(')')
  }

  public override fun fromJson(reader: JsonReader): InetStateTracer.InetStateTracerEntry {
    var ssid: String? = null
    var className: String? = null
    var methodName: String? = null
    var line: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's position in options, or -1 for any other key.
      when (reader.selectName(options)) {
        0 -> ssid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssid", "ssid",
            reader)
        1 -> className = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("className",
            "className", reader)
        2 -> methodName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("methodName",
            "methodName", reader)
        3 -> line = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("line", "line",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: an object with ssid, className and methodName but no line reaches this point with
    // line still null, so construction fails on line.
    return InetStateTracer.InetStateTracerEntry(
        ssid = ssid ?: throw Util.missingProperty("ssid", "ssid", reader),
        className = className ?: throw Util.missingProperty("className", "className", reader),
        methodName = methodName ?: throw Util.missingProperty("methodName", "methodName", reader),
        line = line ?: throw Util.missingProperty("line", "line", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: InetStateTracer.InetStateTracerEntry?) {
    // A null entry cannot be written directly; the caller must wrap the adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ssid")
    stringAdapter.toJson(writer, value_.ssid)
    writer.name("className")
    stringAdapter.toJson(writer, value_.className)
    writer.name("methodName")
    stringAdapter.toJson(writer, value_.methodName)
    writer.name("line")
    stringAdapter.toJson(writer, value_.line)
    writer.endObject()
  }
}
