/*
 * Converts InetStateTraceEntries to and from a JSON object with the keys entries and current.
 * Reading fills local variables and uses a bit mask to track whether entries appeared. It then
 * builds the object through either the primary constructor or a default-argument constructor,
 * which is found by reflection and cached. current is not a constructor parameter, so it is
 * assigned after construction.
 */
package com.bratenor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import welbefen.database.entity.behavior.InetStateTraceEntity

class InetStateTracer_InetStateTraceEntriesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InetStateTracer.InetStateTraceEntries>() {
  private val options: JsonReader.Options = JsonReader.Options.of("entries", "current")

  private val listOfInetStateTraceEntityAdapter: JsonAdapter<List<InetStateTraceEntity>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      InetStateTraceEntity::class.java), emptySet(), "entries")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "current")

  @Volatile
  private var constructorRef: Constructor<InetStateTracer.InetStateTraceEntries>? = null

  /**
   * The capacity 59 is the exact length: 21 characters of prefix, 37 for the class name and 1 for
   * the closing parenthesis.
   */
  public override fun toString(): String = buildString(59) {
      append("GeneratedJsonAdapter(").append("InetStateTracer.InetStateTraceEntries")
      append(')')
  }

  public override fun fromJson(reader: JsonReader): InetStateTracer.InetStateTraceEntries {
    var entries: List<InetStateTraceEntity>? = null
    var current: Int? = null
    // All bits start set, and bit 0 is cleared when entries is read. A set bit tells the
    // default-argument constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          entries = listOfInetStateTraceEntityAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("entries", "entries", reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          current = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("current", "current",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"entries":[]} clears bit 0, giving 0xfffffffe, so the primary constructor runs.
    // {"current":3} leaves -1, so the reflective constructor gets null entries with bit 0 set and
    // uses an empty list, and current then becomes 3.
    return if (mask0 == 0xfffffffe.toInt()) {
      InetStateTracer.InetStateTraceEntries(entries = entries as List<InetStateTraceEntity>)
    } else {
      // Looked up once and kept in the volatile field; concurrent first calls may each look it up,
      // which only repeats the work.
      val localConstructor: Constructor<InetStateTracer.InetStateTraceEntries> =
          this.constructorRef ?:
          InetStateTracer.InetStateTraceEntries::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it}
      // If current was absent, the instance keeps its initial value of 0.
      localConstructor.newInstance(entries, mask0, null)
    }.apply { this.current = current ?: this.current }
  }

  /**
   * Both fields are always written, so current survives a round trip; a null value throws instead
   * of writing JSON null.
   */
  public override fun toJson(writer: JsonWriter, value_: InetStateTracer.InetStateTraceEntries?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("entries")
    listOfInetStateTraceEntityAdapter.toJson(writer, value_.entries)
    writer.name("current")
    intAdapter.toJson(writer, value_.current)
    writer.endObject()
  }

}
