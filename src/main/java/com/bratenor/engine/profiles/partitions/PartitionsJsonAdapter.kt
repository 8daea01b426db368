/*
 * Reads and writes Partitions by hand with Moshi's streaming reader and writer. Names are matched
 * against a fixed options table, the list and the text go through adapters taken once from Moshi,
 * and unknown names are skipped.
 */
package com.bratenor.engine.profiles.partitions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for Moshi, in the form of the generated ones beside it (Partitions is marked
 * generateAdapter, so Moshi looks for this class by name).
 */
public class PartitionsJsonAdapter(
        moshi: Moshi
) : JsonAdapter<Partitions>() {
    /**
     * Index 0 is partitions and index 1 is json; selectName returns these indexes, or -1 for a
     * name not in the table.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("partitions", "json")

    private val listAdapter: JsonAdapter<MutableList<Partition>> = moshi.adapter(
            Types.newParameterizedType(MutableList::class.java, Partition::class.java), emptySet(), "partitions")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "json")

    public override fun toString(): String = "GeneratedJsonAdapter(Partitions)"

    /** partitions is required; a missing json is "". */
    public override fun fromJson(reader: JsonReader): Partitions {
        var partitions: MutableList<Partition>? = null
        var json: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for either field throws, unlike an absent json, which falls
                // back to "". Example: {"partitions":[],"x":1} gives an empty list and json "",
                // while {"json":"a"} throws for the missing list.
                0 -> partitions = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("partitions",
                        "partitions", reader)
                1 -> json = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("json", "json", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Partitions(
                partitions = partitions ?: throw Util.missingProperty("partitions", "partitions", reader),
                json = json ?: ""
        )
    }

    public override fun toJson(writer: JsonWriter, value: Partitions?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both fields are always written; json is written even when it is "".
        writer.beginObject()
        writer.name("partitions")
        listAdapter.toJson(writer, value.partitions)
        writer.name("json")
        stringAdapter.toJson(writer, value.json)
        writer.endObject()
    }
}
