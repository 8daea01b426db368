/*
 * Converts a Partition to and from a JSON object with keys "name", "lastModified" and "json". One
 * string adapter serves both name and json, and a long adapter serves lastModified. Reading puts
 * each known key into a nullable local and skips unknown keys. It builds the Partition only after
 * the object closes, so keys may come in any order and a repeated key keeps its last value.
 * Writing always emits all three keys, including an empty json.
 */
package com.bratenor.engine.profiles.partitions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Generated JSON adapter for Moshi
 *
 */
@ExperimentalStdlibApi
public class PartitionJsonAdapter(
        moshi: Moshi
) : JsonAdapter<Partition>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "lastModified", "json")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "name")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
            emptySet(), "lastModified")

    public override fun toString(): String = "GeneratedJsonAdapter(Partition)"

    @Suppress("DEPRECATION")
    public override
            fun fromJson(reader: JsonReader): Partition {
        var name: String? = null
        var lastModified: Long? = null
        var json: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // The returned index follows the order in options: 0 is name, 1 is lastModified, 2 is
            // json, and -1 is any other key.
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                1 -> lastModified = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastModified",
                        "lastModified", reader)
                2 -> json = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("json",
                        "json", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // name and lastModified are required, but a missing json becomes "". So
        // {"name":"a","lastModified":5} yields Partition("a", 5, ""), while "json":null still
        // fails in the loop above.
        return Partition(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                lastModified = lastModified ?: throw Util.missingProperty("lastModified",
                        "lastModified", reader),
                json = json ?: ""
        )
    }

    public override fun toJson(writer: JsonWriter, value: Partition?) {
        // Null cannot be written directly; the adapter must be wrapped with nullSafe() for that.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("lastModified")
        longAdapter.toJson(writer, value.lastModified)
        writer.name("json")
        stringAdapter.toJson(writer, value.json)
        writer.endObject()
    }
}
